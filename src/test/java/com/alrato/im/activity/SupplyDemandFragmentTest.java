/*
 * Posts three supply entries for user 1002 straight to the server, then checks the main screen's
 * supply list: ten rows, dates never rising, no repeated title, and the new posts on top. It then
 * checks the demand list on the pager's second page in full. It pulls for one older row and, after
 * two more posts, pulls for the newer ones. Finally it rebuilds the first fragment's view.
 */
package com.alrato.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alrato.im.R;
import com.alrato.im.StandInTest;
import com.alrato.im.domain.SupplyDemandR;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SupplyDemandFragmentTest extends StandInTest {

    /**
     * POSTs a JSON body with type 0 and the title, bypassing any proxy; a title must hold no
     * single quote, since it goes into the quoted body as it is.
     */
    private void add(String title) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/bibi/rest/supplyDemand/add/1002").openConnection(Proxy.NO_PROXY);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(("{sdType:'0',sdTitle:'" + title + "'}").getBytes(StandardCharsets.UTF_8));
        // Opening the response sends the request and waits for the reply, and it throws on an
        // error status, so each post has been answered before the screen loads.
        c.getInputStream().close();
    }

    /**
     * Reads the titles of the data rows between header and footer. Along the way it asserts that
     * dateCreated never rises from one row to the next (ties allowed) and that no title repeats.
     */
    private List<String> shown(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < rows(list) - list.getFooterViewsCount(); i++) {
            SupplyDemandR sd = (SupplyDemandR) list.getAdapter().getItem(i);
            titles.add(sd.getSdTitle());
            assertTrue(i == list.getHeaderViewsCount()
                    || ((SupplyDemandR) list.getAdapter().getItem(i - 1)).getDateCreated() >= sd.getDateCreated());
        }
        assertEquals(titles.size(), new HashSet<>(titles).size());
        return titles;
    }

    @Test
    public void supplyListNewestFirstPullsNewerAndOlderWithoutDuplicates() throws Exception {
        signIn("13800001001");
        add("新1");
        add("新2");
        add("新3");
        MainActivity main = start(MainActivity.class, new Intent());
        PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.ptr_list);
        ListView list = ptr.getRefreshableView();
        waitFor(() -> rows(list) > 0);
        assertEquals(10, shown(list).size());
        // the stand-in stamps posts to the second, so posts of one second may come in either order
        assertEquals(Set.of("新1", "新2", "新3"), new HashSet<>(shown(list).subList(0, 3)));
        assertFalse(shown(list).contains("九成新自行车"));
        ListView demands = ((PullToRefreshListView) ((ViewGroup) main.findViewById(R.id.view_pager)).getChildAt(1)
                .findViewById(R.id.ptr_list)).getRefreshableView();
        waitFor(() -> rows(demands) > 0);
        assertEquals("[找英语家教, 求拼车去天津, 求一台二手洗衣机, 找人带宠物狗散步, 求租单间]", shown(demands).toString());

        pull(ptr, false);
        assertEquals(11, shown(list).size());
        assertEquals("九成新自行车", shown(list).get(10));

        // A full second later, 新4 and 新5 get a stamp after every post already shown, so they must
        // sort strictly above 新1 to 新3.
        Thread.sleep(1000);
        add("新4");
        add("新5");
        pull(ptr, true);
        assertEquals(13, shown(list).size());
        assertEquals(Set.of("新4", "新5"), new HashSet<>(shown(list).subList(0, 2)));

        // the tab's view built again keeps its two pages
        Fragment tab = main.getSupportFragmentManager().getFragments().get(0);
        // commitNow runs each transaction at once, so the view is torn down and built again before
        // the check.
        tab.getFragmentManager().beginTransaction().detach(tab).commitNow();
        tab.getFragmentManager().beginTransaction().attach(tab).commitNow();
        assertEquals(2, ((ViewPager) tab.getView().findViewById(R.id.view_pager)).getAdapter().getCount());
    }
}
