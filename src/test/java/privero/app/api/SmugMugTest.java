/*
 * Runs the SmugMug client against a StandInServer that is started on a free port before each test
 * and stopped after it. privero.server is set to the server's address, and the client gets fixed
 * key and token values. The tests cover the licence check and the sign-in token exchange. They
 * also cover gallery creation and photo upload, both through the app server and, with preference
 * 2131755387 set, straight to the SmugMug API paths, plus the errors each route raises. Results
 * are read from the server's in-memory nodes and logLines, from preferences and from the gallery
 * label files in Settings.
 */
package privero.app.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.settings.AlbumSource;
import app.support.GalleryUtils;
import prefs.PrefsHelper;
import privero.app.utils.GalleryURLParams;
import standin.StandInServer;

/** SmugMug against the stand-in server (stubs/standin), pointed at it by privero.server. */
@RunWith(RobolectricTestRunner.class)
public class SmugMugTest {
    private StandInServer server;
    private SmugMug smm;

    @Before
    public void setUp() throws IOException {
        server = new StandInServer(0);
        System.setProperty("privero.server", server.base);
        smm = new SmugMug();
        // The server only checks that the Authorization header starts with "OAuth ", so these
        // fixed values are enough to sign every API request.
        smm.setApiKey("key");
        smm.setApiKeySecret("key-secret");
        smm.setAccToken("token");
        smm.setAccTokenSecret("token-secret");
    }

    @After
    public void tearDown() {
        System.clearProperty("privero.server");
        server.stop();
    }

    // J7: the licence check asks the server, which refuses; the refusal is stored for the settings
    @Test
    public void licenceCheckIsRefusedAndStored() {
        PrefsHelper.setString(2131755291, "me@example.com");
        PrefsHelper.setString(2131755295, "KEY-1");

        // Every chk request is answered "not licensed", with an expiration of the current time.
        String answer = GalleryUtils.checkAccount(3, 1, null, null);

        assertEquals("not licensed", answer);
        assertEquals(answer, PrefsHelper.getString(2131755127));
    }

    // J23: sign-in hands back both token pairs; the user's web URI and domain are stored
    @Test
    public void signInHandsBackTokensAndStoresWebUri() throws Exception {
        // getAuthURL asks the app server with X-Request auth; the answer brings the auth_url and
        // the request token pair that ends up in req_token and req_token_secret.
        String authUrl = smm.getAuthURL();
        assertTrue(authUrl, authUrl.startsWith(server.base + "/auth?"));
        assertFalse(smm.req_token.isEmpty() || smm.req_token_secret.isEmpty());

        // The auth page removes the request token it is given, so each auth URL works once, and
        // the second sign-in below needs a fresh getAuthURL.
        smm.extractAccessToken(page(authUrl));
        assertEquals(server.nick, smm.username);
        assertFalse(smm.access_token.isEmpty() || smm.access_token_secret.isEmpty());

        String first = smm.access_token;
        // Cleared so that the check below shows extractAccessTokenSpecial filling it from the
        // getAccessTokenWithUser form.
        smm.username = "";
        smm.extractAccessTokenSpecial(page(smm.getAuthURL() + "&form=withUser"));
        assertEquals(server.nick, smm.username);
        // Each visit to the auth page makes new random access tokens.
        assertNotEquals(first, smm.access_token);

        smm.StoreWebURI();
        assertEquals(server.base, PrefsHelper.getString(2131755358));
        assertEquals(server.base.substring("http://".length()), PrefsHelper.getString(2131755344));
    }

    // J18 through the app's API server: the gallery is made and the photo lands in it
    @Test
    public void serverModeCreatesGalleryAndUploads() throws Exception {
        // The Events folder is created at the root and the album is named by its URL part; the
        // asserted URL shows that "{uid}" was sent as the client's uid.
        Map<String, String> gallery = smm.CreateGallery(true, "Party", "Events", "", "{uid}", "", "", "", null, new GalleryURLParams(), false);
        assertEquals(server.base + "/Events/" + smm.uid, gallery.get("url"));

        File photo = photo("IMG_1.jpg", 10);
        assertTrue(smm.uploadPhoto(photo, 1, 1, null));
        // The server stores the request body under the file name header, so the stored bytes must
        // match the file exactly.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.find(gallery.get("id")).images.get("IMG_1.jpg"));
        // With debug off, nothing is sent with sendLog.
        assertTrue(server.logLines.isEmpty());
    }

    // J24: with debug on, the upload's request log is sent to the server
    @Test
    public void debugSendsTheRequestLog() throws Exception {
        PrefsHelper.setBoolean(2131755244, true);
        gallery("Events", "party");

        smm.uploadPhoto(photo("IMG_1.jpg", 10), 1, 1, null);

        // The expected line carries the nick that the server's upload answer returns as the
        // username.
        assertTrue(server.logLines.toString(), server.logLines.contains("# Ret: " + server.nick));
    }

