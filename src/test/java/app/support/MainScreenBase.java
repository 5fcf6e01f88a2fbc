/*
 * Sets up a StandInServer, an UploadService made bindable and a fully set-up MainActivity before
 * each test. The server's base is published through the "privero.server" system property, which
 * @After clears before stopping the server. The static helpers drive Robolectric's main looper.
 * idle() runs queued work, and await() polls a condition set by background work. tap() and menu()
 * press dialog buttons or menu entries, then idle so their listeners have run before the caller
 * asserts.
 */
package app.support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import privero.app.MainActivity;
import privero.app.UploadService;
import standin.StandInServer;

/** Starts the main screen with UploadService bound, against the stand-in server. */
public abstract class MainScreenBase {

    StandInServer server;
    MainActivity activity;
    ServiceController<UploadService> service;

    @Before
    public void start() throws Exception {
        server = new StandInServer(0);
        // The property is set before the activity is built, so it is already in place while the
        // activity is created.
        System.setProperty("privero.server", server.base);
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(UploadService.class);
        // Robolectric binds no real service; registering the binder from onBind lets the
        // activity's bindService reach this UploadService instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
                service.get().onBind(null));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Flushes whatever setup posted to the main looper, so tests start from a settled screen.
        idle();
    }

    @After
    public void stop() {
        System.clearProperty("privero.server");
        server.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (idling the main thread) until done holds, as a background job finishes. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 seconds, idling each time so results posted back to
        // the main thread are delivered; the final assertion fails the test if done never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the dialog's button; its DialogInterface listener runs from the main looper. */
    static void tap(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /** Opens the options menu's "Menu" and taps the entry. */
    void menu(String entry) {
        // Menu item 1 opens a list dialog; every entry whose text equals entry is clicked, with
        // its position also passed as the id.
        shadowOf(activity).clickMenuItem(1);
        ListView list = latest().getListView();
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (entry.equals(items.getItem(i))) list.performItemClick(null, i, i);
        }
        idle();
    }
}
