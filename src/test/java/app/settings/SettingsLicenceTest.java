/*
 * Tests that the licence fields, which exist both in a top category and in a "_Bottom" category,
 * stay in step, and that the shown status follows whatever the stored check result is. edit
 * reproduces the edit dialog's OK: the change listener decides first, and the text is set only if
 * it accepts.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.preference.EditTextPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import prefs.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsLicenceTest extends SettingsBaseTest {

    @Test
    public void fieldsStayInStepAndStatusFollowsTheCheck() throws Exception {
        // Stored before open; with these values the screen hides the top licence category and
        // shows the bottom one.
        PrefsHelper.putString(2131755291, "old@x.org");
        PrefsHelper.putString(2131755293, "ID-7");
        PrefsHelper.putString(2131755295, "K1");
        PrefsHelper.putString(2131755127, "OK");
        open(null);
        assertFalse(pref("catLicense").isVisible());
        assertTrue(pref("catLicense_Bottom").isVisible());
        assertEquals("old@x.org", ((EditTextPreference) pref("prefs_PixEMail_Bottom")).getText());

        // an address without "@" is refused in both places
        assertFalse(edit("prefs_PixEMail_Bottom", "nope"));
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
        // The refused address is not stored, so the earlier value remains.
        assertEquals("old@x.org", PrefsHelper.getString(2131755291));

        // The stored status is changed away from OK, so the wait below can tell when a check has
        // replaced the summary.
        PrefsHelper.putString(2131755127, "expired");
        assertTrue(edit("prefs_PixKey", "K2"));
        assertEquals("K2", ((EditTextPreference) pref("prefs_PixKey_Bottom")).getText());
        assertTrue(edit("prefs_PixEMail_Bottom", "new@x.org"));
        assertEquals("new@x.org", ((EditTextPreference) pref("prefs_PixEMail")).getText());
        assertEquals("new@x.org", PrefsHelper.getString(2131755291));

        // each change runs the licence check (it stores its challenge), then shows the stored status
        for (int i = 0; i < 200 && "OK".equals(pref("prefs_LicStatus_Bottom").getSummary()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(PrefsHelper.getString(2131755127), pref("prefs_LicStatus").getSummary());
        assertEquals(PrefsHelper.getString(2131755127), pref("prefs_LicStatus_Bottom").getSummary());
        // The stored challenge is expected to have exactly 32 characters.
        assertEquals(32, PrefsHelper.getString(2131755290).length());
    }

    /** As the preference's edit dialog does on OK. */
    private boolean edit(String key, String value) {
        EditTextPreference preference = pref(key);
        // The text is set only if the listener accepts it, and idle then runs any work the
        // listener posted, before the caller reads storage or summaries.
        boolean accepted = preference.callChangeListener(value);
        if (accepted) preference.setText(value);
        idle();
        return accepted;
    }
}
