/*
 * AlbumManager variant built only through create, whose constructor fills the prefs and appContext
 * fields that the base class leaves unset. copyPhotoToAlbum and createAlbum enqueue the base
 * implementations as TaskRunner tasks and return at once; any Throwable in a task goes to the
 * default uncaught exception handler. All other methods run on the caller's thread.
 */
package bridelix.travelalbum.storage;

import android.content.Context;

import org.calsato.TaskRunner;

import bridelix.travelalbum.callbacks.AppPrefs;

public final class AsyncAlbumManager extends AlbumManager {

    private Context context;

    private AsyncAlbumManager(Context context) {
        super(context);
        this.context = context;
        // This runs after super returns, so the base constructor cannot use these fields.
        initDependencies();
    }

    public static AsyncAlbumManager create(Context context) {
        return new AsyncAlbumManager(context);
    }

    private void initDependencies() {
        prefs = new AppPrefs(context);
        appContext = context;
    }

    // Runs the copy on a background executor.
    @Override
    public void copyPhotoToAlbum(final String path) {
        TaskRunner.enqueue(new TaskRunner.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AsyncAlbumManager.super.copyPhotoToAlbum(path);
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    // Creates the album on a background executor.
    @Override
    public void createAlbum(final String parentPath, final String albumName) {
        TaskRunner.enqueue(new TaskRunner.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    AsyncAlbumManager.super.createAlbum(parentPath, albumName);
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }
}
