/*
 * Robolectric tests that drive the main screen by clicking its views: adding an album through the
 * add screen, starting and stopping import from a list row, opening an album or settings, and
 * refreshing photo counts on resume. Each test reads prefs to check what a click stored. Started
 * and stopped services are checked through the shadow application's queues of service intents.
 * ActivityController moves main through pause, stop, restart and resume, so the screen is tested
 * as it comes back from another activity.
 */
package bridelix.travelalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Collections;

import bridelix.travelalbum.activities.AddAlbumActivity_;
import bridelix.travelalbum.activities.AlbumViewerActivity_;
import bridelix.travelalbum.activities.SettingsActivity_;
import bridelix.travelalbum.services.ImageTakeService_;

/** Jobs of the main screen. */
public class MainScreenTest extends AppTestBase {

    /** The host's record of the running import service, as ActivityManager reports it. */
    private void serviceRunning() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, ImageTakeService_.class);
        // setServices replaces the whole list of running services. It must run before main comes
        // back, so that main finds the import service running when it refreshes.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
    }

    @Test
    public void addAlbumMakesItTheImportTargetAndListsIt() throws Exception {
        // The stored value is set before the add screen opens, so the checkbox being checked at 55
        // shows that the screen reads it.
        prefs.getDeleteOriginal().set(true);
        ActivityController<? extends Activity> controller = startMain();
        Activity main = controller.get();
        main.findViewById(R.id.addBt).performClick();
        // Main is paused and stopped, as the system does when the add screen covers it. This keeps
        // the later restart().start() a valid lifecycle step for the controller.
        controller.pause().stop();
        Intent request = nextStarted(main);
        assertEquals(AddAlbumActivity_.class.getName(), request.getComponent().getClassName());
        // The add screen is built from the very intent that main started, so any extras main put
        // in it reach the screen.
        Activity add = Robolectric.buildActivity(AddAlbumActivity_.class, request).setup().get();
        CheckBox deleteCb = add.findViewById(R.id.deleteCb);
        assertTrue(deleteCb.isChecked());
        // Unchecking writes false at once, before any submit.
        deleteCb.performClick();
        assertFalse(prefs.getDeleteOriginal().get());

        // With the name still empty, submit neither finishes the screen nor adds an album.
        add.findViewById(R.id.submitBtn).performClick();
        assertFalse(add.isFinishing());
        assertEquals(Collections.emptySet(), prefs.getAlbumsNames().get());

        ((EditText) add.findViewById(R.id.nameEdit)).setText("Lisbon");
        // Once a name is set, submit finishes with RESULT_OK, stores the name as the import
        // target, sets shouldRun and starts ImageTakeService_.
        add.findViewById(R.id.submitBtn).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("Lisbon", prefs.getAlbumAddingName().get());
        assertTrue(prefs.getShouldRun().get());
        assertEquals(ImageTakeService_.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The folder and the album entry do not exist straight after the click, so they are polled
        // rather than asserted.
        waitFor(() -> new File(dcim, "Lisbon").isDirectory() && prefs.getAlbumsNames().get().contains("Lisbon"));

        serviceRunning();
        controller.restart().start();
        // The add screen's result is delivered between start and resume, which is where the system
        // delivers onActivityResult.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        controller.resume();
        RecyclerView list = main.findViewById(R.id.albumList);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Lisbon", text(row(list, 0), R.id.albumNameTv));
        assertEquals(main.getString(R.string.current_album), text(main.getWindow().getDecorView(), R.id.titleTv));
        assertEquals("Lisbon", text(main.getWindow().getDecorView(), R.id.albumNameTv));
        assertEquals(" , 0 photos", text(main.getWindow().getDecorView(), R.id.countTv));
    }

    @Test
    public void rowActionStartsAndStopsImport() throws Exception {
        // Twenty albums are more rows than the screen shows, so the list recycles its rows while
        // scrolling.
        for (int i = 0; i < 20; i++) album("Trip" + i);
        Activity main = startMain().get();
        RecyclerView list = main.findViewById(R.id.albumList);
        // Scrolling away and back binds the first rows again.
        list.scrollToPosition(19);
        row(list, 19);
        list.scrollToPosition(0);
        View first = row(list, 0), second = row(list, 1);
        String name = text(first, R.id.albumNameTv);
        assertEquals("Start", text(first, R.id.albumActionTv));
        // The counter is a one-element array so that the anonymous TextWatcher can change it. It
        // counts changes to the second row's action label.
        int[] secondChanges = {0};
        ((TextView) second.findViewById(R.id.albumActionTv)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                secondChanges[0]++;
            }
        });

        // Starting import on one row changes the selection, which every bound row observes.
        // waitFor holds until the second row has reacted.
        first.findViewById(R.id.albumAction).performClick();
        waitFor(() -> secondChanges[0] > 0);
        assertEquals("Stop", text(first, R.id.albumActionTv));
        assertEquals("Start", text(second, R.id.albumActionTv));
        // The second row was bound before and after the scroll. If each binding added its own
        // observer, this count would be 2.
        assertEquals("a row bound again keeps one selection observer", 1, secondChanges[0]);
        assertEquals(name, prefs.getAlbumAddingName().get());
        assertTrue(prefs.getShouldRun().get());
        assertEquals(ImageTakeService_.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        while (shadowOf(app).getNextStoppedService() != null) ;
        first.findViewById(R.id.albumAction).performClick();
        assertEquals("Start", text(first, R.id.albumActionTv));
        assertEquals(ImageTakeService_.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(prefs.getShouldRun().get());
        // Stopping import clears the target to an empty name and turns shouldRun off.
        assertEquals("", prefs.getAlbumAddingName().get());
    }

    @Test
    public void tappingAnAlbumOpensIt() throws Exception {
        // An album named "Rome" with one photo gives a single row at index 0.
        album("Rome", "a.jpg");
        Activity main = startMain().get();
        row(main.findViewById(R.id.albumList), 0).findViewById(R.id.albumCard).performClick();
        Intent opened = nextStarted(main);
        assertEquals(AlbumViewerActivity_.class.getName(), opened.getComponent().getClassName());
        // The viewer learns which album to show from the "title" extra.
        assertEquals("Rome", opened.getStringExtra("title"));
    }

    @Test
    public void settingsButtonOpensSettings() throws Exception {
        Activity main = startMain().get();
        main.findViewById(R.id.settingsBt).performClick();
        assertEquals(SettingsActivity_.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void onResumeCountsFollowTheFolders() throws Exception {
        // Rome starts with one photo and Oslo with none.
        File rome = album("Rome", "a.jpg");
        File oslo = album("Oslo");
        ActivityController<? extends Activity> controller = startMain();
        RecyclerView list = controller.get().findViewById(R.id.albumList);
        View first = row(list, 0);
        // The row order is not fixed, so the test records which album is bound to the first row.
        boolean romeFirst = text(first, R.id.albumNameTv).equals("Rome");
        controller.pause().stop();
        // The photo is added while main is stopped, so only the count done on resume can see it.
        write(new File(rome, "b.jpg"));
        controller.restart().start().resume();
        // If Rome is first, it has 1 + 1 = 2 photos. Otherwise the row shows Oslo's 0.
        assertEquals(romeFirst ? "2 photos" : "0 photos", text(first, R.id.photosNumTv));

        controller.pause().stop();
        // After Oslo's folder is deleted, the next resume must drop its row, leaving only Rome
        // with 2 photos.
        deleteTree(oslo);
        controller.restart().start().resume();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("2 photos", text(row(list, 0), R.id.photosNumTv));
    }
}
