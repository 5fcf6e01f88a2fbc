/*
 * Tests the settings export and import round trip. Export goes through pick with a create-document
 * picker, and the zip it writes is read back entry by entry. Import is triggered by opening the
 * screen with the "import" argument and by launching the main activity with an ACTION_SEND zip,
 * after which the app restarts and exits. A temporary SecurityManager turns that exit into a
 * SecurityException, so the test survives it and can still check the restored files, wake lock,
 * service flag and restart intent.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;

import java.io.File;
import java.io.FileInputStream;
import java.security.Permission;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import prefs.PrefsHelper;
import privero.app.MainActivity;
import privero.app.UploadService;

@RunWith(RobolectricTestRunner.class)
public class SettingsTransferTest extends SettingsBaseTest {

    @Test
    public void exportWritesPlaceholdersAndImportRestoresThem() throws Exception {
        // The watermark image is placed in the settings folder, so the export packs it as a zip
        // entry beside prefs.xml.
        File settings = PrefsHelper.getFolder("Settings", true);
        File watermark = write(new File(settings, "Watermark.png"), "png bytes");
        PrefsHelper.putString(2131755286, watermark.getPath());
        PrefsHelper.putString(2131755293, "ID-7");
        PrefsHelper.putString(2131755291, "a@b.c");
        PrefsHelper.setBoolean(2131755289, true);
        PrefsHelper.putString(2131755408, "token");
        open(null);
        // an export that fails keeps the live values
        pick("prefs_Export", Intent.ACTION_CREATE_DOCUMENT, Uri.fromFile(new File(settings, "missing/export.zip")));
        assertEquals("ID-7", PrefsHelper.getString(2131755293));

        File zip = new File(PrefsHelper.context.getCacheDir(), "export.zip");
        pick("prefs_Export", Intent.ACTION_CREATE_DOCUMENT, Uri.fromFile(zip));
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // Reads every entry into a map from name to text; a repeated name would keep only its
            // last entry.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) entries.put(e.getName(), new String(in.readAllBytes()));
        }
        // Only the image and prefs.xml: the label file is created after the export.
        assertEquals(2, entries.size());
        assertEquals("png bytes", entries.get("Watermark.png"));
        String exported = entries.get("prefs.xml");
        // The exported preferences hold the placeholder NA instead of the stored id, and the email
        // address appears nowhere in them.
        assertTrue(exported.contains("<string name=\"prefs_PixID\">NA</string>"));
        assertFalse(exported.contains("a@b.c"));
        // the live values are back, the temporary copy gone
        assertEquals("ID-7", PrefsHelper.getString(2131755293));
        assertTrue(PrefsHelper.getBoolean(2131755289));
        assertEquals("token", PrefsHelper.getString(2131755408));
        assertFalse(new File(settings, "prefs.xml").exists());

        // "import" opens the picker; a zip sent to the app is imported
        File label = write(new File(settings, "GalleryLabel_X_.json"), "{}");
        // Deleted so that finding it again shows the import restored it from the zip entry.
        watermark.delete();
        PowerManager power = (PowerManager) PrefsHelper.context.getSystemService(Context.POWER_SERVICE);
        // A held service wake lock and the running flag are set up, so the import's shutdown can
        // be checked to release and clear them.
        UploadService.wakeLock = new WakeLockHolder();
        UploadService.wakeLock.wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "test");
        UploadService.wakeLock.acquire();
        UploadService.serviceRunning = true;
        Bundle arguments = new Bundle();
        arguments.putBoolean("import", true);
        // Allows every permission except exit, which becomes a SecurityException carrying the
        // status. It is removed in finally, so later tests run without it.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            open(arguments);
            // With the import argument, opening the screen starts the document picker; the test
            // leaves it unanswered.
            assertEquals(Intent.ACTION_OPEN_DOCUMENT,
                    shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
            // the zip sent to the app
            activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_SEND)
                    .setType("application/zip").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(zip))).setup().get();
            // 250 ms of looper time lets the import run without reaching the delayed restart.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // imported; the screen stays responsive until the restart and exit 8.5 s later
            assertThrows(SecurityException.class, () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8500)));
        } finally {
            System.setSecurityManager(null);
        }
        // The deleted image is back, with the bytes from the zip entry.
        assertEquals("png bytes", read(watermark));
        assertFalse(label.exists());
        assertFalse(new File(settings, "prefs.xml").exists());
        // The live default preferences file must equal the exported prefs.xml exactly,
        // placeholders included.
        File live = new File(activity.getDataDir(), "shared_prefs/" + activity.getPackageName() + "_preferences.xml");
        assertEquals(exported, read(live));
        assertFalse(UploadService.wakeLock.wakeLock.isHeld());
        assertFalse(UploadService.serviceRunning);
        // The restart is started from the application with FLAG_ACTIVITY_CLEAR_TASK, so it
        // replaces the whole task.
        Intent restart = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
