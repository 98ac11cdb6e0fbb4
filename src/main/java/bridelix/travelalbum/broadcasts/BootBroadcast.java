/*
 * Starts the image-watching service on any broadcast delivered here, but only when the saved
 * shouldRun flag shows auto-import was left on.
 */
package bridelix.travelalbum.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bridelix.travelalbum.callbacks.AppPrefs;
import bridelix.travelalbum.services.ImageTakeService_;

public class BootBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if((new AppPrefs(context)).getShouldRun().get()) {
            ImageTakeService_.newBuilder(context).startService();
        }
    }
}
