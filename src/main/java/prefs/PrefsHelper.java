package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;
import androidx.preference.PreferenceManager;

import java.io.File;

import privero.app.R;

/**
 * The app's settings and folders. Every int argument is a string resource id whose value is the
 * preference key.
 */
public abstract class PrefsHelper {

    public static Context context;
    /** Values parked beside the live settings, for example while the settings are exported. */
    public static SharedPreferences storedPrefs;
    /** The folder the photo grid shows. */
    public static String currentFolder = "Photos";
    public static boolean showThumbnails = true;

    public static void init(Context appContext) {
        context = appContext;
        storedPrefs = appContext.getSharedPreferences("stored", Context.MODE_PRIVATE);
        PreferenceManager.setDefaultValues(appContext, R.xml.preferences, true);
        PreferenceManager.setDefaultValues(appContext, R.xml.defaults, true);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(int keyId) {
        return prefs().getString(context.getString(keyId), "");
    }

    public static String getPref(int keyId) {
        return getString(keyId);
    }

    public static String getValue(int keyId) {
        return getString(keyId);
    }

    /** List preferences keep their numbers as strings; anything that is not a number reads as 0. */
    public static int getInt(int keyId) {
        try {
            return Integer.parseInt(getString(keyId).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean getBoolean(int keyId) {
        return prefs().getBoolean(context.getString(keyId), false);
    }

    public static void putString(int keyId, String value) {
        prefs().edit().putString(context.getString(keyId), value).commit();
    }

    public static void putPref(int keyId, String value) {
        putString(keyId, value);
    }

    public static void setString(int keyId, String value) {
        putString(keyId, value);
    }

    public static void setBoolean(int keyId, Boolean value) {
        prefs().edit().putBoolean(context.getString(keyId), value).commit();
    }

    public static String getStoredString(int keyId) {
        return storedPrefs.getString(context.getString(keyId), "");
    }

    public static void putStoredString(int keyId, String value) {
        storedPrefs.edit().putString(context.getString(keyId), value).commit();
    }

    /** A folder of the app's own storage, such as "Photos" or "StoredTasks". */
    public static File getFolder(String name, boolean create) {
        File dir = new File(context.getExternalFilesDir(null), name);
        if (create) dir.mkdirs();
        return dir;
    }

    public static File getAppDir(String name, boolean create) {
        return getFolder(name, create);
    }

    /** The file path of a document tree picked on the device's storage ("primary:DCIM" gives .../DCIM). */
    public static String toPath(DocumentFile tree) {
        String[] volumeAndPath = DocumentsContract.getTreeDocumentId(tree.getUri()).split(":", 2);
        String path = volumeAndPath.length > 1 ? volumeAndPath[1] : "";
        if (volumeAndPath[0].equalsIgnoreCase("primary")) {
            return new File(Environment.getExternalStorageDirectory(), path).getPath();
        }
        return new File("/storage/" + volumeAndPath[0], path).getPath();
    }
}
