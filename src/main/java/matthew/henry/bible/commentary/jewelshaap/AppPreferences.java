/*
 * Gives every caller the same private preferences file, named after the package, and reads the
 * installed version code. A missing package surfaces as a RuntimeException.
 */
package matthew.henry.bible.commentary.jewelshaap;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * The app's stored settings.
 */
public class AppPreferences {
    public static final AppPreferences INSTANCE = new AppPreferences();

    public SharedPreferences getPreferences(Context context) {
        // The file name is the same for every caller, so all screens share one store.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }
}
