/*
 * Handles taps on the lock switch by calling fragment.setPrefsEnabled, showing a password dialog
 * when unlocking needs one. The dialog's buttons come back to this same object, which compares the
 * typed text with passwordPref's stored text.
 */
package app.lock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import app.settings.SettingsFragment;
import app.ui.ToastUtil;

/**
 * The lock switch: locking hides the preferences in the fragment's prefsList; unlocking shows them
 * again, after asking for the lock password (lockPW) when one is set. A wrong or cancelled password
 * keeps the lock.
 */
public final class LockChangeListener
        implements Preference.OnPreferenceClickListener, DialogInterface.OnClickListener {

    public final SettingsFragment fragment;
    public final SwitchPreferenceCompat lockPref;
    public final EditTextPreference passwordPref;
    public final int kind;
    /**
     * Set when the dialog is built and read by onClick, so onClick relies on a dialog having been
     * shown first.
     */
    public EditText passwordInput;

    public LockChangeListener(SettingsFragment fragment, SwitchPreferenceCompat lockPref,
            EditTextPreference passwordPref, int kind, boolean flag) {
        this.fragment = fragment;
        this.lockPref = lockPref;
        this.passwordPref = passwordPref;
        this.kind = kind;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        String password = passwordPref.getText();
        // By the time the click listener runs, the switch has already toggled, so checked means
        // the user just locked.
        if (lockPref.isChecked()) {
            fragment.setPrefsEnabled(false);
        } else if (password == null || password.isEmpty()) {
            fragment.setPrefsEnabled(true);
        } else {
            passwordInput = new EditText(fragment.getActivity());
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Not cancelable, so back or an outside touch can't close it; only OK or Cancel, both
            // ending in onClick.
            new AlertDialog.Builder(fragment.getActivity())
                    .setTitle("Unlock")
                    .setView(passwordInput)
                    .setCancelable(false)
                    .setPositiveButton("OK", this)
                    .setNegativeButton("Cancel", this)
                    .show();
        }
        return true;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Exact, case-sensitive match; Cancel gives BUTTON_NEGATIVE and so counts as a failure.
        boolean unlocked = which == DialogInterface.BUTTON_POSITIVE
                && passwordInput.getText().toString().equals(passwordPref.getText());
        if (unlocked) {
            fragment.setPrefsEnabled(true);
        } else {
            // Turns the switch back on from code, which doesn't fire the click listener again.
            lockPref.setChecked(true);
            ToastUtil.toast(fragment.getContext(), "Still locked");
        }
    }
}
