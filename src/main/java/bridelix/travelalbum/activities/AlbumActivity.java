/*
 * Shared album-adding logic: a checkbox kept in step with the delete-original preference, and a
 * save step that creates an album under dcimPath, records its name and starts auto import.
 */
package bridelix.travelalbum.activities;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;

import bridelix.travelalbum.callbacks.AppPrefs;
import bridelix.travelalbum.storage.AlbumManager;

public class AlbumActivity
        extends Activity {

    EditText nameEdit;
    AppPrefs settings;
    AlbumManager albumStore;

    CheckBox deleteCheckBox;

    protected void setupDeleteCheckBox() {
        deleteCheckBox.setChecked(settings.getDeleteOriginal().get());
        deleteCheckBox.setOnCheckedChangeListener((compoundButton, checked) -> {
            settings.getDeleteOriginal().set(checked);
        });
    }

    protected void saveAlbum() {
        String albumName = nameEdit.getText().toString();

        // Empty input returns with no result and no finish. A name made only of spaces is not
        // empty and passes.
        if (TextUtils.isEmpty(albumName)) {
            return;
        }

        // Create the album
        albumStore.createAlbum(AlbumManager.dcimPath, albumName);

        // Remember the album name
        settings.getAlbumAddingName().set(albumName);

        albumStore.startAutoImport();

        // The result is set before onBackPressed, so the caller sees RESULT_OK when the default
        // back handling finishes the activity.
        setResult(RESULT_OK);
        onBackPressed();

    }

}
