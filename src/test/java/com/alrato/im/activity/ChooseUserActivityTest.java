/*
 * Two tests drive ChooseUserActivity's choose button against the local server. The post's owner
 * can choose a competitor, and the server records the choice. Another user is refused with a
 * toast, and an answer about an unknown post leaves the row and the server unchanged. bike()
 * fetches the post fresh each time, and choose() opens a new screen for a given post or, given
 * null, rereads the current list.
 */
package com.alrato.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alrato.im.R;
import com.alrato.im.StandInTest;
import com.alrato.im.domain.SupplyDemandR;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ChooseUserActivityTest extends StandInTest {

    private ListView list;

    /** Post 2001 of 1001 as the list passes it: competitors 李娜 (1002) and 刘洋 (1004), nobody chosen. */
    private SupplyDemandR bike() {
        List<SupplyDemandR> l = this.<List<SupplyDemandR>>call("GET", "/rest/supplyDemand/list2?type=0",
                TypeToken.getParameterized(List.class, SupplyDemandR.class).getType()).getResultInfo();
        // The last element of the type-0 list is taken as the post under test.
        return l.get(l.size() - 1);
    }

    private TextView choose(SupplyDemandR post, int row) {
        if (post != null) {
            ChooseUserActivity activity = start(ChooseUserActivity.class, new Intent().putExtra("ss", post));
            list = ((PullToRefreshListView) activity.findViewById(R.id.ptr_list)).getRefreshableView();
        }
        // The row index is offset past the header views, and building the row from the adapter
        // shows its current state on each call.
        return (TextView) list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list).findViewById(R.id.tv_choose);
    }

    @Test
    public void ownerChoosesACompetitor() {
        signIn("13800001001");
        click(choose(bike(), 1));
        waitFor(() -> "已选择".equals(choose(null, 1).getText().toString()));
        assertEquals("选择", choose(null, 0).getText().toString());
        assertEquals("1004", bike().getChooseUser());
    }

    @Test
    public void othersAreRefusedAndAFailedAnswerChangesNothing() {
        signIn("13800001002");
        click(choose(bike(), 1));
        assertEquals("不能更改他人竞争者", ShadowToast.getTextOfLatestToast());
        assertNull(bike().getChooseUser());

        signIn("13800001001");
        // Copying through JSON with the ID string replaced gives the same post under an ID the
        // server does not hold.
        SupplyDemandR unknown = new Gson().fromJson(new Gson().toJson(bike()).replace("\"2001\"", "\"2999\""), SupplyDemandR.class);
        click(choose(unknown, 1));
        waitForToast("供需不存在");
        assertEquals("选择", choose(null, 1).getText().toString());
        assertNull(bike().getChooseUser());
    }
}
