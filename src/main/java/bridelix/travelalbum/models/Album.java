/*
 * Immutable value for one album row, plus the callbacks that a list of albums reports back.
 */
package bridelix.travelalbum.models;

/**
 * An album folder under DCIM with the number of entries it holds.
 */
public class Album {
    private final String name;
    private final int photoCount;

    public Album(String name, int photoCount) {
        this.name = name;
        this.photoCount = photoCount;
    }

    public String getName() {
        return name;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    /**
     * A click passes the whole album, while a check change passes only the album's name.
     */
    public interface AlbumClickListener {
        void onAlbumClicked(Album album);

        void onAlbumChecked(String albumName, boolean isChecked);
    }
}
