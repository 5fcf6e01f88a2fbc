package app.service;

import app.settings.AlbumSource;
import app.settings.DialogShowListener;
import app.settings.UploadTask;
import privero.app.UploadService;
import privero.app.utils.StoredTask;

/**
 * Kind 16: UploadService's refresher; it uploads the next queued task when none runs and posts
 * itself again while the service runs. Kind 14: the QR dialog's delayed action; it saves the QR
 * image once the dialog shows it.
 */
public final class ServiceRefresher implements Runnable {

    public final int kind;
    public final Object owner;

    public ServiceRefresher(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 14:
                DialogShowListener listener = (DialogShowListener) owner;
                listener.activity.saveQrCodeImage(listener.view, listener.date, listener.format);
                return;
            default:
                UploadService service = (UploadService) owner;
                UploadService.lastRefreshTime = System.currentTimeMillis();
                // A monitored task is done once uploaded, though it stays the current task
                if ((service.currentTask == null || service.currentTask.done) && !UploadService.retryQueue.isEmpty()) {
                    StoredTask task = UploadService.retryQueue.poll();
                    task.bOngoing = true;
                    service.currentTask = AlbumSource.fromTask(task);
                    new UploadTask(service.currentTask, task, service, true).execute();
                }
                if (UploadService.serviceRunning) {
                    service.mainHandler.postDelayed(this, 5000);
                }
        }
    }
}
