package matthew.henry.bible.commentary;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import matthew.henry.bible.commentary.jewelshaap.AnalyticsTracker;
import matthew.henry.bible.commentary.jewelshaap.AppPreferences;
import matthew.henry.bible.commentary.jewelshaap.Utils;

/**
 * Base of the app's screens: the helpers every screen uses, set in onCreate. Each screen sets its
 * own content view.
 */
public class BaseActivity extends AppCompatActivity {
    protected Context context;
    protected Utils utils;
    protected AnalyticsTracker analyticsTracker;
    protected SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        utils = Utils.INSTANCE;
        analyticsTracker = AnalyticsTracker.INSTANCE;
        preferences = AppPreferences.INSTANCE.getPreferences(this);
    }
}
