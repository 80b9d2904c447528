/*
 * Routes each launch. Until a true is stored under "IntroActivity", it gathers the granted
 * permissions and the device maker into extras, starts the intro and closes itself. After that, it
 * shows the home screen, whose three buttons all go through onClick.
 */
package matthew.henry.bible.commentary.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.Locale;

import matthew.henry.bible.commentary.BaseActivity;
import matthew.henry.bible.commentary.R;

/**
 * The launcher screen. The first launch goes to the intro; after it, the home screen with the web
 * pages and the subscription.
 */
public class LaunchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Entries are compared with the lowercased maker name, so they must be lowercase.
     */
    private static final String[] CHINESE_MAKERS = {"xiaomi", "huawei", "honor", "oppo", "vivo", "realme", "oneplus", "meizu", "letv"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!preferences.getBoolean("IntroActivity", false)) {
            String maker = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
            Intent intro = new Intent(this, IntroActivity.class);
            intro.putExtra("Perm_Location", isGranted(Manifest.permission.ACCESS_FINE_LOCATION));
            intro.putExtra("Perm_State", isGranted(Manifest.permission.READ_PHONE_STATE));
            // Overlays need no grant before API 23, and the short-circuit keeps canDrawOverlays,
            // which exists only from API 23, from being called there.
            intro.putExtra("Perm_Overlay", Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this));
            intro.putExtra("Is_Xiaomi", maker.equals("xiaomi"));
            intro.putExtra("Is_Chinese", Arrays.asList(CHINESE_MAKERS).contains(maker));
            startActivity(intro);
            finish();
            // No content view is set on this path, so returning here keeps the findViewById calls
            // below from running against an empty screen.
            return;
        }

        setContentView(R.layout.launch);
        findViewById(R.id.open_str).setOnClickListener(this);
        findViewById(R.id.open_vid).setOnClickListener(this);
        findViewById(R.id.open_subscription).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any other clicked view counts as a page button: open_str sends "str" and anything else
        // sends "vid".
        if (view.getId() == R.id.open_subscription)
            startActivity(new Intent(this, SubscriptionActivity.class));
        else
            startActivity(new Intent(this, WebPageActivity.class).putExtra("whoUrl", view.getId() == R.id.open_str ? "str" : "vid"));
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
