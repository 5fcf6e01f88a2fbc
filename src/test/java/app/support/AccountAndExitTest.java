/*
 * Main-screen tests, built on MainScreenBase's activity, service controller, server and its menu,
 * dialog and await helpers. They cover storing an API key, signing in through the auth activity's
 * web view, and exiting. The sign-in test feeds the page the web view loaded back to the auth
 * activity as evaluateJavascript would, then hands that activity's result to the main activity.
 * The exit test starts the service and takes extra wake-lock counts before choosing Exit.
 */
package app.support;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.widget.EditText;

import com.google.gson.Gson;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.settings.WakeLockHolder;
import org.primftpd.util.ServicesStartStopUtil;
import prefs.PrefsHelper;
import privero.app.ShootProofAuthActivity;
import privero.app.UploadService;

@RunWith(RobolectricTestRunner.class)
public class AccountAndExitTest extends MainScreenBase {

    // J23: the API key is stored; sign-in takes the tokens from the callback page and stores them
    @Test
    public void signInStoresTheTokens() throws Exception {
        menu("API key");
        AlertDialog keyDialog = latest();
        ((EditText) shadowOf(keyDialog).getView()).setText(" key-1 ");
        tap(keyDialog, BUTTON_POSITIVE);
        assertEquals("key-1", PrefsHelper.getString(2131755341));

        menu("Authenticate");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The sign-in activity is started for result with request code 10001.
        assertEquals(10001, started.requestCode);
        // Built from the exact intent the main screen started, so it gets the same extras.
        ShootProofAuthActivity auth = Robolectric.buildActivity(ShootProofAuthActivity.class, started.intent).setup().get();
        // Loading starts asynchronously, so await polls until the web view reports a URL.
        await(() -> shadowOf(auth.webView).getLastLoadedUrl() != null);
        String page;
        // The page is fetched directly from the loaded URL, because the shadow web view does not
        // fetch content.
        try (InputStream in = new URL(shadowOf(auth.webView).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), UTF_8);
        }
        // as evaluateJavascript hands the loaded page over: a JSON string
        auth.onPage(new Gson().toJson(page));
        assertTrue(auth.isFinishing());
        // The auth activity's result code and data are handed back to the main activity, which
        // stores the nick and the tokens.
        shadowOf(activity).receiveResult(started.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        assertEquals(server.nick, PrefsHelper.getString(2131755356));
        // Each stored token must appear in the page's JSON exactly, quoted as a value.
        assertTrue(page.contains("\"oauth_token\":\"" + PrefsHelper.getString(2131755338) + "\""));
        assertTrue(page.contains("\"oauth_token_secret\":\"" + PrefsHelper.getString(2131755339) + "\""));
        // The stored base is filled in asynchronously, hence the wait.
        await(() -> server.base.equals(PrefsHelper.getString(2131755358)));
    }

    // J4: Exit stops the servers and the service, releases both wake locks whatever their count, finishes
    @Test
    public void exitReleasesEverything() {
        // Started so that Exit has a running service to stop; ReIssueNotification then posts the
        // notification that Exit must remove.
        service.create().startCommand(0, 1);
        idle();
        ServicesStartStopUtil.ReIssueNotification(activity);
        WakeLockHolder serviceLock = UploadService.wakeLock;
        // Two extra acquires on the service lock and one on the activity's lock raise the counts,
        // so one release each would not be enough. The test expects both counts to add up to zero
        // after Exit.
        serviceLock.acquire();
        serviceLock.acquire();
        activity.wakeLock.acquire();
        menu("Exit");
        assertNull(shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1));
        assertFalse(activity.serviceBound);
        assertNull(activity.uploadService);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertFalse(serviceLock.wakeLock.isHeld());
        assertFalse(activity.wakeLock.wakeLock.isHeld());
        assertEquals(0, serviceLock.refCount + activity.wakeLock.refCount);
        assertTrue(activity.isFinishing());
    }
}
