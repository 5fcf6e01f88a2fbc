/*
 * Starts MainActivity under Robolectric with two image files and one text file in the Photos
 * folder. It checks the action bar and that the grid lists only the two images. It then checks
 * that the activity starts and binds UploadService, and that the service, once created and
 * started, runs in the foreground with notification 1999 and holds the wake lock from
 * WakeLockManager.
 */
package privero.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

import app.settings.WakeLockManager;
import prefs.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheGridAndRunsTheService() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A static flag, so it is set to false before the activity starts rather than keeping
        // whatever value it last had in the JVM.
        UploadService.serviceRunning = false;
        File photos = PrefsHelper.getFolder("Photos", true);
        new File(photos, "a.jpg").createNewFile();
        new File(photos, "b.png").createNewFile();
        // Not an image: the item count of 2 asserted below shows that the grid leaves it out.
        new File(photos, "notes.txt").createNewFile();

        ServiceController<UploadService> service = Robolectric.buildService(UploadService.class);
        // Robolectric connects bindService only to a binder registered here, so without this line
        // serviceBound and uploadService would stay unset.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, UploadService.class), service.get().onBind(null));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(activity.getSupportActionBar());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.grid)).getAdapter().getItemCount());
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(UploadService.class.getName(), started.getComponent().getClassName());
        // The connection callback is posted to the main looper, and idling runs it before the
        // bound state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.serviceBound);
        assertNotNull(activity.uploadService);

        // The activity only asked for the start, so the test creates the service and gives it a
        // start command (flags 0, start id 1) by hand to run its foreground setup.
        service.create().startCommand(0, 1);
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1999);
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).endsWith("Service running"));
        assertTrue(shadowOf(service.get()).getLastForegroundNotification().extras
                .getString(Notification.EXTRA_TEXT).endsWith("Service Running"));
        assertEquals(1999, shadowOf(service.get()).getLastForegroundNotificationId());
        // Looking up the same tag through WakeLockManager must give the very lock that the service
        // stored in its static field.
        assertEquals(WakeLockManager.getWakeLock("PixQR:ServiceWakeLock"), UploadService.wakeLock);
    }
}
