/*
 * Tests what the settings screen shows when it opens from stored values and a stored share mode,
 * and how the lock switch hides and restores preferences. Values are written through PrefsHelper
 * and the default shared preferences before open, since the screen reads them while it is built.
 * unlockWith answers the password dialog that a click on the taken lock raises.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.lock.LockChangeListener;
import prefs.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest extends SettingsBaseTest {

    @Test
    public void opensWithStoredValuesAndShareMode() {
        PrefsHelper.putString(2131755293, "ID-7");
        PrefsHelper.putString(2131755127, "refused");
        PrefsHelper.putString(2131755286, "/x/Watermark.png");
        PrefsHelper.setBoolean(2131755244, true);
        // The share mode is stored as a string in the default shared preferences. commit writes it
        // synchronously, so it is in place before open reads it.
        PreferenceManager.getDefaultSharedPreferences(PrefsHelper.context).edit()
                .putString("prefs_ShareMode", "2").commit();
        open(null);

        assertEquals("ID-7", pref("prefs_PixID").getSummary());
        assertEquals("ID-7", pref("prefs_PixID_Bottom").getSummary());
        assertEquals("refused", pref("prefs_LicStatus").getSummary());
        assertEquals("/x/Watermark.png", pref("prefs_PathToWatermark").getSummary());
        // With this stored status the top licence category shows and the bottom one is hidden, the
        // reverse of the OK case in SettingsLicenceTest.
        assertTrue(pref("catLicense").isVisible());
        assertFalse(pref("catLicense_Bottom").isVisible());
        assertTrue(pref("prefs_DebugCatSmugMug").isVisible());
        // share mode 2: SMS and QR code on, all four switches hidden
        assertTrue(((SwitchPreferenceCompat) pref("prefs_Active_SMS")).isChecked());
        assertTrue(((SwitchPreferenceCompat) pref("prefs_Active_QRCode")).isChecked());
        assertFalse(((SwitchPreferenceCompat) pref("prefs_Active_EMail")).isChecked());
        assertFalse(pref("prefs_Active_SMS_Multi").isVisible());

        // the debug switch: off hides the debug categories
        pref("prefs_Debug").performClick();
        // Clicking the debug switch clears the same stored boolean that was set to true before
        // open.
        assertFalse(PrefsHelper.getBoolean(2131755244));
        assertFalse(pref("catShootProof").isVisible());
    }

    @Test
    public void lockHidesListedPrefsAndUnlocksOnlyWithPassword() {
        PreferenceManager.getDefaultSharedPreferences(PrefsHelper.context).edit()
                .putString("prefs_ShareMode", "0").commit();
        open(null);
        SwitchPreferenceCompat lock = pref("lock");
        ((EditTextPreference) pref("lockPW")).setText("pw");
        assertTrue(pref("catDebug").isVisible());
        // This preference is already hidden before the lock is taken, which the last assertion
        // relies on.
        assertFalse(pref("prefs_DebugCatPixQR").isVisible());

        // Taking the lock needs no password and hides the listed preferences at once.
        lock.performClick();
        assertTrue(lock.isChecked());
        assertFalse(pref("catDebug").isVisible());
        assertFalse(pref("prefs_SmugMug_ApiKey").isVisible());
        // a stored ordinary setting too
        assertFalse(pref("prefs_ShareMode").isVisible());

        unlockWith(lock, "wrong");
        // A wrong password leaves the lock on and the preferences hidden.
        assertTrue(lock.isChecked());
        assertFalse(pref("catDebug").isVisible());

        unlockWith(lock, "pw");
        assertFalse(lock.isChecked());
        assertTrue(pref("catDebug").isVisible());
        assertTrue(pref("prefs_SmugMug_ApiKey").isVisible());
        assertTrue(pref("prefs_ShareMode").isVisible());
        // hidden when the lock was taken: left alone
        assertFalse(pref("prefs_DebugCatPixQR").isVisible());
    }

    private void unlockWith(SwitchPreferenceCompat lock, String password) {
        // Clicking the taken lock opens the password dialog instead of switching it off. The field
        // is filled through the listener's passwordInput, the positive button is clicked, and idle
        // runs any work that posts.
        lock.performClick();
        ((LockChangeListener) lock.getOnPreferenceClickListener()).passwordInput.setText(password);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
