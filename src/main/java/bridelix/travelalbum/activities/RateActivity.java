/*
 * Each answer finishes the screen. The show flag it clears is the one AlbumViewerActivity checks
 * before opening this screen.
 */
package bridelix.travelalbum.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

import bridelix.travelalbum.R;
import bridelix.travelalbum.callbacks.AppPrefs;

/**
 * Asks for a rating. Yes opens the store page, yes and no stop further asking, cancel only closes.
 */
@EActivity(R.layout.rate_activity)
public class RateActivity extends Activity {

    @Bean AppPrefs preferences;

    @Click(R.id.rateYesTv)
    protected void onYesClicked() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        // Reuses the no handler, so the show flag is cleared and the screen finishes once the
        // store page has been requested.
        onNoClicked();
    }

    @Click(R.id.rateNoTv)
    protected void onNoClicked() {
        preferences.getShowRateDialog().set(false);
        finish();
    }

    @Click(R.id.rateCancelTv)
    protected void onCancelClicked() {
        finish();
    }
}
