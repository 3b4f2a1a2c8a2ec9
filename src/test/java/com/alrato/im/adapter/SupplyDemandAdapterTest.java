/*
 * Checks two rows of the main screen's supply list: their distance line, then the collect and
 * compete buttons of 家常菜小厨. After each toggle it checks the button's selected state and the
 * adapter's own SupplyDemandR (collect string, competitor list and count label). It also checks
 * whether post 2008 is in the server's collect or competing list for 1001.
 */
package com.alrato.im.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alrato.im.R;
import com.alrato.im.StandInTest;
import com.alrato.im.activity.MainActivity;
import com.alrato.im.domain.AppUserR;
import com.alrato.im.domain.SupplyDemandR;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.lang.reflect.Type;
import java.util.List;

public class SupplyDemandAdapterTest extends StandInTest {

    private static final Type LIST = TypeToken.getParameterized(List.class, SupplyDemandR.class).getType();
    private ListView list;

    /**
     * Scans forward from the first data row with no end check, so the title must be in the list.
     */
    private int at(String title) {
        int i = list.getHeaderViewsCount();
        while (!title.equals(((SupplyDemandR) list.getAdapter().getItem(i)).getSdTitle())) {
            i++;
        }
        return i;
    }

    private View row(String title, int id) {
        // Builds a new row view on each call, so its state always reflects the item's current
        // data; toggle polls through it for that reason.
        return list.getAdapter().getView(at(title), null, list).findViewById(id);
    }

    private boolean serverHas(String path) {
        return this.<List<SupplyDemandR>>call("GET", path, LIST).getResultInfo().stream()
                .anyMatch(s -> s.getSupplyDemandID().equals("2008"));
    }

    private void toggle(String title, int id, boolean selected) {
        click(row(title, id));
        waitFor(() -> row(title, id).isSelected() == selected);
    }

    @Test
    public void rowShowsDistanceAndTogglesRewriteThePostAndTheServer() {
        signIn("13800001001");
        MainActivity main = start(MainActivity.class, new Intent());
        list = ((PullToRefreshListView) main.findViewById(R.id.ptr_list)).getRefreshableView();
        waitFor(() -> rows(list) > 0);
        String cook = "家常菜小厨";
        // Near distances show whole metres and far ones show kilometres with two decimals, as
        // these two rows check.
        assertEquals("48m", ((TextView) row(cook, R.id.tv_line)).getText().toString());
        assertEquals("6.10km", ((TextView) row("上门修电脑", R.id.tv_line)).getText().toString());

        // The adapter edits this same object, so its fields show each toggle without another
        // lookup.
        SupplyDemandR post = (SupplyDemandR) list.getAdapter().getItem(at(cook));
        String collected = "/rest/supplyDemand/collect/1001", competing = "/rest/supplyDemand/listMyByUserID?userID=1001&type=0";
        toggle(cook, R.id.btn_collect, true);
        assertEquals("1003;1002;1004;1001", post.getSdCollect());
        assertTrue(serverHas(collected));
        toggle(cook, R.id.btn_collect, false);
        assertFalse(post.getSdCollect().contains("1001"));
        assertFalse(serverHas(collected));
        post.setSdCollect("1003;10012"); // a collector whose id holds mine is not me
        toggle(cook, R.id.btn_collect, true);
        // 1001 is appended after 10012 rather than found inside it, and removing it restores the
        // string exactly.
        assertEquals("1003;10012;1001", post.getSdCollect());
        toggle(cook, R.id.btn_collect, false);
        assertEquals("1003;10012", post.getSdCollect());

        toggle(cook, R.id.btn_compete, true);
        // contains needs AppUserR equality to match an instance built from the id alone.
        assertTrue(post.getSdCompetitors().contains(new AppUserR("1001")));
        assertEquals("共有 2 人竞争", ((TextView) row(cook, R.id.tv_competitor_count)).getText().toString());
        assertTrue(serverHas(competing));
        toggle(cook, R.id.btn_compete, false);
        assertEquals(1, post.getSdCompetitors().size());
        assertFalse(serverHas(competing));
    }
}
