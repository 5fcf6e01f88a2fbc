package app.callbacks;

import app.settings.SettingsFragment;

/**
 * Created by SettingsFragment.onCreatePreferences with kind 17; nothing in the app calls it or
 * hands it on.
 */
public final class FragmentCallback {

    public final int kind;
    public final SettingsFragment fragment;

    public FragmentCallback(int kind, SettingsFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }
}
