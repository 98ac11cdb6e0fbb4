package bridelix.travelalbum.callbacks;

import android.content.Context;

import java.util.HashSet;

import org.calsato.prefs.b_2;
import org.calsato.prefs.c;
import org.calsato.prefs.f;
import org.calsato.prefs.g;
import org.calsato.prefs.h;

/**
 * Everything lives in the "Prefs" shared preferences file opened in private mode (0).
 */
public final class AppPrefs extends f {

    public AppPrefs(Context context) {
        super(context.getSharedPreferences("Prefs", 0));
    }

    public g getAlbumAddingName() {
        // An empty default means no target album; copyPhotoToAlbum then copies nothing.
        return a("albumAddingName", "");
    }

    public b_2 getDeleteOriginal() {
        return a("deleteOriginal", false);
    }

    public h getAlbumsNames() {
        return a("albumsNames", new HashSet<>(0));
    }

    public b_2 getShouldRun() {
        return a("shouldRun", false);
    }

    public b_2 getReceiverMethod() {
        // True means new photos come through NewPicBroadcast instead of the file observers.
        return a("receiverMethod", false);
    }

    public b_2 getEnableNotifications() {
        return a("enableNotifications", true);
    }

    public b_2 getShowRateDialog() {
        return a("showRateDialog", true);
    }

    public c getRateAlbumViewsCount() {
        return a("rateAlbumViewsCount", 0);
    }
}
