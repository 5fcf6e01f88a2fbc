/*
 * Drives MainActivity's upload flow under Robolectric against a StandInServer on a free port.
 * Setup writes three small JPEGs into Photos, binds UploadService and starts the activity. Each
 * test then selects grid cells, taps entries of the list dialogs behind the upload and label
 * buttons, and presses dialog buttons. The helpers idle the main looper and wait while
 * UploadTask.runningTasks holds tasks, so background uploads finish before the asserts run.
 * Results are read from the server's in-memory nodes, the QRCodes and StoredTasks folders, the
 * clipboard and the SMS shadow.
 */
package privero.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.settings.MainMenuClickListener;
import app.settings.UploadTask;
import privero.app.utils.GalleryURLParams;
import prefs.PrefsHelper;
import standin.StandInServer;

/** The main screen's upload flow against the stand-in server: J18-J22. */
@RunWith(RobolectricTestRunner.class)
public class UploadFlowTest {

    StandInServer server;
    MainActivity activity;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and base then holds the chosen address.
        server = new StandInServer(0);
        // SmugMug sends its requests to the address in this property, and stop() clears it again.
        System.setProperty("privero.server", server.base);
        // This is the same preference key that SmugMugTest expects StoreWebURI to fill with the
        // server's base address; here it gets a trailing slash.
        PrefsHelper.setString(2131755358, server.base + "/");
        for (String name : new String[] {"a.jpg", "b.jpg", "c.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(PrefsHelper.getFolder("Photos", true), name))) {
                // Each photo holds valid 8x8 JPEG data rather than being an empty file.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        UploadService service = Robolectric.buildService(UploadService.class).get();
        // As in StartTest, this registered binder is what the activity's bindService receives, so
        // the activity gets the service instance built above.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UploadService.class), service.onBind(null));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the queued bind callback and any work the activity started on launch.
        idle();
    }

    @After
    public void stop() {
        System.clearProperty("privero.server");
        server.stop();
    }

    /**
     * Waits for background uploads with up to 200 rounds of idling plus a 25 ms sleep, about five
     * seconds in all, and ends early once UploadTask.runningTasks is empty.
     */
    void idle() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (UploadTask.runningTasks.isEmpty()) break;
            Thread.sleep(25);
        }
        // A last idle runs whatever the final task posted back to the main thread as it ended.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void select(int... positions) {
        RecyclerView grid = activity.findViewById(R.id.grid);
        // The grid must be laid out first, because a position with no view holder yet gives null
        // and the click then fails.
        shadowOf(Looper.getMainLooper()).idle();
        for (int position : positions) grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Taps the entry of the list dialog that the button opened. */
    AlertDialog pick(int buttonId, int entry) throws InterruptedException {
        activity.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) shadowOf(dialog).getView();
        // The entry is passed as both position and id, and it must be a visible child of the list
        // for getChildAt to find it.
        list.performItemClick(list.getChildAt(entry), entry, entry);
        idle();
        return dialog;
    }

    void press(AlertDialog dialog, int button) throws InterruptedException {
        dialog.getButton(button).performClick();
        idle();
    }

    AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void uploadCreatesTheGalleryKeepsItUnderItsLabelAndShowsItsQrCode() throws Exception {
        // Selects two of the three photos, so the album is expected to hold exactly 2 images.
        select(0, 2);
        pick(R.id.btn_upload, 0);

        String url = activity.galleryParams.str_URL;
        // find takes the trailing id of the node or album URI that the activity kept.
        StandInServer.Node album = server.find(activity.galleryParams.str_URI);
        assertNotNull(album);
        assertEquals(2, album.images.size());
        // The dialog shown after the upload is titled with the gallery URL.
        assertEquals(url, shadowOf(latest()).getTitle().toString());
        assertTrue(activity.getGalleryLabelName("LAST").endsWith(activity.galleryParams.str_GalleryName));

        // The positive button saves the QR code in a file whose name ends in _QR.jpg.
        press(latest(), DialogInterface.BUTTON_POSITIVE);
        File[] codes = PrefsHelper.getFolder("QRCodes", false).listFiles();
        assertEquals(1, codes.length);
        assertTrue(codes[0].getName().endsWith("_QR.jpg"));
    }

    @Test
    public void aFailedUploadCanBeSavedAndTheStoredTaskResumed() throws Exception {
        // Only the next request to the server is answered 503, and that is enough for the upload
        // to end in the "Upload failed" dialog.
        server.failNext = 1;
        select(1);
        pick(R.id.btn_upload, 0);
        assertEquals("Upload failed", shadowOf(latest()).getTitle().toString());
        // The neutral button of the failure dialog stores the task on disk.
        press(latest(), DialogInterface.BUTTON_NEUTRAL);

        File[] stored = PrefsHelper.getFolder("StoredTasks", false).listFiles();
        assertEquals(1, stored.length);
        // Three photos were written and one was selected, so the stored photo has left the
        // activity's image list.
        assertEquals(2, activity.imageList.size());
        assertTrue(new File(stored[0], "StoredTask.json").exists());

        activity.showSavesDialog();
        ListView tasks = latest().getListView();
        // Choosing the first stored task sets pendingStoredTask and opens a dialog whose positive
        // button resumes the task.
        tasks.performItemClick(tasks.getChildAt(0), 0, 0);
        assertNotNull(activity.pendingStoredTask);
        press(latest(), DialogInterface.BUTTON_POSITIVE);
        idle();
        // Once the resumed upload succeeds, its stored-task folder is deleted and the album holds
        // the one photo.
        assertFalse(stored[0].exists());
        assertEquals(1, server.find(activity.galleryParams.str_URI).images.size());
    }

    @Test
    public void labelsCopyAndShowTheirGalleryOrSayTheyAreFree() throws Exception {
        select(0);
        pick(R.id.btn_upload, 0);
        String url = activity.galleryParams.str_URL;
        press(latest(), DialogInterface.BUTTON_POSITIVE);

        // Entry 0 is the label that the upload above filled; choosing it copies the URL and shows
        // it as the dialog title.
        pick(R.id.btn_labels, 0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(url, shadowOf(latest()).getTitle().toString());
        press(latest(), DialogInterface.BUTTON_POSITIVE);
        // There is still one file after the QR code of the same gallery was saved twice.
        assertEquals(1, PrefsHelper.getFolder("QRCodes", false).listFiles().length);

        // Entry 1 is a label with no gallery yet.
        pick(R.id.btn_labels, 1);
        assertTrue(shadowOf(latest()).getMessage().toString().contains("not assigned"));

        // A second upload into the labelled gallery, confirmed first
        select(1);
        pick(R.id.btn_upload, 1);
        press(latest(), DialogInterface.BUTTON_POSITIVE);
        idle();
        // The album found through galleryParams now holds the photos of both uploads.
        assertEquals(2, server.find(activity.galleryParams.str_URI).images.size());

        // Menu action 6, given no dialog, clears the LAST label, after which the label reads "No
        // information".
        new MainMenuClickListener(activity, 6).onClick(null, 0);
        assertEquals("No information", activity.getGalleryLabelName("LAST"));
    }

    @Test
    public void theLinkGoesOutBySms() throws Exception {
        select(0);
        pick(R.id.btn_upload, 0);
        String url = activity.galleryParams.str_URL;
        // The negative button of the upload dialog opens the Send SMS dialog.
        press(latest(), DialogInterface.BUTTON_NEGATIVE);
        AlertDialog sms = latest();
        assertEquals("Send SMS", shadowOf(sms).getTitle().toString());
        ((EditText) sms.findViewById(2131296519)).setText("7911123456");
        press(sms, DialogInterface.BUTTON_POSITIVE);

        ShadowSmsManager.TextSmsParams sent = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        // Only the ending of the destination is compared, so a prefix added to the number does not
        // fail the test.
        assertTrue(sent.getDestinationAddress().endsWith("7911123456"));
        assertEquals(url, sent.getText());
        // Sending the link also saves the QR code.
        assertEquals(1, PrefsHelper.getFolder("QRCodes", false).listFiles().length);
    }

    @Test
    public void offlineTheQrCodeComesFirstAndTheStoredTaskIsQueued() throws Exception {
        // Offline mode is set to "1", and the static retry queue is emptied so that the peek below
        // sees only this test's task.
        PrefsHelper.putString(R.string.key_offline_mode, "1");
        UploadService.retryQueue.clear();
        select(0);
        pick(R.id.btn_upload, 0);
        // Offline, nothing reaches the server, so the root has no folder or album.
        assertTrue(server.root.children.isEmpty());
        // The gallery URL is already known and shown before anything is uploaded.
        assertEquals(activity.pendingStoredTask.galleryParams.str_URL, shadowOf(latest()).getTitle().toString());

        // The QR code file is written by work delayed on the main looper, so the clock moves on a
        // second before the files are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, PrefsHelper.getFolder("QRCodes", false).listFiles().length);
        press(latest(), DialogInterface.BUTTON_NEUTRAL);
        // The neutral button puts the pending task on UploadService's retry queue and keeps it in
        // StoredTasks.
        assertEquals(activity.pendingStoredTask, UploadService.retryQueue.peek());
        assertEquals(1, PrefsHelper.getFolder("StoredTasks", false).listFiles().length);
    }

    @Test
    public void storedTasksCanBeCancelledOrAllCleared() throws Exception {
        select(0);
        // Stores the selection with empty gallery parameters, without uploading it.
        activity.saveUpload(activity.collectSelection(), new GalleryURLParams());
        select(0);
        // Position 0 is clicked again before the second save, and the two saves give two
        // stored-task folders.
        activity.saveUpload(activity.collectSelection(), new GalleryURLParams());
        File tasks = PrefsHelper.getFolder("StoredTasks", false);
        assertEquals(2, tasks.listFiles().length);

        activity.showSavesDialog();
        ListView list = latest().getListView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Cancelling the dialog that followed the choice deletes that stored task and returns to
        // the Menu dialog.
        latest().cancel();
        idle();
        assertEquals(1, tasks.listFiles().length);
        assertEquals("Menu", shadowOf(latest()).getTitle().toString());

        // Menu action 5 empties StoredTasks but keeps the folder itself.
        new MainMenuClickListener(activity, 5).onClick(latest(), 0);
        assertTrue(tasks.isDirectory());
        assertEquals(0, tasks.listFiles().length);
    }
}
