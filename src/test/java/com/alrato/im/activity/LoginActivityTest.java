/*
 * Tests the login screen three ways. Correct details store the returned user in the application
 * and lead to the main screen with three tabs. A wrong password shows the server's message and
 * stores no user. A user already stored skips the form. typeAndLogin fills both fields and clicks
 * login; because the reply is asynchronous, the tests wait on the activity finishing or on a
 * toast.
 */
package com.alrato.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.alrato.im.BiBiApplication;
import com.alrato.im.R;
import com.alrato.im.StandInTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends StandInTest {

    private LoginActivity typeAndLogin(String telephone, String password) {
        LoginActivity activity = start(LoginActivity.class, new Intent());
        ((EditText) activity.findViewById(R.id.et_telephone)).setText(telephone);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        click(activity.findViewById(R.id.btn_login));
        return activity;
    }

    @Test
    public void signInReachesMainScreenWithThreeTabs() {
        LoginActivity activity = typeAndLogin("13800001001", "123456");
        // The activity finishing marks that the asynchronous login succeeded and the next screen
        // was started.
        waitFor(() -> activity.isFinishing());
        Intent next = nextStarted(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The stored user is the one the server returned for this phone number.
        assertEquals("1001", BiBiApplication.getInstance().getAppUserR().getUserID());

        MainActivity main = start(MainActivity.class, next);
        assertEquals(3, ((ViewPager) main.findViewById(R.id.main_pager)).getAdapter().getCount());
    }

    @Test
    public void wrongPasswordIsRefusedWithServerMessage() {
        LoginActivity activity = typeAndLogin("13800001001", "wrong");
        // The toast carries the server's own refusal message.
        waitForToast("密码错误");
        assertNull(BiBiApplication.getInstance().getAppUserR());
        // A refused login starts no screen.
        assertNull(nextStarted(activity));
    }

    @Test
    public void storedUserGoesStraightOn() {
        signIn("13800001002");
        // setup() runs create, start and resume. With a user already stored, the screen is
        // finishing and has started the main screen by the end of setup, before any input.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
