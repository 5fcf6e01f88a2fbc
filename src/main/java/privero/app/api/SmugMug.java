/*
 * Uploads JPEG files to SmugMug galleries and finds or creates the folders and galleries they go
 * to. For uploads and gallery work, one boolean preference picks the route: the companion server,
 * or direct calls to the SmugMug v2 API. Direct calls go through smugMugRequest, which builds the
 * API or upload URL and signs the request with OAuth 1.0 using the key and token fields. It
 * returns the parsed JSON tree, which getValueFromLTM and getArrayFromLTM walk. Server calls post
 * JSON or the image with identity headers read from preferences, using clients from getClient that
 * share printingEventListener for per-call event logs. The token fields come from the setters or
 * from getAuthURL and the extract methods; album_uri and album_url are set by CreateGallery or
 * SetLastGallery before uploadPhoto sends to that album, and failures are kept in lastReason.
 */
package privero.app.api;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.RealCall;

import org.primftpd.util.StringUtils;

import privero.app.utils.GalleryURLParams;

import prefs.PrefsHelper;

import se.akerfeldt.okhttp.signpost.OkHttpOAuthConsumer;

import app.settings.AlbumSource;

import app.support.AppLog;

public class SmugMug {
    private String TAG = "SmugMug";
    /**
     * Text of the most recent failure. A failed first upload stores its message here so the retry
     * can send it as X-ErrPriorRetry, and getFailReason hands it to callers.
     */
    private String lastReason = "";

    /**
     * Reported to the server only by checkPixQR, as X-CntPhotos and X-CntGalleries; nothing in
     * this class changes them.
     */
    public int cntPhotos = 0;
    public int cntGalleries = 0;

    /**
     * Sent as X-RequestedLicType by checkPixQR.
     */
    public String requested_lic_type;

    /**
     * OAuth consumer pair. smugMugRequest signs each direct call with it, and the server calls
     * pass it in the JSON body or in headers.
     */
    public String api_key = "";
    public String api_secret = "";
    /**
     * Request token pair, filled by getAuthURL from the server's request_token object.
     */
    public String req_token = "";
    public String req_token_secret = "";
    /**
     * Access token pair that smugMugRequest signs with, together with the consumer pair. It is set
     * by the setters or by extractAccessToken and extractAccessTokenSpecial.
     */
    public String access_token = "";
    public String access_token_secret = "";

    /**
     * Sent as X-UID. It keeps this text until CreateGallery replaces it with a random UUID, which
     * also takes the place of a {uid} gallery URL part.
     */
    public String uid = "not available";

    /**
     * Target album of uploadPhoto. The URI goes out as X-Smug-AlbumUri on direct uploads and as
     * X-album-uri to the server; CreateGallery and SetLastGallery set both fields.
     */
    public String album_uri = "";
    public String album_url = "";

    public String username;
    public String nick;
    public String origin;

    /**
     * Sent as X-Debug, X-Log and X-MultiThread on each companion-server call.
     */
    public int prefs_debug;
    public int prefs_log;
    public int prefs_multi;
    /**
     * One listener shared by each client from getClient, so its log holds the events of the latest
     * such call. uploadPhoto appends a summary to it and may post it with SendLog.
     */
    public PrintingEventListener printingEventListener = new PrintingEventListener();

    /**
     * Holds epoch zero until checkPixQR sets it from the server's expiration seconds.
     */
    public Date expiration = new Date(0L);


    /**
     * Posts the given lines to the companion server as a sendLog JSON request carrying the OAuth
     * pairs, and returns an empty map. A transport failure or non-2xx status is stored in
     * lastReason and rethrown. When uploadPhoto calls it, args is printingEventListener.log
     * itself. The list is turned into JSON before the call starts, so the clear that callStart
     * does on this very call does not empty the body.
     */
    public Map<String, String> SendLog(ArrayList<String> args) throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        OkHttpClient client = getClient(TAG + "+SendLog");

        AppLog.info(TAG + "+SendLog", "Gson()");
        final Gson gson = new Gson();

        JsonRequest CmdData = new JsonRequest();
        CmdData.method = "sendLog";   
        CmdData.args = args;

        CmdData.oauth_api_key = api_key;
        CmdData.oauth_api_secret = api_secret;
        CmdData.oauth_token_acc = access_token;
        CmdData.oauth_token_secret_acc = access_token_secret;

        String jsonDataString = gson.toJson(CmdData); // Convert data to JSon String

        // jsonForLog drops the two secrets only from the logged copy; the body sent still holds
        // them.
        AppLog.info(TAG + "+SendLog", "Smug Post: " + jsonForLog(jsonDataString));

        RequestBody body = RequestBody.create(JSON, jsonDataString);

        String url = "https://api-server.example/phpSmugAPI/api";
        // A true value of this preference switches to the alternate endpoint; uploadPhoto and
        // CreateGallery use the same switch.
        if (PrefsHelper.getBoolean(2131755386)) {
            url = "https://alt-server.example/smugmug/phpSmugAPI/api.php";
        }
        // The "" + prefix turns a null preference or field into the text null instead of a null
        // header value. X-LicensePurpose is passed without it, so OkHttp needs that value to be
        // non-null.
        Request.Builder builder = new Request.Builder()
            .header("Content-Type", "application/json")
            .header("X-PixVersion", "" + PrefsHelper.getString(2131755374))
            .header("X-PixVersionCode", "" + PrefsHelper.getString(2131755373))
            .header("X-PixEmail", "" + PrefsHelper.getPref(2131755291))
            .header("X-PixId", "" + PrefsHelper.getPref(2131755293))
            .header("X-PixKey", "" + PrefsHelper.getPref(2131755295))
            .header("X-PixChallenge", "" + PrefsHelper.getPref(2131755290))
            .header("X-LicensePurpose", PrefsHelper.getString(2131755269))
            .header("X-UID", "" + uid)
            .header("X-Request", "method")
            .header("X-Debug", "" + prefs_debug)
            .header("X-Log", "" + prefs_log)
            .header("X-MultiThread", "" + prefs_multi)
            .header("X-Nick", "" + nick)
            .header("X-Username", "" + username)
            .url(url)
            .post(body);
        Request request = builder.build();

        String URL = "";
        try {
            Response response;
            AppLog.debug(TAG + "+SendLog", "request: " + request.toString());

            response = client.newCall(request).execute();
            // The body is read before the status check so the server's error text can go into the
            // exception message.
            URL = response.body().string();

            AppLog.info(TAG + "+SendLog", "URL: " + URL);
            EnsureSuccessStatusCode(response.code(), URL);
        } catch (Exception e) {
            AppLog.error(TAG + "+SendLog", "Error on SendLog", e);
            lastReason = e.toString();
            throw e;
        }

