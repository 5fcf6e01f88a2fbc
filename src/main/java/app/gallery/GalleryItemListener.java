package app.gallery;

import java.util.ArrayList;

/** Told of a tap on an image of the grid. */
public interface GalleryItemListener {
    void onItemClick(GalleryViewHolder holder, int position, ArrayList images);
}
