/*
 * Runs a subscription purchase through the anjlab in-app billing library. onCreate builds and
 * initializes a BillingProcessor with this activity as its handler. The buy button subscribes only
 * after onBillingInitialized has set billingReady and while the network and billing service are
 * available. A successful purchase is stored encrypted in preferences with isPurchased, the device
 * is registered through EndureViolenc, and a dialog that cannot be cancelled schedules a relaunch
 * of LaunchActivity and ends the process. A second link opens the store's subscription management
 * page.
 */
package matthew.henry.bible.commentary.activities;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;

import matthew.henry.bible.commentary.AppState;
import matthew.henry.bible.commentary.BaseActivity;
import matthew.henry.bible.commentary.R;
import matthew.henry.bible.commentary.woundinzpgd.EndureViolenc;

/**
 * Screen for buying the subscription. It receives the billing callbacks through the
 * interface it implements.
 */
public class SubscriptionActivity extends BaseActivity implements BillingProcessor.IBillingHandler {
    private BillingProcessor billing;
    private boolean billingReady;
    private String deviceId;
    /**
     * Static, so it is shared by every instance; each onCreate sets it again from resources before
     * the click listeners can use it.
     */
    private static String productId;
    private AppCompatActivity activity;
    private int fontSize;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.travail_naphtal);
        AppState.launchCount = 0;

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activity = this;
        utils.setupWindow(context, getWindow());
        if (analyticsTracker != null)
            analyticsTracker.trackScreen(this, "Subscription");

        productId = context.getResources().getString(R.string.adiseaseIxdz);
        String merchantId = context.getResources().getString(R.string.hcordsOracl);
        // Read once at creation; if a purchase was recorded earlier, the buy button is disabled.
        boolean isPurchased = preferences.getBoolean("isPurchased", false);
        deviceId = utils.getDeviceId(context);
        fontSize = preferences.getInt("fontSize", Integer.parseInt(context.getString(R.string.nholydayAccepte)));

        // Written on every creation of this screen, before and regardless of any purchase.
        preferences.edit().putInt("removeAds", 1).apply();

        billing = new BillingProcessor(context.getApplicationContext(), "YOUR_GOOGLE_PLAY_LICENSE_KEY",
                merchantId, SubscriptionActivity.this);

        billing.initialize();

        Button monthlySubscription = findViewById(R.id.buy);
        if (isPurchased)
            monthlySubscription.setEnabled(false);

        monthlySubscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If any of the five checks fails, the tap is ignored with no message. After
                // onPause nulls billing, later taps do nothing until the activity is created
                // again.
                if (billing != null && utils.isNetworkAvailable(context) && billingReady && BillingProcessor.isIabServiceAvailable(context.getApplicationContext()) && billing.isInitialized())
                    billing.subscribe(activity, productId);
            }
        });

        TextView subscriptionManagement = findViewById(R.id.nafwoyStretch);
        subscriptionManagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (utils.isNetworkAvailable(context)) {
                    // The sku and package query parameters name the subscription and this app.
                    // Offline, the tap does nothing.
                    String url = "https://play.google.com/store/account/subscriptions?sku=" + productId + "&package=" + context.getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onBillingInitialized() {
        // The only place billingReady becomes true; it is never reset.
        billingReady = true;
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // String concatenation turns a null Throwable into the text "null", so the event is still
        // sent.
        if (analyticsTracker != null)
            analyticsTracker.trackEvent(context, "Subscription", "Result", "Error: " + error);

        Toast.makeText(getApplicationContext(), getResources().getString(R.string.hlaughedClose), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onProductPurchased(String productID, PurchaseInfo info) {
        // A null info stores nothing, registers nothing and shows no dialog.
        if (info != null) {
            long purchaseTime = info.purchaseData.purchaseTime.getTime();
            String purchaseToken = info.purchaseData.purchaseToken;
            String purchaseState = String.valueOf(info.purchaseData.purchaseState);
            String purchaseSignature = info.signature;
            String purchaseTimeString = String.valueOf(purchaseTime);
            // Pipe-separated purchase record, stored encrypted
            String purchaseInfo = deviceId + "|" + productID + "|" + purchaseToken + "|" + purchaseState + "|" + purchaseTimeString + "|" + purchaseSignature;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("purchaseInfo", utils.encrypt(purchaseInfo));
            // This flag is what onCreate reads next time to disable the buy button.
            editor.putBoolean("isPurchased", true);
            editor.apply();

            // apply() has already updated the in-memory preferences, so reads made during this
            // call see the new purchase record.
            EndureViolenc.getInstance().registerDevice(this);

            if (analyticsTracker != null)
                analyticsTracker.trackEvent(context, "Subscription", "Result", "Success");

            showRestartDialog();
        }
    }

    @Override
    public void onDestroy() {
        // onPause may already have released and nulled billing, so the null check keeps release
        // from running twice.
        if (billing != null) {
            billing.release();
            billing = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        if (menu.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menu);
    }

    @Override
    public void onPause() {
        if (billing != null) {
            billing.release();
            billing = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        utils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat("1." + fontSize + "f"));
        // Each resume overwrites ExtraData with an empty string.
        preferences.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Builds the purchase-complete dialog. Its only way out is the restart button, which
     * relaunches the app and ends this process.
     */
    private void showRestartDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = LayoutInflater.from(context).inflate(R.layout.written_bdtfu, null);
        Button restartNowButton = view.findViewById(R.id.fsheminFindet);

        restartNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Schedule a relaunch shortly after the process exits
                Intent mainIntent = new Intent(SubscriptionActivity.this, LaunchActivity.class);
                // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request
                // code. On API 31 (S) and later a mutability flag is required, so FLAG_IMMUTABLE
                // is added there.
                PendingIntent pending = PendingIntent.getActivity(SubscriptionActivity.this, 3432456, mainIntent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT));
                AlarmManager alarmManager = (AlarmManager) SubscriptionActivity.this.getSystemService(Context.ALARM_SERVICE);
                if (alarmManager != null)
                    alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pending);
                // Ending the process means the app starts fresh from LaunchActivity and reads the
                // new purchase flags from preferences.
                System.exit(0);
            }
        });

        dialog.setContentView(view);
        // Back and outside taps cannot close it, so the restart button is the only exit.
        dialog.setCancelable(false);

        // Showing a dialog for a finishing activity raises a window token error, so it is shown
        // only while the activity is still live.
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
    }
}
