/*
 * Handles cancelling a task dialog. Unless the listener was built as cancelled, it shows a toast,
 * deletes the activity's pending stored task and calls optionsMenu. The two kinds differ only in
 * the toast text.
 */
package app.settings;

import android.content.DialogInterface;
import android.widget.Toast;

import app.support.GalleryUtils;
import privero.app.MainActivity;

public final class TaskCancelListener implements DialogInterface.OnCancelListener {

    public final int kind;

    public final MainActivity activity;

    public final boolean cancelled;

    public TaskCancelListener(MainActivity mainActivity, boolean cancelled, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.cancelled = cancelled;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // A true flag turns the cancel into a no-op, so the stored task survives.
        if (this.cancelled) {
            return;
        }
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                Toast.makeText(mainActivity, "Task cancelled", Toast.LENGTH_LONG).show();
                // The stored task is removed before optionsMenu runs.
                GalleryUtils.deleteStoredTask(mainActivity.pendingStoredTask);
                mainActivity.optionsMenu();
                return;
            default:
                MainActivity mainActivity2 = this.activity;
                Toast.makeText(mainActivity2, "Task cancelled...", Toast.LENGTH_LONG).show();
                GalleryUtils.deleteStoredTask(mainActivity2.pendingStoredTask);
                mainActivity2.optionsMenu();
                return;
        }
    }
}
