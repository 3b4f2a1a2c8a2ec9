/*
 * One test checks that the main screen's add button sends one user to AddAvatarActivity. For
 * another user it must open AddSupplyDemandActivity with the current ViewPager page as the type
 * extra. Publishing a title, price and content then finishes the screen, toasts success, and
 * leaves exactly one post of that type for the user on the local server.
 */
package com.alrato.im.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.alrato.im.R;
import com.alrato.im.StandInTest;
import com.alrato.im.domain.SupplyDemandR;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class AddSupplyDemandActivityTest extends StandInTest {

    @Test
    public void publishNeedsAnAvatarAndPostsTheCurrentTabsType() {
        signIn("13800001004");
        MainActivity main = start(MainActivity.class, new Intent());
        click(main.findViewById(R.id.tv_add_supply_demand));
        assertEquals(AddAvatarActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        signIn("13800001001");
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        click(main.findViewById(R.id.tv_add_supply_demand));
        Intent next = nextStarted(main);
        assertEquals(AddSupplyDemandActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", -1));

        AddSupplyDemandActivity add = start(AddSupplyDemandActivity.class, next);
        ((EditText) add.findViewById(R.id.et_title)).setText("求购婴儿车");
        ((EditText) add.findViewById(R.id.et_price)).setText("200");
        ((EditText) add.findViewById(R.id.et_content)).setText("八成新即可");
        click(add.findViewById(R.id.btn_publish));
        waitFor(add::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        List<SupplyDemandR> mine = this.<List<SupplyDemandR>>call("GET", "/rest/supplyDemand/listByUserID?userID=1001&type=1",
                TypeToken.getParameterized(List.class, SupplyDemandR.class).getType()).getResultInfo();
        // Exactly one type-1 record for user 1001 shows the post was stored once, under that type.
        assertEquals(1, mine.size());
        SupplyDemandR sd = mine.get(0);
        assertEquals("求购婴儿车 200 八成新即可", sd.getSdTitle() + " " + sd.getSdPrice() + " " + sd.getSdContent());
    }
}
