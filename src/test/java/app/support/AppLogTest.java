package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.settings.SettingsFragment;
import prefs.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class AppLogTest extends MainScreenBase {

    // J24: 25 recent and error lines (50 while debugging); the daily file only with log and debug on
    @Test
    public void linesAreBoundedAndTheFileNeedsBothSwitches() throws Exception {
        File logs = PrefsHelper.getFolder("Logs", true);
        File file = new File(logs, new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "_PixQR_log.txt");
        shadowOf(activity).clickMenuItem(2);
        idle();
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("settings");
        settings.findPreference("prefs_Log").performClick();
        assertFalse(file.exists());
        for (int i = 0; i < 30; i++) AppLog.e("T", "err " + i, null);
        assertEquals(25, AppLog.errorLines.size());
        assertEquals(25, AppLog.recentLines.size());
        assertTrue(AppLog.errorLines.get(24).toString().endsWith(" err 29\n"));

        settings.findPreference("prefs_Debug").performClick();
        for (int i = 0; i < 60; i++) AppLog.i("T", "line " + i);
        assertEquals(50, AppLog.recentLines.size());
        assertTrue(read(file).contains("line 59"));
        settings.findPreference("prefs_Log").performClick();
        AppLog.i("T", "after");
        assertFalse(read(file).contains("after"));

        // the upload log keeps every block
        AppLog.uploadLog("T", "first", null, activity);
        AppLog.uploadLog("T", "second", null, activity);
        assertTrue(read(new File(logs, "PixQR_upload.txt")).matches("(?s).*first\n.*second\n"));
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }
}
