package app.settings;

import androidx.preference.Preference;

/**
 * A click on the bottom PixID (kind 0) or on a licence status (1 top, 2 bottom) acts as a click
 * on the top PixID.
 */
public final class PreferenceClickListener implements Preference.OnPreferenceClickListener {

    public final Preference pixIdPref;
    public final int kind;

    public PreferenceClickListener(Preference pixIdPref, int kind) {
        this.pixIdPref = pixIdPref;
        this.kind = kind;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        pixIdPref.performClick();
        return true;
    }
}
