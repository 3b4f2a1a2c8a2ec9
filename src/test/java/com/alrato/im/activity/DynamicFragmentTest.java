/*
 * Drives the dynamic tab of the main screen. dynamicTab moves the pager to page 1 and finds the
 * fragment. items reads the adapter rows between the header and footer views, and shown turns each
 * row into an "id plus sex" token, so a single string comparison checks both order and filtering.
 * The test waits for the first page of ten, pulls up for more, applies and clears the sex filter
 * through the sort popup, then detaches and reattaches the tab to check that its inner pager still
 * has two pages. Other tests in this package reuse items and dynamicTab.
 */
package com.alrato.im.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alrato.im.R;
import com.alrato.im.StandInTest;
import com.alrato.im.domain.DynamicR;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DynamicFragmentTest extends StandInTest {

    /** The main screen's dynamic tab, reached as the user does. */
    public static DynamicFragment dynamicTab(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(1);
        // Returns the first attached DynamicFragment, or null when there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DynamicFragment) {
                return (DynamicFragment) f;
            }
        }
        return null;
    }

    public static List<Object> items(ListView list) {
        List<Object> items = new ArrayList<>();
        // Header and footer views sit at both ends of the adapter and are skipped. A list with no
        // adapter yet gives an empty result, so waitFor can poll before loading ends. Example: 1
        // header, 1 footer and a count of 12 give indices 1 to 10, ten items.
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null
                && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            items.add(list.getAdapter().getItem(i));
        }
        return items;
    }

    private static String shown(ListView list) {
        StringBuilder s = new StringBuilder();
        for (Object o : items(list)) {
            // Each token is the dynamic id followed by its sex value, so 30120 is dynamic 3012
            // with sex 0.
            s.append(((DynamicR) o).getDynamicID()).append(((DynamicR) o).getSexy()).append(' ');
        }
        return s.toString().trim();
    }

    private void filter(DynamicFragment tab, int button) {
        // Opens the sort popup first, then presses the popup button given by its resource id.
        click(tab.getView().findViewById(R.id.tv_list_sort));
        click(tab.vPopWindow.findViewById(button));
    }

    @Test
    public void dynamicsNewestFirstPagedAndFilteredBySex() {
        signIn("13800001001");
        DynamicFragment tab = dynamicTab(start(MainActivity.class, new Intent()));
        PullToRefreshListView ptr = (PullToRefreshListView) tab.dynamicFragment2.getView().findViewById(R.id.ptr_list);
        ListView list = ptr.getRefreshableView();
        String page1 = "30120 30110 30101 30091 30080 30071 30060 30051 30040 30031";
        // The first load brings ten rows; pull(ptr, false) then loads older rows and appends them.
        waitFor(() -> items(list).size() == 10);
        assertEquals(page1, shown(list));
        idle(); // the newest row is drawn with all four of its pictures
        // The row's child index is its adapter position minus the first visible position, so it
        // finds the newest row even when the list has scrolled. The grid inside that row holds one
        // child per picture.
        assertEquals(4, ((ViewGroup) list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(R.id.noScrollgridview)).getChildCount());
        pull(ptr, false);
        // The second page adds just two rows, giving twelve.
        assertEquals(page1 + " 30020 30011", shown(list));

        filter(tab, R.id.btn_man);
        waitFor(() -> items(list).size() == 6);
        // Filtering by men reloads from the server and gives all six men's dynamics, including
        // 30011, which was only on the second page before.
        assertEquals("30101 30091 30071 30051 30031 30011", shown(list));
        filter(tab, R.id.btn_all);
        waitFor(() -> items(list).size() == 10);
        // Clearing the filter shows the first page again, and the second page loaded earlier is
        // gone.
        assertEquals(page1, shown(list));

        // the tab's view built again keeps its two pages
        tab.getFragmentManager().beginTransaction().detach(tab).commitNow();
        // commitNow runs each transaction at once, so the view has been rebuilt before the pager
        // is checked.
        tab.getFragmentManager().beginTransaction().attach(tab).commitNow();
        assertEquals(2, ((ViewPager) tab.getView().findViewById(R.id.view_pager)).getAdapter().getCount());
    }
}
