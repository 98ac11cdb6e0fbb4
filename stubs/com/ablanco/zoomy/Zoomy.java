// Small replacement for the Zoomy library (not served here): a registered view reports a single
// tap to its TapListener and is scaled while pinched, back to normal size on release.
package com.ablanco.zoomy;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Registers a touch listener that feeds every event to a tap detector and a pinch detector,
 * scaling the target view itself, never below 1, and resetting it to 1 on release or cancel.
 */
public class Zoomy {

    public interface TapListener {
        void onTap(View v);
    }

    public static class Builder {
        private final Context context;
        private TapListener tapListener;
        private View target;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder tapListener(TapListener tapListener) {
            this.tapListener = tapListener;
            return this;
        }

        public Builder target(View target) {
            this.target = target;
            return this;
        }

        public void register() {
            final View view = target;
            final TapListener tap = tapListener;
            final GestureDetector taps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (tap != null) tap.onTap(view);
                    return true;
                }
            });
            final ScaleGestureDetector pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float scale = Math.max(1f, view.getScaleX() * detector.getScaleFactor());
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    return true;
                }
            });
            view.setOnTouchListener((v, event) -> {
                pinch.onTouchEvent(event);
                taps.onTouchEvent(event);
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.setScaleX(1f);
                    v.setScaleY(1f);
                }
                // Returning true consumes every touch, so the view's own click handling never
                // runs.
                return true;
            });
        }
    }
}