    // J18 straight to SmugMug: folder made, same-URL gallery deleted, listings paged, labels written
    @Test
    public void directModeCreatesGalleryAndWritesLabels() throws Exception {
        PrefsHelper.setBoolean(2131755387, true);
        PrefsHelper.setString(2131755346, "Events");
        PrefsHelper.setString(2131755355, "party");
        PrefsHelper.setBoolean(2131755345, true);
        // Creates the Settings folder, where the gallery label files are written.
        PrefsHelper.getFolder("Settings", true);
        // Stores the server's web URI and domain first, and the expected gallery URL below starts
        // with this base.
        smm.StoreWebURI();
        String root = "/api/v2/node/" + server.root.id + "!children";
        // Seeds the root with an album "Old", whose UrlName is Party and which gallery creation is
        // expected to delete, and a folder "Other".
        LinkedTreeMap old = smm.smugMugRequest("seed", "post", root, node("Album", "Old", "Party"));
        smm.smugMugRequest("seed", "post", root, node("Folder", "Other", "Other"));
        // Root listings now come one node per page: with 2 children, start 0 answers the first
        // child plus a NextPage with start=1, so the client must follow the pages.
        server.pageSize = 1;
        AlbumSource source = new AlbumSource();
        source.shortName = "Anna";
        // The source's short name, Anna, becomes the gallery name stored in the label file.
        GalleryURLParams guess = GalleryUtils.guessGalleryURL(source, "Lbl");

        Map<String, String> gallery = smm.CreateGallery(false, guess.str_GalleryName, guess.str_FolderName, "pw", guess.str_GalleryUniqueURLPart, "", "", "", "Lbl", guess, false);

        assertEquals(server.base + "/Events/Party", gallery.get("url"));
        assertEquals(guess.str_URL, gallery.get("url"));
        assertNull(server.find(smm.getValueFromLTM(old, "Response", "Node", "Uri")));
        // The album node keeps its fields exactly as the client posted them, password included.
        assertEquals("pw", server.find(gallery.get("id")).field("Password"));
        // The label file GalleryLabel_Lbl_.json holds the gallery's parameters as JSON, and a LAST
        // label is written as well.
        GalleryURLParams label = new Gson().fromJson(new String(Files.readAllBytes(labelFile("Lbl").toPath())), GalleryURLParams.class);
        assertEquals(gallery.get("url"), label.str_URL);
        assertEquals(gallery.get("id"), label.str_URI);
        assertEquals("Anna", label.str_GalleryName);
        assertEquals("SmugMug+AfterCreateGallery", label.str_Origin);
        assertTrue(labelFile("LAST").exists());
    }

    // J18: an image of the same name and size is not sent again; another size replaces it
    @Test
    public void directUploadSkipsAnImageThatExists() throws Exception {
        PrefsHelper.setBoolean(2131755387, true);
        // This is the server's own map, so changes made through it and through uploads show in the
        // same object.
        Map<String, byte[]> images = server.find(gallery("Events", "party").get("id")).images;

        smm.uploadPhoto(photo("IMG_1.jpg", 10), 1, 1, null);
        // The same size as the 10-byte photo, but all zeros, so a new upload of the photo would
        // replace these bytes.
        images.put("IMG_1.jpg", new byte[10]);
        smm.uploadPhoto(photo("IMG_1.jpg", 10), 1, 1, null);
        // The zeros remain because the album listing reported an image of that name with
        // OriginalSize 10, so the upload was skipped.
        assertArrayEquals(new byte[10], images.get("IMG_1.jpg"));

        File bigger = photo("IMG_1.jpg", 12);
        smm.uploadPhoto(bigger, 1, 1, null);
        assertArrayEquals(Files.readAllBytes(bigger.toPath()), images.get("IMG_1.jpg"));
    }

    // J18: in the folder "Trial", galleries older than an hour go when a new one is made
    @Test
    public void trialGalleriesOlderThanAnHourAreDeleted() throws Exception {
        PrefsHelper.setBoolean(2131755387, true);
        String old = gallery("Trial", "a").get("id");
        String recent = gallery("Trial", "b").get("id");
        // Moves the album's DateAdded two hours back, past the one-hour limit, while the recent
        // album stays inside it.
        server.find(old).added -= 2 * 3600 * 1000;

        gallery("Trial", "c");

        assertNull(server.find(old));
        assertNotNull(server.find(recent));
    }

