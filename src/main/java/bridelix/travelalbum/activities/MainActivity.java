package bridelix.travelalbum.activities;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.i.j;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.h;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import java.util.List;

import bridelix.travelalbum.R;
import bridelix.travelalbum.adapters.AlbumAdapter;
import bridelix.travelalbum.callbacks.AppPrefs;
import bridelix.travelalbum.callbacks.BaseObserver;
import bridelix.travelalbum.storage.AlbumManager;
import bridelix.travelalbum.models.Album;
import bridelix.travelalbum.services.ImageTakeService_;
import bridelix.travelalbum.services.ServiceUtils;

/**
 * Album list with auto-import toggles. Tapping an album opens its grid, showing an interstitial ad
 * first when one is loaded.
 */
@EActivity(R.layout.activity_main)
public class MainActivity extends Activity implements Album.AlbumClickListener {
    private final int pendingRequestCode = 888;
    /**
     * Matched in onRequestPermissionsResult to run initialize once storage access is granted.
     */
    private final int storagePermissionRequestCode = 889;
    private AlbumAdapter albumAdapter;
    private h interstitialAd;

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
        return (PackageManager.PERMISSION_GRANTED == checkCallingOrSelfPermission(perm));
    }

    /**
     * This runs after each add click that finds permission granted, and again from the permission
     * callback, so lists and the ad are reloaded every time.
     */
    private void initialize() {
        setupAppBarListener();
        setupList();
        updateTitle();
        loadAlbums();
        loadInterstitialAd();
    }

    private void loadAlbums() {
        // The adapter is replaced even for an empty list, so a stale list does not remain behind
        // the empty view.
        albumRepository.listAlbums().a(a.a.a.b.a_2.a()).b(a.a.g.a_2.a()).a(1L).a(new BaseObserver<List<Album>>() {
            @Override
            public void onNext(List<Album> albums) {
                super.onNext(albums);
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
        // && binds tighter than ||, so the header switches when the service is running, or when
        // both the receiver method and should-run are set.
        if (ServiceUtils.isServiceRunning(this, ImageTakeService_.class) || preferences.getReceiverMethod().a() && preferences.getShouldRun()
                .a()) {
            albumNameView.setText(preferences.getAlbumAddingName().a(""));
            // Appended after the album name, for example " , 12 photos".
            countView.setText(" , " + albumRepository.countAlbumPhotos(String.valueOf(preferences.getAlbumAddingName().a())) + " photos");
            title = getString(R.string.current_album);
        }
        titleView.setText(title);
    }

    private void setupAppBarListener() {
        appBar.a((appBarLayout, verticalOffset) -> {
            // hide the button once the app bar is fully collapsed
            if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0) {
                addButton.setVisibility(View.INVISIBLE);
            } else {
                addButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setupList() {
        albumList.setHasFixedSize(true);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.b(RecyclerView.VERTICAL);
        albumList.setLayoutManager(lm);
    }

    private boolean checkStoragePermission() {
        // On Lollipop and later this asks every time and returns the current grant. When access is
        // not yet held, it returns false and initialize runs later from the permission callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            android.support.v4.a.a_2.a(this, new String[] { WRITE_EXTERNAL_STORAGE }, storagePermissionRequestCode);
            return hasPermission(WRITE_EXTERNAL_STORAGE);
        }
        return true;
    }

    @Click(R.id.addBt)
    public void onAddClick() {
        if (checkStoragePermission()) {
            initialize();
        }
    }

    @Override
    public void onAlbumChecked(String albumName, boolean isChecked) {
        // Unchecking stops import whatever album is unchecked. Checking stores the album name
        // before starting, so import goes into that album.
        if (!isChecked) {
            albumRepository.stopAutoImport();
        } else {
            preferences.getAlbumAddingName().b(albumName);
            albumRepository.startAutoImport();
        }
    }

    private void updateAlbumCounts() {
        // A count of -1 reloads the whole list and stops. Otherwise rows are updated in order
        // until the first index with no attached view, and later rows are left as they were.
        for (int i = 0; i < albumAdapter.getItemCount(); i++) {
            int count = albumRepository.countAlbumPhotos(albumAdapter.getAlbum(i).getName());
            if (count == -1) {
                loadAlbums();
                break;
            } else {
                View item = albumList.getLayoutManager().c(i);
                if (item == null) {
                    break;
                } else {
                    TextView photosCount = (TextView) item.findViewById(R.id.photosNumTv);
                    if (photosCount != null) {
                        photosCount.setText(count + " photos");
                    }
                    // The header count is updated too when this row is the album currently being
                    // added to.
                    if (albumAdapter.getAlbum(i).getName().equals(albumNameView.getText().toString())) {
                        countView.setText(count + " photos");
                    }
                }
            }
        }
    }

    private void loadInterstitialAd() {

        com.google.android.gms.ads.i.a(this, getString(R.string.admob_app_id));

        interstitialAd = new h(this);
        interstitialAd.a(getString(R.string.inter_Ad_unit_id));

        c_2 adRequest = new c_2.a_2().a();
        interstitialAd.a(adRequest);

        interstitialAd.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void a(int errorCode) {
                super.a(errorCode);
            }
        });
        interstitialAd.b();
    }

    @Override
    public void onAlbumClicked(Album album) {
        // The ad shows only if it has finished loading. Navigation goes ahead either way.
        if (interstitialAd.a()) {
            interstitialAd.b();
        }
        startActivity(AlbumViewerActivity_.intentBuilder(this).albumName(album.getName()).b());
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Click(R.id.addBt)
    public void openAddAlbum() {
        j coverTransition = j.a(coverImage, getString(R.string.cover_trans));
        android.support.v4.a.b_2 transitionActivityOptions = android.support.v4.a.b_2
                .a(this, j.a(addButton, getString(R.string.floating_trans)), coverTransition);
        // 777 is matched in onActivityResult, which reloads the list and header when an album was
        // added.
        startActivityForResult(AddAlbumActivity_.intentBuilder(this).b(), 777, transitionActivityOptions.a());
    }

    @Click(R.id.settingsBt)
    protected void openSettings() {
        startActivity(SettingsActivity_.intentBuilder(this).b());
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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

                // grantResults is empty when the request is interrupted, so only an explicit grant
                // starts initialize.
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
            // albumAdapter stays null until the albums have been loaded once.
            updateAlbumCounts();
        }
    }
}
