/*
 * Handles a tap on a gallery label in the options dialog. It vibrates and loads the gallery
 * parameters for the chosen label into the activity. When they are populated, it copies the
 * gallery URL to the clipboard, shows a toast naming the folder and gallery, and opens the URL in
 * the QR viewer. Otherwise it shows the dialog saying the label has no gallery assigned.
 */
package app.settings;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.io.File;

import privero.app.MainActivity;
import privero.app.MyApplication;
import text.StringUtil;

public final class GalleryOptionsClickListener implements AdapterView.OnItemClickListener {
    public final MainActivity activity;
    public final String[] options;
    public final Dialog dialog;

    public GalleryOptionsClickListener(MainActivity activity, String[] options, Dialog dialog) {
        this.activity = activity;
        this.options = options;
        this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        File appDir = MainActivity.appDir;
        MainActivity activity = this.activity;
        ((Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(250L);
        String option = this.options[position];
        Dialog dialog = this.dialog;
        // The CANCEL entry only closes the dialog; every other choice also closes it, but after
        // its work is done.
        if (!option.equals("CANCEL")) {
            activity.loadLastGalleryUrl(option);
            // loadLastGalleryUrl is expected to fill activity.galleryParams; a null or unpopulated
            // result means there is no URL to copy or open.
            if (activity.galleryParams != null && activity.galleryParams.populated) {
                ClipboardManager clipboardManager = (ClipboardManager)MyApplication.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("Gallery URL", activity.galleryParams.str_URL);
                clipboardManager.setPrimaryClip(clipData);
                Context context = view.getContext();
                // With option "A" the toast reads "A URL set to clipboard", then a new line and
                // "folder / gallery".
                String message = StringUtil.concat(option, " URL set to clipboard\n").append(activity.galleryParams.str_FolderName).append(" / ").append(activity.galleryParams.str_GalleryName).toString();
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                activity.openInViewer(activity.galleryParams.str_URL, "QRViewer", null);
            } else {
                activity.showLabelNotAssignedDialog(option);
            }

            dialog.dismiss();
        } else {
            dialog.dismiss();
        }
    }
}
