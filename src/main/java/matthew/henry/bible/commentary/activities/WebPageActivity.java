/*
 * Shows one remote page in a WebView. The "whoUrl" extra is a short key that picks the action bar
 * title and is appended to a base address from resources to form the URL. A chrome client cancels
 * every JavaScript alert, confirm and prompt and feeds load progress to a progress bar. A view
 * client shows that bar during loads, hides the WebView after a failed main load, and hands mail,
 * phone, SMS and map links to other apps as intents. Back walks the WebView history before
 * leaving, and the lifecycle methods pause, resume and destroy the WebView.
 */
package matthew.henry.bible.commentary.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import matthew.henry.bible.commentary.AppState;
import matthew.henry.bible.commentary.BaseActivity;
import matthew.henry.bible.commentary.R;

public class WebPageActivity extends BaseActivity {
    private WebView webView;
    private TextView titleView;
    private String url;
    /**
     * Per-load flag shared by the view client: cleared in onPageStarted, set in onReceivedError,
     * read in onPageFinished.
     */
    private boolean hasError;

    @Override
    public void onBackPressed() {
        // Back steps through pages visited inside the WebView first; the activity closes only when
        // there is no history left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.robbe_shetha);

        final ProgressBar pBar = findViewById(R.id.tephesuNeatq);
        pBar.setVisibility(View.GONE);
        pBar.setProgress(0);
        webView = findViewById(R.id.vrimmonSepulc);

        utils.setupWindow(context, getWindow());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            final View customView = LayoutInflater.from(this).inflate(R.layout.spoil_neither, null);
            titleView = customView.findViewById(R.id.umemberAbund);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        AppState.launchCount = 0;

        Bundle extras = getIntent().getExtras();
        int titleResource;

        if (extras != null) {
            // A key, not a full address: "str" selects one title and loads base + "str/".
            url = extras.getString("whoUrl");
            if (url != null) {
                switch (url) {
                    case "str":
                        titleResource = R.string.bsoulNetop;
                        break;
                    case "vid":
                        titleResource = R.string.hnmhoPass;
                        break;
                    // Any other non-null key, including an empty one, gets this default title.
                    default:
                        titleResource = R.string.curwjThird;
                        break;
                }

                // The screen name sent is the raw key.
                if (analyticsTracker != null)
                    analyticsTracker.trackScreen(this, url);

                titleView.setText(getResources().getString(titleResource));
            }
        }

        // KITKAT is API 19; older devices draw the WebView in software.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        final WebSettings settings = webView.getSettings();

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Cancelling resolves the call without showing UI and returning true stops
                // WebView's own dialog; page code sees confirm as false and prompt as null.
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                result.cancel();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100, matching the bar, which onPageStarted resets to
                // 0.
                pBar.setProgress(newProgress);
            }
        });

        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setLoadWithOverviewMode(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // With multiple windows off, target="_blank" links load in this same WebView instead of
        // asking for a new window.
        settings.setSupportMultipleWindows(false);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pBar.setVisibility(View.GONE);
                // hasError is set by onReceivedError during this load. A failed load leaves the
                // view invisible instead of showing the error page; the next good load shows it again.
                webView.setVisibility(hasError ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                hasError = false;
                webView.requestFocus();
                pBar.setProgress(0);
                pBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This four-argument form reports only main-page errors, so a failed image or
                // script does not hide the view.
                hasError = true;
            }

            // Mail, phone, SMS and map links go to other apps; WhatsApp links are swallowed
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every check below sets handled; returning true stops WebView from loading the
                // URL itself, false lets it load as usual. The prefixes differ, so at most one
                // branch runs.
                boolean handled = false;

                if (MailTo.isMailTo(url)) {
                    final MailTo mailTo = MailTo.parse(url);
                    // Missing address parts become empty strings so every extra is non-null;
                    // EXTRA_EMAIL takes an array, hence the one-element array.
                    final String to = (mailTo.getTo() != null) ? mailTo.getTo() : "";
                    final String subject = (mailTo.getSubject() != null) ? mailTo.getSubject() : "";
                    final String body = (mailTo.getBody() != null) ? mailTo.getBody() : "";
                    final Intent send = new Intent(Intent.ACTION_SEND);

                    send.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                    send.putExtra(Intent.EXTRA_SUBJECT, subject);
                    send.putExtra(Intent.EXTRA_TEXT, body);
                    // The message/rfc822 type limits the chooser to apps that accept email.
                    send.setType("message/rfc822");

                    try {
                        startActivity(Intent.createChooser(send, "Send email using:"));
                    } catch (android.content.ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    handled = true;
                }

                if (url.startsWith("tel:")) {
                    final Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        startActivity(tel);
                    } catch (android.content.ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    handled = true;
                }

                if (url.startsWith("sms:") || url.startsWith("smsto:")) {
                    final Intent sms = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(sms);
                    } catch (android.content.ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    handled = true;
                }

                // Links with this prefix are consumed with no intent, so tapping them does
                // nothing.
                if (url.startsWith("whatsapp:")) {
                    handled = true;
                }

                if (url.startsWith("map:")) {
                    // substring(4) drops the "map:" prefix: "map:Paris" becomes a maps web query
                    // for "Paris".
                    url = "http://maps.google.com/maps?q=" + url.substring(4);
                    final Intent map = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(map);
                    } catch (android.content.ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                    handled = true;
                }

                return handled;
            }
        });

        // Loads base + key + "/", e.g. key "vid" loads base + "vid/". Offline or without a key,
        // only a snackbar appears and the progress bar stays hidden.
        if (utils.isNetworkAvailable(context) && url != null)
            webView.loadUrl(context.getResources().getString(R.string.mpqvsaRedeem) + url + "/");
        else
            utils.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.gtyfzeBodies)), "LONG", 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is destroyed after super.onDestroy(); the null check covers a WebView that was
        // never assigned.
        if (webView != null)
            webView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        if (menu.getItemId() == android.R.id.home) {
            // Up calls finish() directly, so it leaves even when the WebView has history, unlike
            // Back.
            finish();
        }
        return super.onOptionsItemSelected(menu);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView is paused only when the network is available, while onResume resumes it
        // whenever it exists.
        if (utils.isNetworkAvailable(context) && webView != null)
            webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null)
            webView.onResume();
    }
}
