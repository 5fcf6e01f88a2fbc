/*
 * One listener class serves many preferences of the settings screen, each instance fixed to one
 * action by its kind. Clicks open pickers through startActivityForResult with request codes from
 * 10003 to 10012, show text dialogs, empty app folders or toggle the debug categories. Changes
 * check the new value and reject it by returning false after a message. clearFolder is static and
 * is also used by ClearAllListener.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import java.io.File;

import app.support.AppLog;
import app.support.GalleryUtils;
import app.support.LicenseDialog;
import app.ui.ToastUtil;
import prefs.PrefsHelper;
import privero.app.R;

/**
 * The settings screen's actions. kind selects one: 0 subscription (licence dialog), 1 import,
 * 2 export, 3 empty trash, 4 debug, 5 log, 6 photos folder, 7-9 watermark, second watermark and
 * branding images, 10 log folder, 11 open-source notice, 12 help, 19 clear photos as click
 * listeners; 13 sender, 14 gallery name, 15 gallery password, 16 and 17 the cover switches and
 * 18 offline mode as change listeners. Pickers answer in SettingsFragment.onActivityResult.
 */
public final class SettingsClickListener
        implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    public final SettingsFragment fragment;
    public final int kind;

    public SettingsClickListener(SettingsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Kinds without a case here, 13 to 18, do nothing on a click, and every click returns
        // true.
        switch (kind) {
            case 0:
                LicenseDialog.show(fragment.getActivity());
                break;
            case 1:
                // Only the import's intent is kept, in the static SettingsFragment.pendingIntent;
                // the other pickers' returned intents are dropped.
                SettingsFragment.pendingIntent = pick(Intent.ACTION_OPEN_DOCUMENT, "application/zip", 10008);
                break;
            case 2:
                pick(Intent.ACTION_CREATE_DOCUMENT, "application/zip", 10009);
                break;
            case 3:
                clearFolder(fragment, "Trash", "Trash emptied");
                break;
            case 4:
                // The debug-only categories follow the switch, as when the screen is created.
                boolean debug = PrefsHelper.getBoolean(2131755244);
                // Every key must be on this screen, since a null from findPreference would throw
                // on setVisible.
                for (String key : new String[] {"prefs_DebugCatShootProof", "prefs_DebugCatPixQR",
                        "prefs_DebugCatMessageBird", "prefs_DebugCatSmugMug", "catGalleryType",
                        "catTransferNow", "catShootProof"}) {
                    fragment.findPreference(key).setVisible(debug);
                }
                openLogFile("debug changed (settings)");
                break;
            case 5:
                openLogFile("log changed (settings)");
                break;
            case 6:
                pick(Intent.ACTION_OPEN_DOCUMENT_TREE, null, 10004);
                break;
            case 7:
            case 8:
            case 9:
                // 7 -> 10010 watermark, 8 -> 10011 second watermark, 9 -> 10012 branding
                pick(Intent.ACTION_OPEN_DOCUMENT, "image/*", 10003 + kind);
                break;
            case 10:
                // The log folder picker uses 10003 and the photos folder 10004; with no type,
                // neither gets the openable category.
                pick(Intent.ACTION_OPEN_DOCUMENT_TREE, null, 10003);
                break;
            case 11:
                showText(preference, R.string.settings_opensource);
                break;
            case 12:
                showText(preference, R.string.settings_help);
                break;
            case 19:
                clearFolder(fragment, "Photos", "Photos cleared");
        }
        return true;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // String.valueOf turns a switch's Boolean into "true" or "false" and null into "null", so
        // the checks below never meet a null.
        String value = String.valueOf(newValue);
        String error = null;
        switch (kind) {
            // matches needs the whole value to fit: "+4915112345678" passes as 14 digits, "Studio"
            // as letters, but "My Studio" fails on its space and a 12-letter name fails on length.
            case 13:
                // A sender is a phone number or at most 11 letters and digits.
                if (!value.matches("\\+?[0-9]{1,15}|[A-Za-z0-9]{1,11}")) {
                    error = "Sender: a phone number or up to 11 letters and digits";
                }
                break;
            case 14:
            case 15:
                // Trimmed first, so a value of only spaces counts as empty.
                if (value.trim().isEmpty()) {
                    error = preference.getTitle() + " must not be empty";
                }
                break;
            case 16:
            case 17:
                // Only one cover rule is on at a time.
                if (Boolean.TRUE.equals(newValue)) {
                    // Turning 16 on unchecks UserSetAsCover, turning 17 on unchecks
                    // FirstImageAsCover; turning either off changes nothing.
                    String other = kind == 16 ? "prefs_ShootProof_UserSetAsCover"
                            : "prefs_ShootProof_FirstImageAsCover";
                    ((SwitchPreferenceCompat) fragment.findPreference(other)).setChecked(false);
                }
                break;
            case 18:
                // The mode goes to the fragment before it is stored, and is always accepted.
                fragment.onSmsModeChanged(value);
        }
        if (error != null) {
            ToastUtil.showMessage(fragment.getView(), error, false);
        }
        // false keeps the old value stored and shown.
        return error == null;
    }

    /**
     * A null type means a folder-tree picker, so no openable category or MIME type is added; the
     * export (10009) also gets Settings.zip as its suggested name.
     */
    private Intent pick(String action, String type, int requestCode) {
        Intent intent = new Intent(action);
        if (type != null) {
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(type);
        }
        if (requestCode == 10009) {
            intent.putExtra(Intent.EXTRA_TITLE, "Settings.zip");
        }
        fragment.startActivityForResult(intent, requestCode);
        return intent;
    }

    private void openLogFile(String reason) {
        // The log folder is read from preferences and parsed as a Uri on each call.
        AppLog.openLogFile(reason, Uri.parse(PrefsHelper.getString(2131755271)),
                fragment.getActivity().getBaseContext());
    }

    private void showText(Preference preference, int messageId) {
        new AlertDialog.Builder(fragment.getActivity())
                .setTitle(preference.getTitle())
                .setMessage(messageId)
                .setPositiveButton("OK", new DialogButtonListener(30))
                .show();
    }

    /** Deletes everything inside the app folder name, then says so. */
    public static void clearFolder(SettingsFragment fragment, String name, String message) {
        // Only the folder's contents are deleted, each entry recursively; the folder itself stays,
        // and the message shows even when it was already empty.
        File[] files = PrefsHelper.getFolder(name, true).listFiles();
        for (File file : files) {
            GalleryUtils.deleteRecursive(file);
        }
        ToastUtil.showMessage(fragment.getView(), message, false);
    }
}
