/*
 * Builds a two-row settings list once its views are injected and acts on the adapter's callbacks.
 * The switch writes the notification flag, and a row click opens the rate screen.
 */
package bridelix.travelalbum.activities;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

import bridelix.travelalbum.R;
import bridelix.travelalbum.adapters.SettingsAdapter;
import bridelix.travelalbum.callbacks.AppPrefs;
import bridelix.travelalbum.models.SettingsItem;

/**
 * Settings list: a switch row for notifications and a row that opens the rate screen.
 */
@EActivity(R.layout.settings_activity)
public class SettingsActivity extends Activity implements SettingsItem.SettingsItemListener {

    @ViewById(R.id.settingsRecycler) RecyclerView settingsList;
    @Bean AppPrefs preferences;

    @AfterViews
    protected void setupList() {
        ArrayList<SettingsItem> items = new ArrayList<>();
        // Row order fixes the positions the adapter reports: 0 is the notifications switch and 1
        // is the rate row.
        items.add(new SettingsItem(getString(R.string.notifications), 0));
        items.add(new SettingsItem(getString(R.string.rate_app), R.drawable.ic_rate));
        settingsList.setLayoutManager(new LinearLayoutManager(this));
        settingsList.setAdapter(new SettingsAdapter(items, this, this));
    }

    @Override
    public void onItemClick(int position) {
        // The rate row is the only row with an icon, so it is the only one reported here.
        RateActivity_.intentBuilder(this).start();
    }

    @Override
    public void onSwitchChanged(boolean isChecked) {
        // Stored at once. With this flag off, an import still copies but posts no notification.
        preferences.getEnableNotifications().set(isChecked);
    }
}
