package app.settings;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

/**
 * The licence fields at the bottom of the settings screen (kind 1 e-mail, 0 PixKey): they keep
 * the top field in step, as EmailPreferenceListener does the other way.
 */
public final class PreferenceValueListener implements Preference.OnPreferenceChangeListener {

    public final EditTextPreference topPref;
    public final Preference pixIdPref;
    public final int kind;

    public PreferenceValueListener(EditTextPreference topPref, Preference pixIdPref, int kind) {
        this.topPref = topPref;
        this.pixIdPref = pixIdPref;
        this.kind = kind;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        return EmailPreferenceListener.keepInStep(
                preference.getContext(), preference, topPref, pixIdPref, kind == 1, newValue);
    }
}
