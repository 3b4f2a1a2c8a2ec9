/*
 * Opens the detail screen with the first type-0 post, 二手电视机, and taps collect on and off, then
 * compete on and off. After each tap the button's selected state must match, and post 2013 must be
 * in the server's collect or competing list exactly while the button is selected. The value from
 * volleyThreads() must end where it began.
 */
package com.alrato.im.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.alrato.im.R;
import com.alrato.im.StandInTest;
import com.alrato.im.domain.SupplyDemandR;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.lang.reflect.Type;
import java.util.List;

public class SupplyDemandDetailActivityTest extends StandInTest {

    /**
     * Gson type for List<SupplyDemandR>, used to decode the server's list responses.
     */
    private static final Type LIST = TypeToken.getParameterized(List.class, SupplyDemandR.class).getType();

    /**
     * Counts entries with ID 2013 at the path; press needs exactly 1 or 0, so a repeated entry
     * fails too.
     */
    private long held(String path) {
        return this.<List<SupplyDemandR>>call("GET", path, LIST).getResultInfo().stream()
                .filter(s -> s.getSupplyDemandID().equals("2013")).count();
    }

    private void press(View button, boolean selected, String path) {
        click(button);
        // The server is queried only after the button shows the new state.
        waitFor(() -> button.isSelected() == selected);
        assertEquals(selected ? 1 : 0, held(path));
    }

    @Test
    public void collectAndCompeteToggleOnScreenAndOnServer() {
        signIn("13800001001");
        SupplyDemandR tv = this.<List<SupplyDemandR>>call("GET", "/rest/supplyDemand/list2?type=0", LIST).getResultInfo().get(0);
        assertEquals("二手电视机", tv.getSdTitle());
        long threads = volleyThreads();
        SupplyDemandDetailActivity detail = start(SupplyDemandDetailActivity.class, new Intent().putExtra("obj", tv));
        View collect = detail.findViewById(R.id.btn_collect), compete = detail.findViewById(R.id.btn_compete);
        String collected = "/rest/supplyDemand/collect/1001", competing = "/rest/supplyDemand/listMyByUserID?userID=1001&type=0";
        press(collect, true, collected);
        press(collect, false, collected);
        press(compete, true, competing);
        press(compete, false, competing);
        assertEquals(threads, volleyThreads());
    }
}
