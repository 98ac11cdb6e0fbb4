/*
 * Home screen that lists albums and lets the user pick one as the target for automatic photo
 * import. Once the views are bound it checks storage access. When access is granted, either at
 * once or through the permission callback, initialize sets up the app bar, list, title and album
 * load, and starts the interstitial ad. Albums load on an IO thread and a new adapter is built on
 * the main thread; that adapter reports clicks and checkbox changes back through the
 * AlbumClickListener methods. Returning from the add-album screen with RESULT_OK reloads the list
 * and title, and each resume refreshes photo counts in place.
 */
package bridelix.travelalbum.activities;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import bridelix.travelalbum.R;
import bridelix.travelalbum.adapters.AlbumAdapter;
import bridelix.travelalbum.callbacks.AppPrefs;
import bridelix.travelalbum.callbacks.BaseObserver;
import bridelix.travelalbum.storage.AlbumManager;
import bridelix.travelalbum.models.Album;
import bridelix.travelalbum.services.ImageTakeService_;
import bridelix.travelalbum.services.ServiceUtils;

@EActivity(R.layout.activity_main)
public class MainActivity extends Activity implements Album.AlbumClickListener {
    private final int pendingRequestCode = 888;
    /**
     * Compared in the switch of onRequestPermissionsResult; being a final int set from a constant
     * lets it serve as a case label.
     */
    private final int storagePermissionRequestCode = 889;
    /**
     * Null until the first album load delivers, which is why onResume checks it; each reload
     * replaces it with a new adapter.
     */
    private AlbumAdapter albumAdapter;
    /**
     * Stays null until initialize runs, so onAlbumClicked must test it before use.
     */
    private InterstitialAd interstitialAd;

    @ViewById(R.id.cover_iv) ImageView coverImage;
    @ViewById(R.id.albumList) RecyclerView albumList;
    @ViewById(R.id.appbar) AppBarLayout appBar;
    @ViewById(R.id.titleTv) TextView titleView;
    @ViewById(R.id.countTv) TextView countView;
    @ViewById(R.id.albumNameTv) TextView albumNameView;
    @ViewById(R.id.emptyTv) TextView emptyView;
    @ViewById(R.id.addBt) FloatingActionButton addButton;
    @Bean AlbumManager albumRepository;
    @Bean AppPrefs preferences;

    private boolean hasPermission(String perm) {
        // Any result other than PERMISSION_GRANTED counts as not held.
        return (PackageManager.PERMISSION_GRANTED == checkCallingOrSelfPermission(perm));
    }

    /**
     * This runs once the views are bound when permission is already granted, or else from the
     * permission callback once access is granted.
     */
    private void initialize() {
        // The listener and layout manager are in place before loadAlbums, whose adapter arrives
        // later on the main thread.
        setupAppBarListener();
        setupList();
        updateTitle();
        loadAlbums();
        loadInterstitialAd();
    }

