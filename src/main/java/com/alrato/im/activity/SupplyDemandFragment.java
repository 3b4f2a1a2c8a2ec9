/*
 * Hosts two tabbed pages, built by SupplyDemandFragmentFactory.getInstance(0) and getInstance(1),
 * in a ViewPager linked to a tab strip. The root view is inflated once and reused on later
 * onCreateView calls. Each header tap reads the current page index and passes it to the launched
 * activity, so index 0 or 1 tells that screen which page was showing.
 */
package com.alrato.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrato.im.BiBiApplication;
import com.alrato.im.R;
import com.alrato.im.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class SupplyDemandFragment extends Fragment implements View.OnClickListener {
    private ViewPager viewPager;
    private PagerSlidingTabStrip pagerTabs;
    private List<String> titleString = new ArrayList<>();
    private List<SupplyDemandFragmentFactory> supplyDemandFragmentFactoryList = new ArrayList<>();
    /**
     * Stored in onAttach and used as the Intent context for every header tap.
     */
    private Activity activity;
    /**
     * The cached root, so page setup in initView runs only on the first onCreateView.
     */
    private View view;
    private int currentIndex;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the cached root is detached from its previous
        // container before being returned for reuse.
        if (null != view) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (null != parent) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_supply_demand, container, false);
            initView(view);
        }
        return view;
    }

    SupplyDemandFragmentFactory supplyFragment;
    SupplyDemandFragmentFactory demandFragment;

    private void initView(View view) {
        view.findViewById(R.id.tv_add_supply_demand).setOnClickListener(this);
        view.findViewById(R.id.tv_roam).setOnClickListener(this);
        view.findViewById(R.id.tv_list_sort).setOnClickListener(this);


        // The order these are added fixes each page's index. The title list and the page list must
        // stay the same length and order, because the adapter indexes both by position.
        supplyFragment =
                SupplyDemandFragmentFactory
                        .getInstance(0);
        demandFragment =
                SupplyDemandFragmentFactory
                        .getInstance(1);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        pagerTabs = (PagerSlidingTabStrip) view.findViewById(R.id.pager_tabs);
        supplyDemandFragmentFactoryList.add(supplyFragment);
        supplyDemandFragmentFactoryList.add(demandFragment);
        titleString.add("附近供给");
        titleString.add("附近需求");

        // The child fragment manager is used because the pages are nested inside this fragment.
        viewPager.setAdapter(new MyViewPagerAdapter(getChildFragmentManager(), titleString,
                supplyDemandFragmentFactoryList));
        pagerTabs.setViewPager(viewPager);
    }


    @Override
    public void onClick(View v) {
        // Read at tap time, so tapping while the second tab shows passes 1. The add and roam
        // screens get it under "type", the search screen under "flag".
        currentIndex = viewPager.getCurrentItem();
        switch (v.getId()) {
            case R.id.tv_add_supply_demand:
                // A user without an avatar is sent to set one first, and does not reach the add
                // screen on this tap.
                if (TextUtils.isEmpty(BiBiApplication.getInstance().getAppUserR().getAvatar())) {
                    startActivity(new Intent(activity, AddAvatarActivity.class));
                } else {
                    startActivity(new Intent(activity, AddSupplyDemandActivity.class).putExtra
                            ("type", currentIndex));
                }
                break;
            case R.id.tv_roam:
                startActivity(new Intent(activity, RoamActivity.class).putExtra("type",
                        currentIndex));
                break;
            case R.id.tv_list_sort:
                startActivity(new Intent(activity, SearchSupplyDemandActivity.class).putExtra(
                        "flag", currentIndex));
                break;
        }
    }


    /**
     * getItem returns the prebuilt page instances from the shared list instead of creating new
     * fragments; getCount follows that list's size.
     */
    class MyViewPagerAdapter extends FragmentPagerAdapter {
        private List<String> titleString;
        private List<SupplyDemandFragmentFactory> supplyDemandFragmentFactoryList;

        public MyViewPagerAdapter(FragmentManager fm, List<String> titleString, List<SupplyDemandFragmentFactory> supplyDemandFragmentFactoryList) {
            super(fm);
            this.titleString = titleString;
            this.supplyDemandFragmentFactoryList = supplyDemandFragmentFactoryList;
        }

        @Override
        public Fragment getItem(int position) {
            return supplyDemandFragmentFactoryList.get(position);
        }

        @Override
        public int getCount() {
            return supplyDemandFragmentFactoryList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleString.get(position);
        }
    }
}
