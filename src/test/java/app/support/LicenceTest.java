/*
 * Drives the licence parts of the main screen through Robolectric on top of MainScreenBase, which
 * supplies the activity, a bound UploadService and a StandInServer. Each test seeds preferences
 * with PrefsHelper, opens a dialog from the options menu, then types or taps. It checks what
 * reached preferences, toasts, the log or a started intent. Buttons are pressed through tap(),
 * which idles the main looper. Work that goes to the server is awaited with await(), which polls a
 * preference or the latest toast until it holds.
 */
package app.support;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import prefs.PrefsHelper;
import privero.app.R;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest extends MainScreenBase {

    // J5: the menu's licence entry shows the info text; Contact writes a mail with PixId and e-mail
    @Test
    public void infoOffersContact() {
        // The two values seeded here are what the mail body must carry, in the order PixId then
        // E-mail, as the last assertion checks.
        PrefsHelper.putString(2131755291, "me@x.org");
        PrefsHelper.putString(2131755293, "ID-7");
        menu("License info");
        // latest() returns the dialog the menu entry just opened; its content view is a plain
        // TextView holding the licence text.
        AlertDialog info = latest();
        assertEquals(activity.getString(R.string.license_info), ((TextView) shadowOf(info).getView()).getText().toString());
        assertEquals(activity.getString(2131755008), info.getButton(BUTTON_NEGATIVE).getText().toString());
        // The positive button starts an activity whose EXTRA_INTENT extra holds the SENDTO mail
        // intent, so the assertions read that inner intent rather than the started one.
        tap(info, BUTTON_POSITIVE);
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("PixId: ID-7\nE-mail: me@x.org", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    // J6: a request needs an "@"; a good one is stored, logged, checked and confirmed
    @Test
    public void requestNeedsAnAddress() throws Exception {
        // Menu item 3 opens the dialog the activity keeps in licenseDialog; its content is a
        // LinearLayout whose child 0 is the address field.
        shadowOf(activity).clickMenuItem(3);
        AlertDialog licence = activity.licenseDialog;
        LinearLayout layout = (LinearLayout) shadowOf(licence).getView();
        EditText email = (EditText) layout.getChildAt(0);
        // With an address lacking "@", clicking child 1 must be refused with a toast, leave the
        // stored value empty and keep the same dialog showing as the latest one.
        email.setText("me.x.org");
        layout.getChildAt(1).performClick();
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
        assertEquals("", PrefsHelper.getString(2131755291));
        assertTrue(licence.isShowing());
        assertSame(licence, latest());

        // With a valid address, clicking child 2 stores it, closes the dialog, opens a new one
        // whose message ends with the address, and logs "Request Trial".
        email.setText("me@x.org");
        layout.getChildAt(2).performClick();
        assertEquals("me@x.org", PrefsHelper.getString(2131755291));
        assertFalse(licence.isShowing());
        assertTrue(shadowOf(latest()).getMessage().toString().endsWith("at: me@x.org"));
        assertTrue(AppLog.recentLines.toString().contains("Request Trial"));
        // the request goes to the licence server, which refuses
        await(() -> "not licensed".equals(PrefsHelper.getString(2131755127)));
    }

    // J7: Activation stores the PixKey and runs the check, which never passes; Cancel; the PixId entry
    @Test
    public void activationIsCheckedAndRefused() throws Exception {
        // The check state is seeded as "ok" so that finding "not licensed" afterwards proves the
        // check really ran and overwrote it.
        PrefsHelper.putString(2131755291, "me@x.org");
        PrefsHelper.putString(2131755127, "ok");
        shadowOf(activity).clickMenuItem(3);
        LinearLayout layout = (LinearLayout) shadowOf(activity.licenseDialog).getView();
        layout.getChildAt(3).performClick();
        AlertDialog activation = latest();
        ((EditText) shadowOf(activation).getView()).setText(" K-9 ");
        // The key was typed with surrounding spaces; the stored "K-9" shows it is trimmed before
        // being saved.
        tap(activation, BUTTON_POSITIVE);
        assertEquals("K-9", PrefsHelper.getString(2131755295));
        assertFalse(activation.isShowing());
        // The check runs in the background, so await polls until its toast appears before the
        // stored state is compared.
        await(() -> "License: not licensed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("not licensed", PrefsHelper.getString(2131755127));

        // Reopening the same entry and pressing the negative button must only close the dialog.
        layout.getChildAt(3).performClick();
        tap(latest(), BUTTON_NEGATIVE);
        assertFalse(latest().isShowing());

        // Child 4 shows the PixId; saving a new value in its entry dialog must update both the
        // preference and this label, as "PixId: " plus the value.
        TextView pixId = (TextView) layout.getChildAt(4);
        pixId.performClick();
        AlertDialog entry = latest();
        ((EditText) shadowOf(entry).getView()).setText("ID-8");
        tap(entry, BUTTON_POSITIVE);
        assertEquals("ID-8", PrefsHelper.getString(2131755293));
        assertEquals("PixId: ID-8", pixId.getText().toString());
        assertFalse(entry.isShowing());
    }
}