    private void loadAlbums() {
        // Work runs on the IO scheduler and results arrive on the main thread, so onNext can touch
        // views; take(1) delivers only the first emitted list and then ends the subscription.
        albumRepository.listAlbums().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).take(1).subscribe(new BaseObserver<List<Album>>() {
            @Override
            public void onNext(List<Album> albums) {
                super.onNext(albums);
                // An empty list shows the empty text but still installs an adapter, so rows from
                // an earlier load are cleared.
                if (albums.size() < 1) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                albumAdapter = new AlbumAdapter(MainActivity.this, albums, MainActivity.this);
                albumList.setAdapter(albumAdapter);
            }
        });
    }

    private void updateTitle() {
        String title = getString(R.string.app_name);
        // Because && binds tighter than ||, this reads as: the service is running, or both the
        // receiver-method and should-run preferences are true.
        if (ServiceUtils.isServiceRunning(this, ImageTakeService_.class) || preferences.getReceiverMethod().get() && preferences.getShouldRun()
                .get()) {
            albumNameView.setText(preferences.getAlbumAddingName().read(""));
            // For an album holding 12 photos the label becomes " , 12 photos", shown beside the
            // album name.
            countView.setText(" , " + albumRepository.countAlbumPhotos(String.valueOf(preferences.getAlbumAddingName().get())) + " photos");
            title = getString(R.string.current_album);
        }
        titleView.setText(title);
    }

    private void setupAppBarListener() {
        appBar.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            // hide the button once the app bar is fully collapsed
            if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0) {
                addButton.setVisibility(View.INVISIBLE);
            } else {
                addButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setupList() {
        // Tells RecyclerView that item changes do not change its own size, so it can skip relayout
        // of the list itself.
        albumList.setHasFixedSize(true);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(RecyclerView.VERTICAL);
        albumList.setLayoutManager(lm);
    }

    private boolean checkStoragePermission() {
        // On Lollipop and later this asks only while access is not held, and returns the current
        // grant. When access is not yet held, it returns false and initialize runs later from the
        // permission callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!hasPermission(WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[] { WRITE_EXTERNAL_STORAGE }, storagePermissionRequestCode);
            }
            return hasPermission(WRITE_EXTERNAL_STORAGE);
        }
        return true;
    }

    @AfterViews
    protected void init() {
        // When this returns false, initialize is left to the permission callback instead.
        if (checkStoragePermission()) {
            initialize();
        }
    }

    @Override
    public void onAlbumChecked(String albumName, boolean isChecked) {
        // Unchecking stops import whatever album was unchecked; checking stores the name first, in
        // the same preference updateTitle reads.
        if (!isChecked) {
            albumRepository.stopAutoImport();
        } else {
            preferences.getAlbumAddingName().set(albumName);
            albumRepository.startAutoImport();
        }
    }

    private void updateAlbumCounts() {
        // A count of -1 reloads the whole list and stops. Otherwise each row with an attached view
        // is updated, and rows scrolled out of view are skipped.
        for (int i = 0; i < albumAdapter.getItemCount(); i++) {
            int count = albumRepository.countAlbumPhotos(albumAdapter.getAlbum(i).getName());
            if (count == -1) {
                loadAlbums();
                break;
            } else {
                // Positions that are not laid out return null here.
                View item = albumList.getLayoutManager().findViewByPosition(i);
                if (item == null) {
                    continue;
                } else {
                    TextView photosCount = item.findViewById(R.id.photosNumTv);
                    if (photosCount != null) {
                        photosCount.setText(count + " photos");
                    }
                    // Matches by the text in the header, so the header count follows the row whose
                    // name is shown there.
                    if (albumAdapter.getAlbum(i).getName().equals(albumNameView.getText().toString())) {
                        countView.setText(count + " photos");
                    }
                }
            }
        }
    }

    private void loadInterstitialAd() {

        // The SDK is initialized with the app id from resources before the ad object is created.
        MobileAds.initialize(this, getString(R.string.admob_app_id));

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.inter_Ad_unit_id));

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        // The listener only forwards failures to the base class and adds no handling.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
        interstitialAd.show();
    }

    @Override
    public void onAlbumClicked(Album album) {
        // The ad shows only if it has finished loading, and there is none before initialize has
        // run. Navigation goes ahead either way.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        // The album name travels as the title extra of the viewer, opened with a fade.
        startActivity(AlbumViewerActivity_.intentBuilder(this).withTitle(album.getName()).get());
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Click(R.id.addBt)
    public void openAddAlbum() {
        // The cover image and the button are paired with transition names from resources, so the
        // add screen can animate them as shared elements.
        Pair<View, String> coverTransition = Pair.create(coverImage, getString(R.string.cover_trans));
        ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat
                .makeSceneTransitionAnimation(this, Pair.create(addButton, getString(R.string.floating_trans)), coverTransition);
        // Request code 777 is the one onActivityResult checks.
        startActivityForResult(AddAlbumActivity_.intentBuilder(this).get(), 777, transitionActivityOptions.toBundle());
    }

    @Click(R.id.settingsBt)
    protected void openSettings() {
        startActivity(SettingsActivity_.intentBuilder(this).get());
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and other request codes change nothing.
        if (requestCode == 777 && resultCode == RESULT_OK) {
            loadAlbums();
            updateTitle();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case storagePermissionRequestCode: {

                // An empty result array or a denial leaves the screen without its list, title or
                // ad until the activity is created again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initialize();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // refresh the photo counts of the listed albums
        if (albumAdapter != null) {
            updateAlbumCounts();
        }
    }
}
