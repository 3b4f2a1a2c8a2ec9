/*
 * Checks the supply-and-demand search screen: tapping search with no keyword shows a toast asking
 * for one and opens no dialog, and searching for 求 lists exactly three posts, in the order given,
 * between the list's header and footer rows.
 */
package com.alrato.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alrato.im.R;
import com.alrato.im.StandInTest;
import com.alrato.im.domain.SupplyDemandR;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchSupplyDemandActivityTest extends StandInTest {

    @Test
    public void emptyKeywordIsRefusedAndResultsAcrossMonthsComeNewestFirst() {
        signIn("13800001001");
        SearchSupplyDemandActivity activity = start(SearchSupplyDemandActivity.class, new Intent().putExtra("flag", 1));
        EditText text = (EditText) activity.findViewById(R.id.et_text);
        // The search button is found as the second child of the text field's parent, so the test
        // depends on that layout order.
        View search = ((ViewGroup) text.getParent()).getChildAt(1);
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.ptr_list)).getRefreshableView();
        click(search);
        assertEquals("请输入关键字进行查询", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        text.setText("求");
        click(search);
        int h = list.getHeaderViewsCount();
        waitFor(() -> rows(list) > h + list.getFooterViewsCount());
        String[] newestFirst = {"求拼车去天津", "求一台二手洗衣机", "求租单间"};
        assertEquals(newestFirst.length, rows(list) - h - list.getFooterViewsCount());
        for (int i = 0; i < newestFirst.length; i++) {
            // Adapter positions count the header rows first, so data row i is read at the header
            // count plus i.
            assertEquals(newestFirst[i], ((SupplyDemandR) list.getAdapter().getItem(h + i)).getSdTitle());
        }
    }
}
