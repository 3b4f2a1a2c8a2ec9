/*
 * Taps the like control on the second data row of the main screen's dynamic list. After each tap
 * it checks the control's text, its selected state and the praise string the server returns first
 * for user 1004. Each tap adds or removes 1001, and a praiser id 21001 set on the local item must
 * not count as 1001.
 */
package com.alrato.im.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alrato.im.R;
import com.alrato.im.StandInTest;
import com.alrato.im.activity.DynamicFragmentTest;
import com.alrato.im.activity.MainActivity;
import com.alrato.im.domain.DynamicR;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.List;

public class DynamicAdapterTest extends StandInTest {

    private ListView list;

    /** The 3011 row's like (text, selected) and the praise the server holds for 3011. */
    private String like() {
        // A fresh row view with no convertView, so the text and selection come from the item's
        // current data.
        TextView like = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.tv_like);
        List<DynamicR> held = this.<List<DynamicR>>call("GET", "/rest/dynamic/listByUserID?userID=1004&flag=null&time=null",
                TypeToken.getParameterized(List.class, DynamicR.class).getType()).getResultInfo();
        return like.getText() + "," + like.isSelected() + "," + held.get(0).getDynamicPraise();
    }

    private void tapLike(String then) {
        list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list).findViewById(R.id.tv_like).performClick();
        waitFor(() -> like().equals(then));
    }

    @Test
    public void rowPraiseAppendsThenRemovesMe() {
        signIn("13800001001");
        list = ((PullToRefreshListView) DynamicFragmentTest.dynamicTab(start(MainActivity.class, new Intent()))
                .getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.ptr_list)).getRefreshableView();
        waitFor(() -> DynamicFragmentTest.items(list).size() == 10);
        assertEquals(" +3,false,1002;1003;1006;", like());
        tapLike(" +4,true,1002;1003;1006;1001;");
        tapLike(" +3,false,1002;1003;1006;");
        // a praiser whose id holds mine is not me
        ((DynamicR) list.getAdapter().getItem(list.getHeaderViewsCount() + 1)).setDynamicPraise("1002;1003;1006;21001;");
        assertEquals(" +4,false,1002;1003;1006;", like());
        // The server appends 1001 to its own copy, which lacks 21001, while the row counts five
        // from the edited item.
        tapLike(" +5,true,1002;1003;1006;1001;");
        tapLike(" +4,false,1002;1003;1006;");
    }
}
