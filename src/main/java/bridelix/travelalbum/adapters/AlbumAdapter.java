/*
 * Shows albums as cards in a RecyclerView. Each card has a random cover, a photo count and a
 * start/stop action. Binding sets the action from saved preferences and service state, then wires
 * taps to the caller's listener. A shared BehaviorSubject carries the name of the album most
 * recently started. Every bound row subscribes to it, so starting one album flips every other
 * bound row back to start. Each holder keeps only its latest subscription and disposes the earlier
 * one when it is rebound.
 */
package bridelix.travelalbum.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Random;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import bridelix.travelalbum.R;
import bridelix.travelalbum.callbacks.AppPrefs;
import bridelix.travelalbum.callbacks.BaseObserver;
import bridelix.travelalbum.models.Album;
import bridelix.travelalbum.services.ImageTakeService_;
import bridelix.travelalbum.services.ServiceUtils;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumHolder> {
    /**
     * Preferences read by isPlaying to pick each row's initial start or stop state.
     */
    private final AppPrefs settings;
    private final Context context;
    private List<Album> albums;
    private Album.AlbumClickListener listener;
    /**
     * Number of drawables, named bg1 to bg6, that getBackgroundResId picks from.
     */
    private final int backgroundCount = 6;
    /**
     * One stream for all rows. Once any album has been started here, it replays that name to each
     * new subscriber, so a row bound later shows that selection over the isPlaying result.
     */
    private BehaviorSubject<String> selectionSubject = BehaviorSubject.create();
    public AlbumAdapter(Context context, List<Album> albums, Album.AlbumClickListener listener) {
        this.context = context;
        this.albums = albums;
        this.listener = listener;
        settings = new AppPrefs(context);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @NonNull
    @Override
    public AlbumHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumHolder holder, int position) {
        bindHolder(holder,position);
    }

    public AlbumHolder createHolder(ViewGroup parent, int type){
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.album_item, parent, false);
        return new AlbumHolder(view);
    }
    public static class AlbumHolder extends RecyclerView.ViewHolder{
        TextView nameText;
        TextView countText;
        ImageView coverImage,actionIcon;
        ConstraintLayout card,actionLayout;
        TextView actionText;

        /** The selection subscription of this holder's last bind; a rebind disposes it. */
        Disposable selectionSubscription;


        public AlbumHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.albumNameTv);
            countText = itemView.findViewById(R.id.photosNumTv);
            coverImage = itemView.findViewById(R.id.albumImage);
            card = itemView.findViewById(R.id.albumCard);
            actionLayout = itemView.findViewById(R.id.albumAction);
            actionIcon = itemView.findViewById(R.id.albumActionIv);
            actionText = itemView.findViewById(R.id.albumActionTv);
        }
    }
    /**
     * Binds one row. The click lambdas and the subscriber capture position, so they act on the
     * album at that index until this holder is bound again.
     */
    public void bindHolder(AlbumHolder holder, final int position){
        final String name = albums.get(position).getName();
        holder.nameText.setText(name);
        holder.countText.setText(albums.get(position).getPhotoCount()+" photos");
        // A new random cover on every bind, so a row's cover can change when it scrolls back into
        // view.
        holder.coverImage.setImageResource(getBackgroundResId());
        int iconRes = R.drawable.album_play;
        int textRes = R.string.start;
        // Initial state comes from preferences and service state; a later emission on the
        // selection stream may override it.
        if(isPlaying(name)){
            iconRes = R.drawable.album_stop;
            textRes = R.string.stop;
        }
        holder.actionIcon.setImageResource(iconRes);
        holder.actionText.setText(textRes);
        // Reports the album at the captured position, not whatever the row shows now.
        holder.card.setOnClickListener(view -> listener.onAlbumClicked(albums.get(position)));
        // Toggles by reading the label. If it shows start, the row switches to stop and emits its
        // name to the other rows. Otherwise it switches to start without emitting, so other rows
        // stay as they are. The listener gets true only for the start-to-stop case.
        holder.actionLayout.setOnClickListener(view ->{
            int actionRes = R.string.start;
            int iconResID= R.drawable.album_play;
            if(holder.actionText.getText().equals(context.getString(R.string.start))){
                // tells the other rows which album is now active
                selectionSubject.onNext(name);
                actionRes = R.string.stop;
                iconResID = R.drawable.album_stop;
            }
            holder.actionIcon.setImageResource(iconResID);
            holder.actionText.setText(actionRes);
            listener.onAlbumChecked(name,actionRes==R.string.stop);
        });
        // Without this, a recycled holder would keep reacting for the row it showed before.
        if(holder.selectionSubscription != null) holder.selectionSubscription.dispose();
        selectionSubject.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d){
                        super.onSubscribe(d);
                        // Stored so the next bind of this holder can dispose it.
                        holder.selectionSubscription = d;
                    }

                    @Override
                    public void onNext(String name){
                        onSelectionChanged(name);
                    }


                    public void onSelectionChanged(String name) {
                        super.onNext(name);
                        int actionRes = R.string.start;
                        int iconResID= R.drawable.album_play;
                        // Every row except the named album resets to start. For example, starting
                        // album A sets a bound row for album B back to play.
                        if(name.equals(albums.get(position).getName())){
                            actionRes = R.string.stop;
                            iconResID = R.drawable.album_stop;
                        }
                        holder.actionIcon.setImageResource(iconResID);
                        holder.actionText.setText(actionRes);
                    }
                });
    }
    /**
     * True only when name is the stored adding album, shouldRun is set, and either the
     * receiver-method flag is on or ImageTakeService_ is running.
     */
    private boolean isPlaying(String name){
        if(!settings.getAlbumAddingName().get().equals(name))
            return false;

        if(settings.getReceiverMethod().get() && settings.getShouldRun().get())
            return true;
        else if(settings.getShouldRun().get() && ServiceUtils.isServiceRunning(context, ImageTakeService_.class))
            return true;
        return false;

    }
    /**
     * Looks the drawable up by name, bgN with N from 1 to backgroundCount. For example, nextInt(6)
     * returning 2 gives bg3.
     */
    private int getBackgroundResId(){
        String packageName = context.getPackageName();
        int random = new Random().nextInt(backgroundCount)+1;
        String resName = "bg"+random;
        return context.getResources().getIdentifier(resName,"drawable",packageName);
    }
    public Album getAlbum(int pos){
        return albums.get(pos);
    }
}
