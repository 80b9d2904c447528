/*
 * Checks the web page screen under Robolectric. The whoUrl key chooses the title and address, and
 * a load error hides the page until a later clean load. A missing key or no network leaves only a
 * snackbar, special links are handed to other apps, and back walks the page history before
 * closing.
 */
package matthew.henry.bible.commentary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import matthew.henry.bible.commentary.R;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    private static WebPageActivity open(String whoUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebPageActivity.class);
        // A null key leaves the extra out entirely, which the offline test uses.
        if (whoUrl != null)
            intent.putExtra("whoUrl", whoUrl);
        return Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
    }

    private static String title(WebPageActivity page) {
        return ((TextView) page.getSupportActionBar().getCustomView().findViewById(R.id.umemberAbund)).getText().toString();
    }

    private static WebView webView(WebPageActivity page) {
        return page.findViewById(R.id.vrimmonSepulc);
    }

    @Test
    public void loadsThePageUnderItsTitle() {
        WebPageActivity page = open("vid");
        assertEquals(page.getString(R.string.hnmhoPass), title(page));
        // The loaded address ends in the key followed by a slash, and "about" below gives the same
        // shape.
        assertEquals("https://example.com/vid/", shadowOf(webView(page)).getLastLoadedUrl());
        assertEquals(page.getString(R.string.bsoulNetop), title(open("str")));
        page = open("about");
        assertEquals(page.getString(R.string.curwjThird), title(page));
        assertEquals("https://example.com/about/", shadowOf(webView(page)).getLastLoadedUrl());
    }

    @Test
    public void aFailedLoadHidesThePageUntilALoadSucceeds() {
        WebView view = webView(open("vid"));
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, "https://example.com/vid/", null);
        // The error arrives between start and finish, as a failed load reports it.
        client.onReceivedError(view, -2, "offline", "https://example.com/vid/");
        client.onPageFinished(view, "https://example.com/vid/");
        assertEquals(View.INVISIBLE, view.getVisibility());
        // A new load that finishes without an error makes the page visible again.
        client.onPageStarted(view, "https://example.com/other/", null);
        client.onPageFinished(view, "https://example.com/other/");
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void offlineOrWithoutAPageShowsTheSnackbarOnly() {
        for (String whoUrl : new String[]{null, "vid"}) {
            // The null key runs first with the network still on, so that case shows a missing key
            // alone is enough. The network stays off afterwards.
            if (whoUrl != null) {
                ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
                shadowOf(manager).setActiveNetworkInfo(null);
            }
            WebPageActivity page = open(whoUrl);
            // The snackbar is shown through posted work, so the looper runs before its text is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(webView(page)).getLastLoadedUrl());
            TextView snackbar = page.findViewById(com.google.android.material.R.id.snackbar_text);
            assertEquals(page.getString(R.string.gtyfzeBodies), snackbar.getText().toString());
        }
    }

    @Test
    public void linksGoToOtherAppsAndBackWalksHistory() {
        WebPageActivity page = open("str");
        WebView view = webView(page);
        WebViewClient client = shadowOf(view).getWebViewClient();
        ShadowActivity shadow = shadowOf(page);

        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:a@example.com?subject=Hi&body=Text"));
        // The mail link is wrapped: the started intent carries the send intent as its EXTRA_INTENT
        // extra, with address, subject and body taken from the mailto query.
        Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("a@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hi", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text", send.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(client.shouldOverrideUrlLoading(view, "tel:123"));
        assertEquals(Intent.ACTION_DIAL, shadow.getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(view, "smsto:123"));
        assertEquals("smsto:123", shadow.getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(view, "map:Chester"));
        // A map: link becomes a maps query on the rest of the link.
        assertEquals("http://maps.google.com/maps?q=Chester", shadow.getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(view, "whatsapp://send?text=x"));
        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.com/other/"));
        // The custom-scheme link is claimed and the https link is left to the web view, yet
        // neither started an activity here.
        assertNull(shadow.getNextStartedActivity());

        shadowOf(view).pushEntryToHistory("https://example.com/str/");
        shadowOf(view).pushEntryToHistory("https://example.com/other/");
        // With two history entries the first back goes back once and keeps the screen; with no
        // more history the next back closes it.
        page.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
