/*
 * Shows a list of image files in a pager, starting at a chosen position. The launching intent
 * carries an ArrayList of File under "imageFiles" and an Integer under "imagePos". readExtras
 * copies these into imagePaths and startPosition before the parent's onCreate and again on each
 * setIntent, and albumRepository is filled in the same early step. After the activity_pager layout
 * is set, onViewChanged binds both bars and the pager, wires share and delete, and calls init.
 */
package bridelix.travelalbum.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import bridelix.travelalbum.R;
import bridelix.travelalbum.storage.AsyncAlbumManager;

/**
 * Subclass of PhotoViewerActivity that fills albumRepository, imagePaths and startPosition, and binds
 * the pager and the share and delete actions.
 */
public final class ImageViewerActivity_
    extends PhotoViewerActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Delivers onViewChanged to this activity once setContentView runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ land on this instance's notifier. The prior one
        // is restored before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // View fields, pager included, are null until this call triggers binding.
        setContentView(R.layout.activity_pager);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        albumRepository = AsyncAlbumManager.create(this);
        // Extras are read before super.onCreate, so imagePaths and startPosition are set when the
        // parent's onCreate runs.
        readExtras();
    }

    // Copies the launch extras into the activity's fields
    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Each key is read only when present, so a missing key keeps the field's current
            // value.
            if (extras.containsKey("imageFiles")) {
                // The cast checks only that the value is an ArrayList. The element type is not
                // verified until elements are used as File.
                imagePaths = (ArrayList<File>) extras.getSerializable("imageFiles");
            }
            if (extras.containsKey("imagePos")) {
                // A present key holding something other than an Integer throws ClassCastException
                // here.
                startPosition = (Integer) extras.getSerializable("imagePos");
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        bottomBar = hasViews.internalFindViewById(R.id.bottom_bar);
        topBar = hasViews.internalFindViewById(R.id.top_bar);
        pager = hasViews.internalFindViewById(R.id.pager);
        View shareButton = hasViews.internalFindViewById(R.id.bt_share);
        View deleteButton = hasViews.internalFindViewById(R.id.bt_delete);
        // Each button gets a handler only if the layout has its id.
        if (shareButton!= null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareImage();
                }
            });
        }
        if (deleteButton!= null) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDeleteClicked();
                }
            });
        }
        // Runs after pager and the bars are bound.
        init();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reading the extras again keeps imagePaths and startPosition in step with the newest
        // intent. Keys that this intent lacks keep their old values.
        readExtras();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a wrong view type fails where the result is assigned, for example at
        // pager.
        return ((T) findViewById(id));
    }

    public static ImageViewerActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new ImageViewerActivity_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ImageViewerActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, ImageViewerActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Support fragment first, then platform fragment, then an Activity context. Any other
            // context starts the screen with no result.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * readExtras reads "imagePos" and "imageFiles" separately, so leaving one out keeps that
         * field's old value.
         */
        public ImageViewerActivity_.IntentBuilder_ withImagePos(Integer imagePos) {
            return super.extra("imagePos", imagePos);
        }

        public ImageViewerActivity_.IntentBuilder_ withImageFiles(ArrayList<File> imageFiles) {
            // An ArrayList is Serializable, so it is read back with getSerializable under the same
            // key.
            return super.extra("imageFiles", imageFiles);
        }

    }

}
