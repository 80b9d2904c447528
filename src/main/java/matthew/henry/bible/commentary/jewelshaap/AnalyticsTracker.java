package matthew.henry.bible.commentary.jewelshaap;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Screen views and events. There is no analytics backend: they are written to the log.
 */
public class AnalyticsTracker {
    public static final AnalyticsTracker INSTANCE = new AnalyticsTracker();
    private static final String TAG = "Analytics";

    public void trackScreen(Activity activity, String screen) {
        Log.i(TAG, "Screen: " + screen);
    }

    public void trackEvent(Context context, String category, String action, String label) {
        Log.i(TAG, category + " / " + action + " / " + label);
    }
}