    // An HTTP error is retried once: a second error is thrown
    @Test
    public void uploadRetriesOnceAfterAnHttpError() throws Exception {
        Map<String, byte[]> images = server.find(gallery("Events", "party").get("id")).images;

        server.failNext = 1;
        // With failNext at 1, the first upload request gets 503 and the single retry succeeds.
        assertTrue(smm.uploadPhoto(photo("IMG_1.jpg", 10), 1, 1, null));
        assertNotNull(images.get("IMG_1.jpg"));

        server.failNext = 2;
        // With failNext at 2, the retry fails as well and the 503 surfaces in the exception.
        assertFails("HTTP response exception: 503", () -> smm.uploadPhoto(photo("IMG_2.jpg", 10), 1, 1, null));
        assertNull(images.get("IMG_2.jpg"));
    }

    // Straight to SmugMug: a retry after a failure, an HTTP error status, and a "stat" fail whose
    // code 6.0 marks missing raw support
    @Test
    public void directUploadErrors() throws Exception {
        PrefsHelper.setBoolean(2131755387, true);
        Map<String, byte[]> images = server.find(gallery("Events", "party").get("id")).images;
        // Kept so the album can be restored after the bad URI below.
        String album = smm.album_uri;

        server.failNext = 1;
        assertTrue(smm.uploadPhoto(photo("IMG_1.jpg", 10), 1, 1, null));
        assertNotNull(images.get("IMG_1.jpg"));

        // Appending "0" turns the id into one with no node, for example album 5 into album 50, so
        // the server answers 404.
        smm.album_uri = album + "0";
        assertFails("HTTP response exception: 404", () -> smm.uploadPhoto(photo("IMG_1.jpg", 10), 1, 1, null));
        // A plain HTTP error does not set the static raw-support flag.
        assertFalse(SmugMug.fail_raw_support);

        smm.album_uri = album;
        // The server answers raw file names with Stat fail and Code 6 under HTTP 200; Gson reads
        // untyped JSON numbers as doubles, hence "6.0".
        assertFails("stat=fail, code=6.0", () -> smm.uploadPhoto(photo("IMG_1.dng", 10), 1, 1, null));
        assertTrue(SmugMug.fail_raw_support);
        assertNull(images.get("IMG_1.dng"));
    }

    // Errors of gallery creation: in the server's answer, and a guessed URL that does not match
    @Test
    public void createGalleryErrors() throws Exception {
        // The server refuses an empty folder name with 400, which the client raises as this
        // exception.
        assertFails("HTTP response exception: 400", () -> gallery("", "party"));

        PrefsHelper.setBoolean(2131755387, true);
        PrefsHelper.getFolder("Settings", true);
        // The stored web URI ends in /old, so the guessed URL cannot match the one the server
        // gives the new gallery, and the label is not written.
        PrefsHelper.setString(2131755358, server.base + "/old");
        GalleryURLParams guess = GalleryUtils.guessGalleryURL(new AlbumSource(), "Lbl");
        assertFails("Guessed URL does not match", () -> smm.CreateGallery(false, "Party", guess.str_FolderName, "", guess.str_GalleryUniqueURLPart, "", "", "", "Lbl", guess, false));
        assertFalse(labelFile("Lbl").exists());
    }

    /**
     * Lets lambdas that throw checked exceptions be passed to assertFails.
     */
    private interface Call {
        void run() throws Exception;
    }

    /**
     * Passes when call throws an exception whose message contains message; fail sits after the
     * try, so it is reached only when call returns normally.
     */
    private static void assertFails(String message, Call call) {
        try {
            call.run();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
            return;
        }
        fail("no exception: " + message);
    }

    private Map<String, String> gallery(String folder, String url) throws Exception {
        // Creates a gallery named Party with no password, taking the folder and the URL part from
        // the caller.
        return smm.CreateGallery(true, "Party", folder, "", url, "", "", "", null, new GalleryURLParams(), false);
    }

    /**
     * Built as Gson's LinkedTreeMap, the map type that smugMugRequest takes as its body.
     */
    private static LinkedTreeMap node(String type, String name, String urlName) {
        LinkedTreeMap node = new LinkedTreeMap();
        node.put("Type", type);
        node.put("Name", name);
        node.put("UrlName", urlName);
        return node;
    }

    private static File photo(String name, int size) throws IOException {
        byte[] bytes = new byte[size];
        // Each byte holds the size, so files of different sizes also differ in content; for
        // example, size 10 gives ten bytes of value 10.
        Arrays.fill(bytes, (byte) size);
        return Files.write(new File(PrefsHelper.getFolder("Photos", true), name).toPath(), bytes).toFile();
    }

    private static File labelFile(String label) {
        // The label's file name is GalleryLabel_, then the label, then _.json, inside the Settings
        // folder.
        return new File(PrefsHelper.getFolder("Settings", false), "GalleryLabel_" + label + "_.json");
    }

    // The page as the sign-in view hands it on: its HTML as a JSON string
    private static String page(String url) throws IOException {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return new Gson().toJson(response.body().string());
        }
    }
}
