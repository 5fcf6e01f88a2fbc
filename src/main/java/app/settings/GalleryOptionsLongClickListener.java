/*
 * Handles a long press on a gallery label in the options dialog, with a 500 ms vibration instead
 * of the tap's 250 ms. Mode 0 opens the label's gallery URL in whichever app handles a VIEW
 * intent, and every other mode copies the URL to the clipboard. Both show a toast with the folder
 * and gallery names. Both fall back to the label-not-assigned dialog when no parameters are
 * loaded.
 */
package app.settings;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.io.File;

import privero.app.MainActivity;
import privero.app.MyApplication;
import text.StringUtil;

public final class GalleryOptionsLongClickListener implements AdapterView.OnItemLongClickListener {
    /**
     * Chooses the action: 0 opens the URL externally, and any other value copies it to the
     * clipboard.
     */
    public final int mode;
    public final MainActivity activity;
    public final String[] options;
    public final Dialog dialog;

    public GalleryOptionsLongClickListener(MainActivity activity, String[] options, Dialog dialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.options = options;
        this.dialog = dialog;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        Dialog dialog = this.dialog;
        String[] options = this.options;
        MainActivity activity = this.activity;
        switch (mode){
            case 0 : {
                File appDir = MainActivity.appDir;
                ((Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500L);
                // The position indexes the options array directly, so the list must show the same
                // entries in the same order.
                String option = options[position];
                if (!option.equals("CANCEL")) {
                    activity.loadLastGalleryUrl(option);
                    // The parameters come from loadLastGalleryUrl just above; only a populated set
                    // has a URL to open.
                    if (activity.galleryParams != null && activity.galleryParams.populated) {
                        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(activity.galleryParams.str_URL)));
                        Context context = view.getContext();
                        // For option "A" the toast reads "A URL", then a new line and "folder /
                        // gallery".
                        String message = StringUtil.concat(option, " URL\n").append(activity.galleryParams.str_FolderName).append(" / ").append(activity.galleryParams.str_GalleryName).toString();
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    } else {
                        activity.showLabelNotAssignedDialog(option);
                    }

                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }

                // Returning true tells the list that the long press was consumed.
                return true;
            }

            default: {
                File appDir = MainActivity.appDir;
                ((Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500L);
                String option = options[position];
                if (!option.equals("CANCEL")) {
                    activity.loadLastGalleryUrl(option);
                    // Unlike the tap listener, this branch stops after the clipboard copy and
                    // toast and does not open the viewer.
                    if (activity.galleryParams != null && activity.galleryParams.populated) {
                        ClipboardManager clipboardManager = (ClipboardManager)MyApplication.appContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("Gallery URL", activity.galleryParams.str_URL);
                        clipboardManager.setPrimaryClip(clipData);
                        Context context = view.getContext();
                        String message = StringUtil.concat(option, " URL set to clipboard\n").append(activity.galleryParams.str_FolderName).append(" / ").append(activity.galleryParams.str_GalleryName).toString();
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                    } else {
                        activity.showLabelNotAssignedDialog(option);
                    }

                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }

                return true;
            }
        }
    }
}
