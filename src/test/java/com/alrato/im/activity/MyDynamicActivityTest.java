/*
 * Checks the screen listing the signed-in user's own dynamics against the server. shown puts each
 * row's praise label and selected state beside the server's praise string for the same dynamics,
 * so one string shows whether the view and the server agree. The test praises the older dynamic,
 * then deletes the newer one, waiting each time for the asynchronous result.
 */
package com.alrato.im.activity;

import static com.alrato.im.activity.DynamicFragmentTest.items;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alrato.im.R;
import com.alrato.im.StandInTest;
import com.alrato.im.domain.DynamicR;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.List;

public class MyDynamicActivityTest extends StandInTest {

    /**
     * Set by the test before shown() or row() is called; both read it.
     */
    private ListView list;

    /** The rows as "id:like" and then, after '|', the server's dynamics of 1001 as "id:praise". */
    private String shown() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < items(list).size(); i++) {
            // Each row view is built anew through the adapter, so its label reflects the item's
            // current data.
            TextView like = row(i).findViewById(R.id.tv_like);
            s.append(((DynamicR) items(list).get(i)).getDynamicID()).append(':').append(like.getText())
                    .append(like.isSelected() ? "*" : "").append(' ');
        }
        s.append('|');
        for (DynamicR d : this.<List<DynamicR>>call("GET", "/rest/dynamic/listByUserID?userID=1001&flag=null&time=null",
                TypeToken.getParameterized(List.class, DynamicR.class).getType()).getResultInfo()) {
            s.append(' ').append(d.getDynamicID()).append(':').append(d.getDynamicPraise());
        }
        return s.toString();
    }

    private View row(int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    @Test
    public void myDynamicsPraiseAndDelete() {
        signIn("13800001001");
        MyDynamicActivity my = start(MyDynamicActivity.class, new Intent());
        list = ((PullToRefreshListView) my.findViewById(R.id.ptr_list)).getRefreshableView();
        waitFor(() -> items(list).size() == 2);
        // With no praise the label shows plain text and the server holds null. With two praisers
        // the label reads " +2" and the server holds two ids, each followed by ';'.
        assertEquals("3007:赞 3001: +2 | 3007:null 3001:1002;1003;", shown());

        // Praising 3001 raises its count from two to three, selects the label and appends this
        // user's id to the server's string.
        row(1).findViewById(R.id.tv_like).performClick();
        waitFor(() -> shown().startsWith("3007:赞 3001: +3*"));
        assertEquals("3007:赞 3001: +3* | 3007:null 3001:1002;1003;1001;", shown());

        // Deleting the newest row removes it from both the list and the server, and the other row
        // keeps its praise.
        row(0).findViewById(R.id.imgbtn_delete).performClick();
        waitFor(() -> items(list).size() == 1);
        assertEquals("3001: +3* | 3001:1002;1003;1001;", shown());
    }
}
