/*
 * Handles the confirming button of a queue-save dialog. Unless the listener was built as
 * cancelled, it saves the QR image for names starting with "QRPriorityPre" and queues the
 * activity's pending task when an upload service is bound. It then shows a toast. Both kinds run
 * the same steps.
 */
package app.settings;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import privero.app.MainActivity;
import privero.app.UploadService;

public final class QueueSaveClickListener implements DialogInterface.OnClickListener {

    public final int kind;

    public final MainActivity activity;

    /**
     * Set at construction; when true, the click does nothing at all.
     */
    public final boolean cancelled;

    public final String pathName;

    public final View view;

    public final Date date;

    public final SimpleDateFormat format;

    public QueueSaveClickListener(MainActivity mainActivity, boolean cancelled, String pathName, View view, Date date, SimpleDateFormat simpleDateFormat, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.cancelled = cancelled;
        this.pathName = pathName;
        this.view = view;
        this.date = date;
        this.format = simpleDateFormat;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (this.cancelled) {
            return;
        }
        // Only names with this prefix also store the QR image before queueing.
        boolean startsWith = this.pathName.startsWith("QRPriorityPre");
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0:
                if (startsWith) {
                    mainActivity.saveQrCodeImage(this.view, this.date, this.format);
                }
                // queueTask is static, but it is only called while the activity holds a service
                // reference.
                if (mainActivity.uploadService != null) {
                    UploadService.queueTask(mainActivity.pendingStoredTask);
                }
                // Shown for every click that was not cancelled, whether or not a task was queued.
                Toast.makeText(mainActivity, "Task saved to queue", Toast.LENGTH_LONG).show();
                return;
            default:
                if (startsWith) {
                    mainActivity.saveQrCodeImage(this.view, this.date, this.format);
                }
                if (mainActivity.uploadService != null) {
                    UploadService.queueTask(mainActivity.pendingStoredTask);
                }
                Toast.makeText(mainActivity, "Task saved to queue", Toast.LENGTH_LONG).show();
                return;
        }
    }
}
