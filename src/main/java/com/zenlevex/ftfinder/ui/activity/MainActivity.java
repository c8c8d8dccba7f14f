/*
 * Builds the main screen from two parallel arrays: the tab at position i of tabs opens
 * fragments[i] in the pager, and selectTab is the single path that changes the page and recolours
 * the tabs. The pager keeps all four fragments alive at once, so switching tabs never destroys
 * one. The first tab is selected before onCreate returns.
 */
package com.zenlevex.ftfinder.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.ui.fragment.CameraFragment;
import com.zenlevex.ftfinder.ui.fragment.DeviceFragment;
import com.zenlevex.ftfinder.ui.fragment.LazyFragment;
import com.zenlevex.ftfinder.ui.fragment.LocationFragment;
import com.zenlevex.ftfinder.ui.fragment.SettingFragment;
import com.zenlevex.ftfinder.ui.view.CustomViewPager;

/**
 * Main screen: the device, location, camera and settings tabs in a pager that does not swipe (the
 * map and the camera take the drags); the tab bar below switches them.
 */
public class MainActivity extends BaseActivity {

    private CustomViewPager viewPager;
    private TextView[] tabs;
    /**
     * Created once with the activity, and the adapter hands back these same instances, so this
     * order must match the order of tabs.
     */
    private final LazyFragment[] fragments = {
            new DeviceFragment(), new LocationFragment(), new CameraFragment(), new SettingFragment()
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        viewPager = findViewById(R.id.vp_main);
        tabs = new TextView[]{
                findViewById(R.id.tv_tab_device),
                findViewById(R.id.tv_tab_location),
                findViewById(R.id.tv_tab_camera),
                findViewById(R.id.tv_tab_setting)
        };

        // The older adapter constructor keeps setUserVisibleHint calls, which LazyFragment turns
        // into its visibility reports.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        // A limit of 3 with 4 pages keeps every page other than the current one attached, so the
        // map and camera views survive a tab switch.
        viewPager.setOffscreenPageLimit(fragments.length - 1);
        viewPager.setPagingEnable(false);

        for (int i = 0; i < tabs.length; i++) {
            // A final copy of i is captured by the listener, so each tab sends its own index.
            final int index = i;
            tabs[i].setOnClickListener(v -> selectTab(index));
        }
        // Without this the pager would start on page 0 while every tab still had its layout
        // colour.
        selectTab(0);
    }

    public void selectTab(int index) {
        // false jumps straight to the page, with no scroll across the pages between.
        viewPager.setCurrentItem(index, false);
        for (int i = 0; i < tabs.length; i++) {
            // Only the chosen tab gets the primary colour; for example, selectTab(2) marks the
            // camera tab and greys the other three.
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.primary : R.color.text_999));
        }
    }
}
