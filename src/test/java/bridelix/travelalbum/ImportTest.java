/*
 * Checks the automatic import of camera photos into the current target album, through both the
 * watching service and the new-picture and boot receivers. setUpTarget makes a camera folder under
 * DCIM as the source and registers Rome as the target through albumAddingName. Copying runs on
 * TaskRunner's executor, so before asserting, the tests wait either for the copied file or for an
 * idle executor. The service is destroyed after each test that started it.
 */
package bridelix.travelalbum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import org.calsato.TaskRunner;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import bridelix.travelalbum.activities.MainActivity_;
import bridelix.travelalbum.broadcasts.NewPicBroadcast;
import bridelix.travelalbum.services.ImageTakeService_;
import bridelix.travelalbum.storage.AlbumManager;
import bridelix.travelalbum.storage.AsyncAlbumManager;

/** Automatic import: the watching service, the receivers and what counts as an image. */
public class ImportTest extends AppTestBase {
    private ServiceController<ImageTakeService_> service;
    private File camera;
    private File rome;

    @Before
    public void setUpTarget() throws IOException {
        camera = new File(dcim, "camera");
        camera.mkdirs();
        rome = album("Rome");
        prefs.getAlbumAddingName().set("Rome");
    }

    @After
    public void stopService() {
        if (service != null) service.destroy();
    }

    private void startService() {
        // Creates the service and delivers one start command with flags 0 and start id 1.
        service = Robolectric.buildService(ImageTakeService_.class).create().startCommand(0, 1);
    }

    /** Waits until TaskRunner's executor has nothing running or queued. */
    private static void settle() {
        // Idle means no active task and an empty queue. Waiting for a file alone could never show
        // that a skipped file stays skipped.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) TaskRunner.EXECUTOR;
        waitFor(() -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
    }

    /** A photo taken after the others: once it is imported, every earlier event has been handled. */
    private void importSentinel(String name) throws IOException {
        write(new File(camera, name));
        waitFor(() -> new File(rome, name).exists());
        settle();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(notificationManager());
    }

    @Test
    public void watchingCopiesNewCameraImagesIntoTheTarget() throws Exception {
        startService();
        // A new image in the camera folder is copied into the target.
        write(new File(camera, "p1.jpg"));
        waitFor(() -> new File(rome, "p1.jpg").exists());

        // Three cases are settled by the sentinel. A non-image is ignored. An image whose name
        // already exists in the target leaves the existing file's bytes unchanged. By default, the
        // original stays in the camera folder.
        write(new File(camera, "notes.txt"));
        File kept = new File(rome, "p2.jpg");
        try (FileOutputStream out = new FileOutputStream(kept)) {
            out.write(9);
        }
        write(new File(camera, "p2.jpg"));
        importSentinel("p3.jpg");
        assertFalse(new File(rome, "notes.txt").exists());
        assertArrayEquals(new byte[] {9}, Files.readAllBytes(kept.toPath()));
        assertTrue(new File(camera, "p3.jpg").exists());

        // With deleteOriginal on, the camera file is removed after the import.
        prefs.getDeleteOriginal().set(true);
        importSentinel("p4.jpg");
        assertFalse(new File(camera, "p4.jpg").exists());

        // With no target set, nothing is copied, but a notification appears. That notification is
        // the sign the event was handled, so the test waits for it before checking.
        prefs.getAlbumAddingName().remove();
        notificationManager().cancelAll();
        write(new File(camera, "p5.jpg"));
        waitFor(() -> notifications().size() == 1);
        settle();
        assertFalse(new File(rome, "p5.jpg").exists());

        // Once the service is destroyed, new photos are not copied, even with a target set again.
        // The sleep gives any late event time to arrive.
        prefs.getAlbumAddingName().set("Rome");
        service.destroy();
        service = null;
        write(new File(camera, "p6.jpg"));
        Thread.sleep(500);
        settle();
        assertFalse(new File(rome, "p6.jpg").exists());
    }

    @Test
    public void aDcimFolderOnSecondaryStorageIsWatchedToo() throws Exception {
        // DCIM under the folder named by the SECONDARY_STORAGE environment variable is watched as
        // well.
        File secondaryDcim = new File(System.getenv("SECONDARY_STORAGE"), "DCIM");
        deleteTree(secondaryDcim);
        secondaryDcim.mkdirs();
        startService();
        write(new File(secondaryDcim, "s1.jpg"));
        waitFor(() -> new File(rome, "s1.jpg").exists());
    }

    @Test
    public void eachImportPostsANotificationWhileEnabled() throws Exception {
        startService();
        importSentinel("p1.jpg");
        // The import notification has id 1 on the albumino channel, ends its text with the
        // target's name and opens MainActivity_.
        Notification notification = notifications().getNotification(1);
        assertEquals("albumino", notification.getChannelId());
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(" Rome"));
        assertEquals(MainActivity_.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        notificationManager().cancelAll();
        // With the notification flag off, photos are still imported but nothing is posted.
        prefs.getEnableNotifications().set(false);
        importSentinel("p2.jpg");
        assertEquals(0, notifications().size());
    }

    private void newPictureBroadcast(File picture) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, picture.getPath());
        // The media store row maps the broadcast's URI to the file's path.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Robolectric's manifest receivers match actions only, so the broadcast is handed to the
        // declared receiver as Android hands it.
        new NewPicBroadcast().onReceive(app, new Intent("android.hardware.action.NEW_PICTURE", uri));
    }

    @Test
    public void newPictureBroadcastSwitchesToReceiverModeAndCopies() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // With import on, the broadcast switches to receiver mode: the receiver flag is stored,
        // the watching service is stopped and the picture is still copied.
        prefs.getShouldRun().set(true);
        newPictureBroadcast(write(new File(camera, "n1.jpg")));
        assertTrue(prefs.getReceiverMethod().get());
        assertEquals(ImageTakeService_.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        waitFor(() -> new File(rome, "n1.jpg").exists());

        // With import off, the same broadcast copies nothing.
        prefs.getShouldRun().set(false);
        newPictureBroadcast(write(new File(camera, "n2.jpg")));
        settle();
        assertFalse(new File(rome, "n2.jpg").exists());
    }

    @Test
    public void bootStartsTheServiceOnlyWhenImportWasOn() {
        // Boot with import off starts no service; with import on, it starts the watching service.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        prefs.getShouldRun().set(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ImageTakeService_.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void imagesAreKnownByTheirExtensionInAnyCase() {
        AlbumManager manager = AsyncAlbumManager.create(app);
        // Matching uses the last extension and ignores case. So jpg as part of a name, a trailing
        // extra extension, or a format not on the list such as heic is rejected.
        for (String name : new String[] {"a.jpg", "b.JPEG", "c.png", "d.Gif", "e.webp", "f.BMP"}) {
            assertTrue(name, manager.isImageFile(name));
        }
        for (String name : new String[] {"a.txt", "jpg.mp4", "b.jpeg.part", "c.heic"}) {
            assertFalse(name, manager.isImageFile(name));
        }
    }
}
