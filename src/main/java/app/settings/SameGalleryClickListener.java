/*
 * Handles picking a target gallery label for a same-gallery task. A tap vibrates and closes the
 * dialog. Unless the choice is CANCEL, it checks that the label has information and then starts a
 * gallery task named after the target and the source.
 */
package app.settings;

import android.app.Dialog;
import android.os.Vibrator;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.io.File;

import privero.app.MainActivity;

public final class SameGalleryClickListener implements AdapterView.OnItemClickListener {
    public final MainActivity activity;
    public final String sourceName;
    public final String[] options;
    public final View anchorView;
    public final boolean clickable;
    public final boolean forceNew;
    public final Dialog dialog;


    public SameGalleryClickListener(MainActivity activity,  String[] options, Dialog dialog, View anchorView,
                                    boolean clickable, String sourceName, boolean forceNew) {
        this.sourceName = sourceName;
        this.forceNew = forceNew;
        this.anchorView = anchorView;
        this.clickable = clickable;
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
        if (!option.equals("CANCEL")) {

            dialog.dismiss();
            String labelName = activity.getGalleryLabelName(option);
            // NEW skips the label check whatever its case; any other label whose name is "No
            // information" only shows the not-assigned dialog.
            if (!option.equalsIgnoreCase("NEW") && labelName.equalsIgnoreCase("No information")) {
                activity.showLabelNotAssignedDialog(option);
            } else {
                Toast.makeText(activity, "Target ".concat(option), Toast.LENGTH_LONG).show();
                // With option "B" and source "A", the task is named "SameGallery_B+A".
                String taskName = "SameGallery_" + option + "+" + sourceName;
                // The anchor view, clickable flag and forceNew value from the constructor are
                // passed through unchanged.
                activity.startGalleryTask(anchorView, clickable, taskName, option, false, null, this.forceNew);
            }
        } else {
            dialog.dismiss();
        }
    }
}
