/*
 * Checks that the profile form sends its edits to the server and copies them into the
 * application's stored user only when the server accepts them. edit fills name, age and signature,
 * picks the woman button and presses the save action. The first test logs in again to read what
 * the server holds; the second uses a user id the server has no record of.
 */
package com.alrato.im.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.alrato.im.BiBiApplication;
import com.alrato.im.R;
import com.alrato.im.StandInTest;
import com.alrato.im.domain.AppUserR;

import org.junit.Test;

public class MeActivityTest extends StandInTest {

    private void edit(MeActivity me) throws Exception {
        ((EditText) me.findViewById(R.id.et_username)).setText("张小伟");
        ((EditText) me.findViewById(R.id.et_age)).setText("29");
        ((EditText) me.findViewById(R.id.et_sign)).setText("新的签名");
        click(me.findViewById(R.id.radioBtn_woman));
        click(me, "保存");
    }

    @Test
    public void editedProfileIsHeldByServerAndStored() throws Exception {
        signIn("13800001001");
        edit(start(MeActivity.class, new Intent()));
        waitForToast("修改成功");
        AppUserR held = this.<AppUserR>call("POST", "/rest/appUser/login?telephone=13800001001&password=123456", AppUserR.class).getResultInfo();
        // The same four fields are checked on the server's copy and on the stored copy; the woman
        // button maps to sex "0".
        for (AppUserR u : new AppUserR[]{held, BiBiApplication.getInstance().getAppUserR()}) {
            assertEquals("张小伟", u.getUsername());
            assertEquals("29", u.getAge());
            assertEquals("新的签名", u.getSignatuer());
            assertEquals("0", u.getSexy());
        }
    }

    @Test
    public void refusedEditKeepsStoredUser() throws Exception {
        // A user the server does not know, set directly as the stored user without logging in.
        AppUserR ghost = new AppUserR("9999");
        ghost.setUsername("无名");
        ghost.setSexy("1");
        BiBiApplication.getInstance().setAppUserR(ghost);
        edit(start(MeActivity.class, new Intent()));
        waitForToast("用户不存在");
        // After the refusal the stored user keeps its earlier name and sex.
        assertEquals("无名", BiBiApplication.getInstance().getAppUserR().getUsername());
        assertEquals("1", BiBiApplication.getInstance().getAppUserR().getSexy());
    }
}
