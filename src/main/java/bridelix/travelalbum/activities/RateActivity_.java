/*
 * Shows a rating prompt. preferences is filled and the activity registers for view callbacks
 * before the parent's onCreate, and then the rate_activity layout is set. Setting the layout calls
 * onViewChanged, which looks up three views and routes their clicks to onNoClicked, onYesClicked
 * and onCancelClicked. No view is kept in a field and no init step follows, so the screen's
 * behaviour sits in those three handlers. IntentBuilder_ starts it with no extras.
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

public final class RateActivity_
    extends RateActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Fires onViewChanged for this activity whenever setContentView runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration in init_ must happen while this notifier is current. The one in place
        // before it is restored right after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call runs onViewChanged, so the click handlers exist only after it.
        setContentView(R.layout.rate_activity);
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new AppPrefs(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
        View noButton = hasViews.internalFindViewById(R.id.rateNoTv);
        View yesButton = hasViews.internalFindViewById(R.id.rateYesTv);
        View cancelButton = hasViews.internalFindViewById(R.id.rateCancelTv);
        // A lookup returns null when the layout lacks that id. The matching handler is then
        // skipped and no error is raised.
        if (noButton!= null) {
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNoClicked();
                }
            });
        }
        if (yesButton!= null) {
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onYesClicked();
                }
            });
        }
        if (cancelButton!= null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCancelClicked();
                }
            });
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. Here the results are only used as View, so no mismatch can
        // surface.
        return ((T) findViewById(id));
    }

    public static RateActivity_.IntentBuilder_ intentBuilder(Context context) {
        return new RateActivity_.IntentBuilder_(context);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<RateActivity_.IntentBuilder_>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder_(Context context) {
            super(context, RateActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The start source is picked in this order: support fragment, platform fragment, then
            // an Activity context. A non-Activity context starts the screen without a result.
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
