/*
 * Exercises the subscription screen reached from the home screen. A purchase is stored encrypted
 * and flagged, and a restart dialog appears. A billing error shows a toast and leaves the buy
 * button inert. The manage link opens the store only while a network is active. Results are
 * checked through preferences, started intents and lines logged under the Analytics tag.
 */
package matthew.henry.bible.commentary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.anjlab.android.iab.v3.PurchaseInfo;
import com.google.firebase.FirebaseApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import matthew.henry.bible.commentary.R;
import matthew.henry.bible.commentary.jewelshaap.AppPreferences;
import matthew.henry.bible.commentary.jewelshaap.Utils;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = AppPreferences.INSTANCE.getPreferences(app);

    @Before
    public void introShown() {
        // Without this flag LaunchActivity would redirect to the intro and never show the
        // subscription button.
        preferences.edit().putBoolean("IntroActivity", true).apply();
    }

    /** Opens the subscription screen from the home screen's button. */
    private SubscriptionActivity open() {
        LaunchActivity home = Robolectric.setupActivity(LaunchActivity.class);
        home.findViewById(R.id.open_subscription).performClick();
        // Builds the screen from the intent the home button started, so the button's target is
        // tested too.
        return Robolectric.buildActivity(SubscriptionActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static boolean logged(String message) {
        // Uses a prefix match because the error line carries a message after the fixed part.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics"))
            if (item.msg.startsWith(message))
                return true;
        return false;
    }

    @Test
    public void purchaseIsStoredEncryptedAndAsksForARestart() {
        FirebaseApp.initializeApp(app);
        SubscriptionActivity screen = open();
        String json = "{\"orderId\":\"o1\",\"packageName\":\"matthew.henry.bible.commentary\",\"productId\":\"monthly_subscription\","
                + "\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"tok\",\"autoRenewing\":true}";
        screen.onProductPurchased("monthly_subscription", new PurchaseInfo(json, "sig"));

        // Fields expected from the purchase above, joined by "|": device ID, product, purchase
        // token, a fixed success word, purchase time and signature.
        String record = Utils.INSTANCE.getDeviceId(app) + "|monthly_subscription|tok|PurchasedSuccessfully|1700000000000|sig";
        // encrypt is deterministic, so encrypting the expected record must reproduce the stored
        // text exactly.
        assertEquals(Utils.INSTANCE.encrypt(record), preferences.getString("purchaseInfo", null));
        assertTrue(preferences.getBoolean("isPurchased", false));
        assertTrue(logged("Subscription / Result / Success"));
        Dialog restart = ShadowDialog.getLatestDialog();
        assertTrue(restart.isShowing());
        assertTrue(restart.findViewById(R.id.fsheminFindet) != null);
    }

    @Test
    public void billingErrorShowsToastAndBuyStartsNothing() {
        SubscriptionActivity screen = open();
        // The error is expected to arrive through posted work, so the looper runs before the toast
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.hlaughedClose), ShadowToast.getTextOfLatestToast());
        assertTrue(logged("Subscription / Result / Error: "));
        screen.findViewById(R.id.buy).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(preferences.getBoolean("isPurchased", false));
    }

    @Test
    public void manageLinkOpensTheStoreOnlyOnline() {
        SubscriptionActivity screen = open();
        screen.findViewById(R.id.nafwoyStretch).performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals("https://play.google.com/store/account/subscriptions?sku=monthly_subscription&package=matthew.henry.bible.commentary", store.getDataString());

        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes Utils.isNetworkAvailable false, so the second click must start
        // nothing. The intent from the first click was already taken off the queue.
        shadowOf(manager).setActiveNetworkInfo(null);
        screen.findViewById(R.id.nafwoyStretch).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
