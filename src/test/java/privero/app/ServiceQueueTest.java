/*
 * Runs UploadService against a StandInServer and checks stored tasks, the retry queue and status
 * notification 1999. The service keeps its running flag and retry queue in static fields, so each
 * test resets them first and resets the flag again afterwards. store() saves a StoredTask together
 * with photos staged in pendingFiles. runService() starts the service and waits until
 * UploadTask.runningTasks is empty. status() reads the notification's text for the assertions.
 */
package privero.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.time.Duration;

import app.settings.UploadTask;
import prefs.PrefsHelper;
import privero.app.utils.StoredTask;
import standin.StandInServer;

/** UploadService: stored tasks, its queue and its status notification (J2, J3). */
@RunWith(RobolectricTestRunner.class)
public class ServiceQueueTest {

    StandInServer server;
    Context context = RuntimeEnvironment.getApplication();
    NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void start() throws Exception {
        server = new StandInServer(0);
        System.setProperty("privero.server", server.base);
        // These fields are static and outlive a test, so a previous run could leave them set.
        UploadService.serviceRunning = false;
        UploadService.retryQueue.clear();
    }

    @After
    public void stop() {
        UploadService.serviceRunning = false;
        System.clearProperty("privero.server");
        server.stop();
    }

    /**
     * Each named photo is created empty in Photos and added to pendingFiles before storeTask; the
     * returned folder under StoredTasks is named by the date.
     */
    File store(String date, String... photos) throws Exception {
        StoredTask task = new StoredTask();
        task.str_Date = date;
        task.str_Name = "Task " + date;
        for (String name : photos) {
            File photo = new File(PrefsHelper.getFolder("Photos", false), name);
            photo.createNewFile();
            UploadService.pendingFiles.add(photo);
        }
        UploadService.storeTask(task);
        return new File(PrefsHelper.getFolder("StoredTasks", false), date);
    }

    /** Starts the service and lets its refresher run the queue until no upload is left. */
    ServiceController<UploadService> runService() throws InterruptedException {
        ServiceController<UploadService> service = Robolectric.buildService(UploadService.class).create().startCommand(0, 1);
        // Idling one simulated second lets the service's scheduled refresher run; then up to 200
        // polls of 25 ms, about 5 seconds, let uploads on other threads finish and post back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < 200 && !UploadTask.runningTasks.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return service;
    }

    String status() {
        return shadowOf(notifications).getNotification(1999).extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void storedTasksAreRestoredAndTheQueueUploadsThem() throws Exception {
        // t1 carries one photo and t2 none; with default preferences the photo is moved into the
        // task folder rather than copied.
        File task = store("t1", "a.jpg");
        File empty = store("t2");
        assertTrue(new File(task, "a.jpg").exists());
        assertFalse(new File(PrefsHelper.getFolder("Photos", false), "a.jpg").exists());

        runService();

        // Both task folders are gone after the run, the photo reached the server's first folder
        // under its first child, and a wake lock count of 0 shows each acquire was released.
        assertFalse(empty.exists());
        assertFalse(task.exists());
        assertTrue(status().endsWith("Upload finished"));
        StandInServer.Node folder = server.root.children.get(0);
        assertTrue(folder.children.get(0).images.containsKey("a.jpg"));
        assertEquals(0, UploadService.wakeLock.refCount);
    }

    @Test
    public void aFailedUploadIsQueuedAgainAndItsFilesWereCopied() throws Exception {
        // With this preference set to "1" the photo stays in Photos, so it was copied; failNext =
        // 1 makes the server fail one request.
        PrefsHelper.putString(R.string.key_move_to_store, "1");
        File task = store("t3", "b.jpg");
        assertTrue(new File(PrefsHelper.getFolder("Photos", false), "b.jpg").exists());
        server.failNext = 1;

        runService();

        // The failed task keeps its folder and is the only entry in retryQueue.
        assertTrue(status().endsWith("Upload failed"));
        assertTrue(task.exists());
        assertEquals(1, UploadService.retryQueue.size());
    }

    @Test
    public void aDismissedNotificationComesBack() throws Exception {
        ServiceController<UploadService> service = runService();
        // Cancelling removes the notification; the receiver then starts the service, and passing
        // that started intent to the service must post 1999 again.
        notifications.cancel(1999);

        Intent dismissed = new Intent().putExtra("notification_id", 1999);
        new NotificationDismissedReceiver().onReceive(context, dismissed);
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        assertNotNull(shadowOf(notifications).getNotification(1999));

        // A dismissal naming another id likewise brings back a notification with that id, here 1.
        new NotificationDismissedReceiver().onReceive(context, new Intent().putExtra("notification_id", 1));
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 3);
        assertNotNull(shadowOf(notifications).getNotification(1));
    }
}
