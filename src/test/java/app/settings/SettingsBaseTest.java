/*
 * Shared base for the settings tests. open registers the upload service's binder, builds the main
 * activity, opens the settings fragment and keeps both in fields, which pref and pick then act on;
 * write and read are plain file helpers. Because open runs the main looper before looking up the
 * fragment tagged "settings", pref and pick must only be called after open.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.preference.Preference;

import java.io.File;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import privero.app.MainActivity;
import privero.app.UploadService;

/** Opens the settings screen from the app's main screen and answers its pickers. */
public abstract class SettingsBaseTest {

    /**
     * Set by open and null until then, so pref and pick fail if called first.
     */
    MainActivity activity;
    SettingsFragment fragment;

    void open(Bundle arguments) {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the real service's binder for bindService on that component, so the activity
        // binds to an UploadService instance under Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
                Robolectric.buildService(UploadService.class).get().onBind(null));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.openSettings(arguments);
        // Work posted by openSettings runs here, before the fragment is looked up by its tag.
        idle();
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("settings");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    <T extends Preference> T pref(String key) {
        return fragment.findPreference(key);
    }

    /** Clicks the preference, checks the picker it starts and answers it with uri. */
    void pick(String key, String action, Uri uri) {
        pref(key).performClick();
        // Takes the next activity started for result, so the click is expected to start exactly
        // one picker; its action is then checked.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        // Answers with RESULT_OK and the uri as data, as a picker would, then idles so the
        // activity's result handling completes before the caller asserts.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }

    static File write(File file, String text) throws Exception {
        // Creates missing parent folders; the text is encoded with the platform default charset,
        // which read also uses to decode.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }
}
