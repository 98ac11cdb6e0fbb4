/*
 * Shows one album's photos in a two-column grid, opens the full-screen viewer on a photo, and
 * keeps the grid in step with what the viewer did. init runs once after the views are injected. It
 * registers with ServiceCallbackHolder so that onProgress hears the viewer's last page, installs
 * the return-transition remap and a one-shot scroll, and builds the grid. It then lists the
 * folder's files on an IO thread and fills the adapter on the main thread. currentPosition is
 * shared by loadImage, onProgress, the shared-element callback and the scroll, and
 * pendingRemovePosition ties each viewer launch to its result.
 */
package bridelix.travelalbum.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SharedElementCallback;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import bridelix.travelalbum.R;
import bridelix.travelalbum.adapters.ImageAdapter;
import bridelix.travelalbum.callbacks.AppPrefs;
import bridelix.travelalbum.callbacks.BaseObserver;
import bridelix.travelalbum.callbacks.ImageLoader;
import bridelix.travelalbum.storage.AlbumManager;
import bridelix.travelalbum.services.ServiceCallbackHolder;

/**
 * Grid of one album's photos. Tapping a photo opens the viewer for a result, and the viewer
 * reports back so this grid can drop a deleted photo and return to the last page shown.
 */
@EActivity(R.layout.activity_album_view)
public class AlbumViewerActivity extends Activity implements ImageLoader, ServiceCallbackHolder.Listener {
    /**
     * Request code of the viewer launch; onActivityResult acts only on results that carry this
     * value.
     */
    private final int requestCode = 131;
    private ImageAdapter photoAdapter;
    /**
     * -1 means no photo is waiting to be removed. It is set to the tapped cell before the viewer
     * starts and reset once a result has been handled.
     */
    private int pendingRemovePosition = -1;
    /**
     * Adapter index that the return transition and scroll aim at. loadImage sets it to the given
     * cell, and onProgress later moves it to the viewer's last page.
     */
    private int currentPosition = 0;
    /**
     * The album's files in listing order, null until loadPhotos gets a non-empty listing. This
     * list is handed to the adapter and is passed to the viewer together with the index.
     */
    private ArrayList<File> photos;

    @ViewById(R.id.photoGrid) RecyclerView photoGrid;
    @ViewById(R.id.emptyTv) TextView emptyView;
    @ViewById(R.id.appbar) AppBarLayout appBar;
    @ViewById(R.id.titleTv) TextView titleView;
    @Bean AlbumManager albumRepository;
    @Bean AppPrefs preferences;
    /**
     * Read from the launching intent. A null or empty value leaves the title as laid out and loads
     * nothing.
     */
    @Extra String albumName;

    /**
     * The scroll listener is attached before the layout manager is set, so it fires on the grid's
     * first layout. The viewer listener is registered before any photo can be opened.
     */
    @AfterViews
    protected void init() {
        registerViewerListener();
        setupExitTransition();
        scrollToCurrentPhoto();
        setupGrid();
        showTitle();
        loadPhotos();
        updateLaunchCount();
    }

    @UiThread
    @Override
    public void clear(ImageView imgView) {
    }

    /**
     * Starts the viewer rather than drawing anything. With position 1 in a three-photo album, both
     * positions become 1 and the viewer opens on all three files at index 1, animating imgView as
     * the shared element.
     */
    @Override
    public void loadImage(String imagePath, ImageView imgView, int currentPosition) {
        // Shared by the exit transition and the scroll, so both target the tapped photo.
        this.currentPosition = currentPosition;

        // The transition name must match the one the viewer gives its image, or no shared-element
        // animation runs.
        Pair<View, String> imagePair = Pair.create(imgView, getString(R.string.image_trans));
        // Remembered so that onActivityResult knows which cell to remove if the viewer deletes the
        // photo.
        pendingRemovePosition = currentPosition;

        ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(this, imagePair);

        startActivityForResult(ImageViewerActivity_.intentBuilder(this)
                .withImageFiles(photos)
                .withImagePos(currentPosition)
                .get(), requestCode, transitionActivityOptions.toBundle());
    }

