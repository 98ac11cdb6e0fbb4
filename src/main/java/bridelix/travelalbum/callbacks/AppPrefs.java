/*
 * Typed accessors for the app's settings, each returning a preference object bound to one key with
 * its default. shouldRun gates auto-import, and receiverMethod selects broadcast-based import over
 * the file-watching service. albumAddingName names the target album folder, where empty means
 * none, and albumsNames is the set of albums that listAlbums shows.
 */
package bridelix.travelalbum.callbacks;

import android.content.Context;

import java.util.HashSet;

import org.calsato.prefs.BooleanPref;
import org.calsato.prefs.IntPref;
import org.calsato.prefs.PrefFactory;
import org.calsato.prefs.StringPref;
import org.calsato.prefs.StringSetPref;

/**
 * Everything lives in the "Prefs" shared preferences file opened in private mode.
 */
public final class AppPrefs extends PrefFactory {

    public AppPrefs(Context context) {
        super(context.getSharedPreferences("Prefs", Context.MODE_PRIVATE));
    }

    public StringPref getAlbumAddingName() {
        return stringPref("albumAddingName", "");
    }

    public BooleanPref getDeleteOriginal() {
        return booleanPref("deleteOriginal", false);
    }

    public StringSetPref getAlbumsNames() {
        return stringSetPref("albumsNames", new HashSet<>(0));
    }

    public BooleanPref getShouldRun() {
        return booleanPref("shouldRun", false);
    }

    /**
     * Set true by NewPicBroadcast on each picture broadcast; startAutoImport clears it on Android
     * N and above.
     */
    public BooleanPref getReceiverMethod() {
        return booleanPref("receiverMethod", false);
    }

    public BooleanPref getEnableNotifications() {
        return booleanPref("enableNotifications", true);
    }

    public BooleanPref getShowRateDialog() {
        return booleanPref("showRateDialog", true);
    }

    public IntPref getRateAlbumViewsCount() {
        return intPref("rateAlbumViewsCount", 0);
    }
}
