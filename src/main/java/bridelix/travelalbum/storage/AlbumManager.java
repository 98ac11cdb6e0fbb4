/*
 * Manages photo albums kept as folders under the public DCIM directory, with the album names
 * tracked in preferences. Queries return Observables that emit once and complete. copyPhotoToAlbum
 * copies a new photo into the folder named by albumAddingName, can delete the source, and sends
 * both paths to the media scanner. startAutoImport and stopAutoImport choose between the
 * file-watching service and receiver mode and set shouldRun. The prefs and appContext fields are
 * assigned by AsyncAlbumManager, not by this constructor, so instance methods that use them rely
 * on that subclass.
 */
package bridelix.travelalbum.storage;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import bridelix.travelalbum.R;
import bridelix.travelalbum.activities.MainActivity_;
import bridelix.travelalbum.callbacks.AppPrefs;
import bridelix.travelalbum.models.Album;
import bridelix.travelalbum.services.ImageTakeService_;

public class AlbumManager {

    /**
     * Computed once at class load; listAlbums, getAlbumFiles, countAlbumPhotos and deleteAlbum
     * resolve album names against it.
     */
    public static final String dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    /**
     * Static so FileWatchService can read it; only the constructor sets it, and it keeps its old
     * value in receiver mode or when no secondary DCIM folder exists.
     */
    public static String secondaryDcimPath;
    AppPrefs prefs;
    Context appContext;
    /**
     * isImageFile matches these as plain suffixes, without a dot.
     */
    private final String[] imageExtensions = new String[]{"jpg","png","gif","jpeg","webp","bmp"};

    public AlbumManager(Context context) {
        // This local variable shadows the prefs field, which this constructor leaves unassigned.
        AppPrefs prefs = new AppPrefs(context);
        // Probes secondary storage only outside receiver mode, since only the file watcher uses
        // the result. SECONDARY_STORAGE is tried first, then EXTERNAL_SDCARD_STORAGE, and the DCIM
        // folder inside must exist.
        if (!prefs.getReceiverMethod().get()) {
            String secPath = System.getenv("SECONDARY_STORAGE");
            if (TextUtils.isEmpty(secPath)) {
                secPath = System.getenv("EXTERNAL_SDCARD_STORAGE");
            }
            if (!TextUtils.isEmpty(secPath)) {
                File secondary = new File(secPath);
                if (secondary.exists()) {
                    File dcim = new File(secondary, "DCIM");
                    if (dcim.exists())
                        secondaryDcimPath = dcim.getAbsolutePath();
                }
            }
        }
    }

    public static void copyFile(File src, File dst) throws IOException {

        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream = new FileOutputStream(dst);

        // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the loop, and
        // dst is written from its start.
        byte[] buffer = new byte[1024];
        int length;
        while ((length = inStream.read(buffer)) > 0) {
            outStream.write(buffer, 0, length);
        }

        inStream.close();
        outStream.close();

    }

