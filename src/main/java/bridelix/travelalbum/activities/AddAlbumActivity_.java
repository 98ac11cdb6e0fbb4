/*
 * Builds the album-adding screen on top of AlbumActivity. Before the parent's onCreate it fills
 * settings and albumStore and registers itself for view-change callbacks, and after that it sets
 * the add_album_activity layout. Each setContentView overload fires onViewChanged, which binds
 * nameEdit, deleteCheckBox and the submit button and then calls setupDeleteCheckBox.
 * IntentBuilder_ starts the screen from a fragment or a context.
 */
package bridelix.travelalbum.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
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

public final class AddAlbumActivity_
    extends AlbumActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier. It delivers onViewChanged only to listeners registered while it was
     * installed as the current notifier.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier so that registerOnViewChangedListener in init_
        // attaches to it. The previous notifier comes back right after the parent's onCreate, so
        // later instances do not share it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set last, and this call triggers onViewChanged. View fields therefore stay
        // null until here, including during super.onCreate.
        setContentView(R.layout.add_album_activity);
    }

    private void init_(Bundle savedInstanceState) {
        settings = new AppPrefs(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        albumStore = AsyncAlbumManager.create(this);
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
        nameEdit = hasViews.internalFindViewById(R.id.nameEdit);
        deleteCheckBox = hasViews.internalFindViewById(R.id.deleteCb);
        View submitButton = hasViews.internalFindViewById(R.id.submitBtn);
        // If the layout lacks submitBtn, no handler is attached and no error is raised.
        if (submitButton!= null) {
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveAlbum();
                }
            });
        }
        // Runs after deleteCheckBox is looked up, because setupDeleteCheckBox reads that field.
        setupDeleteCheckBox();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked because T is erased. A wrong view type shows up as a
        // ClassCastException where the result is assigned, for example at nameEdit.
        return ((T) findViewById(id));
    }

    public static AddAlbumActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new AddAlbumActivity_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AddAlbumActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, AddAlbumActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The start source is picked in this order: support fragment, platform fragment, then
            // the context. Only an Activity context can get a result back; any other context just
            // starts the screen, and requestCode is not used.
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

    }

}
