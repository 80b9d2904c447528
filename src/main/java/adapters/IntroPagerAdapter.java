/*
 * Builds the intro's pager: one fragment per entry of the type list, each given its type through a
 * "type" argument. Each page looks up its title and text by type in two string arrays, so both
 * arrays need an entry at every type used. Types 1 to 5 show an allow button: 1 and 2 ask for a
 * runtime permission, 3 opens the overlay setting, and 4 and 5 open this app's details screen.
 * Every other type hides the button.
 */
package adapters;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import matthew.henry.bible.commentary.R;

/**
 * The intro's pages, one per entry of pageTypes: 0 welcome, 1 location, 2 phone state, 3 overlay,
 * 4 autostart (Chinese makers), 5 pop-ups (Xiaomi), 6 the last page.
 */
public class IntroPagerAdapter extends FragmentPagerAdapter {
    /**
     * Page order and page count both come from this list: position i shows type pageTypes.get(i).
     */
    private final List<Integer> pageTypes;

    public IntroPagerAdapter(FragmentManager manager, int behavior, List<Integer> pageTypes) {
        super(manager, behavior);
        this.pageTypes = pageTypes;
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh fragment is made on each call. The type goes in the arguments bundle rather than
        // a field because the fragment manager restores arguments when it recreates the fragment.
        PageFragment page = new PageFragment();
        Bundle args = new Bundle();
        args.putInt("type", pageTypes.get(position));
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return pageTypes.size();
    }

    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final int type = requireArguments().getInt("type");
            View view = inflater.inflate(R.layout.intro_page, container, false);
            ((TextView) view.findViewById(R.id.intro_title)).setText(getResources().getStringArray(R.array.intro_titles)[type]);
            ((TextView) view.findViewById(R.id.intro_text)).setText(getResources().getStringArray(R.array.intro_texts)[type]);
            Button allow = view.findViewById(R.id.intro_allow);
            // Types outside 1 to 5, such as welcome 0 or the last page 6, have nothing to allow.
            if (type < 1 || type > 5) {
                allow.setVisibility(View.GONE);
                return view;
            }
            allow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A "package:" address makes the settings screens open on this app.
                    Uri app = Uri.parse("package:" + requireContext().getPackageName());
                    // The page type doubles as the request code for the permission request.
                    if (type == 1)
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, type);
                    else if (type == 2)
                        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, type);
                    else if (type == 3)
                        startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, app));
                    else
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, app));
                }
            });
            return view;
        }
    }
}
