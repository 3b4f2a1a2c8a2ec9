package com.alrato.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListView;

import com.alrato.im.R;
import com.alrato.im.StandInTest;
import com.alrato.im.domain.SupplyDemandR;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.List;

public class MySupplyDemandActivityTest extends StandInTest {

    @Test
    public void listsMySuppliesAndTheChatButtonDeletesOne() {
        signIn("13800001001");
        MySupplyDemandActivity activity = start(MySupplyDemandActivity.class, new Intent().putExtra("flag", 0));
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.ptr_list)).getRefreshableView();
        int h = list.getHeaderViewsCount(), f = list.getFooterViewsCount();
        waitFor(() -> rows(list) == h + f + 2);
        assertEquals("家常菜小厨", ((SupplyDemandR) list.getAdapter().getItem(h)).getSdTitle());
        assertEquals("九成新自行车", ((SupplyDemandR) list.getAdapter().getItem(h + 1)).getSdTitle());

        click(list.getAdapter().getView(h, null, list).findViewById(R.id.imgbtn_chat));
        waitFor(() -> rows(list) == h + f + 1);
        assertNull(nextStarted(activity));
        assertEquals("九成新自行车", ((SupplyDemandR) list.getAdapter().getItem(h)).getSdTitle());
        List<SupplyDemandR> held = this.<List<SupplyDemandR>>call("GET", "/rest/supplyDemand/listByUserID?userID=1001&type=0",
                TypeToken.getParameterized(List.class, SupplyDemandR.class).getType()).getResultInfo();
        assertEquals(1, held.size());
        assertEquals("2001", held.get(0).getSupplyDemandID());
    }
}
