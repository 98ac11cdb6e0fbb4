/*
 * Immutable value for one settings row, plus the callbacks the settings list reports to its host.
 */
package bridelix.travelalbum.models;

/**
 * A row of the settings list. An icon resource of 0 makes the row a switch.
 */
public class SettingsItem {
    private final String title;
    private final int iconRes;

    public SettingsItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public interface SettingsItemListener {
        /**
         * position is the row's index in the list given to the adapter.
         */
        void onItemClick(int position);

        void onSwitchChanged(boolean isChecked);
    }
}
