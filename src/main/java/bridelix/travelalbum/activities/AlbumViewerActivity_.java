/*
 * Shows one album named by the launching intent. readExtras copies the "title" extra into
 * albumName before the parent's onCreate and again whenever setIntent replaces the intent.
 * preferences and albumRepository are filled in the same early step. Once the activity_album_view
 * layout is set, onViewChanged binds the title, empty view, grid and app bar, wires the delete
 * container to confirmDelete, and then calls init. IntentBuilder_.withTitle writes to the same key
 * that readExtras reads.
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

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import bridelix.travelalbum.R;
import bridelix.travelalbum.callbacks.AppPrefs;
import bridelix.travelalbum.storage.AsyncAlbumManager;

/**
 * Subclass of AlbumViewerActivity that fills preferences, albumRepository and albumName, and
 * binds views and the delete handler.
 */
public final class AlbumViewerActivity_
    extends AlbumViewerActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Gets the listener registered in init_ while it is the current notifier. Each setContentView
     * overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap covers only init_ and the parent's onCreate. The earlier notifier is restored
        // before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Views are bound here, after super.onCreate. The parent's onCreate therefore runs with
        // titleView, photoGrid and the other view fields still null.
        setContentView(R.layout.activity_album_view);
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new AppPrefs(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        albumRepository = AsyncAlbumManager.create(this);
        // Runs before super.onCreate, so albumName is already set when the parent's onCreate
        // runs.
        readExtras();
    }

    // Copies the launch extras into the activity's fields
    private void readExtras() {
        // getIntent returns the starting intent, or the one most recently passed to setIntent.
        Bundle extras = getIntent().getExtras();
        // Without the key, albumName keeps its current value. If the key is present with a null
        // value, albumName becomes null.
        if (extras != null && extras.containsKey("title")) {
            albumName = extras.getString("title");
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
        titleView = hasViews.internalFindViewById(R.id.titleTv);
        emptyView = hasViews.internalFindViewById(R.id.emptyTv);
        photoGrid = hasViews.internalFindViewById(R.id.photoGrid);
        appBar = hasViews.internalFindViewById(R.id.appbar);
        View deleteAlbumButton = hasViews.internalFindViewById(R.id.deleteAlbumContainer);
        // The delete handler is attached only when the layout contains deleteAlbumContainer.
        if (deleteAlbumButton!= null) {
            deleteAlbumButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDelete();
                }
            });
        }
        // init comes after every lookup above, so it can use the bound fields. Any later
        // setContentView call binds the views again and repeats init.
        init();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so albumName follows the newest intent. If that intent has no
        // "title", the old value stays.
        readExtras();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked because T is erased. A mismatch throws ClassCastException at the
        // assignment, for example at photoGrid.
        return ((T) findViewById(id));
    }

    public static AlbumViewerActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new AlbumViewerActivity_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AlbumViewerActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, AlbumViewerActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The start source is picked in this order: support fragment, platform fragment, then
            // an Activity context. A plain context starts the screen without waiting for a result.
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

        public AlbumViewerActivity_.IntentBuilder_ withTitle(String title) {
            // Writes to the key that readExtras checks. Passing null still adds the key.
            return super.extra("title", title);
        }

    }

}
