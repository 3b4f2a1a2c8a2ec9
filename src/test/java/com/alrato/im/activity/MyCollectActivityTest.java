/*
 * Checks that the collection screen lists the signed-in user's collected supply and demand items,
 * newest first. It also checks that pressing a row's collect button removes that item from both
 * the list and the server's collection.
 */
package com.alrato.im.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.alrato.im.R;
import com.alrato.im.StandInTest;
import com.alrato.im.domain.SupplyDemandR;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.List;

public class MyCollectActivityTest extends StandInTest {

    @Test
    public void listsMyCollectionNewestFirstAndUncollectRemovesTheRow() {
        signIn("13800001001");
        MyCollectActivity activity = start(MyCollectActivity.class, new Intent());
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.ptr_list)).getRefreshableView();
        // rows(list) counts header and footer views too, so the expected totals add h and f to the
        // item count.
        int h = list.getHeaderViewsCount(), f = list.getFooterViewsCount();
        waitFor(() -> rows(list) == h + f + 2);
        assertEquals("找英语家教", ((SupplyDemandR) list.getAdapter().getItem(h)).getSdTitle());
        assertEquals("周末搬家服务", ((SupplyDemandR) list.getAdapter().getItem(h + 1)).getSdTitle());

        // Pressing the collect button on a freshly built first row uncollects that item.
        click(list.getAdapter().getView(h, null, list).findViewById(R.id.btn_collect));
        waitFor(() -> rows(list) == h + f + 1);
        assertEquals("周末搬家服务", ((SupplyDemandR) list.getAdapter().getItem(h)).getSdTitle());
        // Only the other item is left in the server's collection for this user.
        List<SupplyDemandR> held = this.<List<SupplyDemandR>>call("GET", "/rest/supplyDemand/collect/1001",
                TypeToken.getParameterized(List.class, SupplyDemandR.class).getType()).getResultInfo();
        assertEquals(1, held.size());
        assertEquals("2003", held.get(0).getSupplyDemandID());
    }
}
