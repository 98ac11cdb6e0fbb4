/*
 * Inflates the switch layout into this view and binds its children to the fields SwitchBase uses.
 * The constructor registers the view with its own notifier; onFinishInflate then inflates and
 * notifies it, which runs onViewChanged to bind the views and wire the click handling.
 */
package bridelix.travelalbum.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import bridelix.travelalbum.R;

public final class CustomSwitch_ extends SwitchBase
        implements HasViews, OnViewChangedListener {

    private boolean initialized = false;
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    public CustomSwitch_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    private void init_() {
        // Swapping in this view's notifier makes the registration on the next line land in
        // viewHelper; the previous notifier is then restored.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        switchLayout = hasViews.internalFindViewById(R.id.switch_layout);
        toggleLabel = hasViews.internalFindViewById(R.id.toggleTV);
        offLabel = hasViews.internalFindViewById(R.id.offTV);
        // This must come after the three assignments, because updateLabels reads switchLayout,
        // toggleLabel and offLabel.
        setupListeners();
    }

    @Override
    public void onFinishInflate() {
        // The flag limits inflating and binding to the first call.
        if (!this.initialized) {
            this.initialized = true;
            inflate(getContext(), R.layout.custom_switch_view, this);
            this.viewHelper.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }
}
