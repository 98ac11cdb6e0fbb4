/*
 * Handles a broadcast whose data is a media URI. It switches to receiver mode and stops the
 * file-watching service, then, if auto-import is on, reads the file path from the DATA column and
 * queues a copy when the extension is an image one.
 */
package bridelix.travelalbum.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import bridelix.travelalbum.callbacks.AppPrefs;
import bridelix.travelalbum.storage.AlbumManager;
import bridelix.travelalbum.storage.AsyncAlbumManager;
import bridelix.travelalbum.services.ImageTakeService_;

public class NewPicBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        (new AppPrefs(context)).getReceiverMethod().set(true);
        // The service is stopped before the shouldRun check, so it stops even when import is off.
        ImageTakeService_.newBuilder(context).stopService();
        if((new AppPrefs(context)).getShouldRun().get()) {
            Cursor cursor = context.getContentResolver().query(intent.getData(), null, null, null, null);
            cursor.moveToFirst();
            String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            cursor.close();
            AlbumManager storageManager = AsyncAlbumManager.create(context);
            if (storageManager.isImageFile(filePath)) {
                storageManager.copyPhotoToAlbum(filePath);
            }
        }
    }
}
