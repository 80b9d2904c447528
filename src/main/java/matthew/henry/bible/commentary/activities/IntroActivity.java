/*
 * Shows the intro walkthrough as a tabbed pager whose pages depend on which permissions are still
 * missing. onCreate reads permission and device flags from the launching intent and three ints
 * from preferences, turns them into an ordered list of page codes, and hands that list to
 * IntroPagerAdapter. The adapter's page count, cached once, drives both the button label set in
 * the page listener and the button's exit check, which calls utils.openActivity from the last
 * page. onResume applies the stored font size as a display scale.
 */
package matthew.henry.bible.commentary.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import adapters.IntroPagerAdapter;
import matthew.henry.bible.commentary.BaseActivity;
import matthew.henry.bible.commentary.R;

public class IntroActivity extends BaseActivity {
    private Button nextButton;
    private int pageCount;
    private ViewPager pager;
    private int findPref;
    private int statePref;
    private int fontSize;
    private boolean hasLocationPerm;
    private boolean hasStatePerm;
    private boolean hasOverlayPerm;
    private boolean hasChinesePerm;
    private boolean hasXiaomiPerm;
    private boolean isChinese = false;
    private boolean isXiaomi = false;
    /**
     * Page codes 0 to 6, added in ascending order; 0 and 6 are always added, so the pager has
     * between two and seven pages.
     */
    private List<Integer> pageTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.therei_josephs);

        utils.setupWindow(context, getWindow());
        if (analyticsTracker != null)
            analyticsTracker.trackScreen(this, "Intro");

        Bundle extras = getIntent().getExtras();
        // With no extras every flag stays false, so pages 4 and 5 are never added and pages 1 to 3
        // depend only on the preferences.
        if (extras != null && !extras.isEmpty()){
            hasLocationPerm = extras.getBoolean("Perm_Location");
            hasStatePerm = extras.getBoolean("Perm_State");
            hasOverlayPerm = extras.getBoolean("Perm_Overlay");
            hasChinesePerm = extras.getBoolean("Perm_Chinese");
            hasXiaomiPerm = extras.getBoolean("Perm_Xiaomi");
            isChinese = extras.getBoolean("Is_Chinese");
            isXiaomi = extras.getBoolean("Is_Xiaomi");
        }

        // If preferences is null, findPref and statePref stay 0, so pages 1 to 3 are skipped and
        // fontSize stays 0.
        if (preferences != null) {
            // Defaults are string resources parsed with Integer.parseInt; a non-numeric resource
            // throws NumberFormatException here.
            findPref = preferences.getInt("find", Integer.parseInt(getString(R.string.gyxuteWhence)));
            statePref = preferences.getInt("state", Integer.parseInt(getString(R.string.cpartsUndefi)));
            fontSize = preferences.getInt("fontSize", Integer.parseInt(context.getString(R.string.nholydayAccepte)));
        }

        // First and last pages always; the others only where a permission is still missing
        pageTypes.add(0);
        if (!hasLocationPerm && findPref == 1)
            pageTypes.add(1);
        if (!hasStatePerm && statePref == 1)
            pageTypes.add(2);
        // The overlay page is gated by the same statePref value as page 2, combined with its own
        // permission flag.
        if (!hasOverlayPerm && statePref == 1)
            pageTypes.add(3);
        if (isChinese && !hasChinesePerm)
            pageTypes.add(4);
        if (isXiaomi && !hasXiaomiPerm)
            pageTypes.add(5);
        pageTypes.add(6);

        pager = findViewById(R.id.hanothBooths);
        TabLayout tabLayout = findViewById(R.id.tabs);
        nextButton = findViewById(R.id.button);

        final IntroPagerAdapter adapter = new IntroPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, pageTypes);
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);
        // Safe to cache because pageTypes is not changed after the adapter is built. Example: with
        // location missing and findPref 1 only, pageTypes is [0, 1, 6] and pageCount is 3.
        pageCount = adapter.getCount();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is set in onPageSelected() below. The intro is left only from the last page while
                // it shows the final label.
                if (nextButton.getText().toString().equals(getResources().getString(R.string.njephthaLonge)) && pager.getCurrentItem() + 1 == pageCount) {
                    utils.openActivity(context, "IntroActivity");
                }
                // Past the last page ViewPager clamps the index, so the last page stays selected.
                if (pager.getCurrentItem() < pageCount) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                // Only the last index gets the final label that onClick compares against. Example:
                // with pageCount 3, selecting position 2 sets it and selecting 0 or 1 sets the
                // other label.
                nextButton.setText(pos == pageCount - 1 ? R.string.njephthaLonge : R.string.furghfTbsza);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds the scale as text: fontSize 5 gives "1.5f", parsed as 1.5; 12 gives 1.12; 0 gives
        // 1.0. So 9 scales more than 10. fontSize must be non-negative for the text to parse.
        utils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat("1." + fontSize + "f"));
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
