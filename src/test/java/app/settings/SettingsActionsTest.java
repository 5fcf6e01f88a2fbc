/*
 * Robolectric tests that drive the settings screen's action and validation preferences through the
 * open and pref helpers of SettingsBaseTest. They click the clear actions, feed candidate values
 * to change listeners, and click the info entries to check the dialogs those raise. Each test
 * calls open before touching a preference, since pref reads from the fragment that open sets.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.preference.SwitchPreferenceCompat;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import prefs.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActionsTest extends SettingsBaseTest {

    @Test
    public void clearActionsEmptyTheirFolders() throws Exception {
        // Seeded before open, so the screen starts with content to clear; write creates any
        // missing parent folders.
        File trashed = write(new File(PrefsHelper.getFolder("Trash", true), "old/a.jpg"), "x");
        File label = write(new File(PrefsHelper.getFolder("Settings", true), "GalleryLabel_A_.json"), "{}");
        PrefsHelper.putString(2131755286, "/x/Watermark.png");
        open(null);

        pref("EmptyTrash").performClick();
        // The trash folder itself must remain and only be emptied: were it deleted, list() would
        // return null and reading its length would throw.
        assertEquals(0, PrefsHelper.getFolder("Trash", false).list().length);
        assertFalse(trashed.exists());

        pref("ClearAll").performClick();
        assertFalse(label.exists());
        // ClearAll also resets the stored string under 2131755286 to empty, and the summary
        // follows at once without reopening the screen.
        assertEquals("", PrefsHelper.getString(2131755286));
        assertEquals("", pref("prefs_PathToWatermark").getSummary());
        assertEquals("Images and labels cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void valueChecksRefuseWhatDoesNotFit() {
        open(null);
        // The candidate value is only offered to the listener, so a refused value never reaches
        // storage. Here the sixteen-character name is refused, while the digit string and the
        // six-letter name pass.
        assertFalse(change("prefs_MessageBird_Sender", "Sender-Name-Long"));
        assertTrue(change("prefs_MessageBird_Sender", "+4915112345"));
        assertTrue(change("prefs_MessageBird_Sender", "Studio"));
        assertFalse(change("prefs_ShootProof_GalleryName", "  "));
        // 160 plain characters pass, but a euro sign plus 70 characters (71 in all) is refused, so
        // the accepted length depends on which characters are used, not only on their count.
        assertTrue(change("prefs_MessageBird_Text", "x".repeat(160)));
        assertFalse(change("prefs_MessageBird_Text", "\u20ac" + "x".repeat(70)));

        SwitchPreferenceCompat first = pref("prefs_ShootProof_FirstImageAsCover");
        SwitchPreferenceCompat user = pref("prefs_ShootProof_UserSetAsCover");
        // The user switch is turned on first and the first-image switch second. Only the latter
        // stays on, so turning one cover switch on turns the other off.
        user.performClick();
        first.performClick();
        assertTrue(first.isChecked());
        assertFalse(user.isChecked());

        // the share mode list shows all mode switches for a mode other than 0, 1 and 2
        assertTrue(change("prefs_ShareMode", "3"));
        assertTrue(pref("prefs_Active_EMail").isVisible());
    }

    @Test
    public void infoPrefsOpenTheirDialogs() {
        open(null);
        pref("prefs_Subscription").performClick();
        assertEquals("License", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        pref("prefs_opensource").performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Gson"));
        pref("prefs_help").performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Export"));
    }

    /**
     * Returns whether the preference's change listener accepts value; with no listener set,
     * callChangeListener returns true. Nothing is stored here, because only the listener runs.
     */
    private boolean change(String key, String value) {
        return pref(key).callChangeListener(value);
    }
}
