/*
 * Drives the album grid and the photo viewer the way a user would: open an album from the main
 * list, tap cells and buttons, answer dialogs and hand results back. Started activities do not
 * launch on their own, so each helper builds the next screen from the intent the previous one
 * started. Folders come from the album helper, and preference flags are set directly to pick each
 * case.
 */
package bridelix.travelalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import bridelix.travelalbum.activities.AlbumViewerActivity_;
import bridelix.travelalbum.activities.ImageViewerActivity_;
import bridelix.travelalbum.activities.RateActivity_;

/** Jobs of the album screen and the photo viewer. */
public class AlbumScreenTest extends AppTestBase {

    /** Opens the album from the main screen, as a tap on its row does. */
    private Activity openAlbum() throws Exception {
        Activity main = startMain().get();
        row(main.findViewById(R.id.albumList), 0).findViewById(R.id.albumCard).performClick();
        // The first started intent opens the album. Anything else queued is drained, so that a
        // later nextStarted sees only what the album screen starts, such as the rate screen.
        Intent opened = nextStarted(main);
        while (nextStarted(main) != null) ;
        // Built from the captured intent so the album name extra reaches the screen. setup takes
        // it through creation to resume.
        Activity album = Robolectric.buildActivity(AlbumViewerActivity_.class, opened).setup().get();
        // The listing arrives asynchronously, so either outcome ends the wait: an adapter when
        // there are photos, or the empty view when there are none.
        waitFor(() -> grid(album).getAdapter() != null || album.findViewById(R.id.emptyTv).getVisibility() == View.VISIBLE);
        return album;
    }

    private static RecyclerView grid(Activity album) {
        return album.findViewById(R.id.photoGrid);
    }

