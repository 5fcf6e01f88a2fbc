/*
 * Fetches a sign-in URL off the main thread and loads it in a WebView with JavaScript on. After
 * every page load, evaluateJavascript passes the page's HTML to onPage. onPage looks for token
 * markers, lets the SmugMug client extract the tokens, then returns them as the activity result
 * and finishes. Pages without a marker are ignored, so the user can click through several pages
 * before the callback page arrives.
 */
package privero.app;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.support.AppLog;
import app.support.GalleryUtils;
import privero.app.api.SmugMug;

/**
 * SmugMug sign-in: shows the auth URL that the app's server hands out and reads the access token
 * from the callback page; the tokens go back to MainActivity (request 10001).
 */
public class ShootProofAuthActivity extends AppCompatActivity {

    public WebView webView;
    public final SmugMug smugMug = GalleryUtils.newSmugMug();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.evaluateJavascript("document.documentElement.outerHTML", ShootProofAuthActivity.this::onPage);
            }
        });
        setContentView(webView);
        // The URL lookup runs on its own thread, and its result is applied through runOnUiThread
        // because the WebView and the Toast must be used on the UI thread.
        new Thread(() -> {
            String url = smugMug.getAuthURL();
            runOnUiThread(() -> {
                // An empty URL means no sign-in page was obtained, so the activity closes without
                // setting a result and the caller sees a cancel.
                if (url.isEmpty()) {
                    Toast.makeText(this, "No sign-in page: " + smugMug.getFailReason(), Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    webView.loadUrl(url);
                }
            });
        }).start();
    }

    /** A loaded page as evaluateJavascript hands it over (the HTML as a JSON string). */
    public void onPage(String html) {
        try {
            // The special marker is checked first, so a page holding both markers goes to
            // extractAccessTokenSpecial.
            if (html.contains("getAccessTokenWithUser:")) {
                smugMug.extractAccessTokenSpecial(html);
            } else if (html.contains("access_token")) {
                smugMug.extractAccessToken(html);
            } else {
                return;
            }
        } catch (RuntimeException e) {
            // A failed extraction leaves the WebView open, so a later page load can still deliver
            // the tokens.
            AppLog.e("ShootProofAuth", "No token in the callback page", e);
            return;
        }
        // These fields are the ones the extract call just filled on smugMug.
        setResult(RESULT_OK, new Intent().putExtra("access_token", smugMug.access_token)
                .putExtra("access_token_secret", smugMug.access_token_secret)
                .putExtra("username", smugMug.username));
        finish();
    }
}
