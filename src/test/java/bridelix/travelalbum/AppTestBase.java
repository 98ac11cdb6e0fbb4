/*
 * Base of every test class. setUpHost runs before each test: it wipes the external folder,
 * recreates DCIM and opens fresh preferences. The helpers build albums, start the launcher screen,
 * find list rows and read started intents. Work posted to the main looper runs only when a helper
 * idles it, and waitFor polls a condition while doing so, which is how tests meet results produced
 * off the main thread.
 */
package bridelix.travelalbum;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

import bridelix.travelalbum.callbacks.AppPrefs;
import bridelix.travelalbum.storage.AlbumManager;

/**
 * Does the host's part for the tests: one external storage folder for the whole run (AlbumManager
 * resolves DCIM once per class loading), storage permission, Picasso's provider, and bounded waits.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Fixed for the whole run, so the DCIM path AlbumManager resolved once keeps pointing into
     * this folder in every test.
     */
    protected static final File EXTERNAL = new File("target/external").getAbsoluteFile();
    protected final Application app = RuntimeEnvironment.getApplication();
    protected AppPrefs prefs;
    protected File dcim;

    @Before
    public void setUpHost() {
        // Set before the first read of AlbumManager.dcimPath, which resolves against it.
        ShadowEnvironment.setExternalStoragePublicDirectory(EXTERNAL.toPath());
        // Removes files left by the previous test, so each test starts with an empty DCIM.
        deleteTree(EXTERNAL);
        dcim = new File(AlbumManager.dcimPath);
        dcim.mkdirs();
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(PicassoProvider.class);
        // A new AppPrefs on this test's application, which Robolectric creates afresh for each
        // test.
        prefs = new AppPrefs(app);
    }

    /**
     * Deletes children first, because a folder is removed only once it is empty. A missing path
     * lists as null and is skipped.
     */
    static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteTree(child);
        }
        file.delete();
    }

    /** A folder under DCIM holding the given files, known to the app by its name in albumsNames. */
    protected File album(String name, String... files) throws IOException {
        File dir = new File(dcim, name);
        dir.mkdirs();
        for (String file : files) write(new File(dir, file));
        // Copies the stored set before adding to it, so the stored value changes only through set.
        HashSet<String> names = new HashSet<>(prefs.getAlbumsNames().get());
        names.add(name);
        prefs.getAlbumsNames().set(names);
        return dir;
    }

    protected static File write(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Three arbitrary bytes, enough for a file to exist and be listed but not a real
            // image.
            out.write(new byte[] {1, 2, 3});
        }
        return file;
    }

    /** Idles the main looper until the condition holds, for five seconds at most. */
    protected static void waitFor(BooleanSupplier condition) {
        // 250 rounds of 20 ms give the five-second bound. The condition is checked after each
        // idle, so one that already holds returns after the first round.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /** Runs the main looper's work that falls due within the given time. */
    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the launcher activity as Android does: resolved from the manifest, not named. */
    protected ActivityController<? extends Activity> startMain() throws ClassNotFoundException {
        // Left without a class name so that the package manager picks the launcher activity from
        // the manifest, which is then named explicitly.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(app, info.activityInfo.name);
        ActivityController<? extends Activity> main =
                Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup();
        RecyclerView list = main.get().findViewById(R.id.albumList);
        // The album list fills asynchronously, so the controller is returned only once the list
        // has an adapter.
        waitFor(() -> list.getAdapter() != null);
        return main;
    }

    /** The view of a list row, after a layout pass. */
    protected static View row(RecyclerView list, int position) {
        // Rows exist only after layout, and the idling inside waitFor lets layout happen.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static Intent nextStarted(Activity activity) {
        // Takes the next intent passed to startActivity; null when none is queued.
        return shadowOf(activity).getNextStartedActivity();
    }
}
