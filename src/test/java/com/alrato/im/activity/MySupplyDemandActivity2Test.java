/*
 * Checks the screen of demands the signed-in user competes in, opened with flag 1. Two rows arrive
 * and the first row's compete button shows as selected. Pressing that button withdraws from the
 * demand, which then leaves both the list and the server's answer.
 */
package com.alrato.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alrato.im.R;
import com.alrato.im.StandInTest;
import com.alrato.im.domain.SupplyDemandR;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.List;

public class MySupplyDemandActivity2Test extends StandInTest {

    @Test
    public void listsDemandsICompeteInAndWithdrawingRemovesTheRow() {
        signIn("13800001001");
        // The "flag" extra picks the list type; the server query below uses the matching type=1.
        MySupplyDemandActivity2 activity = start(MySupplyDemandActivity2.class, new Intent().putExtra("flag", 1));
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.ptr_list)).getRefreshableView();
        int h = list.getHeaderViewsCount(), f = list.getFooterViewsCount();
        waitFor(() -> rows(list) == h + f + 2);
        assertEquals("找英语家教", ((SupplyDemandR) list.getAdapter().getItem(h)).getSdTitle());
        assertEquals("找人带宠物狗散步", ((SupplyDemandR) list.getAdapter().getItem(h + 1)).getSdTitle());

        // A selected compete button means the user is already competing in this demand.
        View compete = list.getAdapter().getView(h, null, list).findViewById(R.id.btn_compete);
        assertTrue(compete.isSelected());
        click(compete);
        waitFor(() -> rows(list) == h + f + 1);
        assertEquals("找人带宠物狗散步", ((SupplyDemandR) list.getAdapter().getItem(h)).getSdTitle());
        // Only 2005 is left among the demands the server lists for this user.
        List<SupplyDemandR> held = this.<List<SupplyDemandR>>call("GET", "/rest/supplyDemand/listMyByUserID?userID=1001&type=1",
                TypeToken.getParameterized(List.class, SupplyDemandR.class).getType()).getResultInfo();
        assertEquals(1, held.size());
        assertEquals("2005", held.get(0).getSupplyDemandID());
    }
}
