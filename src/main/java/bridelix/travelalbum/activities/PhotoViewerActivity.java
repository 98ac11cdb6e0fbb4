/*
 * Full-screen pager over image files passed as extras, opening at a given index. The activity is
 * handed to FullscreenAdapter as its ImageLoader: clear registers tap-to-zoom on an image with
 * taps toggling the bars, and loadImage toggles the bars. The current pager index drives sharing,
 * deletion, the index reported on back, and which view is mapped for the shared-element enter
 * transition. A confirmed delete finishes with RESULT_OK.
 */
package bridelix.travelalbum.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SharedElementCallback;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.ablanco.zoomy.Zoomy;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import bridelix.travelalbum.R;
import bridelix.travelalbum.adapters.FullscreenAdapter;
import bridelix.travelalbum.callbacks.ImageLoader;
import bridelix.travelalbum.storage.AlbumManager;
import bridelix.travelalbum.services.ServiceCallbackHolder;

@EActivity(R.layout.activity_pager)
public class PhotoViewerActivity extends Activity implements ImageLoader {
    private FullscreenAdapter pagerAdapter;

    @ViewById(R.id.bottom_bar) ConstraintLayout bottomBar;
    @ViewById(R.id.top_bar) ConstraintLayout topBar;
    @ViewById(R.id.pager) ViewPager pager;
    @Extra ArrayList<File> imagePaths;
    /**
     * Must be supplied, since setupPager unboxes it into setCurrentItem.
     */
    @Extra Integer startPosition;
    @Bean AlbumManager albumRepository;

    @AfterViews
    protected void init() {
        setupEnterTransition();
        setupPager();
    }

    @Override
    public void clear(ImageView zoomImage) {
        // Each call registers a new Zoomy handler on the given view; a tap on it toggles the bars.
        new Zoomy.Builder(this).tapListener(v -> toggleBars()).target(zoomImage).register();
    }

    @Override
    public void loadImage(String imagePath, ImageView zoomImage, int currentPosition) {
        // The path, view and position are ignored; the call only toggles the bars.
        toggleBars();
    }

    @Click(R.id.bt_share)
    protected void shareImage() {
        // The current page's file is decoded and inserted into MediaStore as a new image, and its
        // returned content URI string is what gets shared.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePaths.get(pager.getCurrentItem()).getPath());
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "Image Description", null);
        // insertImage returns null when the file does not decode or cannot be stored; then
        // nothing is shared.
        if (path == null) {
            return;
        }
        Uri imageUri = Uri.parse(path);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(Intent.createChooser(share, "Share Image"));
    }

    @Click(R.id.bt_delete)
    protected void onDeleteClicked() {
        showDeleteDialog();
    }

    @Override
    public void onBackPressed() {
        // The current index goes to the shared callback holder before the normal back handling
        // finishes the activity.
        ServiceCallbackHolder.getInstance().notifyProgress(pager.getCurrentItem());
        super.onBackPressed();
    }

    private void showDeleteDialog() {
        // One listener serves both buttons; the negative one only lets the dialog close.
        DialogInterface.OnClickListener action = (dialog, pos) -> {
            switch (pos) {
                case DialogInterface.BUTTON_POSITIVE:
                    // The file is read from the page current when the button is pressed.
                    File deletedFile = imagePaths.get(pager.getCurrentItem());
                    try {
                        // After deletion the media scanner is told of the path so indexes can drop
                        // it; an IOException skips setResult and finish, leaving the viewer open.
                        albumRepository.deleteFile(deletedFile);
                        albumRepository.notifyMediaScanner(deletedFile.getPath());
                        setResult(RESULT_OK);
                        finish();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        };
        new AlertDialog.Builder(this).setMessage(R.string.delete_warning).setPositiveButton(R.string.yes, action)
                .setNegativeButton(R.string.no, action).show();
    }

    private void toggleBars() {
        // The top bar toggles between VISIBLE and INVISIBLE, keeping its layout space; the bottom
        // bar stays shown and only changes colour, white_grey while bars are shown and black
        // otherwise.
        int visibility = topBar.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
        int frontColor = getResources().getColor(R.color.black);
        int bottomColor = visibility == View.VISIBLE ? getResources().getColor(R.color.white_grey) : frontColor;
        bottomBar.setBackgroundColor(bottomColor);
        topBar.setVisibility(visibility);
    }

    private void setupPager() {
        pagerAdapter = new FullscreenAdapter(this, imagePaths, this);
        pager.setAdapter(pagerAdapter);
        // Set after the adapter so the index refers to existing pages.
        pager.setCurrentItem(startPosition);
    }

    private void setupEnterTransition() {
        // The platform SharedElementCallback used here only exists from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setEnterSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    // Pages are looked up by tag, so page 3 is found as "View3"; when none is
                    // found the default mapping is left as is.
                    View viewAtPosition = pager.findViewWithTag("View" + pager.getCurrentItem());
                    if (viewAtPosition != null) {
                        sharedElements.put(names.get(0), viewAtPosition);
                    }
                }
            });
        }
    }

}
