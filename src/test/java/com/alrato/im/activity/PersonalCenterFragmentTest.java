/*
 * Checks the personal center tab at pager index 2. It shows the signed-in user's name and
 * signature, and each button starts its screen with the expected "flag" extra. Logout clears the
 * stored user, starts the login screen and finishes the main screen.
 */
package com.alrato.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alrato.im.BiBiApplication;
import com.alrato.im.R;
import com.alrato.im.StandInTest;

import org.junit.Test;

public class PersonalCenterFragmentTest extends StandInTest {

    @Test
    public void showsMeOpensMyScreensAndLogsOut() {
        signIn("13800001001");
        MainActivity main = start(MainActivity.class, new Intent());
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(2);
        idle();
        View page = null;
        // Scans every attached fragment; page stays null if none is a PersonalCenterFragment, and
        // the asserts below then fail.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonalCenterFragment) {
                page = f.getView();
            }
        }
        assertEquals("张伟", ((TextView) page.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("做点小生意，诚信第一", ((TextView) page.findViewById(R.id.tv_signed)).getText().toString());

        // Each row holds a button id, the screen class it must start and the expected "flag"
        // extra. -1 means no flag, since getIntExtra returns its default of -1 when the extra is
        // absent. For example, btn_my_supply_in must start MySupplyDemandActivity2 with flag 0.
        Object[][] buttons = {{R.id.btn_my_dynamic, MyDynamicActivity.class, -1},
                {R.id.btn_my_supply, MySupplyDemandActivity.class, 0}, {R.id.btn_my_demand, MySupplyDemandActivity.class, 1},
                {R.id.btn_my_supply_in, MySupplyDemandActivity2.class, 0}, {R.id.btn_my_demand_in, MySupplyDemandActivity2.class, 1},
                {R.id.btn_collect, MyCollectActivity.class, -1}, {R.id.line_user, MeActivity.class, -1},
                {R.id.imgbtn_settings, MySettingsActivity.class, -1}, {R.id.btn_about, AboutActivity.class, -1}};
        for (Object[] b : buttons) {
            click(page.findViewById((Integer) b[0]));
            // One started intent is taken per click, so the pairs stay lined up only while each
            // click starts one screen.
            Intent next = nextStarted(main);
            assertEquals(((Class<?>) b[1]).getName(), next.getComponent().getClassName());
            assertEquals(b[2], next.getIntExtra("flag", -1));
        }

        click(page.findViewById(R.id.btn_logout));
        // Logout clears the stored user at once, without any wait.
        assertNull(BiBiApplication.getInstance().getAppUserR());
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
