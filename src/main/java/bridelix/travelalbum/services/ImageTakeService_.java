package bridelix.travelalbum.services;

import android.content.Context;

import org.calsato.intents.ServiceIntentBuilder;

import bridelix.travelalbum.storage.AsyncAlbumManager;

/**
 * Inject dependencies for the following classes:
 * <ul>
 * <li>{@link FileWatchService}</li>
 * </ul>
 */
public final class ImageTakeService_ extends FileWatchService {

    public static IntentBuilder newBuilder(Context context) {
        return new IntentBuilder(context);
    }

    private void initAlbumManager() {
        albumManager = AsyncAlbumManager.create(this);
    }

    @Override
    public void onCreate() {
        // albumManager must exist before the service starts, since the observers call
        // handleNewFile through it; AsyncAlbumManager keeps copies off the main thread.
        initAlbumManager();
        super.onCreate();
    }

    /**
     * A utility class to construct intents for starting and stopping the {@link ImageTakeService_}.
     */
    public static class IntentBuilder extends ServiceIntentBuilder<IntentBuilder> {

        public IntentBuilder(Context context) {
            super(context, ImageTakeService_.class);
        }
    }

}
