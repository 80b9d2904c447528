/*
 * Posts the push token as a form field from a new thread per call. Only a 2xx answer reaches the
 * callback, which then runs on that background thread; any failure is logged and otherwise
 * dropped.
 */
package matthew.henry.bible.commentary.woundinzpgd;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Sends the device's push token to the site's register address.
 */
public class TokenUploader {
    public static final TokenUploader INSTANCE = new TokenUploader();
    /** The register address on the site of R.string.mpqvsaRedeem. */
    private static final String REGISTER_URL = "https://example.com/register/";

    /** POSTs the token on a background thread; a 2xx answer calls callback.onSuccess(token). */
    public void upload(final String token, final UploadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(REGISTER_URL).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        // URL-encoding keeps the form body parseable: a token "a b+c" is sent as
                        // "token=a+b%2Bc".
                        out.write(("token=" + URLEncoder.encode(token, "UTF-8")).getBytes(StandardCharsets.UTF_8));
                    }
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    // Integer division groups status codes by hundreds: 204 gives 2 and counts,
                    // while 302 gives 3 and does not.
                    if (code / 100 == 2)
                        callback.onSuccess(token);
                } catch (Exception e) {
                    Log.w("TokenUploader", "Upload failed", e);
                }
            }
        }).start();
    }
}
