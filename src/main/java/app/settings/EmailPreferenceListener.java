package app.settings;

import android.content.Context;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import app.ui.ToastUtil;

/**
 * The licence fields at the top of the settings screen (kind 0 e-mail, 1 PixKey): a new value is
 * stored, copied to the same field at the bottom, and the licence is checked again through a click
 * on PixID.
 */
public final class EmailPreferenceListener implements Preference.OnPreferenceChangeListener {

    public final SettingsFragment fragment;
    public final EditTextPreference other;
    public final Preference pixIdPref;
    public final int kind;

    public EmailPreferenceListener(SettingsFragment fragment, EditTextPreference other,
            Preference pixIdPref, int kind) {
        this.fragment = fragment;
        this.other = other;
        this.pixIdPref = pixIdPref;
        this.kind = kind;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        return keepInStep(fragment.getContext(), preference, other, pixIdPref, kind == 0, newValue);
    }

    /**
     * An e-mail address needs an "@", as in the licence dialog. Both fields are stored before the
     * check runs, so the check sends the new value.
     */
    static boolean keepInStep(Context context, Preference changed, EditTextPreference other,
            Preference pixIdPref, boolean email, Object newValue) {
        String value = (String) newValue;
        if (email && !value.contains("@")) {
            ToastUtil.toast(context, "Please enter a valid email address");
            return false;
        }
        ((EditTextPreference) changed).setText(value);
        other.setText(value);
        pixIdPref.performClick();
        return true;
    }
}
