/*
 * Passes the dialog's button press to a DeleteConfirmListener wrapped around a DeleteClickListener
 * for the viewer's adapter, file and item, with kind handed on.
 */
package app.settings;

import android.content.DialogInterface;

import java.io.File;

import gallery.ImageItem;

/** Kind 1: the viewer's confirmed delete of its current image, moved to Trash. */
public final class ImageActionListener implements DialogInterface.OnClickListener {

    public final ImageViewerFragment fragment;
    public final File file;
    public final ImageItem item;
    public final int kind;

    public ImageActionListener(ImageViewerFragment fragment, File file, ImageItem item, int kind) {
        this.fragment = fragment;
        this.file = file;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The delete listeners are built at press time, so they take the fragment's
        // viewPagerAdapter as it is then, not as it was when this listener was made.
        new DeleteConfirmListener(new DeleteClickListener(fragment.viewPagerAdapter, file, item), kind).onClick(dialog, which);
    }
}
