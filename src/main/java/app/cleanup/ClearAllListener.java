package app.cleanup;

import androidx.preference.Preference;

import app.settings.SettingsClickListener;
import app.settings.SettingsFragment;
import prefs.PrefsHelper;

/**
 * Clear all: deletes everything in the Settings folder (imported images and gallery labels) and
 * empties the three image paths with their summaries.
 */
public final class ClearAllListener implements Preference.OnPreferenceClickListener {

    public SettingsFragment fragment;
    public Preference watermarkPref;
    public Preference watermark2ndPref;
    public Preference brandingPref;

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        PrefsHelper.setString(2131755286, "");
        PrefsHelper.setString(2131755287, "");
        PrefsHelper.setString(2131755285, "");
        watermarkPref.setSummary("");
        watermark2ndPref.setSummary("");
        brandingPref.setSummary("");
        SettingsClickListener.clearFolder(fragment, "Settings", "Images and labels cleared");
        return true;
    }
}
