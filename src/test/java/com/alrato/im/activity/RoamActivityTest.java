package com.alrato.im.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alrato.im.R;
import com.alrato.im.StandInTest;
import com.alrato.im.activity.listshow.SupplylistActivity;
import com.alrato.im.domain.AppUserR;
import com.alrato.im.domain.DynamicR;
import com.alrato.im.domain.SupplyDemandR;

import org.junit.Test;

import java.util.List;

public class RoamActivityTest extends StandInTest {

    private RoamActivity roam(int type, int markers) {
        signIn("13800001001");
        idle(); // the application's location fix is the stored position
        RoamActivity a = start(RoamActivity.class, new Intent().putExtra("type", type));
        waitFor(() -> map(a).getChildCount() == markers);
        return a;
    }

    private ViewGroup map(RoamActivity a) {
        return a.findViewById(R.id.mapview);
    }

    private Intent tap(RoamActivity a, Class<?> screen) {
        click(map(a).getChildAt(0));
        Intent next = nextStarted(a);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private List<?> listed(RoamActivity a, int type) {
        a.onListClick(null);
        Intent next = nextStarted(a);
        assertEquals(SupplylistActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(type, next.getIntExtra("type", -1));
        List<?> items = (List<?>) next.getSerializableExtra("obj");
        SupplylistActivity shown = start(SupplylistActivity.class, next);
        assertEquals(items.size(), ((ListView) shown.findViewById(R.id.supplylist)).getAdapter().getCount());
        return items;
    }

    private void geocode(RoamActivity a, String address) {
        ((EditText) a.findViewById(R.id.et_roam_location)).setText(address);
        a.onComfirmClick(null);
        idle();
    }

    @Test
    public void roamsDynamicsHereAndAtAnotherAddress() {
        RoamActivity a = roam(2, 10);
        assertEquals("北京市东城区天安门", ((EditText) a.findViewById(R.id.et_current_location)).getText().toString());
        assertEquals("3007", ((DynamicR) tap(a, DynamicDetailActivity.class).getSerializableExtra("obj")).getDynamicID());

        geocode(a, "上海市黄浦区外滩");
        waitFor(() -> map(a).getChildCount() == 10);
        assertEquals("3009", ((DynamicR) tap(a, DynamicDetailActivity.class).getSerializableExtra("obj")).getDynamicID());
        List<?> items = listed(a, 2);
        assertEquals(10, items.size());
        assertEquals("3009", ((DynamicR) items.get(0)).getDynamicID());

        geocode(a, "火星基地");
        assertEquals("未检索到地址信息", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(10, map(a).getChildCount());
    }

    @Test
    public void supplyDemandAndPeopleTypesMarkTheirOwnItems() {
        RoamActivity a = roam(0, 8);
        assertEquals("2008", ((SupplyDemandR) tap(a, SupplyDemandDetailActivity.class).getSerializableExtra("obj")).getSupplyDemandID());
        assertEquals(8, listed(a, 0).size());

        a = roam(1, 5);
        assertEquals("2011", ((SupplyDemandR) tap(a, SupplyDemandDetailActivity.class).getSerializableExtra("obj")).getSupplyDemandID());
        assertEquals(5, listed(a, 1).size());

        // 1005 has no position: listed, but no marker
        a = roam(3, 5);
        assertEquals("1001", ((AppUserR) tap(a, DynamicPeopleActivity.class).getSerializableExtra("obj")).getUserID());
        assertEquals(6, listed(a, 3).size());
    }
}
