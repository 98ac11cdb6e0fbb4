/*
 * Background service that watches camera folders for newly created files and copies image files
 * into the current album through albumManager. onStartCommand builds one observer on the DCIM
 * camera folder and, when AlbumManager found a secondary DCIM folder, a second observer on that
 * folder; onDestroy stops whichever observers exist. albumManager must be assigned before
 * onStartCommand runs, as ImageTakeService_ does in onCreate.
 */
package bridelix.travelalbum.services;

import android.app.Service;
import android.content.Intent;
import android.os.FileObserver;
import android.os.IBinder;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import bridelix.travelalbum.storage.AlbumManager;

public class FileWatchService extends Service {

    AlbumManager albumManager;
    private static FileObserver galleryObserver;
    private static FileObserver cameraObserver;

    /**
     * Non-image files such as videos are ignored; the copy itself goes through albumManager, so
     * any threading depends on the concrete manager.
     */
    private void handleNewFile(String path) {
        if(albumManager.isImageFile(path)) {
            albumManager.copyPhotoToAlbum(path);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound; returning null refuses binding.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(cameraObserver != null) {
            cameraObserver.stopWatching();
        }
        if(galleryObserver != null) {
            galleryObserver.stopWatching();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // If getCanonicalPath throws, the IOException skips both observers, including the
            // secondary one, and is only printed.
            File cameraDir = new File(AlbumManager.dcimPath+"/camera");
            cameraObserver = new FileObserver(cameraDir.getCanonicalPath()) {
                @Override
                public void onEvent(int event, String path) {
                    // Masking then comparing for equality with CREATE ignores every other event; path
                    // is the name relative to the watched folder.
                    if((event & FileObserver.ALL_EVENTS) == FileObserver.CREATE) {
                        File newFile = new File(cameraDir, path);
                        handleNewFile(newFile.getPath());
                    }
                }
            };
            cameraObserver.startWatching(); //OBSERVER START UP!

            // secondaryDcimPath is filled only by an AlbumManager constructor run outside receiver
            // mode, so it may be null here.
            if(!TextUtils.isEmpty(AlbumManager.secondaryDcimPath)) {
                galleryObserver = new FileObserver(AlbumManager.secondaryDcimPath) {
                    @Override
                    public void onEvent(int event, String path) {
                        if((event & FileObserver.ALL_EVENTS) == FileObserver.CREATE) {
                            File newFile = new File(AlbumManager.secondaryDcimPath, path);
                            handleNewFile(newFile.getPath());
                        }
                    }
                };
                galleryObserver.startWatching(); //OBSERVER START UP!
            }
        }catch (IOException e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs this
        // method again and re-registers the observers.
        return START_STICKY;
    }
}
