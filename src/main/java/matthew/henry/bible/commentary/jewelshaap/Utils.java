/*
 * Stateless helpers that the screens reach through INSTANCE: window colour, recording a finished
 * screen and returning to the launcher, font scaling, device and network queries, AES text
 * encryption and snackbars.
 */
package matthew.henry.bible.commentary.jewelshaap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import matthew.henry.bible.commentary.R;
import matthew.henry.bible.commentary.activities.LaunchActivity;

/**
 * Helpers shared by the app's screens.
 */
public class Utils {
    public static final Utils INSTANCE = new Utils();
    private static final byte[] KEY = "hT7qL2mX9vR4wK6z".getBytes(StandardCharsets.UTF_8);

    public void setupWindow(Context context, Window window) {
        // setStatusBarColor exists only from API 21, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    /** Records that screen {@code name} was shown, then opens the launcher screen in its place. */
    public void openActivity(Context context, String name) {
        // apply writes to disk later but updates the in-memory value at once, so the launcher
        // screen started next already reads true.
        AppPreferences.INSTANCE.getPreferences(context).edit().putBoolean(name, true).apply();
        context.startActivity(new Intent(context, LaunchActivity.class));
        if (context instanceof Activity)
            ((Activity) context).finish();
    }

    public void applyFontScale(Activity activity, Configuration configuration, float scale) {
        // The passed configuration is changed in place before it is applied to the activity's
        // resources.
        configuration.fontScale = scale;
        activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
    }

    public String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** AES-encrypts {@code text}, as Base64 text. */
    public String encrypt(String text) {
        try {
            // ECB with a fixed key and no random part means equal text gives equal output, which
            // the subscription test relies on. Padding rounds up to 16-byte blocks: 5 bytes of
            // text become 16 bytes, then 24 Base64 characters.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Shows {@code text}; length "LONG" or short; a background colour other than 0 replaces the default. */
    public void showSnackbar(Context context, View view, String text, String length, int color) {
        // Only the exact string "LONG" picks the long duration; null or any other value gives
        // short.
        Snackbar snackbar = Snackbar.make(view, text, "LONG".equals(length) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
        if (color != 0)
            snackbar.getView().setBackgroundColor(color);
        snackbar.show();
    }
}
