package app.settings;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

/**
 * The share mode list (kind 2) shows or hides the mode switches; the SMS (0) and e-mail (1)
 * switches hand the offline mode to SettingsFragment.onSmsModeChanged.
 */
public final class ModeChangeListener implements Preference.OnPreferenceChangeListener {

    public final SettingsFragment fragment;
    public final ListPreference offlineModePref;
    public final int kind;

    public ModeChangeListener(SettingsFragment fragment, ListPreference offlineModePref, int kind) {
        this.fragment = fragment;
        this.offlineModePref = offlineModePref;
        this.kind = kind;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        if (kind == 2) {
            fragment.applyModeVisibility((String) newValue);
        } else {
            fragment.onSmsModeChanged(offlineModePref.getValue());
        }
        return true;
    }
}
