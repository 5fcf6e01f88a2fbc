/*
 * Each click builds a DeleteClickListener over the fragment's pager adapter and wraps it in a
 * DeleteConfirmListener with 0. It passes the dialog and pressed button on, so the delete uses the
 * adapter as it is when clicked.
 */
package dialogs;

import android.content.DialogInterface;

import app.settings.DeleteClickListener;
import app.settings.DeleteConfirmListener;
import app.settings.ImageViewerFragment;

/** Kind 7: the viewer's confirmed delete of the selected images, moved to Trash. */
public final class FragmentDialogListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final ImageViewerFragment fragment;

    public FragmentDialogListener(int kind, ImageViewerFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new DeleteConfirmListener(new DeleteClickListener(fragment.viewPagerAdapter, null, null), 0).onClick(dialog, which);
    }
}
