/*
 * Shows image files as Picasso-loaded, center-cropped thumbnails in a RecyclerView, each behind a
 * progress bar. Tapping a thumbnail passes its path, image view and position to the caller's
 * ImageLoader. The adapter stores the caller's list without copying it. removeItem deletes an
 * entry from that list and rebinds the rows after it, so their captured positions stay current.
 */
package bridelix.travelalbum.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import bridelix.travelalbum.R;
import bridelix.travelalbum.callbacks.ImageLoader;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {
    private List<File> files;

    private ImageLoader listener;


    public ImageAdapter(ImageLoader listener, List<File> files) {
        this.files = files;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageHolder holder,final int position) {
        bindImage(holder,position);
    }

    public static class ImageHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ProgressBar progressBar;


        public ImageHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageIv);
            progressBar = itemView.findViewById(R.id.imageProgressBar);
        }
    }

    public void bindImage(final ImageHolder holder, final int position){
        // Shown again on every bind because a recycled holder may have hidden it. Only onSuccess
        // hides it afterwards.
        holder.progressBar.setVisibility(View.VISIBLE);
        Picasso.get().load(files.get(position))
                .fit().centerCrop().into(holder.imageView, new Callback() {
            @Override
            public void onSuccess() {
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {

            }
        });

        // Path and position are captured now, so a tap stays tied to this bind until the row is
        // rebound.
        final String path = files.get(position).getPath();

        holder.imageView.setOnClickListener(view-> listener.loadImage(path, holder.imageView, position));
    }
    public  ImageHolder createHolder(ViewGroup parent, final int viewType){
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_item, parent, false);
        return new ImageHolder(view);
    }
    public void removeItem(int position){
        // Changes the caller's list directly, since the constructor keeps the reference.
        files.remove(position);
        notifyItemRemoved(position);
        // Rebinds rows from position onward so their click lambdas pick up the shifted indexes.
        // For example, with 5 files, removing index 1 leaves 4, and rows 1 to 3 rebind one lower.
        notifyItemRangeChanged(position,files.size());
    }
}
