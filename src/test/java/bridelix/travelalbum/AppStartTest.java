/*
 * Checks the launcher screen's album list against folders made under DCIM and registered in
 * preferences.
 */
package bridelix.travelalbum;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** The start: the launcher screen lists the albums the app knows. */
public class AppStartTest extends AppTestBase {

    @Test
    public void mainScreenListsKnownAlbums() throws Exception {
        album("Rome", "a.jpg", "b.jpg");
        album("Paris", "c.png");
        Activity main = startMain().get();
        RecyclerView list = main.findViewById(R.id.albumList);
        assertEquals(2, list.getAdapter().getItemCount());
        Map<String, String> rows = new HashMap<>();
        // Rows are keyed by album name, so the check does not depend on row order.
        for (int i = 0; i < 2; i++) {
            rows.put(text(row(list, i), R.id.albumNameTv), text(row(list, i), R.id.photosNumTv));
        }
        assertEquals("2 photos", rows.get("Rome"));
        assertEquals("1 photos", rows.get("Paris"));
        // With two albums listed, the empty text stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.emptyTv).getVisibility());
    }

    @Test
    public void withoutAlbumsTheEmptyTextShows() throws Exception {
        // A DCIM folder never registered in albumsNames is not listed, so the empty text shows.
        new java.io.File(dcim, "NotAnAlbum").mkdirs();
        Activity main = startMain().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyTv).getVisibility());
    }
}
