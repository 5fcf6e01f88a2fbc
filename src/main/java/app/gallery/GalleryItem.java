package app.gallery;

import gallery.ImageItem;

/** The grid's name for an ImageItem. */
public class GalleryItem extends ImageItem {
}
