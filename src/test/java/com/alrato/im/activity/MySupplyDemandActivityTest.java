/*
 * Checks the screen of the signed-in user's own supplies, opened with flag 0. It lists two items
 * and toggles the second item's collect state through its button. It then deletes both items
 * through the button with id imgbtn_chat, checking that the server's list shrinks and that no
 * screen starts. held() reads the server's list of this user's supplies.
 */
package com.alrato.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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

public class MySupplyDemandActivityTest extends StandInTest {

    @Test
    public void listsMySuppliesCollectsAndTheChatButtonDeletesThem() {
        signIn("13800001001");
        MySupplyDemandActivity activity = start(MySupplyDemandActivity.class, new Intent().putExtra("flag", 0));
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.ptr_list)).getRefreshableView();
        int h = list.getHeaderViewsCount(), f = list.getFooterViewsCount();
        waitFor(() -> rows(list) == h + f + 2);
        assertEquals("家常菜小厨", ((SupplyDemandR) list.getAdapter().getItem(h)).getSdTitle());
        SupplyDemandR bike = (SupplyDemandR) list.getAdapter().getItem(h + 1);
        assertEquals("九成新自行车", bike.getSdTitle());

        bike.setSdCollect("1002;21001"); // a collector whose id holds mine is not me
        // The first click appends ";1001" because no entry equals 1001 exactly; the second click
        // removes only that entry and leaves the other ids as they were.
        for (String then : new String[]{"1002;21001;1001", "1002;21001"}) {
            click(list.getAdapter().getView(h + 1, null, list).findViewById(R.id.btn_collect));
            // Waits on the adapter's item object, whose collect string changes in place.
            waitFor(() -> then.equals(bike.getSdCollect()));
        }

        // the second row's button, drawn before the first row goes, deletes the second row
        View second = list.getAdapter().getView(h + 1, null, list).findViewById(R.id.imgbtn_chat);
        // Deleting the first row moves the second item to position h, which the equality check
        // below confirms.
        click(list.getAdapter().getView(h, null, list).findViewById(R.id.imgbtn_chat));
        waitFor(() -> rows(list) == h + f + 1);
        assertEquals(bike, list.getAdapter().getItem(h));
        assertEquals(1, held().size());
        assertEquals("2001", held().get(0).getSupplyDemandID());
        // The earlier-built button still deletes its own item, so the list ends up empty.
        click(second);
        waitFor(() -> rows(list) == h + f);
        // Neither click opened a screen.
        assertNull(nextStarted(activity));
        assertEquals(0, held().size());
    }

    private List<SupplyDemandR> held() {
        return this.<List<SupplyDemandR>>call("GET", "/rest/supplyDemand/listByUserID?userID=1001&type=0",
                TypeToken.getParameterized(List.class, SupplyDemandR.class).getType()).getResultInfo();
    }
}
