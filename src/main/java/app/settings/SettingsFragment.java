/*
 * Builds and runs the app's settings screen. onCreatePreferences inflates the preference XML,
 * attaches a click or change listener to each preference, mirrors three stored strings into their
 * bottom copies, and takes a one-time snapshot of the preferences that the switch keyed "lock"
 * hides and shows. setPrefsEnabled and collectVisiblePrefs share prefsList and hiddenPrefsList, so
 * the snapshot must exist before any toggling. Picker results arrive through onActivityResult,
 * which branches on the request code. It can import a zipped settings archive and restart the app,
 * export the preferences file and image files to a zip with chosen values blanked meanwhile, copy
 * a picked image into the Settings folder, or swap persisted folder grants. unzipTo and zipFiles
 * are the static stream helpers for the import and export paths.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.primftpd.util.ServicesStartStopUtil;

import app.callbacks.FragmentCallback;
import app.cleanup.ClearAllListener;
import prefs.PrefsHelper;
import app.handlers.MessageBirdTextListener;
import app.listeners.ImportRunnable;
import app.listeners.PreferenceChangeListener;
import app.lock.LockChangeListener;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.documentfile.provider.DocumentFile;
import app.support.AppLog;
import app.support.GalleryUtils;
import app.support.LicenseDialog;
import app.ui.ToastUtil;
import privero.app.R;
import privero.app.UploadService;

/**
 * Each instance owns its own lists and Handler, while the static pendingIntent is shared by all
 * instances.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

  /**
   * Static, so one value is shared across instances; onActivityResult sets it back to null
   * whenever the 10008 import result arrives, cancelled or not.
   */
  public static Intent pendingIntent = null;

  public final LicenseDialog helper = new LicenseDialog();
  /**
   * The no-argument Handler binds to the looper of the thread that creates the fragment, so the
   * delayed import runnable and the restart lambda run on that thread.
   */
  public final Handler handler = new Handler();

  /**
   * Raw list of Preference objects that the lock switch shows and hides. onCreatePreferences fills
   * it once from the stored keys plus a fixed extra key list. A key found in both sources is added
   * twice, which only repeats the setVisible call.
   */
  public final ArrayList prefsList = new ArrayList();

  /**
   * The entries of prefsList whose isVisible() was false at snapshot time; setPrefsEnabled leaves
   * these untouched.
   */
  public final ArrayList hiddenPrefsList = new ArrayList();

  /**
   * Prefix for AppLog tags in onActivityResult, giving tags such as
   * "SettingsFragment+onActivityResult".
   */
  public final String tag = "SettingsFragment";

  /**
   * Extracts a zip stream into targetDir, creating folders as needed and overwriting existing
   * files. Closing the ZipInputStream also closes the passed stream. Any failure is logged and
   * rethrown; files written before it stay on disk.
   */
  public static void unzipTo(InputStream entry, String targetDir) throws IOException {

    try {
      // The same size is used for the input buffer and for each read; a read may return fewer
      // bytes, so only readLen bytes are written.
      int BUFFER = 4096;
      byte data[] = new byte[BUFFER];

      // The trailing separator matters because entry names are joined by plain concatenation: with
      // "/x/Settings" and entry "a.xml" the target would otherwise become "/x/Settingsa.xml".
      if (!targetDir.endsWith(File.separator)) {
        targetDir += File.separator;
      }
      File dir = new File(targetDir);
      if (!dir.isDirectory()) {
        dir.mkdirs();
      }
      ZipInputStream zipInputStream =
          new ZipInputStream(new BufferedInputStream(entry, BUFFER));
      try {
        ZipEntry ze;
        while ((ze = zipInputStream.getNextEntry()) != null) {
          // An entry name may include subfolders such as "img/a.png"; these resolve below
          // targetDir.
          String target = targetDir + ze.getName();
          File targetFile = new File(target);
          // skip entries that would end up outside the target folder
          if (!targetFile.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            // Because a separator is appended to the canonical folder, a sibling such as
            // "/x/Settings2" fails the prefix test for "/x/Settings"; such entries are dropped
            // without any log or exception.
            continue;
          }
          // A directory entry only creates the folder. A file entry also creates its parent below,
          // because an archive need not list its directories before their files.
          if (ze.isDirectory()) {
            if (!targetFile.isDirectory()) {
              targetFile.mkdirs();
            }
          } else {
            File parentFile = targetFile.getParentFile();
            if (parentFile != null && !parentFile.isDirectory()) {
              parentFile.mkdirs();
            }
            // append=false truncates an existing file, so a re-import replaces same-named files
            // with the archive's copies.
            FileOutputStream fout = new FileOutputStream(targetFile, false);
            BufferedOutputStream bufferedOutputStream =
                new BufferedOutputStream(fout, BUFFER);
            try {
              int readLen = 0;
              while ((readLen = zipInputStream.read(data, 0, BUFFER)) != -1) {
                bufferedOutputStream.write(data, 0, readLen);
              }
              zipInputStream.closeEntry();
            } finally {
              // Flush and close run even when a read throws, so the partly written file is
              // released before the exception leaves the method.
              bufferedOutputStream.flush();
              bufferedOutputStream.close();
            }
          }
        }
      } finally {
        zipInputStream.close();
      }
    } catch (Exception e) {
      // Rethrowing a variable caught as Exception compiles here because the try body throws only
      // IOException or unchecked exceptions (precise rethrow), so the signature can stay throws
      // IOException.
      AppLog.error("ZIP", "Unzip exception", e);
      throw e;
    }
  }

  /**
   * Writes each File of aArgFileList as a top-level entry named after its last path segment, then
   * closes the ZipOutputStream and the wrapped caller stream with it. Two files with the same name
   * in different folders give duplicate entry names, which ZipOutputStream rejects with a
   * ZipException.
   */
  public static void zipFiles(ArrayList aArgFileList, OutputStream zippingOutputStream)
      throws IOException {
    int BUFFER = 4096;
    ZipOutputStream zipOutputStream =
        new ZipOutputStream(new BufferedOutputStream(zippingOutputStream));
    try {
      byte data[] = new byte[BUFFER];
      Iterator iterator = aArgFileList.iterator();
      while (iterator.hasNext()) {
        // The raw list may hold only File objects; any other element throws ClassCastException at
        // this cast.
        File file = (File) iterator.next();
        FileInputStream fileInputStream = new FileInputStream(file);
        BufferedInputStream bufferedInputStream =
            new BufferedInputStream(fileInputStream, BUFFER);
        // The entry name is the text after the last '/', so "/data/x/Settings/prefs.xml" becomes
        // "prefs.xml", and an import unpacks every file into one folder.
        String filePathName = file.getAbsolutePath();
        ZipEntry zipEntry =
            new ZipEntry(
                filePathName.substring(
                    filePathName.lastIndexOf("/") + 1));
        try {
          zipOutputStream.putNextEntry(zipEntry);
          int writeLength = 0;
          while ((writeLength = bufferedInputStream.read(data, 0, BUFFER)) != -1) {
            zipOutputStream.write(data, 0, writeLength);
          }
        } finally {
          // Only the input is closed for each file; the next putNextEntry or the final close
          // finishes the open entry.
          bufferedInputStream.close();
        }
      }
    } finally {
      // close finishes the last entry, writes the central directory and closes the caller's
      // stream; without it the archive cannot be read.
      zipOutputStream.close();
    }
  }

  @Override
  public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    // Runs before inflation, so the bottom copies hold the same stored values as their top
    // counterparts when the preferences bind to storage.
    PrefsHelper.setString(2131755294, PrefsHelper.getString(2131755293));
    PrefsHelper.setString(2131755292, PrefsHelper.getString(2131755291));
    PrefsHelper.setString(2131755296, PrefsHelper.getString(2131755295));

    // Every findPreference call below depends on this inflation; a key missing from the XML
    // returns null, and the chained calls then throw.
    setPreferencesFromResource(R.xml.preferences, rootKey);

    new FragmentCallback(17, this);
    getActivity();
    getActivity().findViewById(android.R.id.content);
    helper.dismissAction = new androidx.emoji2.text.DismissAction(3);

    Preference pixIdPref = findPreference("prefs_PixID");
    Preference pixIdPrefStatus = findPreference("prefs_LicStatus");
    Preference pixIdPrefStatusBottom = findPreference("prefs_LicStatus_Bottom");
    EditTextPreference pixEMailPref = (EditTextPreference) findPreference("prefs_PixEMail");
    EditTextPreference pixKeyPref = (EditTextPreference) findPreference("prefs_PixKey");
    EditTextPreference pixEMailPrefBottom = (EditTextPreference) (findPreference("prefs_PixEMail_Bottom"));
    EditTextPreference pixKeyPrefBottom = (EditTextPreference) (findPreference("prefs_PixKey_Bottom"));

    // Each top editor gets its bottom partner and pixIdPref. The bottom editors further down get
    // the reverse wiring, so each pair is linked both ways.
    pixEMailPref.setOnPreferenceChangeListener(new EmailPreferenceListener(this, pixEMailPrefBottom, pixIdPref, 0));
    pixKeyPref.setOnPreferenceChangeListener(new EmailPreferenceListener(this, pixKeyPrefBottom, pixIdPref, 1));
    // pixIdPref and its bottom copy show the same stored string, read after the mirroring at the
    // start of this method.
    pixIdPref.setSummary(PrefsHelper.getString(2131755293));
    pixIdPref.setOnPreferenceClickListener(
        new PreferenceChangeListener(
            this, pixEMailPref, pixKeyPref, pixIdPrefStatus, pixIdPrefStatusBottom));

    Preference pixIdPrefBottom = findPreference("prefs_PixID_Bottom");
    pixIdPrefBottom.setSummary(PrefsHelper.getString(2131755293));
    pixIdPrefBottom.setOnPreferenceClickListener(new PreferenceClickListener(pixIdPref, 0));

    pixIdPrefStatus.setSummary(PrefsHelper.getString(2131755127));
    pixIdPrefStatus.setOnPreferenceClickListener(new PreferenceClickListener(pixIdPref, 1));

    pixIdPrefStatusBottom.setSummary(PrefsHelper.getString(2131755127));
    pixIdPrefStatusBottom.setOnPreferenceClickListener(new PreferenceClickListener(pixIdPref, 2));

    // Reverse wiring: the bottom editors get the top editor as partner, with the trailing ints set
    // to 1 for the email pair and 0 for the key pair.
    pixEMailPrefBottom.setOnPreferenceChangeListener(new PreferenceValueListener(pixEMailPref, pixIdPref, 1));
    pixKeyPrefBottom.setOnPreferenceChangeListener(new PreferenceValueListener(pixKeyPref, pixIdPref, 0));

    Preference subscriptionPref = findPreference("prefs_Subscription");
    // The summary ends up as the fixed text "S: false".
    String subscriptionInfo = "";
    try {
      subscriptionInfo = "S: ".concat("false");
    } catch (Exception e) {
    }
    subscriptionPref.setSummary(subscriptionInfo);

    subscriptionPref.setOnPreferenceClickListener(new SettingsClickListener(this, 0));

    Preference catLicencePref = findPreference("catLicense");
    Preference catLicencePrefBottom = findPreference("catLicense_Bottom");
    // Only one of the two categories is visible. The bottom one shows when the stored status
    // equals "ok" in any letter case, for example "OK"; the top one shows for any other text,
    // including empty.
    if (PrefsHelper.getString(2131755127).equalsIgnoreCase("ok")) {
      catLicencePref.setVisible(false);
      catLicencePrefBottom.setVisible(true);
    } else {
      catLicencePref.setVisible(true);
      catLicencePrefBottom.setVisible(false);
    }

    Preference importPref = findPreference("prefs_Import");
    importPref.setOnPreferenceClickListener(new SettingsClickListener(this, 1));

    Preference exportPref = findPreference("prefs_Export");
    exportPref.setOnPreferenceClickListener(new SettingsClickListener(this, 2));

    Preference deleteTrash = findPreference("EmptyTrash");
    deleteTrash.setOnPreferenceClickListener(new SettingsClickListener(this, 3));

    Preference debugPref = findPreference("prefs_Debug");
    debugPref.setOnPreferenceClickListener(new SettingsClickListener(this, 4));
    // These seven preferences follow one stored boolean, which is read anew for each line when the
    // screen is created.
    findPreference("prefs_DebugCatShootProof").setVisible(PrefsHelper.getBoolean(2131755244));
    findPreference("prefs_DebugCatPixQR").setVisible(PrefsHelper.getBoolean(2131755244));
    findPreference("prefs_DebugCatMessageBird").setVisible(PrefsHelper.getBoolean(2131755244));
    findPreference("prefs_DebugCatSmugMug").setVisible(PrefsHelper.getBoolean(2131755244));
    findPreference("catGalleryType").setVisible(PrefsHelper.getBoolean(2131755244));
    findPreference("catTransferNow").setVisible(PrefsHelper.getBoolean(2131755244));
    findPreference("catShootProof").setVisible(PrefsHelper.getBoolean(2131755244));

    Preference pref_PathLog = findPreference("prefs_Log");
    pref_PathLog.setOnPreferenceClickListener(new SettingsClickListener(this, 5));

    // Each path preference shows its stored string as summary; the matching onActivityResult
    // branch rewrites the summary after a new pick.
    Preference pref_PathPhotos = findPreference("prefs_ShootProof_PathToPhotos");
    pref_PathPhotos.setOnPreferenceClickListener(new SettingsClickListener(this, 6));

    pref_PathPhotos.setSummary(PrefsHelper.getString(2131755329));

    Preference pref_PathWatermark = findPreference("prefs_PathToWatermark");
    pref_PathWatermark.setOnPreferenceClickListener(new SettingsClickListener(this, 7));

    pref_PathWatermark.setSummary(PrefsHelper.getString(2131755286));

    Preference pref_PathWatermark2nd = findPreference("prefs_PathToWatermark2nd");
    pref_PathWatermark2nd.setOnPreferenceClickListener(new SettingsClickListener(this, 8));

    pref_PathWatermark2nd.setSummary(PrefsHelper.getString(2131755287));

    Preference pref_PathBranding = findPreference("prefs_PathToBranding");
    pref_PathBranding.setOnPreferenceClickListener(new SettingsClickListener(this, 9));

    pref_PathBranding.setSummary(PrefsHelper.getString(2131755285));

    Preference pref_PathLogPath = findPreference("prefs_LogPath");
    pref_PathLogPath.setOnPreferenceClickListener(new SettingsClickListener(this, 10));

    pref_PathLogPath.setSummary(PrefsHelper.getString(2131755271));

    Preference pref_OpenSource = findPreference("prefs_opensource");
    pref_OpenSource.setOnPreferenceClickListener(new SettingsClickListener(this, 11));

    Preference pref_Help = findPreference("prefs_help");
    pref_Help.setOnPreferenceClickListener(new SettingsClickListener(this, 12));

    // Each cast checks the preference type at runtime even though the variable stays a Preference;
    // a key bound to another type in the XML throws ClassCastException here.
    Preference senderPref = (EditTextPreference) findPreference("prefs_MessageBird_Sender");
    senderPref.setOnPreferenceChangeListener(new SettingsClickListener(this, 13));

    Preference unicodePref = (EditTextPreference) findPreference("prefs_MessageBird_Text");
    unicodePref.setOnPreferenceChangeListener(new MessageBirdTextListener(this, unicodePref, 25, false));

    Preference smugGalleryName = (EditTextPreference) findPreference("prefs_ShootProof_GalleryName");
    smugGalleryName.setOnPreferenceChangeListener(new SettingsClickListener(this, 14));

    Preference smugGalleryPassManualName =
        (EditTextPreference) findPreference("prefs_ShootProof_PasswordManual");
    smugGalleryPassManualName.setOnPreferenceChangeListener(new SettingsClickListener(this, 15));

    Preference smugGalleryFirstPhoto =
        (SwitchPreferenceCompat) findPreference("prefs_ShootProof_FirstImageAsCover");
    smugGalleryFirstPhoto.setOnPreferenceChangeListener(new SettingsClickListener(this, 16));

    Preference lastLabelLogic =
        (SwitchPreferenceCompat) findPreference("prefs_ShootProof_UserSetAsCover");
    lastLabelLogic.setOnPreferenceChangeListener(new SettingsClickListener(this, 17));

    // This ListPreference is handed to the three mode listeners below.
    ListPreference smugGalleryPassMode = (ListPreference) findPreference("prefs_OfflineMode");
    smugGalleryPassMode.setOnPreferenceChangeListener(new SettingsClickListener(this, 18));

    Preference modeSMS = (SwitchPreferenceCompat) findPreference("prefs_Active_SMS");
    modeSMS.setOnPreferenceChangeListener(new ModeChangeListener(this, smugGalleryPassMode, 0));

    Preference modeEMail = (SwitchPreferenceCompat) findPreference("prefs_Active_EMail");
    modeEMail.setOnPreferenceChangeListener(new ModeChangeListener(this, smugGalleryPassMode, 1));

    ListPreference modeShareMode = (ListPreference) findPreference("prefs_ShareMode");
    modeShareMode.setOnPreferenceChangeListener(new ModeChangeListener(this, smugGalleryPassMode, 2));

    // Runs once at creation with the saved share mode, so the switch visibility and checks match
    // it before the user changes anything.
    applyModeVisibility(modeShareMode.getValue());

    Preference pref_DeleteAll = findPreference("ClearAll");
    // ClearAllListener is set up through fields rather than a constructor; all of them are
    // assigned before the listener is registered, so no click can reach a half-built listener.
    ClearAllListener delAll = new ClearAllListener();
    delAll.fragment = this;
    delAll.watermarkPref = pref_PathWatermark;
    delAll.watermark2ndPref = pref_PathWatermark2nd;
    delAll.brandingPref = pref_PathBranding;
    pref_DeleteAll.setOnPreferenceClickListener(delAll);

    Preference pref_DeletePhotos = findPreference("ClearPhotos");
    pref_DeletePhotos.setOnPreferenceClickListener(new SettingsClickListener(this, 19));

    SwitchPreferenceCompat pref_lockHide = (SwitchPreferenceCompat) findPreference("lock");
    EditTextPreference lockPref = (EditTextPreference) findPreference("lockPW");
    // The lock switch reacts to clicks rather than to value changes.
    pref_lockHide.setOnPreferenceClickListener(
        new LockChangeListener(this, pref_lockHide, lockPref, 13, false));

    // The list is built only while empty, so a second onCreatePreferences on the same instance
    // keeps the first list instead of appending more entries.
    if (prefsList.size() == 0) {
      // These keys are never hidden by the lock: the three top editors wired above, import, export
      // and the lock switch itself, which therefore stays on screen while the others are hidden.
      ArrayList ignoreList = new ArrayList();
      ignoreList.add("prefs_PixID");
      ignoreList.add("prefs_PixEMail");
      ignoreList.add("prefs_PixKey");
      ignoreList.add("prefs_Import");
      ignoreList.add("prefs_Export");
      ignoreList.add("lock");

      PreferenceManager manager = getPreferenceScreen().getPreferenceManager();
      SharedPreferences sharedPrefs = manager != null ? manager.getSharedPreferences() : null;
      // Only keys that have a stored value are collected, so a preference never written to storage
      // is not hidden by the lock unless it is in the extra list below.
      Set keys = sharedPrefs.getAll().keySet();
      Iterator iterator = keys.iterator();

      while (iterator.hasNext()) {
        String s1 = (String) iterator.next();
        if (ignoreList.contains(s1)) continue;
        Preference pref = findPreference(s1);
        // Stored keys without a preference on this screen return null and are skipped.
        if (pref != null) {
          prefsList.add(pref);
        }
      }

      // Categories and preferences that may have no stored value are added by key, so the lock
      // hides them as well.
      ArrayList hideList = new ArrayList();
      hideList.add("catGalleryType");
      hideList.add("prefs_LicensePurpose");
      hideList.add("prefs_SmugMug_ApiKey");
      hideList.add("prefs_SmugMug_ApiKeySecret");
      hideList.add("catTransferNow");
      hideList.add("catShootProof");
      hideList.add("catDebug");
      hideList.add("prefs_DebugCatShootProof");
      hideList.add("prefs_DebugCatPixQR");
      hideList.add("prefs_DebugCatMessageBird");
      hideList.add("prefs_DebugCatSmugMug");

      Iterator<String> hideIterator = hideList.iterator();

      while (hideIterator.hasNext()) {
        String key = hideIterator.next();
        Preference pref = findPreference(key);
        if (pref != null) {
          prefsList.add(pref);
        }
      }
    }

    // The snapshot comes first: a preference that is already invisible now, such as a debug entry
    // while its flag is off, is recorded in hiddenPrefsList and is never made visible by the lock.
    collectVisiblePrefs();
    // With the lock switch checked, every listed preference that was visible gets
    // setVisible(false); with it unchecked, the same preferences get setVisible(true).
    setPrefsEnabled(!pref_lockHide.isChecked());

    // From fragment arguments
    BaseBundle extras = getArguments();
    if (extras != null) {
      if (extras.getBoolean("import", false)) {
        // performClick runs the import click listener at once, as if the user had tapped it.
        importPref.performClick();
      }
      String importFrom = extras.getString("file_to_import", "");
      // The empty default means no file was passed; any non-empty name schedules the import.
      if (!importFrom.equalsIgnoreCase("")) {
        Runnable run = new ImportRunnable(this, extras, 2, false);
        // The 250 ms delay lets ImportRunnable run after onCreatePreferences has returned and the
        // screen is built.
        handler.postDelayed(run, 250);
      }
    }
  }

  /**
   * Scans only while hiddenPrefsList is empty, so a new snapshot is taken only after
   * setPrefsEnabled(false) clears it. With an empty prefsList nothing is added, and the next call
   * scans again.
   */
  public final void collectVisiblePrefs() {
    if (hiddenPrefsList.size() == 0) {
      Iterator<Preference> iterAll = prefsList.iterator();
      while (iterAll.hasNext()) {
        Preference pref = iterAll.next();
        if (pref.isVisible() == false) {
          hiddenPrefsList.add(pref);
        }
      }
    }
  }

  public final void onSmsModeChanged(String smsMode) {
    SwitchPreferenceCompat modeSMS = (SwitchPreferenceCompat) findPreference("prefs_Active_SMS");
    SwitchPreferenceCompat modeEMail = (SwitchPreferenceCompat) findPreference("prefs_Active_EMail");

    if (!smsMode.equalsIgnoreCase("1")) {
      smsMode.equalsIgnoreCase("2");
    }
  }

  /**
   * Case-insensitive. A null value throws a NullPointerException. Values "0", "1" and "2" keep all
   * four switches at setVisible(false) and give setChecked(true) only to the listed ones. Any other value shows all
   * four.
   */
  public final void applyModeVisibility(String value) {
    // The four switches are looked up by key on every call; a key missing from the XML yields
    // null, and the first setVisible call throws.
    SwitchPreferenceCompat modeSMS = (SwitchPreferenceCompat) findPreference("prefs_Active_SMS");
    SwitchPreferenceCompat modeSMSMulti = (SwitchPreferenceCompat) findPreference("prefs_Active_SMS_Multi");
    SwitchPreferenceCompat modeEMail = (SwitchPreferenceCompat) findPreference("prefs_Active_EMail");
    SwitchPreferenceCompat modeQR = (SwitchPreferenceCompat) findPreference("prefs_Active_QRCode");

    modeSMS.setVisible(false);
    modeSMSMulti.setVisible(false);
    modeEMail.setVisible(false);
    modeQR.setVisible(false);

    // Every switch is reset to setChecked(false) first, so switches chosen by an earlier mode never keep
    // setChecked(true).
    if (value.equalsIgnoreCase("0")) {
      // SMS only
      modeSMS.setChecked(false);
      modeSMSMulti.setChecked(false);
      modeEMail.setChecked(false);
      modeQR.setChecked(false);
      modeSMS.setChecked(true);
    }
    else if (value.equalsIgnoreCase("1")) {
      // QR code only
      modeSMS.setChecked(false);
      modeSMSMulti.setChecked(false);
      modeEMail.setChecked(false);
      modeQR.setChecked(false);
      modeQR.setChecked(true);
    }
    else if (value.equalsIgnoreCase("2")) {
      // SMS and QR code
      modeSMS.setChecked(false);
      modeSMSMulti.setChecked(false);
      modeEMail.setChecked(false);
      modeQR.setChecked(false);
      modeSMS.setChecked(true);
      modeQR.setChecked(true);
    }
    else {
      // any other mode: show all switches
      modeSMS.setVisible(true);
      modeSMSMulti.setVisible(true);
      modeEMail.setVisible(true);
      modeQR.setVisible(true);
    }
  }

  /**
   * Disabling retakes the snapshot, so prefs whose isVisible() is false at that moment are excluded.
   * Enabling reuses the last snapshot, so those same prefs stay untouched in both directions.
   */
  public final void setPrefsEnabled(boolean enable) {
    if (!enable) {
      hiddenPrefsList.clear();
      collectVisiblePrefs();
    }

    // Only visibility changes, not setEnabled, so locked entries disappear from the screen rather
    // than showing greyed out.
    Iterator<Preference> iterAll = prefsList.iterator();
    while (iterAll.hasNext()) {
      Preference pref = iterAll.next();
      if (!hiddenPrefsList.contains(pref)) {
        pref.setVisible(enable);
      }
    }
  }

  /**
   * Overwrites the default shared preferences XML with the bytes of fileInput and closes both
   * streams; errors are only printed. A SharedPreferences instance already loaded keeps its cached
   * values, so the new file takes effect when the process starts again; the import branch exits
   * and relaunches the app.
   */
  public final void restorePrefsFile(FileInputStream fileInput) {
    FileOutputStream fileOutput;
    byte[] buffer;
    try {
      // The path is <dataDir>/shared_prefs/<package>_preferences.xml, the file behind
      // PreferenceManager's default shared preferences. getDataDir needs API level 24 or later.
      File path =
          new File(
              getActivity().getDataDir(),
              "shared_prefs/"
                  + getActivity().getBaseContext().getPackageName()
                  + "_preferences.xml");
      fileOutput = new FileOutputStream(path);
      buffer = new byte[1024];
      int read;
      while ((read = fileInput.read(buffer)) > 0) {
        fileOutput.write(buffer, 0, read);
      }
      fileInput.close();
      fileOutput.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Copies the same default preferences XML into fileOutput and closes both. If the file is
   * missing, the error is printed and fileOutput is neither written nor closed.
   */
  public final void backupPrefsFile(FileOutputStream fileOutput) {
    FileInputStream fileInput;
    byte[] buffer;
    try {
      File path =
          new File(
              getActivity().getDataDir(),
              "shared_prefs/"
                  + getActivity().getBaseContext().getPackageName()
                  + "_preferences.xml");
      fileInput = new FileInputStream(path);
      buffer = new byte[1024];
      int read;
      while ((read = fileInput.read(buffer)) > 0) {
        fileOutput.write(buffer, 0, read);
      }
      fileInput.close();
      fileOutput.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == 10008) {
      pendingIntent = null;
      if (resultCode == -1) {
        try {
          // data is first dereferenced inside the try, so a null Intent ends in the catch and its
          // error message.
          InputStream fis =
              getActivity().getContentResolver().openInputStream(data.getData());
          // The whole archive unpacks into the Settings folder and overwrites same-named files,
          // including prefs.xml and any image files exported with it.
          unzipTo(
              fis, PrefsHelper.getFolder("Settings", false).getPath());

          File pathFile =
                  new File(
                          PrefsHelper.getFolder("Settings", false).getPath(), "prefs.xml");
          // If the archive had no prefs.xml, this throws FileNotFoundException, and the catch
          // shows the error with nothing restored.
          FileInputStream fileInput = new FileInputStream(pathFile);
          restorePrefsFile(fileInput);
          // restorePrefsFile already closed this stream; closing a FileInputStream a second time
          // has no further effect.
          fileInput.close();
          GalleryUtils.deleteFile(pathFile, true);

          // Clear all existing labels
          FileFilter filter = new FileFilter(1);
          // listFiles returns null when the folder is missing or unreadable; the loop then throws
          // into the catch after the preferences file has already been replaced.
          File files[] = PrefsHelper.getFolder("Settings", false).listFiles(filter);
          for (File file : files) GalleryUtils.deleteFile(file, false);

          ToastUtil.toast(getView().getContext(), "Labels cleared");

          Context cont = getActivity().getBaseContext();

          ToastUtil.toast(getView().getContext(), "Settings imported");

          // The wake lock and the running flag are static fields of UploadService and are cleared
          // directly, before stopServers is called.
          WakeLockHolder wakeLock = UploadService.wakeLock;
          if (wakeLock != null) wakeLock.release();
          UploadService.serviceRunning = false;
          ServicesStartStopUtil.stopServers(cont);

          ToastUtil.toast(getView().getContext(), "Services stopped");
          ToastUtil.toast(getView().getContext(), "Restart");

          // getLaunchIntentForPackage returns null when the package has no launcher activity, and
          // getComponent then throws into the catch before any restart is scheduled.
          Intent i = cont.getPackageManager().getLaunchIntentForPackage(cont.getPackageName());
          // makeRestartActivityTask starts the launcher activity as a fresh task before the
          // process exits, 8.5 s later, while the screen stays responsive.
          Intent restart = Intent.makeRestartActivityTask(i.getComponent());

          // The lambda captures the base Context cont rather than the fragment's view. exit(0)
          // ends the process, so the restored XML is read from disk on the next start.
          handler.postDelayed(() -> {
            cont.startActivity(restart);
            Runtime.getRuntime().exit(0);
          }, 8500);

          ToastUtil.showInfo(getView(), "Settings imported", false);
        } catch (Exception e) {
          ToastUtil.showInfo(getView(), "Error: settings not imported!", false);
        }
      }
    } else if (requestCode == 10009) {
      if (resultCode == -1) {
        try {

          // park the current values in the stored prefs and export placeholders instead
          PrefsHelper.putStoredString(2131755293, PrefsHelper.getString(2131755293));
          PrefsHelper.putStoredString(2131755295, PrefsHelper.getString(2131755295));
          PrefsHelper.putStoredString(2131755291, PrefsHelper.getString(2131755291));
          PrefsHelper.putStoredString(2131755290, PrefsHelper.getString(2131755290));
          PrefsHelper.putStoredString(2131755409, PrefsHelper.getString(2131755409));
          PrefsHelper.putStoredString(2131755407, PrefsHelper.getString(2131755407));
          PrefsHelper.putStoredString(2131755408, PrefsHelper.getString(2131755408));
          // The two booleans are parked by direct commit calls on storedPrefs, keyed by the
          // resource string text, matching how the finally block reads them back.
          boolean smug_firstimageascover_value =
                  PrefsHelper.getBoolean(2131755289);
          PrefsHelper.storedPrefs
                  .edit()
                  .putBoolean(
                          PrefsHelper.context.getString(2131755289),
                          smug_firstimageascover_value)
                  .commit();
          boolean smug_lastlabel_value =
                  PrefsHelper.getBoolean(2131755261);
          PrefsHelper.storedPrefs
                  .edit()
                  .putBoolean(PrefsHelper.context.getString(2131755261), smug_lastlabel_value)
                  .commit();

          // Seven strings become "NA", three become empty, and the two booleans are forced to
          // false and true, so the exported file carries these placeholders in place of the live
          // values.
          PrefsHelper.setString(2131755293, "NA");
          PrefsHelper.setString(2131755295, "NA");
          PrefsHelper.setString(2131755291, "NA");
          PrefsHelper.setString(2131755290, "NA");
          // the bottom copies of PixID, PixEMail and PixKey too
          PrefsHelper.setString(2131755294, "NA");
          PrefsHelper.setString(2131755292, "NA");
          PrefsHelper.setString(2131755296, "NA");
          PrefsHelper.setString(2131755409, "");
          PrefsHelper.setString(2131755407, "");
          PrefsHelper.setString(2131755408, "");

          PrefsHelper.setBoolean(2131755289, Boolean.FALSE);
          PrefsHelper.setBoolean(2131755261, Boolean.TRUE);

          // The parked values are restored in the finally block, also when anything below throws.
          OutputStream fos =
              getActivity().getContentResolver().openOutputStream(data.getData());

          // prefs.xml is staged in the Settings folder, zipped and then deleted; the import branch
          // looks for the same name after unzipping.
          File pathFile =
              new File(PrefsHelper.getFolder("Settings", false), "prefs.xml");
          FileOutputStream fileOutput = new FileOutputStream(pathFile);
          // backupPrefsFile closes fileOutput itself.
          backupPrefsFile(fileOutput);

          ArrayList files = new ArrayList();
          files.add(pathFile);

          // Each of four stored image paths is added only if its file exists; with just the first
          // watermark set, for example, the zip holds prefs.xml and that one image.
          File watermarkFile = new File(PrefsHelper.getString(2131755328));
          if (watermarkFile.exists()) files.add(watermarkFile);

          watermarkFile = new File(PrefsHelper.getString(2131755286));
          if (watermarkFile.exists()) files.add(watermarkFile);

          watermarkFile = new File(PrefsHelper.getString(2131755287));
          if (watermarkFile.exists()) files.add(watermarkFile);

          watermarkFile = new File(PrefsHelper.getString(2131755285));
          if (watermarkFile.exists()) files.add(watermarkFile);

          // If zipFiles throws, the catch shows the export error and the staged prefs.xml stays in
          // the Settings folder.
          zipFiles(files, fos);

          GalleryUtils.deleteFile(pathFile, true);
        } catch (Exception e) {
          ToastUtil.showMessage(getView(), "Error: settings not exported!", false);
        } finally {
          // restore the parked values
          PrefsHelper.setString(2131755293, PrefsHelper.getStoredString(2131755293));
          PrefsHelper.setString(2131755295, PrefsHelper.getStoredString(2131755295));
          PrefsHelper.setString(2131755291, PrefsHelper.getStoredString(2131755291));
          PrefsHelper.setString(2131755290, PrefsHelper.getStoredString(2131755290));
          PrefsHelper.setString(2131755409, PrefsHelper.getStoredString(2131755409));
          PrefsHelper.setString(2131755407, PrefsHelper.getStoredString(2131755407));
          PrefsHelper.setString(2131755408, PrefsHelper.getStoredString(2131755408));
          // The bottom copies are rebuilt from the restored top values, the same mirroring that
          // onCreatePreferences performs.
          PrefsHelper.setString(2131755294, PrefsHelper.getString(2131755293));
          PrefsHelper.setString(2131755292, PrefsHelper.getString(2131755291));
          PrefsHelper.setString(2131755296, PrefsHelper.getString(2131755295));

          // Both booleans are read back with default false, so a missing parked value leaves that
          // switch off.
          PrefsHelper.setBoolean(
                  2131755289,
                  PrefsHelper.storedPrefs.getBoolean(
                          PrefsHelper.context.getString(2131755289), false));
          PrefsHelper.setBoolean(
                  2131755261,
                  PrefsHelper.storedPrefs
                          .getBoolean(PrefsHelper.context.getString(2131755261), false));
        }
      }
    } else if (requestCode == 10004) {
      if (resultCode == Activity.RESULT_OK) {
        try {
          Uri uri = data.getData();
          // If toPath throws, nothing below runs and the existing grants stay as they were.
          String path = PrefsHelper.toPath(DocumentFile.fromTreeUri(getActivity(), uri));
          // Every persisted grant is released but the log folder's, taken in the 10003 branch.
          // Afterwards only the newly picked tree and the log folder are held.
          for (UriPermission persistedUri :
              getActivity().getContentResolver().getPersistedUriPermissions()) {
            if (persistedUri.getUri().toString().equals(PrefsHelper.getString(2131755271))) continue;

            // Release old persisted Uris
            getActivity()
                .getContentResolver()
                .releasePersistableUriPermission(
                    persistedUri.getUri(),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          }
          // The new grant is taken after the releases, so picking the currently held tree again
          // releases it and takes it back in the same pass.
          getActivity()
              .getContentResolver()
              .takePersistableUriPermission(
                  uri,
                  Intent.FLAG_GRANT_READ_URI_PERMISSION
                      | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          File path_file = new File(path);
          // The canonical path is stored for display and file access, and the raw tree Uri string
          // is stored separately; the 10003 branch compares grants against that Uri string.
          String canonicalPath = path_file.getCanonicalPath();

          PrefsHelper.setString(2131755329, canonicalPath);
          PrefsHelper.setString(2131755330, uri.toString());

          Preference pref_PathPhotos = findPreference("prefs_ShootProof_PathToPhotos");
          pref_PathPhotos.setSummary(canonicalPath);

          AppLog.info(
                  tag + "+onActivityResult",
                  "prefs_ShootProof_PathToPhotos: canonical =" + canonicalPath + " path" + path);

        } catch (Exception e) {
          AppLog.error(tag + "+onActivityResult", "SAF, error while adding", e);
          ToastUtil.showMessage(getView(), "Exception, path not accessible", false);
        }
      } else {
        AppLog.error(tag + "+onActivityResult", "SAF, error picking folder: " + resultCode, null);
        ToastUtil.showMessage(getView(), "Exception, no path selected", false);
      }
    } else if (requestCode == 10010) {
      if (resultCode == -1) {
        try {

          Uri originalUri = data.getData();
          // Only this File's name is used, so the copy always lands as Watermark.png in the
          // Settings folder and replaces an earlier copy.
          File outputFile = new File("Watermark.png");
          InputStream fis = getActivity().getContentResolver().openInputStream(originalUri);
          File pathFile =
              new File(PrefsHelper.getFolder("Settings", false), outputFile.getName());
          FileOutputStream output = new FileOutputStream(pathFile);
          byte[] buffer = new byte[1024];
          int read;
          while ((read = fis.read(buffer, 0, 1024)) > 0) {
            output.write(buffer, 0, read);
          }
          output.close();
          fis.close();

          Preference wm = this.findPreference("prefs_PathToWatermark");
          // The stored path points at the copy, not the picked Uri, so the image stays readable
          // without a persisted grant and is included by the export branch.
          PrefsHelper.setString(2131755286, pathFile.getPath());
          wm.setSummary(PrefsHelper.getString(2131755286));

          ToastUtil.showMessage(getView(), "Watermark imported", false);
        } catch (Exception e) {
          ToastUtil.showMessage(getView(), "Error: Watermark not imported!", false);
        }
      }
    } else if (requestCode == 10011) {
      if (resultCode == -1) {
        try {

          Uri originalUri = data.getData();
          // Same copy routine as the previous branch, using the fixed name Watermark2nd.png and
          // its own stored key.
          File outputFile = new File("Watermark2nd.png");
          InputStream fis = getActivity().getContentResolver().openInputStream(originalUri);
          File pathFile =
              new File(PrefsHelper.getFolder("Settings", false), outputFile.getName());
          FileOutputStream output = new FileOutputStream(pathFile);
          byte[] buffer = new byte[1024];
          int read;
          while ((read = fis.read(buffer, 0, 1024)) > 0) {
            output.write(buffer, 0, read);
          }
          output.close();
          fis.close();

          Preference wm = this.findPreference("prefs_PathToWatermark2nd");
          PrefsHelper.setString(2131755287, pathFile.getPath());
          wm.setSummary(PrefsHelper.getString(2131755287));

          ToastUtil.showMessage(getView(), "Watermark2nd imported", false);
        } catch (Exception e) {
          ToastUtil.showMessage(getView(), "Error: Watermark2nd not imported!", false);
        }
      }
    } else if (requestCode == 10012) {
      if (resultCode == -1) {
        try {

          Uri originalUri = data.getData();
          // Same copy routine again, saved as Branding.png, and its path is stored under the key
          // the export branch also reads.
          File outputFile = new File("Branding.png");
          InputStream fis = getActivity().getContentResolver().openInputStream(originalUri);
          File pathFile =
              new File(PrefsHelper.getFolder("Settings", false), outputFile.getName());
          FileOutputStream output = new FileOutputStream(pathFile);
          byte[] buffer = new byte[1024];
          int read = 0;
          while ((read = fis.read(buffer, 0, 1024)) > 0) {
            output.write(buffer, 0, read);
          }
          output.close();
          fis.close();

          Preference wm = this.findPreference("prefs_PathToBranding");
          PrefsHelper.setString(2131755285, pathFile.getPath());
          wm.setSummary(PrefsHelper.getString(2131755285));

          ToastUtil.showMessage(getView(), "Branding imported", false);
        } catch (Exception e) {
          ToastUtil.showMessage(getView(), "Error: Branding not imported!", false);
        }
      }
    } else if (requestCode == 10003) {
      if (resultCode == Activity.RESULT_OK) {
        try {
          Uri uri = data.getData();
          // The result is discarded; if the call throws, the catch runs before any grant is
          // released.
          PrefsHelper.toPath(DocumentFile.fromTreeUri(getActivity(), uri));

          // As in the 10004 branch, all persisted grants but the photo folder's are released
          // before the new tree is taken.
          for (UriPermission persistedUri :
              getActivity().getContentResolver().getPersistedUriPermissions()) {
            if (persistedUri.getUri().toString().equals(PrefsHelper.getString(2131755330))) continue;

            // Release old persisted Uris
            getActivity()
                .getContentResolver()
                .releasePersistableUriPermission(
                    persistedUri.getUri(),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
          }
          getActivity()
              .getContentResolver()
              .takePersistableUriPermission(
                  uri,
                  Intent.FLAG_GRANT_READ_URI_PERMISSION
                      | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

          // The log folder is stored as the tree Uri string, which the 10004 branch compares
          // grants against so that this grant is kept.
          PrefsHelper.setString(2131755271, uri.toString());
          AppLog.openLogFile(
                  "log folder selected (settings)",
                  Uri.parse(PrefsHelper.getString(2131755271)),
                  getActivity().getBaseContext());

        } catch (Exception e) {
          AppLog.error(tag + "+onActivityResult", "SAF, error while adding", e);
          ToastUtil.showMessage(getView(), "Exception, path not accessible", false);
        }
      } else {
        AppLog.error(tag + "+onActivityResult", "SAF, error picking folder: " + resultCode, null);
        ToastUtil.showMessage(getView(), "Exception, no path selected", false);
      }
    }
  }
}