        return map;
    }

    /**
     * Entry point for a first attempt; isRetry starts false, which allows one retry.
     */
    public boolean uploadPhoto(File file, int counter, int cntGallery, AlbumSource imgSource) throws Exception {
        return uploadPhoto(file, counter, cntGallery, imgSource, false);
    }
    /**
     * Sends one JPEG to the album in album_uri and either returns true or throws. Any exception on
     * the first try recurses once with isRetry set, and an exception on that retry is stored in
     * lastReason and rethrown. With the preference false the file goes through the companion
     * server. Otherwise SmugMug is asked whether an image of that name exists in the album, and
     * the upload is skipped when its OriginalSize equals the file length.
     */
    public boolean uploadPhoto(File file, int counter, int cntGallery, AlbumSource imgSource, boolean isRetry) throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", "1");
        map.put("url", "dummy");
        String URL = "";

        if (PrefsHelper.getBoolean(2131755387) == false) {
            // Upload through the server
            OkHttpClient client = getClient(TAG + "+uploadPhoto");

            final MediaType fileType = MediaType.parse("image/jpeg");
            AppLog.info(TAG + "+uploadPhoto", "Smug Post: " + "image");

            RequestBody fileBody = RequestBody.create(fileType, file);

            String url = "https://api-server.example/phpSmugAPI/api";
            if (PrefsHelper.getBoolean(2131755386)) {
                url = "https://alt-server.example/smugmug/phpSmugAPI/api.php";
            }
            // On the retry, the first failure's message saved by the catch below goes out as
            // X-ErrPriorRetry and lastReason is cleared; a first attempt sends None.
            String RetryError = "None";
            if (isRetry) {
                RetryError = lastReason;
                lastReason = "";
            }
            // The raw file is the body. Everything the server needs to reach SmugMug travels in
            // headers: the OAuth pairs, the album URI, the file name and the attempt counter, e.g.
            // X-NoCnt 3 / 12.
            Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("X-PixVersion", "" + PrefsHelper.getString(2131755374))
                .header("X-PixVersionCode", "" + PrefsHelper.getString(2131755373))
                .header("X-PixEmail", "" + PrefsHelper.getPref(2131755291))
                .header("X-PixId", "" + PrefsHelper.getPref(2131755293))
                .header("X-PixKey", "" + PrefsHelper.getPref(2131755295))
                .header("X-PixChallenge", "" + PrefsHelper.getPref(2131755290))
                .header("X-LicensePurpose", PrefsHelper.getString(2131755269))
                .header("X-UID", "" + uid)
                .header("X-Retry", "" + isRetry)
                .header("X-ErrPriorRetry", "" + RetryError)
                .header("X-NoCnt", "" + counter + " / " + cntGallery)
                .header("X-oauth-api-key", api_key)
                .header("X-oauth-api-secret", api_secret)
                .header("X-oauth-token-acc", access_token)
                .header("X-oauth-token-secret-acc", access_token_secret)
                .header("X-Debug", "" + prefs_debug)
                .header("X-Log", "" + prefs_log)
                .header("X-MultiThread", "" + prefs_multi)
                .header("X-Nick", "" + nick)
                .header("X-Username", "" + username)

                .header("X-Request", "upload")
                .header("X-album-uri", album_uri)
                .header("X-filename", file.getName())

                .url(url)
                .post(fileBody)
                .build();

            Response response;
            int returnCode = -1;
            try {
                AppLog.debug(TAG + "+uploadPhoto", "request: " + request.method() + " " + request.url());

                response = client.newCall(request).execute();
                returnCode = response.code();

                // Read before the status check so the body of a failing response becomes part of
                // the exception text.
                URL = response.body().string();

                AppLog.info(TAG + "+uploadPhoto", "URL: " + URL);
                EnsureSuccessStatusCode(returnCode, URL);

                GsonBuilder mapper = new GsonBuilder();
                // Gson gives a JSON object as LinkedTreeMap when asked for Object. The success
                // body must therefore be a JSON object whose username is a string or null;
                // anything else throws here and counts as a failed attempt.
                LinkedTreeMap jsonObject = (LinkedTreeMap) mapper.create().fromJson(URL, Object.class);
                String ret = (String)jsonObject.get("username");

                // These lines are appended after the call has ended, so the log holds this
                // upload's events followed by the four summary lines.
                printingEventListener.log.add("# Return Code: " + returnCode);
                printingEventListener.log.add("# Ret: " + ret);
                printingEventListener.log.add("# Request: " + request.toString());
                printingEventListener.log.add("# Response: " + URL);
                // SendLog runs only when this preference is true. If it fails, the catch below
                // treats that like any other error and retries the upload.
                if (PrefsHelper.getBoolean(2131755244)) {
                    SendLog(printingEventListener.log);
                }
                return true;
            } catch (Exception e) {
                AppLog.error(TAG + "+uploadPhoto", "Error on uploadPhoto: " + file.getName(), e);

                // Only the first failure retries. If e.getMessage() is null, the retry's header
                // turns it into the text null.
                if (isRetry == false) {
                    AppLog.error(TAG + "+uploadPhoto", "Starting retry: " + file.getName(), null);
                    lastReason = e.getMessage();
                    return uploadPhoto(file, counter, cntGallery, imgSource, true);
                } else {
                    lastReason = e.toString();
                    throw e;
                }
            }
        } else {
            ArrayList<Object> images = null;
            // -1 marks that no image of this name was found in the album.
            double origSize = -1;

            try {
                // Lists the album's images filtered by file name. smugMugRequest keeps album_uri
                // as given when it starts with /api/v2.
                LinkedTreeMap result = smugMugRequest("exists image?", album_uri + "!images?FileNames=" + file.getName());
                // Returns null when Response or AlbumImage is missing, which leaves origSize at -1
                // and lets the upload go ahead.
                images = getArrayFromLTM(result, "Response", "AlbumImage");
                if (images != null) {
                    // Only the first match is read. Gson gives JSON numbers as Double, hence the
                    // cast.
                    for (Object image : images) {
                        LinkedTreeMap imageObj = (LinkedTreeMap)image;
                        origSize = (double)imageObj.get("OriginalSize");
                        break;
                    }
                }

                // Upload only if the image is missing or has another size
                if ((origSize == -1) || ((long)origSize != file.length())) {
                    // On the retry lastReason is cleared first; this path sends no header with the
                    // earlier error.
                    if (isRetry) {
                        lastReason = "";
                    }

                    LinkedTreeMap json_foto = new LinkedTreeMap(true);
                    // Each entry of this map becomes a header of the upload request in
                    // smugMugRequest's upload mode.
                    json_foto.put("X-Smug-AlbumUri", album_uri);
                    String filename = file.getName();
                    if (imgSource != null) {
                        if ((imgSource.email.equalsIgnoreCase("") == false) && (imgSource.email.length() > 2)) {
                            filename += ", " + imgSource.email.replace("@", ".at.");
                        }
                        if ((imgSource.phone.equalsIgnoreCase("") == false) && (imgSource.phone.length() > 8)) {
                            filename += ", " + imgSource.phone;
                        }
                        if ((imgSource.keywords.equalsIgnoreCase("") == false)) {
                            // keywords are not added to the upload
                        }
                        if ((imgSource.caption.equalsIgnoreCase("") == false)) {
                            // caption is not added to the upload
                        }
                    }
                    json_foto.put("X-Smug-Title", filename);

                    // Upload mode posts the file to the upload host, with the file name as both
                    // the path and X-Smug-FileName; the response JSON is not read here.
                    smugMugRequest("upload image " + file.getName(), "upload", file.getName(), json_foto, file);
                }
            } catch (Exception e) {
                // Same one-retry rule as the server path, and it covers the existence lookup as
                // well as the upload.
                AppLog.error(TAG + "+uploadPhoto", "Error on uploadPhoto: " + file.getName(), e);

                if (isRetry == false) {
                    AppLog.error(TAG + "+uploadPhoto", "Starting retry: " + file.getName(), null);
                    lastReason = e.getMessage();
                    return uploadPhoto(file, counter, cntGallery, imgSource, true);
                } else {
                    lastReason = e.toString();
                    throw e;
                }
            }
        }

        return true;
    }

    /**
     * Walks a parsed JSON tree along the given keys and returns the list found there, or null as
     * soon as a key is missing. A key that is absent as written is tried in lower case (Response,
     * then response), which rewrites levels[0] in the array passed in. Each step recurses on a
     * copy without its first key. The walk stops at the first non-map value, which must be a list;
     * reaching a map after the last key leaves an empty array, and levels[0] then throws.
     */
    public ArrayList getArrayFromLTM(LinkedTreeMap obj, String... levels) {
        if (obj.containsKey(levels[0]) == false) {
            levels[0] = levels[0].toLowerCase();
        }
        if (obj.containsKey(levels[0])) {
            Object newObj = obj.get(levels[0]);
            if (newObj instanceof LinkedTreeMap) {
                return getArrayFromLTM((LinkedTreeMap) newObj, Arrays.copyOfRange(levels, 1, levels.length));
            } else {
                return (ArrayList)newObj;
            }
        } else {
            return null;
        }
    }
    /**
     * Same walk as getArrayFromLTM, but it returns the toString of the value reached, or null when
     * a key on the path is missing. Gson numbers are Double, so a JSON 6 comes back as "6.0". For
     * example, ("Response", "User", "NickName") reads result.Response.User.NickName.
     */
    public String getValueFromLTM(LinkedTreeMap obj, String... levels) {
        if (obj.containsKey(levels[0]) == false) {
            levels[0] = levels[0].toLowerCase();
        }
        if (obj.containsKey(levels[0])) {
            Object newObj = obj.get(levels[0]);
            if (newObj instanceof LinkedTreeMap) {
                return getValueFromLTM((LinkedTreeMap) newObj, Arrays.copyOfRange(levels, 1, levels.length));
            } else {
                return newObj.toString();
            }
        } else {
            return null;
        }
    }
    /**
     * GET of one API resource.
     */
    public LinkedTreeMap smugMugRequest(String caller, String resource) throws Exception {
        return smugMugRequest(caller, "get", resource, null);
    }
    /**
     * Call without a file, used for get, delete and post.
     */
    public LinkedTreeMap smugMugRequest(String caller, String mode, String resource, LinkedTreeMap options) throws Exception {
        return smugMugRequest(caller, mode, resource, options, null);
    }

    /**
     * Sends one OAuth 1.0-signed call to SmugMug and returns the parsed JSON object of the
     * response. mode picks the call: get, delete, post (options as JSON body) or upload (file as
     * JPEG body to the upload host, options as headers); any other mode leaves no request to sign.
     * A non-2xx status or a Stat other than ok throws. Exceptions raised inside the try are
     * rewrapped with caller, mode and resource in the message.
     */
    public LinkedTreeMap smugMugRequest(String caller, String mode, String resource, LinkedTreeMap options, File file) throws Exception {
        try {
            AppLog.info("smugMugRequest+" + caller, mode + ", " + resource);
            
            // A fresh client per call, without printingEventListener, so direct calls leave the
            // shared event log alone. It keeps OkHttp's default timeouts, unlike getClient, and
            // adds only the redirect interceptor.
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(SERVER_SETTING).build();

            Request request;
            String apiKey = api_key;
            String apiSecret = api_secret;
            String token = access_token;
            String URL = "";
            URL = "https://api.smugmug.com";
            // Paths the API returns start with /api/v2; others follow it, with a slash unless they
            // are an action such as !authuser.
            URL += resource.startsWith("/api/v2") ? resource : "/api/v2" + (resource.startsWith("!") ? "" : "/") + resource;
            HashMap<String, String> oAuthParams = new HashMap<String, String>();
            oAuthParams.put("oauth_consumer_key", apiKey);
            oAuthParams.put("oauth_token", token);
            oAuthParams.put("oauth_signature_method", "HMAC-SHA1");
            oAuthParams.put("oauth_timestamp", Long.toString(System.currentTimeMillis()/1000));
            oAuthParams.put("oauth_nonce", Long.toString(System.nanoTime()));
            oAuthParams.put("oauth_version", "1.0");

            // Mode names are matched ignoring case.
            if (mode.equalsIgnoreCase("get")) {
                Request.Builder builder = new Request.Builder()
                    .url(URL)
                    .header("Accept", "application/json");

                request = builder.build();

            } else if (mode.equalsIgnoreCase("delete")) {
                Request.Builder builder = new Request.Builder()
                    .url(URL)
                    .header("Accept", "application/json")
                    .delete();
                request = builder.build();

            } else if (mode.equalsIgnoreCase("post")) {
                final Gson gson = new Gson();

                String jsonDataString = gson.toJson(options); // Convert data to JSon String

                AppLog.info(caller, "Smug Post Options: " + jsonDataString);

                RequestBody body = RequestBody.create(JSON, jsonDataString);

                Request.Builder builder = new Request.Builder()
                    .url(URL)
                    .header("Accept", "application/json")
                    .post(body);

                request = builder.build();

            } else if (mode.equalsIgnoreCase("upload")) {
                // options must be non-null in this mode: each entry is logged, then copied into a
                // header through toString on key and value.
                AppLog.info(caller, "Smug Post Options: " + new Gson().toJson(options));

                URL = "https://upload.smugmug.com/" + resource;

                final MediaType fileType = MediaType.parse("image/jpeg");

                RequestBody fileBody = RequestBody.create(fileType, file);

                Request.Builder builder = new Request.Builder()
                    .url(URL)
                    .header("X-Smug-ResponseType", "JSON")
                    .header("X-Smug-Version", "v2")
                    .header("X-Smug-FileName", resource)
                    .method("POST", fileBody);

                // Every option becomes a header of the upload
                Iterator it = options.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();
                    // header() replaces an earlier header of the same name, so an option can
                    // override the fixed X-Smug headers set above.
                    builder.header(pair.getKey().toString(), pair.getValue().toString());
                }
                request = builder.build();

            } else {
                request = null;
            }

            // Signing comes after the request is fully built because the signature covers the
            // method and the URL with its query. The signer uses the access_token and
            // access_token_secret fields; the result of unwrap is the signed OkHttp request that
            // is executed.
            OkHttpOAuthConsumer oauthAccessSigner = new OkHttpOAuthConsumer(apiKey, apiSecret);
            oauthAccessSigner.setTokenWithSecret(access_token, access_token_secret);
            request = (Request) oauthAccessSigner.sign(request).unwrap();

            // Execute the request and block until the response is received.
            Response response = client.newCall(request).execute();

            GsonBuilder mapper = new GsonBuilder();

            // The code is only logged here. The throw comes after the body is parsed, so SmugMug's
            // Message can go into it.
            if (IsSuccessStatusCode(response.code()) == false) {
                AppLog.info("Code (error) +" + caller, "" + response.code());
            } else {
                AppLog.info("Code (ok) +" + caller, "" + response.code());
            }
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                URL = responseBody.string();

                // The body must be a JSON object; anything else fails the cast and is rewrapped
                // like any other error.
                LinkedTreeMap jsonObject = (LinkedTreeMap) mapper.create().fromJson(URL, Object.class);

                // Top-level Message, Stat and Code, using the lower-case fallback; each is null
                // when absent.
                String msg = getValueFromLTM(jsonObject, "Message");
                String stat = getValueFromLTM(jsonObject, "Stat");
                String codeErr = getValueFromLTM(jsonObject, "Code");

                AppLog.info("Response+" + caller, URL);

                // Throw exception in error case with all info
                EnsureSuccessStatusCode(response.code(), "rsp: " + msg + " - " + response.message());

                // A missing Stat counts as success, and any Stat other than ok throws. A fail
                // whose Code text holds 6.0 (a JSON 6 read as 6.0) also sets the static
                // fail_raw_support flag, which CreateGallery resets.
                if ((stat != null) && (stat.equalsIgnoreCase("ok") == false)) {
                    if ((stat.equalsIgnoreCase("fail")) && (codeErr != null) && (codeErr.contains("6.0"))) {
                        AppLog.error("Error+" + caller, "Beware: SmugMug raw support is not active. Check on SmugMug.", null);
                        fail_raw_support = true;
                    }
                    throw new Exception("SmugMug response exception: stat=" + stat + ", code=" + codeErr + " - rsp: " + msg + " - " + response.message());
                }

                return jsonObject;
            }
            // Reached only when there is no body. A non-2xx status throws here; a 2xx status
            // leaves the try and reaches the last throw, which is not rewrapped.
            AppLog.info("Response+" + caller, "No body");
            // Throw exception in error case with all info
            EnsureSuccessStatusCode(response.code(), "rsp: " + response.message());

        } catch (Exception e) {
            AppLog.error("smugReq+" + caller, mode + ", " + resource + ", " + e.getMessage(), e);
            throw new Exception("smugReq+" + caller + " " + mode + ", " + resource + ", " + e.getMessage(), e);
        }
        throw new Exception("smugReq+" + caller + " " + mode + ", " + resource + ", Body was empty, but code ok?");
    }

    /**
     * Reads the signed-in user's nick name through !authuser, then that user's record, and stores
     * its WebUri and Domain in two preferences. Any failure comes back as a RuntimeException
     * wrapping the original.
     */
    public void StoreWebURI() {
        try {
            LinkedTreeMap result = smugMugRequest("get auth user", "!authuser");
            String user = getValueFromLTM(result, "Response", "User", "NickName");
            result = smugMugRequest("get user details", "user/" + user);
            String URI = getValueFromLTM(result, "Response", "User", "Uris", "Node", "Uri");
            String WebUri = getValueFromLTM(result, "Response", "User", "WebUri");
            String domain = getValueFromLTM(result, "Response", "User", "Domain");
            PrefsHelper.putPref(2131755358, WebUri);
            PrefsHelper.putPref(2131755344, domain);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Finds an existing gallery by its web URL, points album_uri and album_url at it, and saves
     * its details as JSON under LAST and/or the label. It works only when the preference that
     * CreateGallery treats as direct mode is true; otherwise it returns empty id and url. The
     * folder part must already exist as a child of the user's root node, or an exception is stored
     * in lastReason and rethrown.
     */
    public Map<String, String> SetLastGallery(String gallery_url, boolean align_with_last, String label, String origin) throws Exception {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", "");
        map.put("url", "");
        ArrayList<Object> albums;

        // Only do this for SmugMug
        if (PrefsHelper.getBoolean(2131755387) == false) {
            return map;
        }

        try {
            String[] parts = gallery_url.split("/");

            String folderName = "";
            JsonRequest CmdData = new JsonRequest();
            CmdData.oauth_api_key = api_key;
            CmdData.oauth_api_secret = api_secret;
            CmdData.oauth_token_acc = access_token;
            CmdData.oauth_token_secret_acc = access_token_secret;
            CmdData.method = "createGallery";
            CmdData.gallery_folder = parts[3];
            String folder_uri = "";
            String folder_url = parts[0] + "//" + parts[2] + "/" + parts[3];
            CmdData.gallery_unique_url = toUppperCaseFirst(CmdData.gallery_unique_url);
            // First get userdetails to store
            LinkedTreeMap result = smugMugRequest("get auth user", "!authuser");
            String user = getValueFromLTM(result, "Response", "User", "NickName");
            result = smugMugRequest("get user details", "user/" + user);
            String albumsResourcePath = getValueFromLTM(result, "Response", "User", "Uris", "Node", "Uri");
            String WebUri = getValueFromLTM(result, "Response", "User", "WebUri");
            PrefsHelper.putPref(2131755358, WebUri);
            // count=100000 asks for large pages. NextPage links are followed until none is left,
            // and each page's nodes are added to the same list.
            result = smugMugRequest("get user folders", albumsResourcePath + "!children?count=100000");
            ArrayList<Object> albumNodes = getArrayFromLTM(result, "Response", "Node");
            String resourcePath = getValueFromLTM(result, "Response", "Pages", "NextPage");
            while (resourcePath != null) {
                result = smugMugRequest("get more albums of folder", resourcePath);

                albumNodes.addAll(getArrayFromLTM(result, "Response", "Node"));
                resourcePath = getValueFromLTM(result, "Response", "Pages", "NextPage");
            }
            Iterator iterator = albumNodes.iterator();
            while (iterator.hasNext()) {
                LinkedTreeMap album = (LinkedTreeMap) iterator.next();
                // The folder is matched on its full WebUri, ignoring case. Its stored WebUri and
                // Name replace the values derived from the URL.
                if (album.get("WebUri").toString().equalsIgnoreCase(folder_url)) {
                    folder_uri = album.get("Uri").toString();
                    folder_url = album.get("WebUri").toString();
                    folderName = album.get("Name").toString();
                    break;
                }
            }
            if (folder_uri.equalsIgnoreCase("")) {
                // Folder needs to exist
                throw new Exception("Folder needs to exist: " + folder_url);
            }

            // Same paging, this time over the folder's children, to find the gallery.
            result = smugMugRequest("get albums of folder", folder_uri + "!children?count=100000");
            albums = getArrayFromLTM(result, "Response", "Node");
            resourcePath = getValueFromLTM(result, "Response", "Pages", "NextPage");
            while (resourcePath != null) {
                result = smugMugRequest("get more albums of folder", resourcePath);

                albums.addAll(getArrayFromLTM(result, "Response", "Node"));
                resourcePath = getValueFromLTM(result, "Response", "Pages", "NextPage");
            }

            if (albums != null) {
                for (Object album : albums) {
                    LinkedTreeMap albumObj = (LinkedTreeMap)album;
                    String check_url = albumObj.get("WebUri").toString();
                    // The gallery is matched on its full WebUri, ignoring case. album_uri takes
                    // Uris.Album.Uri rather than the node's own Uri, because uploadPhoto uses it
                    // for the !images lookup and X-Smug-AlbumUri.
                    if (check_url.equalsIgnoreCase(gallery_url)) {
                        album_uri = getValueFromLTM(albumObj, "Uris", "Album", "Uri");
                        album_url = albumObj.get("WebUri").toString();
                        map.put("Name", albumObj.get("Name").toString());
                        break;
                    }
                }
            }
            map.put("id", album_uri);
            map.put("url", album_url);
            // The saved record: str_GalleryUniqueURLPart is the last path part of the given URL,
            // and the original unique part comes from a preference.
            GalleryURLParams params = new GalleryURLParams();
            params.populated = true;
            params.str_URL = album_url;
            params.str_URI = album_uri;
            params.str_FolderName = folderName;
            params.str_URIFolderName = folder_uri;
            params.str_GalleryName = map.get("Name");
            params.str_GalleryUniqueURLPart = parts[4];
            params.str_GalleryUniqueURLPartOrg = PrefsHelper.getString(2131755355);
            params.str_LabelOnCreation = label;
            params.str_Origin = "SmugMug+" + origin;
            // Written under LAST when asked and also under the label; Store_last_URL_For_QR itself
            // skips null, NEW and UNDEFINED.
            if (align_with_last) {
                Store_last_URL_For_QR(params, "LAST");
            }

            if (label != null) {
                Store_last_URL_For_QR(params, label);
            }
        } catch (Exception e) {
            AppLog.error(TAG + "+FindGallery", "Error on FindGallery", e);
            lastReason = e.toString();
            throw e;
        }

        return map;
    }

    /**
     * Saves params as JSON to GalleryLabel_<label>_.json in the Settings folder, replacing an
     * earlier file of that name; label LAST writes GalleryLabel_LAST_.json. Null, NEW and
     * UNDEFINED in any case write nothing, and a write error is only logged.
     */
    public void Store_last_URL_For_QR(GalleryURLParams params, String label) {
        if (label == null) {
            return;
        }
        if (label.equalsIgnoreCase("NEW")) {
            return;
        }
        if (label.equalsIgnoreCase("UNDEFINED")) {
            return;
        }
        final Gson gson = new Gson();
        File settings_folder = PrefsHelper.getFolder("Settings", false);

        String jsonDataString = gson.toJson(params); // Convert data to JSon String

        File gallery_label_file = new File(settings_folder, "GalleryLabel_" + label + "_.json");
        try (FileWriter writer = new FileWriter(gallery_label_file)) {
            writer.write(jsonDataString);
        } catch (Exception e) {
            AppLog.error(TAG + "+Store_last_URL_For_QR", "Error on storing " + gallery_label_file.getName(), e);
        }
    }


    /**
     * Finds or creates the gallery that uploads go to. It returns a map with id (album URI), url
     * (web URL), GalleryName and GalleryFolder. With the direct preference it walks the SmugMug
     * folder tree itself; otherwise the companion server creates the gallery. With onlyChk the
     * direct path reports folder_exists and gallery_exists as "0" or "1" and creates nothing,
     * though the deletions below still run.
     */
    public Map<String, String> CreateGallery(Boolean skipLastGallery, String str_GalleryName, String str_FolderName, String str_GalleryPW, String str_GalleryUniqueURLPart, String str_GalleryDescription, String str_GalleryKeywords, String template_uri, String labelOnCreation, GalleryURLParams urlParams, boolean onlyChk) throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("id", "");
        map.put("url", "");

        map.put("GalleryName", str_GalleryName);
        map.put("GalleryFolder", str_FolderName);

        ArrayList<Object> albums;
        // Reset so that a raw-support failure seen by smugMugRequest during this call can be read
        // afterwards.
        fail_raw_support = false;

        // Talk to SmugMug directly
        if (PrefsHelper.getBoolean(2131755387)) {
            try {
                JsonRequest CmdData = new JsonRequest();

                CmdData.oauth_api_key = api_key;
                CmdData.oauth_api_secret = api_secret;
                CmdData.oauth_token_acc = access_token;
                CmdData.oauth_token_secret_acc = access_token_secret;
                CmdData.method = "createGallery";
                CmdData.gallery_name = str_GalleryName;
                CmdData.gallery_description = str_GalleryDescription;
                CmdData.gallery_keywords = str_GalleryKeywords;
                CmdData.gallery_folder = str_FolderName;
                CmdData.gallery_pw = str_GalleryPW;
                CmdData.gallery_unique_url = str_GalleryUniqueURLPart;
                CmdData.gallery_template_uri = template_uri;

                CmdData.args.add("123");
                CmdData.args.add("abc");


                // A new random UUID on each call; later server calls also send it as X-UID.
                uid = UUID.randomUUID().toString();

                // A unique part equal to {uid} in any case is replaced by the UUID, and then the
                // first character is uppercased, e.g. ab12… becomes Ab12…; a leading digit stays
                // as is.
                CmdData.gallery_unique_url_org = CmdData.gallery_unique_url;
                if (CmdData.gallery_unique_url_org.equalsIgnoreCase("{uid}")) {
                    CmdData.gallery_unique_url = uid;
                }
                CmdData.gallery_unique_url = toUppperCaseFirst(CmdData.gallery_unique_url);
                // Populated params from an earlier lookup override the name, folder and unique
                // part, so the gallery matches the URL guessed before; the check after creation
                // enforces this.
                if (urlParams.populated) {
                    CmdData.gallery_name = urlParams.str_GalleryName;
                    CmdData.gallery_folder = urlParams.str_FolderName;
                    CmdData.gallery_unique_url = urlParams.str_GalleryUniqueURLPart;
                    CmdData.gallery_unique_url_org = urlParams.str_GalleryUniqueURLPartOrg;
                }

                // First get userdetails to store
                LinkedTreeMap result = smugMugRequest("get auth user", "!authuser");
                String user = getValueFromLTM(result, "Response", "User", "NickName");
                result = smugMugRequest("get user details", "user/" + user);
                String albumsResourcePath = getValueFromLTM(result, "Response", "User", "Uris", "Node", "Uri");
                String WebUri = getValueFromLTM(result, "Response", "User", "WebUri");
                String domain = getValueFromLTM(result, "Response", "User", "Domain");
                PrefsHelper.putPref(2131755358, WebUri);
                PrefsHelper.putPref(2131755343, domain);
                //Folder needs to exist
                //check folder
                result = smugMugRequest("get user folders", albumsResourcePath + "!children?count=100000");
                ArrayList<Object> albumNodes = getArrayFromLTM(result, "Response", "Node");
                String resourcePath = getValueFromLTM(result, "Response", "Pages", "NextPage");
                while (resourcePath != null) {
                    result = smugMugRequest("get more albums of folder", resourcePath);

                    albumNodes.addAll(getArrayFromLTM(result, "Response", "Node"));
                    resourcePath = getValueFromLTM(result, "Response", "Pages", "NextPage");
                }

                String folder_uri = "";

                // Delete galleries with the same unique url until the folder is found
                Iterator iterator = albumNodes.iterator();
                while (iterator.hasNext()) {
                    LinkedTreeMap albumNode = (LinkedTreeMap)iterator.next();

                    // UrlName and Name are compared ignoring case; the delete goes to the node's
                    // Uris.Album.Uri.
                    String check_url = albumNode.get("UrlName").toString();
                    if (check_url.equalsIgnoreCase(CmdData.gallery_unique_url)) {
                        String gallery_check_uri = getValueFromLTM(albumNode, "Uris", "Album", "Uri");
                        smugMugRequest("delete old gallery", "delete", gallery_check_uri, null);
                    }
                    if (albumNode.get("Name").toString().equalsIgnoreCase(CmdData.gallery_folder)) {
                        folder_uri = albumNode.get("Uri").toString();
                        break;
                    }
                }

                // No folder found: a check-only call reports both as missing. Otherwise a folder
                // node is posted under the root with the given name and the UrlName from
                // urlParams, and its Uri is read from the response.
                if (folder_uri.equalsIgnoreCase("")) {
                    if (onlyChk) {
                        map.put("folder_exists", "0");
                        map.put("gallery_exists", "0");
                        return map;
                    }
                    // Create folder
                    LinkedTreeMap folder = new LinkedTreeMap(true);
                    folder.put("Type", "Folder");
                    folder.put("Name", CmdData.gallery_folder);
                    folder.put("UrlName", urlParams.str_URIFolderName);
                    result = smugMugRequest("create folder", "post", (albumsResourcePath + "!children"), folder);
                    folder_uri = getValueFromLTM(result, "Response", "Node", "Uri");
                }

                // Trial galleries older than an hour are deleted
                if (CmdData.gallery_folder.equalsIgnoreCase("Trial")) {
                    // DateAdded is read as UTC with this pattern. DateFormat.parse(String) stops
                    // after the seconds, so a trailing zone part is ignored.
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    df.setTimeZone(TimeZone.getTimeZone("UTC"));

                    Date today = new Date();
                    // 3600 * 1000 ms is one hour. A child added at 10:00 UTC is deleted by a run
                    // at 11:00:01 but kept by a run at 10:59.
                    Date anHourAgo = new Date(today.getTime() - (3600 * 1000));
                    result = smugMugRequest("get albums of folder", folder_uri + "!children?count=100000");
                    albums = getArrayFromLTM(result, "Response", "Node");
                    resourcePath = getValueFromLTM(result, "Response", "Pages", "NextPage");
                    while (resourcePath != null) {
                        result = smugMugRequest("get more albums of folder", resourcePath);

                        albums.addAll(getArrayFromLTM(result, "Response", "Node"));
                        resourcePath = getValueFromLTM(result, "Response", "Pages", "NextPage");
                    }
                    if (albums != null) {
                        Iterator album = albums.iterator();
                        while (album.hasNext()) {
                            LinkedTreeMap albumObj = (LinkedTreeMap)album.next();
                            Date orgDate = df.parse(albumObj.get("DateAdded").toString());
                            if (orgDate.before(anHourAgo)) {
                                String gallery_check_uri = getValueFromLTM(albumObj, "Uris", "Album", "Uri");
                                smugMugRequest("delete existing gallery", "delete", gallery_check_uri, null);
                            }
                        }
                    }

                }


                // Find the gallery or create it
                result = smugMugRequest("get albums of folder", folder_uri + "!children?count=100000");
                albums = getArrayFromLTM(result, "Response", "Node");
                resourcePath = getValueFromLTM(result, "Response", "Pages", "NextPage");
                while (resourcePath != null) {
                    result = smugMugRequest("get more albums of folder", resourcePath);

                    albums.addAll(getArrayFromLTM(result, "Response", "Node"));
                    resourcePath = getValueFromLTM(result, "Response", "Pages", "NextPage");
                }

                boolean album_exists = false;
                if (albums != null) {
                    for (Object albumO : albums) {
                        LinkedTreeMap albumObj = (LinkedTreeMap)albumO;
                        String check_url = albumObj.get("UrlName").toString();
                        // Found by UrlName, ignoring case. album_uri and album_url are set here
                        // even for a check-only call.
                        if ((check_url.equalsIgnoreCase(CmdData.gallery_unique_url))) {
                            album_uri = getValueFromLTM(albumObj, "Uris", "Album", "Uri");
                            album_url = albumObj.get("WebUri").toString();
                            if (onlyChk) {
                                map.put("folder_exists", "1");
                                map.put("gallery_exists", "1");
                                return map;
                            }
                            album_exists = true;
                            break;
                        }
                    }
                }

                if (album_exists == false) {
                    if (onlyChk) {
                        map.put("folder_exists", "1");
                        map.put("gallery_exists", "0");
                        return map;
                    }

                    // If there is no gallery, create it
                    LinkedTreeMap album = new LinkedTreeMap(true);
                    album.put("Type", "Album");
                    album.put("Name", CmdData.gallery_name);
                    album.put("UrlName", CmdData.gallery_unique_url);
                    album.put("Privacy", "Public");
                    album.put("ShowCoverImage", "false");
                    if (CmdData.gallery_pw.equalsIgnoreCase("") == false) {
                        album.put("SecurityType", "Password");
                        album.put("Password", CmdData.gallery_pw);
                    }
                    else {
                        album.put("SecurityType", "None");
                    }
                    if (CmdData.gallery_description.equalsIgnoreCase("") == false) {
                        album.put("Description", CmdData.gallery_description);
                    }
                    if (CmdData.gallery_keywords.equalsIgnoreCase("") == false) {
                        album.put("Keywords", CmdData.gallery_keywords);
                    }

                    result = smugMugRequest("create album " + CmdData.gallery_name, "post", folder_uri + "!children", album);
                    // The URI and web URL of the new album come from the created node in the
                    // response.
                    album_uri = getValueFromLTM(result, "Response", "Node", "Uris", "Album", "Uri");
                    album_url = getValueFromLTM(result, "Response", "Node", "WebUri");
                }
                // With pre-filled params, the URL SmugMug assigned must equal the expected one,
                // ignoring case, or the call throws; by then the album has already been created.
                if (urlParams.populated) {
                    if (album_url.equalsIgnoreCase(urlParams.str_URL) == false) {
                        throw new Exception("Guessed URL does not match SmugMug URL. " + album_url + " != " + urlParams.str_URL);
                    }
                }
                map.put("id", album_uri);
                map.put("url", album_url);
                // Unless skipped, SetLastGallery looks the album up again by its web URL and saves
                // it under LAST and labelOnCreation.
                if (skipLastGallery == false) {
                    SetLastGallery(album_url, true, labelOnCreation, "AfterCreateGallery");
                }
                return map;
            } catch (Exception e) {
                AppLog.error(TAG + "+CreateGallery", "Error on CreateGallery", e);
                lastReason = e.toString();
                throw e;
            }
        }

        // Create the gallery through the server
        uid = UUID.randomUUID().toString();
        OkHttpClient client = getClient(TAG + "+CreateGallery");

        final Gson gson = new Gson();
        AppLog.info(TAG + "+CreateGallery", "Gson()");

        JsonRequest CmdData = new JsonRequest();
        CmdData.oauth_api_key = api_key;
        CmdData.oauth_api_secret = api_secret;
        CmdData.oauth_token_acc = access_token;
        CmdData.oauth_token_secret_acc = access_token_secret;
        CmdData.method = "createGallery";
        CmdData.gallery_name = str_GalleryName;
        CmdData.gallery_description = str_GalleryDescription;
        CmdData.gallery_keywords = str_GalleryKeywords;
        CmdData.gallery_folder = str_FolderName;
        CmdData.gallery_pw = str_GalleryPW;
        CmdData.gallery_unique_url = str_GalleryUniqueURLPart;
        CmdData.gallery_template_uri = template_uri;

        CmdData.args.add("123");
        CmdData.args.add("abc");

        CmdData.gallery_unique_url_org = CmdData.gallery_unique_url;
        if (CmdData.gallery_unique_url_org.equalsIgnoreCase("{uid}")) {
            CmdData.gallery_unique_url = uid;
        }

        String jsonDataString = gson.toJson(CmdData); // Convert data to JSon String

        AppLog.info(TAG + "+CreateGallery", "Smug Post: " + jsonForLog(jsonDataString));

        RequestBody body = RequestBody.create(JSON, jsonDataString);

        String url = "https://api-server.example/phpSmugAPI/api";
        if (PrefsHelper.getBoolean(2131755386)) {
            url = "https://alt-server.example/smugmug/phpSmugAPI/api.php";
        }
        Request.Builder builder = new Request.Builder()
            .header("Content-Type", "application/json")
            .header("X-PixVersion", "" + PrefsHelper.getString(2131755374))
            .header("X-PixVersionCode", "" + PrefsHelper.getString(2131755373))
            .header("X-PixEmail", "" + PrefsHelper.getPref(2131755291))
            .header("X-PixId", "" + PrefsHelper.getPref(2131755293))
            .header("X-PixKey", "" + PrefsHelper.getPref(2131755295))
            .header("X-PixChallenge", "" + PrefsHelper.getPref(2131755290))
            .header("X-LicensePurpose", PrefsHelper.getString(2131755269))
            .header("X-UID", "" + uid)
            .header("X-Request", "method")
            .header("X-Debug", "" + prefs_debug)
            .header("X-Log", "" + prefs_log)
            .header("X-MultiThread", "" + prefs_multi)
            .header("X-Nick", "" + nick)
            .header("X-Username", "" + username)
            .url(url)
            .post(body);
        Request request = builder.build();

        try {
            AppLog.debug(TAG + "+CreateGallery", "request: " + request.toString());
            Response response = client.newCall(request).execute();
            String responseBody = response.body().string();

            AppLog.info(TAG + "+CreateGallery", "URL: " + responseBody);
            EnsureSuccessStatusCode(response.code(), responseBody);

            GsonBuilder mapper = new GsonBuilder();
            LinkedTreeMap jsonObject = (LinkedTreeMap) mapper.create().fromJson(responseBody, Object.class);

            // The server reports its result in error, which must be a JSON number (Gson gives it
            // as Double). Success needs -1 or a value in 200..299; any other value, 0 included,
            // throws with error_msg.
            EnsureSuccessStatusCode(((Double) jsonObject.get("error")).intValue(), (String) jsonObject.get("error_msg"));

            // The casts expect strings; the values become the upload target for uploadPhoto.
            album_uri = (String) jsonObject.get("album_uri");
            album_url = (String) jsonObject.get("album_url");
            map.put("id", album_uri);
            map.put("url", album_url);
            return map;
        } catch (Exception e) {
            AppLog.error(TAG + "+CreateGallery", "Error on CreateGallery", e);
            lastReason = e.toString();
            throw e;
        }
    }
    /**
     * Uppercases the first character and returns "" for null or empty input; only getDeviceName
     * uses it.
     */
    private String capitalize(String toCap) {
        if (toCap==null || toCap.length()==0) return "";
        char first = toCap.charAt(0);
        if (Character.isUpperCase(first)) {
            return toCap;
        } else {
            return Character.toUpperCase(first) + toCap.substring(1);
        }
    }
    /**
     * Lowercases the first character; null and "" come back unchanged.
     */
    public static String toLowerCaseFirst(String string) {
        if (string == null || string.isEmpty()) {
            return string;
        }
        return Character.toLowerCase(string.charAt(0)) + string.substring(1);
    }
    /**
     * Uppercases the first character, e.g. party-1 becomes Party-1; null and "" come back
     * unchanged.
     */
    public static String toUppperCaseFirst(String string) {
        if (string == null || string.isEmpty()) {
            return string;
        }
        return Character.toUpperCase(string.charAt(0)) + string.substring(1);
    }
    /**
     * Builds the text sent as X-DeviceName. A model that already starts with the manufacturer,
     * ignoring case, is used alone: maker abc with model abc 5 gives Abc 5, while model Z5 gives
     * Abc Z5.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
    /**
     * Throws when returnCode is outside 200..299, appending msg when it is non-empty; 404 with
     * body x gives "HTTP response exception: 404 - x". The value -1 is exempt, so callers pass it
     * when there is no code to check.
     */
    public void EnsureSuccessStatusCode(int returnCode, String msg) throws Exception {
        if (returnCode == -1) {
            // -1: no status code to check
        } else if (!IsSuccessStatusCode(returnCode)) {
            if ((msg == null) || (msg.equalsIgnoreCase(""))) {
                throw new Exception("HTTP response exception: " + returnCode);
            } else {
                throw new Exception("HTTP response exception: " + returnCode + " - " + msg);
            }
        }
    }
    /**
     * Inclusive 2xx range: 200 and 299 pass, 199 and 300 fail.
     */
    public boolean IsSuccessStatusCode(int responseCode) {
        if ((responseCode >= 200) && (responseCode <= 299)) {
            return true;
        }
        return false;
    }

    /**
     * Posts a chk request to the companion server and returns its pix_chk verdict, which it also
     * stores in a preference. The reply also sets expiration. An ok verdict is checked against the
     * domain of the signed-in SmugMug user when the server names one. Failures come back as
     * returned text rather than thrown exceptions.
     */
    public String checkPixQR() {

        Exception Eig = new Exception("Not available");

        OkHttpClient client = getClient(TAG + "+checkPixQR");

        final Gson gson = new Gson();
        AppLog.info(TAG + "+checkPixQR", "Gson()");

        JsonRequest CmdData = new JsonRequest();
        CmdData.oauth_api_key = api_key;
        CmdData.oauth_api_secret = api_secret;

        CmdData.args.add("123");
        CmdData.args.add("abc");

        String jsonDataString = gson.toJson(CmdData); // Convert data to JSon String

        AppLog.info(TAG + "+checkPixQR", "PixQR Post: " + jsonForLog(jsonDataString));

        RequestBody body = RequestBody.create(JSON, jsonDataString);

        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // The MD5 input is the UTF-8 text of the three values also sent as X-PixEmail, X-PixId
            // and X-PixKey. It is stored before the builder below reads the challenge preference,
            // so X-PixChallenge carries this fresh hash.
            digest.update(StandardCharsets.UTF_8.encode(PrefsHelper.getPref(2131755291) + PrefsHelper.getPref(2131755293) + PrefsHelper.getPref(2131755295)));
            // BigInteger(1, …) reads the digest as a positive number, and %032x pads it to 32 hex
            // digits, so a digest whose first byte is 0x0a gives a string starting with 0a.
            String hash = String.format("%032x", new BigInteger(1, digest.digest()));
            PrefsHelper.putString(2131755290, hash);
        } catch (NoSuchAlgorithmException e) {
            PrefsHelper.putString(2131755290, "NoSuchAlgorithmException");
        }

        Request.Builder builder = new Request.Builder()
            .header("Content-Type", "application/json")
            .header("X-PixVersion", "" + PrefsHelper.getString(2131755374))
            .header("X-PixVersionCode", "" + PrefsHelper.getString(2131755373))
            .header("X-PixEmail", "" + PrefsHelper.getPref(2131755291))
            .header("X-PixId", "" + PrefsHelper.getPref(2131755293))
            .header("X-PixKey", "" + PrefsHelper.getPref(2131755295))
            .header("X-PixChallenge", "" + PrefsHelper.getPref(2131755290))
            .header("X-LicensePurpose", PrefsHelper.getString(2131755269))
            .header("X-DeviceName", "" + getDeviceName())
            .header("X-CntPhotos", "" + cntPhotos)
            .header("X-CntGalleries", "" + cntGalleries)
            .header("X-Request", "chk")
            .header("X-Debug", "" + prefs_debug)
            .header("X-Log", "" + prefs_log)
            .header("X-MultiThread", "" + prefs_multi)
            .header("X-Nick", "chk")
            .header("X-SmugMugDomain", PrefsHelper.getPref(2131755344))
            .header("X-Origin", origin)
            .header("X-RequestedLicType", requested_lic_type)
            .url("https://api-server.example/phpSmugAPI/api")
            .post(body);
        Request request = builder.build();

        try {
            AppLog.debug(TAG + "+checkPixQR", "request: " + request.toString());
            Response response = client.newCall(request).execute();
            String responseBody = response.body().string();

            AppLog.info(TAG + "+checkPixQR", "URL: " + responseBody);
            EnsureSuccessStatusCode(response.code(), responseBody);

            GsonBuilder mapper = new GsonBuilder();
            LinkedTreeMap jsonObject = (LinkedTreeMap) mapper.create().fromJson(responseBody, Object.class);

            // expiration is a JSON number of seconds since the epoch; 1000 becomes 1,000,000 ms.
            long fourtyeightHoursInSeconds = ((Double)jsonObject.get("expiration")).longValue();

            expiration = new Date(TimeUnit.SECONDS.toMillis(fourtyeightHoursInSeconds));
            String ret = (String)jsonObject.get("pix_chk");
            // Only an ok verdict with a non-empty server Domain triggers the SmugMug lookup. A
            // different domain, ignoring case, turns the verdict into "OK, but wrong domain".
            if (ret.equalsIgnoreCase("ok")) {
                String domain = (String)jsonObject.get("Domain");
                String stored_smugmug_domain = PrefsHelper.getString(2131755344);
                if (domain.equalsIgnoreCase("") == false) {
                    try {
                        // Compare with the domain of the SmugMug user
                        LinkedTreeMap result = smugMugRequest("get auth user", "!authuser");
                        String user = getValueFromLTM(result, "Response", "User", "NickName");
                        result = smugMugRequest("get user details", "user/" + user);
                        String albumsResourcePath = getValueFromLTM(result, "Response", "User", "Uris", "Node", "Uri");
                        String WebUri = getValueFromLTM(result, "Response", "User", "WebUri");
                        stored_smugmug_domain = getValueFromLTM(result, "Response", "User", "Domain");
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }

                    if (domain.equalsIgnoreCase(stored_smugmug_domain) == false) {
                        ret = "OK, but wrong domain";
                    }
                }
            }
            // The verdict, whatever it is, is stored before returning.
            PrefsHelper.putString(2131755127, ret);

            return ret;

        } catch (IOException e) {
            AppLog.error(TAG + "+checkPixQR", "IOException on client.newCall", e);
            return "ok";
        } catch (Exception e) {
            // Other failures, such as a non-2xx status or a reply without expiration, come back as
            // text starting with "exception: ".
            AppLog.error(TAG + "+checkPixQR", "Error on client.newCall", e);
            return "exception: " + e.getMessage();
        }
    }
    /**
     * Last failure recorded by the upload, gallery and log methods. It is empty until one fails
     * and is cleared when an upload retries.
     */
    public String getFailReason() {
        return lastReason;
    }

    // JSON of a request for the log, without the OAuth secrets
    private String jsonForLog(String jsonDataString) {
        Gson gson = new Gson();
        // Round trip through Gson, so the text must be a JSON object. Only the two secret keys are
        // removed; the api key and access token still appear.
        LinkedTreeMap logData = (LinkedTreeMap) gson.fromJson(jsonDataString, Object.class);
        logData.remove("oauth_api_secret");
        logData.remove("oauth_token_secret_acc");
        return gson.toJson(logData);
    }

    /**
     * Asks the companion server to start authorization. It posts the consumer pair with X-Request
     * auth, stores the returned request token pair, and returns auth_url. Any failure, such as a
     * non-2xx status or a reply without request_token, is logged and yields "".
     */
    public String getAuthURL() {
        OkHttpClient client = getClient(TAG + "+getAuthUri");

        final Gson gson = new Gson();
        AppLog.info(TAG + "+getAuthUri", "Gson()");

        JsonRequest CmdData = new JsonRequest();
        CmdData.oauth_api_key = api_key;
        CmdData.oauth_api_secret = api_secret;

        CmdData.args.add("123");
        CmdData.args.add("abc");

        String jsonDataString = gson.toJson(CmdData); // Convert data to JSon String

        AppLog.info(TAG + "+getAuthUri", "Smug Post: " + jsonForLog(jsonDataString));

        RequestBody body = RequestBody.create(JSON, jsonDataString);

        Request.Builder builder = new Request.Builder()
            .header("Content-Type", "application/json")
            .header("X-PixVersion", "" + PrefsHelper.getString(2131755374))
            .header("X-PixVersionCode", "" + PrefsHelper.getString(2131755373))
            .header("X-PixEmail", "" + PrefsHelper.getPref(2131755291))
            .header("X-PixId", "" + PrefsHelper.getPref(2131755293))
            .header("X-PixKey", "" + PrefsHelper.getPref(2131755295))
            .header("X-PixChallenge", "" + PrefsHelper.getPref(2131755290))
            .header("X-LicensePurpose", PrefsHelper.getString(2131755269))
            .header("X-Request", "auth")
            .header("X-Debug", "" + prefs_debug)
            .header("X-Log", "" + prefs_log)
            .header("X-MultiThread", "" + prefs_multi)
            .header("X-Nick", "chk")
            .url("https://api-server.example/phpSmugAPI/api")
            .post(body);
        Request request = builder.build();

        String URL = "";
        try {
            Response response;
            AppLog.debug(TAG + "+getAuthUri", "request: " + request.toString());
            response = client.newCall(request).execute();
            String responseBody = response.body().string();

            AppLog.info(TAG + "+getAuthUri", "URL: " + responseBody);
            EnsureSuccessStatusCode(response.code(), responseBody);

            GsonBuilder mapper = new GsonBuilder();
            LinkedTreeMap jsonObject = (LinkedTreeMap) mapper.create().fromJson(responseBody, Object.class);

            URL = (String)jsonObject.get("auth_url");
            req_token = (String)((LinkedTreeMap)jsonObject.get("request_token")).get("oauth_token");
            req_token_secret = (String)((LinkedTreeMap)jsonObject.get("request_token")).get("oauth_token_secret");
        } catch (Exception e) {
            AppLog.error(TAG + "+getAuthUri", "Error on client.newCall", e);
            URL = "";
        }
        return URL;
    }
    public void setApiKey(String apiKey) {
        this.api_key = apiKey;
    }
    public void setApiKeySecret(String apiSecret) {
        this.api_secret = apiSecret;
    }
    public void setAccToken(String accToken) {
        this.access_token = accToken;
    }
    public void setAccTokenSecret(String accTokenSecret) {
        this.access_token_secret = accTokenSecret;
    }
    /**
     * Expects a JSON string literal whose text is an HTML page. It parses the literal to that
     * text, keeps the part between <body> and </body>, and reads that part as JSON: username plus
     * an access_token object holding oauth_token and oauth_token_secret. The access pair set here
     * is what smugMugRequest signs with.
     */
    public void extractAccessToken(String html) {
        GsonBuilder mapper = new GsonBuilder();

        String body = StringUtils.substringBetween((String) mapper.create().fromJson(html, Object.class), "<body>", "</body>");
        LinkedTreeMap jsonObject = (LinkedTreeMap) mapper.create().fromJson(body, Object.class);

        username = (String)jsonObject.get("username");
        access_token = (String)((LinkedTreeMap)jsonObject.get("access_token")).get("oauth_token");
        access_token_secret = (String)((LinkedTreeMap)jsonObject.get("access_token")).get("oauth_token_secret");
    }
    /**
     * Works like extractAccessToken, but the JSON sits between getAccessTokenWithUser: and END
     * inside the body, and it holds the tokens at its top level.
     */
    public void extractAccessTokenSpecial(String html) {
        GsonBuilder mapper = new GsonBuilder();

        html = StringUtils.substringBetween((String) mapper.create().fromJson(html, Object.class), "<body>", "</body>");
        html = StringUtils.substringBetween(html, "getAccessTokenWithUser:", "END");

        LinkedTreeMap jsonObject = (LinkedTreeMap) mapper.create().fromJson(html, Object.class);

        username = (String)jsonObject.get("username");
        access_token = (String)jsonObject.get("oauth_token");
        access_token_secret = (String)jsonObject.get("oauth_token_secret");
    }
    /**
     * Builds a new client for each server call, with the shared printingEventListener and the
     * redirect interceptor. A timeout of zero means no connect, read or write limit in OkHttp; the
     * four resulting values are logged at debug level.
     */
    public OkHttpClient getClient(String txt) {
        OkHttpClient.Builder builder;

        builder = new OkHttpClient.Builder();

        // Log the events of every call
        builder.eventListener(printingEventListener);
        builder.addInterceptor(SERVER_SETTING);

        builder.connectTimeout(0, TimeUnit.SECONDS);
        builder.readTimeout(0, TimeUnit.SECONDS);
        builder.writeTimeout(0, TimeUnit.SECONDS);

        OkHttpClient client = builder.build();

        AppLog.debug(txt + "+getClient", "callTimeoutMillis=" + client.callTimeoutMillis());
        AppLog.debug(txt + "+getClient", "connectTimeoutMillis=" + client.connectTimeoutMillis());
        AppLog.debug(txt + "+getClient", "readTimeoutMillis=" + client.readTimeoutMillis());
        AppLog.debug(txt + "+getClient", "writeTimeoutMillis=" + client.writeTimeoutMillis());

        return client;
    }


    /**
     * Static, so all instances share it. It is set when SmugMug answers fail with code 6 and reset
     * at the start of each CreateGallery.
     */
    public static boolean fail_raw_support = false;
    // The setting privero.server (a system property such as http://127.0.0.1:8080) sends every
    // request to that server instead of the host its URL names; unset, the URLs stay as written.
    private static final Interceptor SERVER_SETTING = chain -> {
        Request request = chain.request();
        HttpUrl server = HttpUrl.parse(System.getProperty("privero.server", ""));
        if (server != null) {
            request = request.newBuilder().url(request.url().newBuilder()
                .scheme(server.scheme()).host(server.host()).port(server.port()).build()).build();
        }
        return chain.proceed(request);
    };
    /**
     * Media type of each JSON body in this class.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Body of the companion-server requests, serialized by Gson field by field; with Gson's
     * default settings, fields left null are omitted. CreateGallery also uses it to hold the
     * gallery values on its direct path. args is created empty so callers can add to it without a
     * null check.
     */
    public class JsonRequest  {

        public String method;

        public String oauth_api_key;
        public String oauth_api_secret;
        public String oauth_token_acc;
        public String oauth_token_secret_acc;
        public String oauth_token_req;
        public String oauth_token_secret_req;

        public ArrayList<String> args;

        public String gallery_pw;
        public String gallery_name;
        public String gallery_description;
        public String gallery_keywords;
        public String gallery_folder;
        public String gallery_unique_url;
        public String gallery_unique_url_org;
        public String gallery_template_uri;

        public JsonRequest() {
            args = new ArrayList<String>();
        }
    }
    /**
     * Records OkHttp call events as text lines stamped with the seconds since the call started.
     * Each client from getClient shares the one instance, so callStart clears the log and it holds
     * only the latest call.
     */
    public class PrintingEventListener extends EventListener {
        public ArrayList<String> log;

        private long callStartNanos;

        public PrintingEventListener() {
            log = new ArrayList<String>();
        }

        /**
         * Each line is the elapsed seconds with three decimals, then "from :: name" and a line
         * break; an event 1,500,000,000 ns after callStart reads "1.500 dnsStart :: host".
         */
        private void printEvent(String from, String name) {
            long nowNanos = System.nanoTime();
            if (from.equals("callStart")) {
                log.clear();
                callStartNanos = nowNanos;
            }
            long elapsedNanos = nowNanos - callStartNanos;
            log.add(String.format("%.3f %s%n", elapsedNanos / 1000000000d, from + " :: " + name));
        }

        @Override
        public void callStart(Call call) {
            // Casts to OkHttp's RealCall to log the request URL as it was handed to the call,
            // before interceptors such as SERVER_SETTING rewrite it.
            printEvent("callStart", ((RealCall) call).getOriginalRequest().url().toString());
        }

        @Override
        public void dnsStart(Call call, String domainName) {
            printEvent("dnsStart", domainName);
        }

        @Override
        public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
            printEvent("dnsEnd", domainName + ": " + inetAddressList);
        }

        @Override
        public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
            printEvent("connectStart", "to " + inetSocketAddress + " via proxy " + proxy);
        }

        @Override
        public void secureConnectStart(Call call) {
            printEvent("secureConnectStart", "TLS handshake started");
        }

        @Override
        public void secureConnectEnd(Call call, Handshake handshake) {
            printEvent("secureConnectEnd", "TLS handshake completed");
        }

        @Override
        public void connectEnd(Call call,
                               InetSocketAddress inetSocketAddress,
                               Proxy proxy,
                               Protocol protocol) {
            printEvent("connectEnd",
                "Connection established to " + inetSocketAddress + " via proxy " + proxy + " using protocol "
                    + protocol);
        }

        @Override
        public void connectFailed(Call call,
                                  InetSocketAddress inetSocketAddress,
                                  Proxy proxy,
                                  Protocol protocol,
                                  IOException ioe) {
            printEvent("connectFailed",
                "Connection failed to " + inetSocketAddress + " via proxy " + proxy + " using protocol "
                    + protocol + ": " + ioe.getMessage());
        }

        @Override
        public void connectionAcquired(Call call, Connection connection) {
            printEvent("connectionAcquired", "Connection acquired: " + connection);
        }

        @Override
        public void connectionReleased(Call call, Connection connection) {
            printEvent("connectionReleased", "Connection released: " + connection);
        }

        @Override
        public void requestHeadersStart(Call call) {
            printEvent("requestHeadersStart", "Request headers started");
        }

        @Override
        public void requestHeadersEnd(Call call, Request request) {
            printEvent("requestHeadersEnd", "Request headers completed:\n" + request.headers());
        }

        @Override
        public void requestBodyStart(Call call) {
            printEvent("requestBodyStart", "Request body started");
        }

        @Override
        public void requestBodyEnd(Call call, long byteCount) {
            printEvent("requestBodyEnd", "Request body completed, bytes written: " + byteCount);
        }

        @Override
        public void requestFailed(Call call, IOException ioe) {
            printEvent("requestFailed", "Request failed: " + ioe.getMessage());
        }

        @Override
        public void responseHeadersStart(Call call) {
            printEvent("responseHeadersStart", "Response headers started");
        }

        @Override
        public void responseHeadersEnd(Call call, Response response) {
            printEvent("responseHeadersEnd", "Response headers completed:\n" + response.headers());
        }

        @Override
        public void responseBodyStart(Call call) {
            printEvent("responseBodyStart", "Response body started");
        }

        @Override
        public void responseBodyEnd(Call call, long byteCount) {
            printEvent("responseBodyEnd", "Response body completed, bytes received: " + byteCount);
        }

        @Override
        public void responseFailed(Call call, IOException ioe) {
            printEvent("responseFailed", "Response failed: " + ioe.getMessage());
        }

        @Override
        public void callEnd(Call call) {
            // callEnd or callFailed is the last entry of a call; the lines stay until the next
            // callStart clears them.
            printEvent("callEnd", "Call ended");
        }

        @Override
        public void callFailed(Call call, IOException ioe) {
            printEvent("callFailed", "Call failed: " + ioe.getMessage());
        }
    }
}
