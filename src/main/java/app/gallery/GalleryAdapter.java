/*
 * Backs the main photo grid: each cell shows a thumbnail of the GalleryItem at its position, with
 * a mark while that position is selected. The flag maps are keyed by position only, so an entry
 * belongs to whatever image sits at that index. A tap goes to a ViewClickListener given this
 * adapter, the position and the holder.
 */
package app.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import app.settings.ViewClickListener;
import app.support.AppLog;
import privero.app.R;

/**
 * The photo grid. The flags are kept by position: selected (the grid's and the viewer's
 * selection), checked, verticalFlips and grayscaleFlags (the viewer's marks).
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryViewHolder> {

    public ArrayList images;
    public final Object listener;
    public final HashMap<Integer, Boolean> selected = new HashMap<>();
    public final HashMap<Integer, Boolean> checked = new HashMap<>();
    public final HashMap<Integer, Boolean> verticalFlips = new HashMap<>();
    public final HashMap<Integer, Boolean> grayscaleFlags = new HashMap<>();

    public GalleryAdapter(ArrayList images, Object listener) {
        this.images = images;
        this.listener = listener;
    }

    public GalleryItem getItem(int position) {
        return (GalleryItem) images.get(position);
    }

    public boolean isSelected(int position) {
        // get returns null for a position never marked, and Boolean.TRUE.equals(null) is false, so
        // a missing key counts as unselected without an unboxing NullPointerException.
        return Boolean.TRUE.equals(selected.get(position));
    }

    /** Redraws every cell, also after images left the list; the caller names itself. */
    public void refresh(String caller) {
        notifyDataSetChanged();
    }

    public void bindSelection(GalleryViewHolder holder, int position) {
        // Set both ways on every bind, since a recycled holder may still show the mark of the
        // position it held before.
        holder.mark.setVisibility(isSelected(position) ? View.VISIBLE : View.GONE);
    }

    public void track(String event) {
        AppLog.i("Track", event);
    }

    /** A small copy of the image for a cell, decoded at most about size pixels wide. */
    public static Bitmap thumbnail(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // Example: a 4000 x 3000 photo with size 256 gives 4000 / 256 = 15, which the decoder
        // rounds down to a power of two, 8, so about 500 x 375; an image smaller than size gives
        // 0, clamped to 1, full size.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / size);
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GalleryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        holder.image.setImageBitmap(thumbnail(getItem(position).path, 256));
        bindSelection(holder, position);
        // A new listener on each bind, so it carries the position and holder this recycled view
        // shows now.
        holder.itemView.setOnClickListener(new ViewClickListener(this, position, holder, 1));
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
