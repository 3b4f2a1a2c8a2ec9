/*
 * A horizontal row of equal-width text tabs, one per page of a ViewPager's adapter, kept in step
 * with the pager both ways. Tapping a tab sets the pager's current item, and the pager's
 * page-selected callback marks the matching tab selected. setViewPager needs the pager's adapter
 * already set, since it reads the page count and titles from it; calling it again rebuilds the
 * tabs.
 */
package com.alrato.im.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrato.im.R;

/**
 * 一页一个标签，点击标签切换页面，当前页的标签高亮
 */
public class PagerSlidingTabStrip extends LinearLayout {

    private ViewPager viewPager;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(16);
            tab.setTextColor(getResources().getColorStateList(R.color.toggle_text));
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 shares the strip's width evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Removing first keeps repeated setViewPager calls from registering the same listener
        // twice.
        pager.removeOnPageChangeListener(pageChangeListener);
        pager.addOnPageChangeListener(pageChangeListener);
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            // The selected state drives the toggle_text color state list, so only the current
            // page's tab is highlighted.
            tab.setSelected(i == position);
        }
    }
}
