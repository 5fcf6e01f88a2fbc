package app.listeners;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import app.settings.SettingsFragment;
import app.support.GalleryUtils;
import app.ui.ToastUtil;
import prefs.PrefsHelper;

/**
 * A click on PixID checks the licence with the stored e-mail address, PixID and PixKey. The check
 * asks the licence server, so it runs off the main thread; its answer is stored by the check and
 * then shown in both licence status summaries.
 */
public final class PreferenceChangeListener implements Preference.OnPreferenceClickListener, Runnable {

    public final SettingsFragment fragment;
    public final EditTextPreference emailPref;
    public final EditTextPreference keyPref;
    public final Preference statusPref;
    public final Preference statusPrefBottom;

    public PreferenceChangeListener(SettingsFragment fragment, EditTextPreference emailPref,
            EditTextPreference keyPref, Preference statusPref, Preference statusPrefBottom) {
        this.fragment = fragment;
        this.emailPref = emailPref;
        this.keyPref = keyPref;
        this.statusPref = statusPref;
        this.statusPrefBottom = statusPrefBottom;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        String email = emailPref.getText();
        String key = keyPref.getText();
        if (email == null || !email.contains("@") || key == null || key.isEmpty()) {
            ToastUtil.toast(preference.getContext(), "Please enter your e-mail address and PixKey");
        } else {
            new Thread(this).start();
        }
        return true;
    }

    @Override
    public final void run() {
        GalleryUtils.checkAccount(0, 0, "Settings", null);
        fragment.handler.post(this::showStatus);
    }

    private void showStatus() {
        statusPref.setSummary(PrefsHelper.getString(2131755127));
        statusPrefBottom.setSummary(PrefsHelper.getString(2131755127));
    }
}
