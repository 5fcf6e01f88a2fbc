/*
 * Tests the app log's in-memory buffers, its daily file and the upload log, on the main screen
 * from MainScreenBase. The first test flips the log and debug switches in the opened settings
 * fragment and calls the application's onCreate again to see when the daily file opens. The second
 * uses SettingsPickerTest's tree provider as the log tree and runs one upload from the main screen
 * and one from the service's stored queue, checking that each appends its block.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.DocumentsContract;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.gallery.GalleryBaseTest;
import app.settings.SettingsFragment;
import app.settings.SettingsPickerTest;
import prefs.PrefsHelper;
import privero.app.R;
import privero.app.UploadService;
import privero.app.utils.StoredTask;

@RunWith(RobolectricTestRunner.class)
public class AppLogTest extends MainScreenBase {

    // J24: 25 recent and error lines (50 while debugging); the daily file only with log and debug on
    @Test
    public void linesAreBoundedAndTheFileNeedsBothSwitches() throws Exception {
        File logs = PrefsHelper.getFolder("Logs", true);
        // The day's file name is the date in yyyy-MM-dd followed by a fixed suffix, as the log
        // writer names it.
        File file = new File(logs, new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "_PixQR_log.txt");
        // Menu item 2 opens the settings fragment, which is then found by its "settings" tag.
        shadowOf(activity).clickMenuItem(2);
        idle();
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("settings");
        settings.findPreference("prefs_Log").performClick();
        // The log switch alone does not create the file.
        assertFalse(file.exists());
        for (int i = 0; i < 30; i++) AppLog.e("T", "err " + i, null);
        // Of 30 error lines only the newest 25 stay in each buffer: index 24 holds err 29, so err
        // 0 to err 4 were dropped.
        assertEquals(25, AppLog.errorLines.size());
        assertEquals(25, AppLog.recentLines.size());
        assertTrue(AppLog.errorLines.get(24).toString().endsWith(" err 29\n"));

        settings.findPreference("prefs_Debug").performClick();
        // With debug on, the recent buffer keeps 50 lines, so 60 lines leave 50. With both
        // switches on, the lines also reach the file.
        for (int i = 0; i < 60; i++) AppLog.i("T", "line " + i);
        assertEquals(50, AppLog.recentLines.size());
        assertTrue(read(file).contains("line 59"));
        // Turning the log switch off closes the file, so the next line stays out of it.
        settings.findPreference("prefs_Log").performClick();
        AppLog.i("T", "after");
        assertFalse(read(file).contains("after"));

        // a new start opens the day's file only with both switches on
        file.delete();
        // Calling the application's onCreate again stands in for a new start.
        activity.getApplication().onCreate();
        assertFalse(file.exists());
        PrefsHelper.setBoolean(2131755270, true);
        // With 2131755270 set and debug still on from the earlier click, this start opens the
        // file.
        activity.getApplication().onCreate();
        assertTrue(read(file).contains("Init done, reason: app start"));
        // opened again the same day, the file keeps its lines
        AppLog.i("T", "kept");
        // A further start on the same day appends to the file rather than truncating it.
        activity.getApplication().onCreate();
        assertTrue(read(file).contains("kept"));
    }

    // J24: the main screen's upload and the service queue's each append their block to the upload
    // log, in the chosen log tree while there is no Logs folder
    @Test
    public void uploadsAppendTheirBlockToTheUploadLog() throws Exception {
        // The provider root stands in for the chosen log tree, and the stored uri points at its
        // "logs" document.
        File tree = SettingsPickerTest.TreeProvider.register();
        PrefsHelper.setString(2131755271, DocumentsContract.buildTreeDocumentUri("test.tree", "logs").toString());
        // One image in Photos gives the grid a single item to select.
        GalleryBaseTest.images("Photos", "a.jpg");
        File photo = new File(PrefsHelper.getFolder("Photos", false), "a.jpg");
        activity.reload();
        idle();
        ((RecyclerView) activity.findViewById(R.id.grid)).findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.findViewById(R.id.btn_upload).performClick();
        idle();
        // The upload asks for a target in a list dialog, and the first entry is chosen.
        ListView targets = (ListView) shadowOf(latest()).getView();
        targets.performItemClick(targets.getChildAt(0), 0, 0);
        // The upload finishes asynchronously, so the test waits for the file the provider creates
        // under the tree root.
        await(() -> new File(tree, "PixQR_upload.txt").exists());
        String block = read(new File(tree, "PixQR_upload.txt"));
        // The block gives label, URL, files and status on consecutive lines.
        assertTrue(block.contains("label: NEW\nURL: " + activity.galleryParams.str_URL + "\nFiles: " + photo + "\nStatus: ok\n"));

        // Pre-filled with one line, so the test can see that the service appends after it rather
        // than replacing it.
        File log = new File(PrefsHelper.getFolder("Logs", true), "PixQR_upload.txt");
        Files.write(log.toPath(), "earlier\n".getBytes());
        // A stored task and a pending file give the service's start command a queued upload to
        // run.
        StoredTask task = new StoredTask();
        task.str_Date = task.str_Name = "queued";
        UploadService.pendingFiles.add(photo);
        UploadService.storeTask(task);
        service.create().startCommand(0, 1);
        // Each poll advances the main looper by a second, so delayed work runs, until the log has
        // grown beyond its first line.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return log.length() > "earlier\n".length();
        });
        assertTrue(read(log).startsWith("earlier\n"));
        assertTrue(read(log).contains("Task: queued"));
        assertTrue(read(log).contains("Status: ok"));
    }

    /**
     * SettingsBaseTest.read is package-private in app.settings, so this class keeps its own copy.
     * It also decodes with the platform default charset.
     */
    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }
}
