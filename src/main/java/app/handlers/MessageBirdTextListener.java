package app.handlers;

import androidx.preference.Preference;

import app.settings.SettingsFragment;
import app.ui.ToastUtil;

/**
 * The MessageBird SMS text must fit one SMS: 160 characters, or 70 once it holds a character
 * outside 7-bit ASCII (it then goes out as unicode).
 */
public final class MessageBirdTextListener implements Preference.OnPreferenceChangeListener {

    public final SettingsFragment fragment;
    public final Preference textPref;
    public final int kind;

    public MessageBirdTextListener(SettingsFragment fragment, Preference textPref, int kind, boolean flag) {
        this.fragment = fragment;
        this.textPref = textPref;
        this.kind = kind;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        String text = (String) newValue;
        int limit = text.chars().anyMatch(c -> c > 127) ? 70 : 160;
        if (text.length() > limit) {
            ToastUtil.showMessage(fragment.getView(),
                    textPref.getTitle() + ": " + text.length() + " characters, one SMS holds " + limit, false);
            return false;
        }
        return true;
    }
}
