/*
 * Hosts three tabs in a ViewPager linked to a PagerSlidingTabStrip: supply and demand, dynamics,
 * and the personal centre, with titles taken by index from a parallel array. The fragment
 * instances are created once with the activity, and getItem returns them as they are.
 */
package com.alrato.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alrato.im.R;
import com.alrato.im.widget.PagerSlidingTabStrip;

/**
 * 主界面：供需、动态、我的
 */
public class MainActivity extends BaseActivity {

    /**
     * Entry i here must match titles[i], and both arrays need the same length, because getCount
     * uses this one.
     */
    private final Fragment[] fragments = {new SupplyDemandFragment(), new DynamicFragment(), new PersonalCenterFragment()};
    private final String[] titles = {"供需", "动态", "我的"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = (ViewPager) findViewById(R.id.main_pager);
        // all three pages stay alive, so each fragment builds its view once
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((PagerSlidingTabStrip) findViewById(R.id.main_tabs)).setViewPager(viewPager);
    }

    /**
     * Bound from the layout as a click handler; opens the add-contact screen.
     */
    public void onAddContactClick(View view) {
        startActivity(new Intent(this, AddContactActivity.class));
    }
}
