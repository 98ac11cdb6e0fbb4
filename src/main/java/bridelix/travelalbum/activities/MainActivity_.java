/*
 * Runs the main album screen. Before the parent's onCreate it fills preferences and
 * albumRepository and registers for view-change callbacks, and then it sets the activity_main
 * layout. Setting the layout fires onViewChanged, which binds the add button, cover image, album
 * list, app bar and text views. It then routes the add and settings buttons to openAddAlbum and
 * openSettings and ends by calling init. IntentBuilder_ starts the screen with no extras.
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

public final class MainActivity_
    extends MainActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The notifier that setContentView fires to reach onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is installed, the registration in init_ attaches to it. It is
        // swapped back out before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The view fields are filled only from this call onward. super.onCreate above sees them as
        // null.
        setContentView(R.layout.activity_main);
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new AppPrefs(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        albumRepository = AsyncAlbumManager.create(this);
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
        addButton = hasViews.internalFindViewById(R.id.addBt);
        coverImage = hasViews.internalFindViewById(R.id.cover_iv);
        albumList = hasViews.internalFindViewById(R.id.albumList);
        appBar = hasViews.internalFindViewById(R.id.appbar);
        titleView = hasViews.internalFindViewById(R.id.titleTv);
        countView = hasViews.internalFindViewById(R.id.countTv);
        albumNameView = hasViews.internalFindViewById(R.id.albumNameTv);
        emptyView = hasViews.internalFindViewById(R.id.emptyTv);
        View settingsButton = hasViews.internalFindViewById(R.id.settingsBt);
        // addButton is stored in a field and also gets a handler. settingsButton is kept only as a
        // local and gets a handler only when the layout has settingsBt.
        if (addButton!= null) {
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAddAlbum();
                }
            });
        }
        if (settingsButton!= null) {
            settingsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSettings();
                }
            });
        }
        // init comes last so it sees every view bound above. A second setContentView would bind
        // the views again and rerun init.
        init();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. A mismatch throws ClassCastException at the assignment, for
        // example at albumList.
        return ((T) findViewById(id));
    }

    public static MainActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new MainActivity_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<MainActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The start source is picked in this order: support fragment, platform fragment, then
            // an Activity context. With any other context the screen starts and requestCode has no
            // effect.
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