    /**
     * Posts nothing when notifications are disabled. The fixed id 1 makes each new notification
     * replace the previous one, and tapping it opens the main activity.
     */
    private void showNotification() {
        if (prefs.getEnableNotifications().get()) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "albumino")
                    .setAutoCancel(true).setDefaults(NotificationCompat.DEFAULT_ALL).setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.ic_launcher).setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(PendingIntent.getActivity(appContext, 0, MainActivity_.intentBuilder(appContext).get(), PendingIntent.FLAG_UPDATE_CURRENT))
                    .setContentTitle(appContext.getString(R.string.not_title))
                    .setContentText(appContext.getString(R.string.not_info) + " " + prefs.getAlbumAddingName().get()).setContentInfo("Info");
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist only from Android O; creating the same channel id on
            // every call does not add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("albumino", "albumino", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }
            notificationManager.notify(1, builder.build());
        }
    }

    /**
     * Emits a single list, then completes. Only directories whose names are in albumsNames count,
     * so folders made outside createAlbum are ignored, and each album's count is its number of
     * entries. If DCIM cannot be listed, an empty list is emitted.
     */
    public Observable<List<Album>> listAlbums() {
        return Observable.create((ObservableEmitter<List<Album>> subscriber) -> {
            ArrayList<Album> albums = new ArrayList<>();
            File[] files = new File(dcimPath).listFiles();
            if (files == null) {
                subscriber.onNext(albums);
                subscriber.onComplete();
            } else {
                Set<String> persistedAlbums = prefs.getAlbumsNames().get();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory() && persistedAlbums.contains(files[i].getName())) {
                        albums.add(new Album(files[i].getName(), files[i].listFiles().length));
                    }
                }
                subscriber.onNext(albums);
                subscriber.onComplete();
            }
        });
    }

    /**
     * Returns quietly for a null or missing file.
     */
    public void deleteFile(File fdelete) throws IOException {
        if (fdelete != null) {
            if (fdelete.exists()) {
                fdelete.delete();
            }
        }
    }

    /**
     * The notification is posted before any check, so it appears even when no album is set or the
     * file is skipped. Example: with album Trip, the path DCIM/Camera/IMG_1.jpg yields the file
     * name IMG_1.jpg and is copied to DCIM/Trip/IMG_1.jpg.
     */
    public void copyPhotoToAlbum(String path) {
        showNotification();
        String fileName = Uri.parse(path).getLastPathSegment();
        if (!TextUtils.isEmpty(prefs.getAlbumAddingName().get())) {
            File newLocation = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath(), prefs.getAlbumAddingName().get());
            try {
                File dest = new File(newLocation.getPath(), fileName);
                // An existing file of the same name is left untouched, and the source is neither
                // copied nor deleted, so repeated events for one photo copy it once.
                if (!dest.exists()) {
                    dest.createNewFile();
                    File fin = new File(path);
                    copyFile(fin, dest);
                    notifyMediaScanner(dest.getPath());
                    // The original is removed only after copyFile returns normally, since an
                    // exception from copyFile jumps to the catch.
                    if (prefs.getDeleteOriginal().get()) {
                        deleteFile(fin);
                        notifyMediaScanner(path);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the stored set into a new HashSet before adding, so the set read from preferences is
     * not changed in place; a duplicate name leaves the set as it was.
     */
    public void createAlbum(String parentPath, String albumName) {
        File newLocation = new File(parentPath, albumName);
        newLocation.mkdirs();
        Set<String> values = new HashSet<>(prefs.getAlbumsNames().get());
        values.add(albumName);
        prefs.getAlbumsNames().set(values);
    }

    /**
     * Emits the album folder's entries once; a missing album, or one that is not a directory, ends
     * with onError instead.
     */
    public Observable<File[]> getAlbumFiles(String albumName) {
        return Observable.create((ObservableEmitter<File[]> subscriber) -> {
            File albumDir = new File(dcimPath, albumName);
            if (albumDir.exists() && albumDir.isDirectory()) {
                subscriber.onNext(albumDir.listFiles());
                subscriber.onComplete();
            } else {
                subscriber.onError(new Throwable("Album is exist"));
            }
        });
    }

    /**
     * Receiver mode is kept only when it is already on and the device is below Android N.
     * Otherwise the flag is cleared and the service is stopped, then started, so it re-creates its
     * observers. shouldRun is set in both cases.
     */
    public void startAutoImport() {
        if (prefs.getReceiverMethod().get() && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            prefs.getReceiverMethod().set(true);
        } else {
            prefs.getReceiverMethod().set(false);
            ImageTakeService_.newBuilder(appContext).stopService();
            ImageTakeService_.newBuilder(appContext).startService();
        }
        prefs.getShouldRun().set(true);
    }

    /**
     * Clearing the target album means copyPhotoToAlbum copies nothing until a new name is stored.
     */
    public void stopAutoImport() {
        ImageTakeService_.newBuilder(appContext).stopService();
        prefs.getShouldRun().set(false);
        prefs.getAlbumAddingName().remove();
    }

    /**
     * Lower-cases the path and tests each extension as a suffix: IMG.JPEG becomes img.jpeg and
     * matches jpeg. Any path ending in those letters matches, with or without a dot.
     */
    public boolean isImageFile(String filePath) {
        boolean state = false;
        for (int i = 0; i < imageExtensions.length; i++) {
            if (filePath.toLowerCase().endsWith(imageExtensions[i])) {
                state = true;
                break;
            }
        }
        return state;
    }

    /**
     * Returns -1 when the album folder is missing or is not a directory, otherwise its entry
     * count, subfolders included.
     */
    public int countAlbumPhotos(String albumName) {
        int state = -1;
        File albumDir = new File(dcimPath, albumName);
        if (albumDir.exists() && albumDir.isDirectory()) {
            File[] contents = albumDir.listFiles();
            state = contents.length;
        }
        return state;
    }

    /**
     * Asks the media scanner to rescan one path; deleteAlbum and copyPhotoToAlbum call it after
     * each addition and deletion.
     */
    public void notifyMediaScanner(String path) {
        appContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    /**
     * When this album is the current import target, import is turned off by clearing the name and
     * shouldRun; the service is not stopped here. The name is then dropped from albumsNames, each
     * direct child is deleted and rescanned, and finally the folder itself.
     */
    public void deleteAlbum(String albumName) {
        File albumDir = new File(dcimPath, albumName);
        if (albumDir.exists() && albumDir.isDirectory()) {
            if (prefs.getAlbumAddingName().get().equals(albumName)) {
                prefs.getAlbumAddingName().remove();
                prefs.getShouldRun().set(false);
            }
            Set<String> values = new HashSet<>(prefs.getAlbumsNames().get());
            values.remove(albumName);
            prefs.getAlbumsNames().set(values);
            String[] children = albumDir.list();
            for (int i = 0; i < children.length; i++) {
                File child = new File(albumDir, children[i]);
                child.delete();
                notifyMediaScanner(child.getPath());
            }
            albumDir.delete();
            notifyMediaScanner(albumDir.getPath());
        }
    }
}
