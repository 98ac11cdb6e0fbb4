/*
 * Loads an image file into a view for a list position, or clears a view.
 */
package bridelix.travelalbum.callbacks;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(String file, ImageView imageView, int position);

    void clear(ImageView view);
}
