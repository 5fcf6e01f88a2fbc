/*
 * Binds the viewer's thumbnail strip from items, a raw list of GalleryItem, each decoded at about
 * 96 pixels through GalleryAdapter.thumbnail. Unlike the grid, the mark follows each item's own
 * selected flag, and every bind attaches a fresh click and long-click listener for its position.
 */
package app.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.settings.MainLongClickListener;
import app.settings.ViewClickListener;
import privero.app.R;

/** The viewer's thumbnail strip; the item of the shown page is marked. */
public class ThumbnailAdapter extends RecyclerView.Adapter<GalleryViewHolder> {

    public final ArrayList items;
    public final Context context;
    public final Object owner;

    public ThumbnailAdapter(ArrayList items, Context context, Object owner) {
        this.items = items;
        this.context = context;
        this.owner = owner;
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cell's width is copied from the strip's layout height, so that height must be a
        // fixed pixel size; a MATCH_PARENT or WRAP_CONTENT height would pass its constant on as
        // the width instead of a square.
        View cell = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
        // Square cells as high as the strip, side by side
        cell.setLayoutParams(new RecyclerView.LayoutParams(parent.getLayoutParams().height, ViewGroup.LayoutParams.MATCH_PARENT));
        return new GalleryViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        GalleryItem item = (GalleryItem) items.get(position);
        holder.image.setImageBitmap(GalleryAdapter.thumbnail(item.path, 96));
        // Anything but Boolean.TRUE, null included, hides the mark.
        holder.mark.setVisibility(Boolean.TRUE.equals(item.selected) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new ViewClickListener(this, item, position));
        holder.itemView.setOnLongClickListener(new MainLongClickListener(this, position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
