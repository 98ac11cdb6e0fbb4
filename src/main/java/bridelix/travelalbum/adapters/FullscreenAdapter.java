/*
 * Pages through image files full screen in a PagerAdapter, inflating one page view per position
 * and loading its file with Picasso. The page view itself is the key object that instantiateItem
 * returns and that isViewFromObject and destroyItem rely on. No pager state is saved or restored.
 */
package bridelix.travelalbum.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import bridelix.travelalbum.R;
import bridelix.travelalbum.callbacks.ImageLoader;

public class FullscreenAdapter extends PagerAdapter {
    private ArrayList<File> files;
    private LayoutInflater inflater;
    private final ImageLoader listener;


    public FullscreenAdapter(Context context,ArrayList<File> files, ImageLoader listener) {
        this.files = files;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public int getCount() {

        return files.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // Holds because instantiateItem returns the page view itself as the key.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View viewLayout = inflater.inflate(R.layout.image_fullscreen_item, container,
                false);
        assert viewLayout != null;

        // Lets code holding the container find a page's view by its position, e.g. tag View3 for
        // page 3.
        viewLayout.setTag("View" + position);

        final ImageView imgDisplay = viewLayout
                .findViewById(R.id.imageViewerIv);

        // Hands the fresh image view to the caller's loader before Picasso fills it.
        listener.clear(imgDisplay);

        final  ProgressBar progressBar = viewLayout.findViewById(R.id.imageFullProgressBar);
        // Only the onSuccess callback hides the spinner; onError leaves it as it is.
        progressBar.setVisibility(View.VISIBLE);

        Picasso.get().load(files.get(position))
                .fit().centerInside().into(imgDisplay, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {

            }
        });
        container.addView(viewLayout, 0);




        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so the cast matches.
        container.removeView((View) object);
    }




}