    /** Opens the viewer on a grid cell, as a tap on it does. */
    private Activity openPhoto(Activity album, int position) {
        row(grid(album), position).findViewById(R.id.imageIv).performClick();
        // Built from the intent the cell tap started; idling the looper lets the pager settle.
        Activity viewer = Robolectric.buildActivity(ImageViewerActivity_.class, nextStarted(album)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    /**
     * Presses a button of the latest dialog and runs what that posts.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openingShowsTheAlbumsPhotosInTwoColumns() throws Exception {
        // Three files give three cells in two columns. A folder with no files gives the empty view
        // and no adapter.
        album("Rome", "a.jpg", "b.jpg", "c.jpg");
        Activity album = openAlbum();
        assertEquals("Rome", text(album.getWindow().getDecorView(), R.id.titleTv));
        assertEquals(3, grid(album).getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid(album).getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, album.findViewById(R.id.emptyTv).getVisibility());

        deleteTree(new File(dcim, "Rome"));
        album("Empty");
        Activity empty = openAlbum();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.emptyTv).getVisibility());
        assertNull(grid(empty).getAdapter());
    }

    @Test
    public void everyFourthOpeningAsksForARating() throws Exception {
        album("Rome", "a.jpg");
        // Starting from a stored 2, the first opening makes 3 and asks nothing, and the second
        // makes 4 and starts the rate screen. With asking turned off, 7 becomes 8 and still
        // nothing starts.
        prefs.getRateAlbumViewsCount().set(2);
        assertNull(nextStarted(openAlbum()));
        Intent rate = nextStarted(openAlbum());
        assertEquals(RateActivity_.class.getName(), rate.getComponent().getClassName());
        assertEquals(4, (int) prefs.getRateAlbumViewsCount().get());

        prefs.getShowRateDialog().set(false);
        prefs.getRateAlbumViewsCount().set(7);
        assertNull(nextStarted(openAlbum()));
    }

    @Test
    public void deletingTheAlbumAsksThenRemovesItAndStopsImportIntoIt() throws Exception {
        File rome = album("Rome", "a.jpg");
        prefs.getAlbumAddingName().set("Rome");
        prefs.getShouldRun().set(true);
        Activity album = openAlbum();
        album.findViewById(R.id.deleteAlbumContainer).performClick();
        // No keeps both the files and the screen.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(rome, "a.jpg").exists());
        assertFalse(album.isFinishing());

        album.findViewById(R.id.deleteAlbumContainer).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(rome.exists());
        assertFalse(prefs.getAlbumsNames().get().contains("Rome"));
        assertEquals("", prefs.getAlbumAddingName().get());
        assertFalse(prefs.getShouldRun().get());
        assertTrue(album.isFinishing());
    }

    @Test
    public void tappingAPhotoOpensTheViewerOnIt() throws Exception {
        album("Rome", "a.jpg", "b.jpg", "c.jpg");
        Activity album = openAlbum();
        // Cell 1 of 3 opens the pager on page 1 with all three photos.
        ViewPager pager = openPhoto(album, 1).findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());
    }

    /**
     * Sends a down and an up at the same point 50 ms apart. It then runs main-looper work due
     * within 500 ms so that delayed tap handling finishes before the checks.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idleFor(500);
    }

    @Test
    public void tappingThePhotoTogglesTheBars() throws Exception {
        album("Rome", "a.jpg", "b.jpg");
        Activity viewer = openPhoto(openAlbum(), 0);
        View photo = ((ViewPager) viewer.findViewById(R.id.pager)).findViewWithTag("View0").findViewById(R.id.imageViewerIv);
        View topBar = viewer.findViewById(R.id.top_bar);
        View bottomBar = viewer.findViewById(R.id.bottom_bar);
        tap(photo);
        assertEquals(View.INVISIBLE, topBar.getVisibility());
        assertEquals(viewer.getResources().getColor(R.color.black), ((ColorDrawable) bottomBar.getBackground()).getColor());
        tap(photo);
        assertEquals(View.VISIBLE, topBar.getVisibility());
        assertEquals(viewer.getResources().getColor(R.color.white_grey), ((ColorDrawable) bottomBar.getBackground()).getColor());
    }

    @Test
    public void deletingAPhotoAsksThenRemovesItFromTheGrid() throws Exception {
        File rome = album("Rome", "a.jpg", "b.jpg");
        Activity album = openAlbum();
        Activity viewer = openPhoto(album, 1);
        // Reads the viewer's own file list, so the check follows the exact file it shows at index
        // 1.
        File shown = ((List<File>) viewer.getIntent().getSerializableExtra("imageFiles")).get(1);
        viewer.findViewById(R.id.bt_delete).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shown.exists());

        viewer.findViewById(R.id.bt_delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(shown.exists());
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // Returns the viewer's result to the album with the viewer's intent as the request, so the
        // grid drops the opened cell. Two cells become one, matching the one file left in the
        // folder.
        shadowOf(album).receiveResult(viewer.getIntent(), Activity.RESULT_OK, null);
        assertEquals(1, grid(album).getAdapter().getItemCount());
        assertEquals(1, rome.list().length);
    }

    @Test
    public void sharingPutsThePhotoInTheMediaStore() throws Exception {
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        album("Rome", "a.jpg");
        Activity viewer = openPhoto(openAlbum(), 0);
        // A file that does not decode, as a device's decoder treats it, leaves nothing to share.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        viewer.findViewById(R.id.bt_share).performClick();
        assertNull(nextStarted(viewer));

        // Once the bytes are accepted as an image, share goes through a chooser wrapping
        // ACTION_SEND, whose stream is a media store entry that holds the photo's bytes.
        ShadowBitmapFactory.setAllowInvalidImageData(true);
        viewer.findViewById(R.id.bt_share).performClick();
        Intent chooser = nextStarted(viewer);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(MediaStore.AUTHORITY, stream.getAuthority());
        assertTrue(media.file(stream).length() > 0);
    }

    @Test
    public void backFromTheViewerTellsTheGridTheLastPage() throws Exception {
        album("Rome", "a.jpg", "b.jpg", "c.jpg");
        Activity album = openAlbum();
        Activity viewer = openPhoto(album, 0);
        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(2);
        viewer.onBackPressed();
        assertEquals(2, (int) ReflectionHelpers.getField(album, "currentPosition"));
    }
}
