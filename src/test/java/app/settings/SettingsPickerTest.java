/*
 * Tests the settings preferences that start system pickers, answered through the base pick helper.
 * Picked images must be copied into the settings folder and shown by path. Picked folder trees
 * must have their uri stored, a persisted grant taken and, for the log tree, the daily log written
 * there. TreeProvider is a small DocumentsProvider under the authority test.tree, so those tree
 * uris resolve to real files in the cache; AppLogTest reuses it.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.UriPermission;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;
import android.content.Intent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import prefs.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsPickerTest extends SettingsBaseTest {

    @Test
    public void imagesAreCopiedIntoSettings() throws Exception {
        open(null);
        String[][] images = {{"prefs_PathToWatermark", "Watermark.png"},
                {"prefs_PathToWatermark2nd", "Watermark2nd.png"}, {"prefs_PathToBranding", "Branding.png"}};
        for (String[] image : images) {
            // The same cache file is overwritten for each image, with the target name as its
            // content, so reading the copy back shows which pick produced it.
            File source = write(new File(PrefsHelper.context.getCacheDir(), "pick.png"), image[1]);
            pick(image[0], Intent.ACTION_OPEN_DOCUMENT, Uri.fromFile(source));
            // The copy takes the name from the table, not the picked file's name pick.png.
            File copy = new File(PrefsHelper.getFolder("Settings", false), image[1]);
            assertEquals(image[1], read(copy));
            assertEquals(copy.getPath(), pref(image[0]).getSummary());
        }
        // After the loop, the stored string under 2131755285 must be the full path of the branding
        // copy.
        assertEquals(new File(PrefsHelper.getFolder("Settings", false), "Branding.png").getPath(),
                PrefsHelper.getString(2131755285));
    }

    @Test
    public void foldersAreGrantedAndTheLogOpensInTheTree() throws Exception {
        // Registered before the screen opens, so the tree uris built below resolve to files under
        // TreeProvider.root.
        TreeProvider.register();
        PrefsHelper.setBoolean(2131755270, true);
        PrefsHelper.setBoolean(2131755244, true);
        open(null);

        // The document id "primary:DCIM" is expected to be stored twice: as the canonical path of
        // DCIM under external storage, and as the raw tree uri.
        Uri photos = DocumentsContract.buildTreeDocumentUri("test.tree", "primary:DCIM");
        pick("prefs_ShootProof_PathToPhotos", Intent.ACTION_OPEN_DOCUMENT_TREE, photos);
        String dcim = new File(Environment.getExternalStorageDirectory(), "DCIM").getCanonicalPath();
        assertEquals(dcim, PrefsHelper.getString(2131755329));
        assertEquals(photos.toString(), PrefsHelper.getString(2131755330));
        assertEquals(dcim, pref("prefs_ShootProof_PathToPhotos").getSummary());

        // The first persisted grant must be the photos tree; get(0) would throw if no grant had
        // been taken.
        assertEquals(photos, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        // each folder keeps its grant when the other is picked
        Uri logs = DocumentsContract.buildTreeDocumentUri("test.tree", "logs");
        pick("prefs_LogPath", Intent.ACTION_OPEN_DOCUMENT_TREE, logs);
        assertEquals(logs.toString(), PrefsHelper.getString(2131755271));
        // Grants are listed in the order they were taken: photos first, then logs.
        assertEquals(Arrays.asList(photos, logs), granted());
        // Robolectric hands out its live list of grants, which the fragment's release loop cannot
        // walk while it releases (a device hands out a copy): release the old photo tree here
        activity.getContentResolver().releasePersistableUriPermission(photos, 3);
        pick("prefs_ShootProof_PathToPhotos", Intent.ACTION_OPEN_DOCUMENT_TREE, photos);
        // Picking photos again after its release puts it after logs, and the logs grant survives
        // the new pick.
        assertEquals(Arrays.asList(logs, photos), granted());
        // The daily log lands directly in the provider root, because createDocument returns the
        // name as the id and openDocument opens that name under root. The name is the date in
        // yyyy-MM-dd followed by a fixed suffix.
        File log = new File(TreeProvider.root, new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "_PixQR_log.txt");
        assertTrue(read(log).contains("Init done, reason: log folder selected (settings)"));
        // Clicking prefs_Log changes the log setting, and the open file gets its closing line
        // before it is closed.
        pref("prefs_Log").performClick();
        assertTrue(read(log).contains("Closing log file, since still open. reason: log changed (settings)"));
    }

    /**
     * Collects the uris of the persisted grants in the order the resolver returns them, so a whole
     * list can be compared, order included.
     */
    private List<Uri> granted() {
        List<Uri> uris = new ArrayList<>();
        for (UriPermission grant : activity.getContentResolver().getPersistedUriPermissions()) uris.add(grant.getUri());
        return uris;
    }

    /** A document tree whose root is the folder root; a child's id is its file name. */
    public static class TreeProvider extends DocumentsProvider {
        /**
         * Set by register; every document id resolves to a file directly under it, whatever the
         * parent id.
         */
        public static File root;

        /** Serves the folder "tree" of the app's cache under the authority test.tree; returns it. */
        public static File register() {
            // Each call creates the folder if needed, then builds and registers a fresh provider
            // instance for the same authority.
            root = new File(PrefsHelper.context.getCacheDir(), "tree");
            root.mkdirs();
            ProviderInfo info = new ProviderInfo();
            info.authority = "test.tree";
            // Declared like a system documents provider: exported, granting uri permissions, with
            // reads and writes guarded by MANAGE_DOCUMENTS.
            info.exported = info.grantUriPermissions = true;
            info.readPermission = info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
            Robolectric.buildContentProvider(TreeProvider.class).create(info);
            return root;
        }

        @Override public boolean onCreate() { return true; }

        /**
         * No roots are listed; the tests build tree uris directly, so an empty cursor with no
         * columns is enough.
         */
        @Override public Cursor queryRoots(String[] projection) { return new MatrixCursor(new String[0]); }

        @Override public Cursor queryDocument(String id, String[] projection) {
            // The id is reported as both document id and display name, so a document's name is its
            // file name.
            MatrixCursor cursor = new MatrixCursor(new String[] {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME});
            cursor.addRow(new Object[] {id, id});
            return cursor;
        }

        @Override public Cursor queryChildDocuments(String parentId, String[] projection, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {Document.COLUMN_DOCUMENT_ID});
            // Lists the root folder whatever the parent id, so every tree is flat. root.list()
            // returns null if the folder is missing, which register avoids by creating it.
            for (String name : root.list()) cursor.addRow(new Object[] {name});
            return cursor;
        }

        @Override public String createDocument(String parentId, String mimeType, String name) {
            // The requested name becomes the id unchanged, so a second document with the same name
            // maps to the same file rather than getting a new one.
            return name;
        }

        /**
         * Every id counts as a child of every tree, so any document passes the provider's
         * containment checks.
         */
        @Override public boolean isChildDocument(String parentId, String id) { return true; }

        @Override public ParcelFileDescriptor openDocument(String id, String mode, CancellationSignal signal)
                throws java.io.FileNotFoundException {
            // parseMode turns a mode string such as "w" or "rw" into descriptor flags; opening a
            // missing file for reading throws FileNotFoundException.
            return ParcelFileDescriptor.open(new File(root, id), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