    /**
     * Asks before deleting the whole album. Yes deletes it through albumRepository by name and
     * then goes back, which finishes this screen and releases the viewer listener. No, or
     * dismissing the dialog, leaves everything as it is.
     */
    @UiThread
    protected void confirmDelete() {
        DialogInterface.OnClickListener action = (dialog, pos) -> {
            switch (pos) {
                case DialogInterface.BUTTON_POSITIVE:
                    albumRepository.deleteAlbum(albumName);
                    onBackPressed();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        };
        new AlertDialog.Builder(this).setMessage(R.string.delete_warning_album).setPositiveButton(R.string.yes, action)
                .setNegativeButton(R.string.no, action).show();
    }

    @Override
    public void onProgress(int position) {
        // The viewer reports its current page on back, so the return transition and scroll follow
        // the photo last shown rather than the one tapped.
        this.currentPosition = position;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // photoAdapter stays null for an empty album, and any other request or a cancelled result
        // leaves the grid unchanged.
        if (pendingRemovePosition != -1 && requestCode == this.requestCode && resultCode == RESULT_OK && photoAdapter != null) {
            // With two photos and cell 1 opened, a RESULT_OK removes adapter item 1 and leaves one
            // cell. The marker then returns to -1, so a second result cannot remove another cell.
            photoAdapter.removeItem(pendingRemovePosition);
            pendingRemovePosition = -1;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the screen, and the fade replaces the default exit
        // animation.
        super.onBackPressed();
        // Pairs with registerViewerListener in init.
        ServiceCallbackHolder.getInstance().release();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void setupGrid() {
        photoGrid.setHasFixedSize(true);
        // Two spans scrolling vertically, so indexes 0 and 1 share the first row, 2 and 3 the
        // second, and so on.
        GridLayoutManager lm = new GridLayoutManager(this, 2);
        lm.setOrientation(RecyclerView.VERTICAL);
        photoGrid.setLayoutManager(lm);
    }

    private void showTitle() {
        if (!TextUtils.isEmpty(albumName)) {
            titleView.setText(albumName);
        }
    }

    private void loadPhotos() {
        if (!TextUtils.isEmpty(albumName)) {
            // Nothing is loaded for an empty album name. An empty folder shows the empty view and
            // leaves photos and photoAdapter null.
            albumRepository.getAlbumFiles(albumName).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).take(1).subscribe(new BaseObserver<File[]>() {
                @Override
                public void onNext(File[] files) {
                    super.onNext(files);
                    if (files.length == 0) {
                        showEmptyView();
                    } else {
                        // Arrays.asList is fixed-size, so it is copied into an ArrayList before
                        // being shared with the adapter and the viewer.
                        photos = new ArrayList<>(Arrays.asList(files));
                        // From here on, onActivityResult and the posted scroll have an adapter to
                        // act on.
                        photoAdapter = new ImageAdapter(AlbumViewerActivity.this, photos);
                        photoGrid.setAdapter(photoAdapter);
                    }
                }
            });
        }
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    private void registerViewerListener() {
        // Makes this screen the receiver of viewer callbacks such as onProgress; onBackPressed
        // releases it.
        ServiceCallbackHolder.getInstance().setListener(this);
    }

    private void setupExitTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The viewer may have paged away from the tapped photo. This remaps the returning
            // shared element to the cell at currentPosition. If that cell has no holder, the
            // default mapping is kept.
            setExitSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    //locate new View position in new layout
                    RecyclerView.ViewHolder vh = photoGrid.findViewHolderForAdapterPosition(currentPosition);
                    if (vh != null && vh.itemView != null) {

                        //scroll to the current item on the next layout
                        scrollToCurrentPhoto();

                        // The image view inside the cell is used, not the whole cell, so it
                        // matches the view animated out in loadImage.
                        View newSharedView = vh.itemView.findViewById(R.id.imageIv);
                        if (newSharedView != null) {
                            //remap the shared element to the current item view
                            sharedElements.clear();
                            // Only one shared element is passed in loadImage, so only the first
                            // name is remapped.
                            sharedElements.put(names.get(0), newSharedView);
                            super.onMapSharedElements(names, sharedElements);
                        }
                    }
                }
            });
        }
    }

    private void scrollToCurrentPhoto() {
        // One-shot listener that removes itself on the first layout change. The scroll is posted
        // so that it runs after that layout pass.
        photoGrid.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                if (photoGrid != null) {
                    photoGrid.removeOnLayoutChangeListener(this);
                    RecyclerView.LayoutManager layoutManager = photoGrid.getLayoutManager();
                    if (layoutManager != null) {
                        //Is view already added?
                        View viewAtPosition = layoutManager.findViewByPosition(currentPosition);
                        // A scroll is posted only when the target cell has no view yet or the
                        // layout manager reports it as partially visible; otherwise nothing is
                        // scheduled.
                        if (viewAtPosition == null || layoutManager.isViewPartiallyVisible(viewAtPosition, false, true)) {
                            photoGrid.post(() -> {
                                // The views may be gone, or no adapter may be set for an empty
                                // album, by the time the posted action runs.
                                if (appBar != null && photoGrid != null && photoAdapter != null) {
                                    // Collapsing the app bar first gives the grid room to bring
                                    // the target cell into view.
                                    appBar.setExpanded(false);
                                    photoGrid.scrollToPosition(currentPosition);
                                    photoAdapter.notifyItemChanged(currentPosition);
                                }

                            });
                        }
                    }
                }
            }
        });
    }

    private void updateLaunchCount() {
        // Each opening adds one to the stored count. The rate screen opens on every fourth visit
        // (4, 8, 12, ...) while the show flag is set.
        preferences.getRateAlbumViewsCount().set(preferences.getRateAlbumViewsCount().get() + 1);
        // The count is tested after the increment. A stored 3 becomes 4 and, with the show flag
        // on, the rate screen starts. A stored 4 becomes 5 and nothing opens. With the flag off,
        // nothing opens whatever the count.
        if (preferences.getRateAlbumViewsCount().get() % 4 == 0 && preferences.getShowRateDialog().get()) {
            RateActivity_.intentBuilder(this).start();
        }
    }
}
