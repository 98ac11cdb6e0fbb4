/*
 * Robolectric tests for the settings list and the rate screen. The settings list holds the
 * notification switch in row 0 and the rate entry in row 1. openSettings reaches settings through
 * the main screen's button, so settings gets the intent that main sends. The switch tests advance
 * the main looper, with idleFor or one task at a time, to let the label slide animations run and
 * to count them.
 */
package bridelix.travelalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimationHandler;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import bridelix.travelalbum.activities.RateActivity_;
import bridelix.travelalbum.activities.SettingsActivity_;
import bridelix.travelalbum.views.SwitchBase;

/** Jobs of the settings and rate screens. */
public class SettingsTest extends AppTestBase {

    /** Opens settings from the main screen's button. */
    private RecyclerView openSettings() throws Exception {
        Activity main = startMain().get();
        main.findViewById(R.id.settingsBt).performClick();
        Activity settings = Robolectric.buildActivity(SettingsActivity_.class, nextStarted(main)).setup().get();
        return settings.findViewById(R.id.settingsRecycler);
    }

    @Test
    public void notificationSwitchShowsAndWritesTheSetting() throws Exception {
        RecyclerView list = openSettings();
        // Both rows use one layout. The rate row hides the switch and shows the icon instead.
        View switchRow = row(list, 0);
        View rateRow = row(list, 1);
        SwitchBase toggle = switchRow.findViewById(R.id.settingsSwitch);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertEquals(View.VISIBLE, rateRow.findViewById(R.id.settingsIv).getVisibility());
        assertEquals(View.GONE, rateRow.findViewById(R.id.settingsSwitch).getVisibility());
        // Time is advanced before the toggle is read, so the state and labels set on binding have
        // been applied.
        idleFor(400);
        assertTrue(toggle.getState());
        // When the switch is on, toggleTV reads "On" and offTV reads "Off". A tap swaps both
        // labels, as the checks at 274 and 275 show.
        assertEquals("On", text(toggle, R.id.toggleTV));
        assertEquals("Off", text(toggle, R.id.offTV));

        // The tap writes false to enableNotifications as well as flipping the switch.
        toggle.findViewById(R.id.switch_layout).performClick();
        idleFor(400);
        assertFalse(toggle.getState());
        assertFalse(prefs.getEnableNotifications().get());
        assertEquals("Off", text(toggle, R.id.toggleTV));
        assertEquals("On", text(toggle, R.id.offTV));

        // After two toggles (bind and tap), a layout pass slides the label once, not once a toggle.
        View label = toggle.findViewById(R.id.toggleTV);
        // Each round idles 600 ms until the label rests at x = 0. This lets any slide from the two
        // toggles finish before counting starts.
        waitFor(() -> {
            idleFor(600);
            return label.getX() == 0;
        });
        // A fresh layout pass is forced. The loop then runs 50 main-looper tasks one at a time and
        // keeps the peak number of running animations. A peak of 1 means the layout pass starts a
        // single slide rather than one for each past toggle.
        toggle.requestLayout();
        int slides = 0;
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            slides = Math.max(slides, AnimationHandler.getAnimationCount());
        }
        assertEquals(1, slides);
    }

    @Test
    public void rateRowOpensTheRateScreen() throws Exception {
        RecyclerView list = openSettings();
        row(list, 1).performClick();
        // The RecyclerView's context is the settings activity, and that activity is the one
        // expected to start the rate screen.
        assertEquals(RateActivity_.class.getName(), nextStarted((Activity) list.getContext()).getComponent().getClassName());
    }

    @Test
    public void rateAnswersCloseAndStopAskingExceptCancel() {
        Activity rate = Robolectric.buildActivity(RateActivity_.class).setup().get();
        // Cancel closes the screen but leaves showRateDialog true, so the app may ask again.
        rate.findViewById(R.id.rateCancelTv).performClick();
        assertTrue(rate.isFinishing());
        assertTrue(prefs.getShowRateDialog().get());

        rate = Robolectric.buildActivity(RateActivity_.class).setup().get();
        rate.findViewById(R.id.rateNoTv).performClick();
        assertTrue(rate.isFinishing());
        assertFalse(prefs.getShowRateDialog().get());

        // The flag is reset to true so that the Yes answer's write of false can be seen.
        prefs.getShowRateDialog().set(true);
        rate = Robolectric.buildActivity(RateActivity_.class).setup().get();
        rate.findViewById(R.id.rateYesTv).performClick();
        Intent store = nextStarted(rate);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The Play Store details URI names the app's package.
        assertEquals("market://details?id=bridelix.travelalbum", store.getDataString());
        assertTrue(rate.isFinishing());
        assertFalse(prefs.getShowRateDialog().get());
    }
}
