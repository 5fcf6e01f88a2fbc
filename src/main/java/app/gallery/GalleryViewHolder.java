/*
 * Holds a cell's thumbnail and selection-mark views, looked up once per inflated cell; both the
 * grid and the thumbnail strip bind through it.
 */
package app.gallery;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import privero.app.R;

public class GalleryViewHolder extends RecyclerView.ViewHolder {

    public final ImageView image;
    /** Shown while the image is selected. */
    public final ImageView mark;

    public GalleryViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.item_image);
        mark = itemView.findViewById(R.id.item_mark);
    }
}
