/*
 * Hosts two swipeable tabs, a nearby-posts list and a nearby-people list, under a title bar with
 * roam, new-post and sort actions. Page changes update currentIndex, which is forwarded to
 * RoamActivity, and flag, which decides whether the sort popup resyncs its radio buttons. The
 * popup is built once and reused. Its three buttons call onSortClick, which skips a repeat of the
 * current value and otherwise passes the sort value to the child fragments.
 */
package com.alrato.im.activity;

import android.content.Context;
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
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.alrato.im.BiBiApplication;
import com.alrato.im.R;
import com.alrato.im.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class DynamicFragment extends Fragment implements View.OnClickListener {

    private View view;
    private ViewPager viewPager;
    DynamicFragment2 dynamicFragment2;
    DynamicPeopleFragment dynamicPeopleFragment;
    private PagerSlidingTabStrip pagerTabs;
    PopupWindow popupWindow;
    RadioButton btnAll, btnMan, btnWoman;
    /**
     * Controls resyncing of the popup radios. It starts at -1, page changes set it to 2 or 1, and
     * showPopWindow resets it to 0 after a resync.
     */
    int flag = -1;
    int flag1 = -2;
    View vPopWindow;
    private List<Fragment> dynamicFragmentList = new ArrayList<>();
    private List<String> titleString = new ArrayList<>();
    /**
     * Passed as "type" to RoamActivity: 2 while the first page is showing and 3 for the second. It
     * starts at 2 to match page 0.
     */
    private int currentIndex = 2;
    /**
     * Last sort value applied: -1 before any choice, 2 for all, 1 for men, 0 for women.
     */
    public int currentFlag = -1;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation. When it is reused it is first
        // detached from its old parent, since a view that still has a parent cannot be added to
        // another.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_dynamic, container, false);
            initView(view);
        }
        return view;
    }


    private void initView(View view) {
        view.findViewById(R.id.tv_add_dynamic).setOnClickListener(this);
        view.findViewById(R.id.tv_roam).setOnClickListener(this);
        view.findViewById(R.id.tv_list_sort).setOnClickListener(this);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        pagerTabs = (PagerSlidingTabStrip) view.findViewById(R.id.pager_tabs);
        dynamicFragment2 = new DynamicFragment2();
        dynamicPeopleFragment = new DynamicPeopleFragment();
        // The order of adding sets the page index of each fragment and must match the order of
        // titleString, since the adapter reads both lists by the same position.
        dynamicFragmentList.add(dynamicFragment2);
        dynamicFragmentList.add(dynamicPeopleFragment);
        titleString.add("附近动态");
        titleString.add("附近的人");
        viewPager.setAdapter(new MyViewPagerAdapter(getChildFragmentManager(), titleString, dynamicFragmentList));
        pagerTabs.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 sets currentIndex 2 and page 1 sets 3. Both set flag to a value that
                // makes the next popup resync its radios.
                if (i == 0) {
                    flag1 = 1;
                    flag = 2;
                    currentIndex = 2;
                } else if (i == 1) {
                    flag = 1;
                    flag1 = 2;
                    currentIndex = 3;

                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_roam:
                startActivity(new Intent(getActivity(), RoamActivity.class).putExtra("type", currentIndex));
                break;
            case R.id.tv_add_dynamic:
                // A user with no avatar is sent to add one first; only a user with an avatar
                // reaches the new-post screen.
                if (TextUtils.isEmpty(BiBiApplication.getInstance().getAppUserR().getAvatar()))
                    startActivity(new Intent(getActivity(), AddAvatarActivity.class));
                else {
                    startActivity(new Intent(getActivity(), AddDynamicActivity.class));
                }
                break;
            case R.id.tv_list_sort:
                showPopWindow(getActivity(), view.findViewById(R.id.title));
                break;

        }

    }

    /**
     * Choosing the value already applied does nothing, so repeat taps don't re-sort the children.
     * The value 3 goes only to the posts fragment, never to the people fragment.
     */
    public void onSortClick(int flag) {
        if (flag != currentFlag) {
            currentFlag = flag;
            dynamicFragment2.onSort(flag);
            if (dynamicPeopleFragment != null && flag != 3)
                dynamicPeopleFragment.onSort(flag);

        }
    }

    private void showPopWindow(Context context, View view) {
        // Built on first use only; later calls reuse the same window and buttons.
        if (vPopWindow == null) {
            vPopWindow = LayoutInflater.from(context).inflate(R.layout.dynamic_choice, null, false);
            popupWindow = new PopupWindow(context);
            popupWindow.setContentView(vPopWindow);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setFocusable(true);
            btnAll = (RadioButton) vPopWindow.findViewById(R.id.btn_all);
            btnMan = (RadioButton) vPopWindow.findViewById(R.id.btn_man);
            btnWoman = (RadioButton) vPopWindow.findViewById(R.id.btn_woman);
            vPopWindow.findViewById(R.id.btn_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnAll.setChecked(true);
                    btnMan.setChecked(false);
                    btnWoman.setChecked(false);
                    onSortClick(2);
                    popupWindow.dismiss();

                }
            });
            vPopWindow.findViewById(R.id.btn_man).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnAll.setChecked(false);
                    btnMan.setChecked(true);
                    btnWoman.setChecked(false);
                    onSortClick(1);

                    popupWindow.dismiss();
                }
            });
            vPopWindow.findViewById(R.id.btn_woman).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnAll.setChecked(false);
                    btnMan.setChecked(false);
                    btnWoman.setChecked(true);
                    onSortClick(0);

                    popupWindow.dismiss();
                }
            });
        }
        // The radios are set from currentFlag, with -1 counted as all, only when flag is 1, -1 or
        // 2. Setting flag to 0 skips this on later opens until a page change sets it again.
        if ((flag == 1 || flag == -1 || flag == 2)) {
            btnAll.setChecked(currentFlag == 2 || currentFlag == -1);
            btnMan.setChecked(currentFlag == 1);
            btnWoman.setChecked(currentFlag == 0);
            flag = 0;
        }
        // Anchored below the title bar view.
        popupWindow.showAsDropDown(view);
    }


    /**
     * Holds the fragment's own lists by reference, pairing each title with the fragment at the
     * same index.
     */
    class MyViewPagerAdapter extends FragmentPagerAdapter {
        private List<String> titleString;
        private List<Fragment> dynamicFragmentList;

        public MyViewPagerAdapter(FragmentManager fm, List<String> titleString,
                                  List<Fragment> dynamicFragmentList) {
            super(fm);
            this.titleString = titleString;
            this.dynamicFragmentList = dynamicFragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return dynamicFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return dynamicFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleString.get(position);
        }
    }
}
