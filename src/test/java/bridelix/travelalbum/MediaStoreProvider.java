/*
 * A ContentProvider that plays MediaStore in tests. insert records a file and returns the URI with
 * the file's 1-based position appended as its id. query and openFile map that id back to the file.
 * update and delete change nothing and report 0 rows.
 */
package bridelix.travelalbum;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/** The host's MediaStore, which Robolectric lacks: each inserted image is a file with a content URI. */
public class MediaStoreProvider extends ContentProvider {
    final List<File> files = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String data = values.getAsString(MediaStore.Images.Media.DATA);
        // Without a DATA path, the provider names the file by the list size before adding, so the
        // first such file is media0.jpg and gets id 1.
        files.add(data != null ? new File(data) : new File(AppTestBase.EXTERNAL, "media" + files.size() + ".jpg"));
        // The id is the list size after adding, so ids run 1, 2, 3 and so on.
        return ContentUris.withAppendedId(uri, files.size());
    }

    File file(Uri uri) {
        // Id 1 maps to index 0. An id that was never inserted, or a URI with no id at all, throws
        // IndexOutOfBoundsException.
        return files.get((int) ContentUris.parseId(uri) - 1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The cursor always has only the DATA column and one row, whatever projection or selection
        // is passed.
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        cursor.addRow(new Object[] {file(uri).getPath()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is ignored. The file is always opened read-write and created if
        // missing.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }
}
