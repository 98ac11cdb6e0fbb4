package bridelix.travelalbum.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import bridelix.travelalbum.callbacks.BaseObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

/**
 * Views are bound from outside through the package-private fields; setupListeners must not run
 * before they are set.
 */
public class SwitchBase extends ConstraintLayout {

    private final int animationDuration = 500;

    private final int padding = 0;
    private final long toggleDelay = 300;
    private float startX = 0, endX = 0;

    private boolean checked = false;
    private String onText = "On", offText = "Off";

    private OnCheckedListener listener;

    private BehaviorSubject<Boolean> stateSubject = BehaviorSubject.create();
    /** The last toggle's subscription; the next toggle disposes it before subscribing again. */
    private Disposable stateSubscription;

    ConstraintLayout switchLayout;
    TextView toggleLabel, offLabel;

    public SwitchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Toggle the switch */
    private void toggle() {
        // The state is flipped before the listener is called, so the listener receives the new
        // value.
        checked = !checked;
        if (listener != null) listener.onCheckedChanged(checked);
        observeState();
        scheduleTextUpdate();
    }

    private void observeState() {
        if (stateSubscription != null) stateSubscription.dispose();
        stateSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        stateSubscription = d;
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        super.onNext(aBoolean);

                        // Both ends are read at callback time. A layout at x=0 that is 200 wide
                        // with an 80-wide label gives startX 0 and endX 120.
                        startX = switchLayout.getX() + padding;
                        endX = switchLayout.getX() + switchLayout.getWidth() - toggleLabel.getWidth() - padding;

                        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(toggleLabel, "x",
                                checked ? endX : startX);
                        // Y animates to its current value, so only X actually moves.
                        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(toggleLabel, "y",
                                toggleLabel.getY());

                        AnimatorSet xyAnimSet = new AnimatorSet();
                        xyAnimSet.playTogether(xAnimator, yAnimator);
                        xyAnimSet.setDuration(animationDuration);
                        xyAnimSet.start();

                    }
                });
    }

    private void scheduleTextUpdate() {
        // The text swap lands 300 ms in, partway through the 500 ms slide.
        offLabel.postDelayed(this::updateLabels, toggleDelay);
    }

    /**
     * Update the two labels' text
     */
    private void updateLabels() {
        float offX;
        if(checked) {
            // offLabel always sits opposite toggleLabel: left when checked, right when unchecked.
            offX = switchLayout.getX() + padding;

            toggleLabel.setText(onText);
            offLabel.setText(offText);
        } else {
            toggleLabel.setText(offText);
            offLabel.setText(onText);
            offX = switchLayout.getX() + switchLayout.getWidth() - offLabel.getWidth() - padding;
        }
        offLabel.setX(offX);
    }


    void setupListeners() {
        updateLabels();
        switchLayout.setOnClickListener(v -> toggle());
    }

    // public API

    /** Get the current state of the toggle
     * @return true if ON otherwise OFF
     */
    public boolean getState() { return checked; }

    /** Set the ON text
     * @param onText the string to set the ON text
     */
    public void setOnText(String onText) { this.onText = onText; updateLabels();
    }

    /** Set the OFF text
     * @param offText the string to set the OFF text
     */
    public void setOffText(String offText) { this.offText = offText; updateLabels(); }

    /**
     * Set the Text size.
     * @param size Units to set the text to
     */
    public void setTextSize(int size) {
        offLabel.setTextSize(size);
        toggleLabel.setTextSize(size);
    }

    /** set the on/off state
     *
     * @param state For the ON state pass in true else pass in false
     */
    public void setState(boolean state) { if (state != checked) toggle(); }

    /** Set the Toggle listener for notification when the switch is toggled
     *
     * @param listener notified whenever the state changes
     */
    public void setOnCheckedListener(OnCheckedListener listener) { this.listener = listener; }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Deferred with post so it runs after this layout pass completes.
        post(() -> stateSubject.onNext(true));
    }

    /** Interface called when the Checked On or Off state changes
     *
     */
    public interface OnCheckedListener {
        void onCheckedChanged(boolean turnedOn);
    }
}
