/*
 * Tests the map-based roam screen for three content types chosen by the "type" extra: 2 for
 * dynamics, 1 for demands and 3 for people, with markers counted as children of the map view. roam
 * signs in, lets the location fix land and waits for the expected marker count. tap clicks one
 * marker and returns the intent it started. listed presses the list action and checks that the
 * list screen shows one row per item it was passed. geocode types an address and confirms it. The
 * last test restarts the server on edited positions to check which person each marker opens.
 */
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class RoamActivityTest extends StandInTest {

    private RoamActivity roam(int type, int markers) {
        signIn("13800001001");
        idle(); // the application's location fix is the stored position
        RoamActivity a = start(RoamActivity.class, new Intent().putExtra("type", type));
        // Markers appear once the server answers, so the wait is on the child count.
        waitFor(() -> map(a).getChildCount() == markers);
        return a;
    }

    private ViewGroup map(RoamActivity a) {
        return a.findViewById(R.id.mapview);
    }

    private Intent tap(RoamActivity a, int marker, Class<?> screen) {
        click(map(a).getChildAt(marker));
        Intent next = nextStarted(a);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private ListView listed(RoamActivity a, int type) {
        click(a, "列表");
        Intent next = nextStarted(a);
        assertEquals(SupplylistActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(type, next.getIntExtra("type", -1));
        // The list screen receives the items as a serializable List under "obj".
        List<?> items = (List<?>) next.getSerializableExtra("obj");
        ListView list = start(SupplylistActivity.class, next).findViewById(R.id.supplylist);
        assertEquals(items.size(), rows(list));
        return list;
    }

    private void geocode(RoamActivity a, String address) {
        ((EditText) a.findViewById(R.id.et_roam_location)).setText(address);
        click(a, "确定");
        // idle lets the queued lookup work run before the test checks the result.
        idle();
    }

    @Test
    public void roamsDynamicsHereAndAtAnotherAddress() {
        RoamActivity a = roam(2, 10);
        // The current-location field is filled from the location fix.
        assertEquals("北京市东城区天安门", ((EditText) a.findViewById(R.id.et_current_location)).getText().toString());
        assertEquals("3007", ((DynamicR) tap(a, 0, DynamicDetailActivity.class).getSerializableExtra("obj")).getDynamicID());

        // A new address moves the search centre, so the first marker's dynamic changes from 3007
        // to 3009.
        geocode(a, "上海市黄浦区外滩");
        waitFor(() -> map(a).getChildCount() == 10);
        assertEquals("3009", ((DynamicR) tap(a, 0, DynamicDetailActivity.class).getSerializableExtra("obj")).getDynamicID());
        ListView list = listed(a, 2);
        assertEquals(10, rows(list));
        // The list keeps the map's order: its first row is the first marker's dynamic.
        assertEquals("3009", ((DynamicR) list.getAdapter().getItem(0)).getDynamicID());

        geocode(a, "火星基地");
        // An address the lookup cannot resolve shows a toast and leaves the ten markers in place.
        assertEquals("未检索到地址信息", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(10, map(a).getChildCount());
    }

    @Test
    public void demandMarkersAndListKeepTheirRows() {
        RoamActivity a = roam(1, 5);
        assertEquals("2011", ((SupplyDemandR) tap(a, 0, SupplyDemandDetailActivity.class).getSerializableExtra("obj")).getSupplyDemandID());
        ListView list = listed(a, 1);
        SupplyDemandR first = (SupplyDemandR) list.getAdapter().getItem(0);
        // Two clicks join and then leave; the item's competitor list changes in place, and the
        // list keeps its five rows both times.
        for (boolean competing : new boolean[]{false, true}) {
            click(list.getAdapter().getView(0, null, list).findViewById(R.id.btn_compete));
            waitFor(() -> first.getSdCompetitors().contains(new AppUserR("1001")) == competing);
            assertEquals(5, rows(list));
        }
    }

    @Test
    public void eachPersonMarkerOpensThePersonDrawnThere() throws Exception {
        // 1003 at "0","0" gets no marker, yet is listed ahead of 1006 (moved to São Paulo); 1005 has no position
        server.stop();
        // The server restarts on a copy of the data file named by a system property, with two
        // users' positions replaced in its text.
        Path data = Files.createTempFile("roam", ".json");
        Files.write(data, new String(Files.readAllBytes(new File(System.getProperty("stub.data")).toPath()), StandardCharsets.UTF_8)
                .replace("\"39.9230\", \"longitude\": \"116.4180\"", "\"0\", \"longitude\": \"0\"")
                .replace("\"39.9560\", \"longitude\": \"116.4350\"", "\"-23.5505\", \"longitude\": \"-46.6333\"")
                .getBytes(StandardCharsets.UTF_8));
        startServer(data.toFile());
        // Only four markers are drawn for six people.
        RoamActivity a = roam(3, 4);
        // Marker index 3 must open 1006, so markers map to the people drawn there even when
        // earlier list entries have no marker.
        assertEquals("1006", ((AppUserR) tap(a, 3, DynamicPeopleActivity.class).getSerializableExtra("obj")).getUserID());
        // The list screen still shows all six people, including those with no marker.
        assertEquals(6, rows(listed(a, 3)));
    }
}
