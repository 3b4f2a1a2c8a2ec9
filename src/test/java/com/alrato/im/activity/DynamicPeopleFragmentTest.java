/*
 * Checks the nearby-people list inside the dynamic tab. It waits for six users and compares each
 * row's id, sex and drawn distance in one string, then pulls for more and expects no change, then
 * filters to women through the sort popup. The distance comes from building each row's view
 * through the adapter, so it is what the adapter would draw.
 */
package com.alrato.im.activity;

import static com.alrato.im.activity.DynamicFragmentTest.items;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alrato.im.R;
import com.alrato.im.StandInTest;
import com.alrato.im.domain.AppUserR;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

public class DynamicPeopleFragmentTest extends StandInTest {

    /** Each row as "userID,sexy,distance". */
    private static String shown(ListView list) {
        StringBuilder s = new StringBuilder();
        // Adds the header count to the position, because items skips headers while getView counts
        // them.
        for (int i = 0; i < items(list).size(); i++) {
            AppUserR u = (AppUserR) items(list).get(i);
            TextView line = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_line);
            s.append(u.getUserID()).append(',').append(u.getSexy()).append(',').append(line.getText()).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void nearbyPeopleWithDistancePagedAndFilteredBySex() {
        signIn("13800001001");
        DynamicFragment tab = DynamicFragmentTest.dynamicTab(start(MainActivity.class, new Intent()));
        PullToRefreshListView ptr = (PullToRefreshListView) tab.dynamicPeopleFragment.getView().findViewById(R.id.ptr_list);
        ListView list = ptr.getRefreshableView();
        waitFor(() -> items(list).size() == 6);
        // Rows come in rising distance with the signed-in user first at 0m; the user with no
        // distance comes last.
        String all = "1001,1,0m 1002,0,893m 1004,0,1.52km 1003,1,2.36km 1006,1,6.16km 1005,0,";
        assertEquals(all, shown(list));
        // Pulling up for more changes nothing, because all six users came in the first load.
        pull(ptr, false);
        assertEquals(all, shown(list));

        click(tab.getView().findViewById(R.id.tv_list_sort));
        click(tab.vPopWindow.findViewById(R.id.btn_woman));
        // Filtering by sex 0 keeps three users and the same distance order.
        waitFor(() -> items(list).size() == 3);
        assertEquals("1002,0,893m 1004,0,1.52km 1005,0,", shown(list));
    }
}
