/*
 * Drives the first-launch path under Robolectric. The launcher hands off to the intro, the intro's
 * page list follows the permission, preference and maker facts it receives, and finishing the
 * intro lets the next launch reach the home screen. Each test starts from fresh preferences and
 * device settings.
 */
package matthew.henry.bible.commentary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adapters.IntroPagerAdapter;
import matthew.henry.bible.commentary.R;
import matthew.henry.bible.commentary.jewelshaap.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app as the launcher does and returns the intent it hands to the intro. */
    private Intent launch() {
        // Uses the package's own launcher intent, so LaunchActivity starts the way the home screen
        // would start it.
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, main).setup().get();
        // With no intro flag stored, onCreate must start the intro and finish; the started intent
        // is returned so the caller can build the intro from it.
        assertTrue(launch.isFinishing());
        return shadowOf(launch).getNextStartedActivity();
    }

    private static List<Integer> pageTypes(IntroActivity intro) {
        IntroPagerAdapter adapter = (IntroPagerAdapter) ((ViewPager) intro.findViewById(R.id.hanothBooths)).getAdapter();
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            types.add(adapter.getItem(i).getArguments().getInt("type"));
        return types;
    }

    @Test
    public void firstLaunchWalksTheIntroThenShowsTheHomeScreen() {
        // The intro is expected to turn a stored fontSize of 3 into a font scale of 1.3.
        AppPreferences.INSTANCE.getPreferences(app).edit().putInt("fontSize", 3).apply();
        Intent toIntro = launch();
        assertEquals(IntroActivity.class.getName(), toIntro.getComponent().getClassName());
        // Robolectric grants no permissions by default, and its default maker is not the one the
        // flag looks for, so these read false.
        assertFalse(toIntro.getBooleanExtra("Perm_Location", true));
        assertFalse(toIntro.getBooleanExtra("Perm_State", true));
        assertFalse(toIntro.getBooleanExtra("Is_Xiaomi", true));

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, toIntro).setup().get();
        assertEquals(1.3f, intro.getResources().getConfiguration().fontScale, 0.001f);
        // Welcome, location, phone state, overlay and last page; the maker-only pages 4 and 5 are
        // left out.
        assertEquals(Arrays.asList(0, 1, 2, 3, 6), pageTypes(intro));
        ViewPager pager = intro.findViewById(R.id.hanothBooths);
        Button next = intro.findViewById(R.id.button);
        for (int page = 1; page < 5; page++) {
            assertEquals(intro.getString(R.string.furghfTbsza), next.getText().toString());
            next.performClick();
            // The looper runs so posted work settles before the current item is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
        }
        // On the fifth and last page the button shows a different label, and clicking it finishes
        // the intro.
        assertEquals(intro.getString(R.string.njephthaLonge), next.getText().toString());
        next.performClick();
        assertTrue(intro.isFinishing());
        assertEquals(LaunchActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        // This second launch stays open, which shows that finishing the intro stored the flag
        // LaunchActivity checks.
        LaunchActivity home = Robolectric.setupActivity(LaunchActivity.class);
        assertFalse(home.isFinishing());
        home.findViewById(R.id.open_str).performClick();
        assertEquals("str", shadowOf(home).getNextStartedActivity().getStringExtra("whoUrl"));
        home.findViewById(R.id.open_vid).performClick();
        assertEquals("vid", shadowOf(home).getNextStartedActivity().getStringExtra("whoUrl"));
        home.findViewById(R.id.open_subscription).performClick();
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pagesFollowPermissionsPreferencesAndMaker() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch()).setup().get();
        // With every grant in place only the welcome and last pages remain, so two clicks finish
        // the intro.
        assertEquals(Arrays.asList(0, 6), pageTypes(intro));
        Button next = intro.findViewById(R.id.button);
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        next.performClick();
        assertTrue(intro.isFinishing());

        // Missing permissions are skipped while the find and state preferences say not to ask (intro not yet seen).
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(false);
        // The first intro stored the flag; removing it lets launch() reach the intro again.
        AppPreferences.INSTANCE.getPreferences(app).edit().putInt("find", 0).putInt("state", 0).remove("IntroActivity").apply();
        // The maker is set before launch() because LaunchActivity reads it when created, and the
        // mixed case checks the lowercasing.
        ShadowBuild.setManufacturer("Xiaomi");
        intro = Robolectric.buildActivity(IntroActivity.class, launch()).setup().get();
        assertEquals(Arrays.asList(0, 4, 5, 6), pageTypes(intro));
    }
}
