package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;

import app.settings.SettingsFragment;

/**
 * Imports the settings zip named by the fragment's "file_to_import" argument (a Uri string) as if
 * the import picker had returned it.
 */
public final class ImportRunnable implements Runnable {

    public final SettingsFragment fragment;
    public final BaseBundle extras;
    public final int kind;

    public ImportRunnable(SettingsFragment fragment, BaseBundle extras, int kind, boolean flag) {
        this.fragment = fragment;
        this.extras = extras;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Intent data = new Intent().setData(Uri.parse(extras.getString("file_to_import")));
        fragment.onActivityResult(10008, Activity.RESULT_OK, data);
    }
}
