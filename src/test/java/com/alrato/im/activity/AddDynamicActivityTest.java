/*
 * One test checks that the dynamic tab's add button sends one user to AddAvatarActivity and
 * another to AddDynamicActivity. It then checks that publishing with no content only toasts a
 * prompt, and that a published dynamic is stored by the local server with its content and a
 * location.
 */
package com.alrato.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.alrato.im.R;
import com.alrato.im.StandInTest;
import com.alrato.im.domain.DynamicR;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class AddDynamicActivityTest extends StandInTest {

    @Test
    public void publishIsGatedByAvatarAndStoresTheDynamic() {
        signIn("13800001004");
        MainActivity main = start(MainActivity.class, new Intent());
        DynamicFragment tab = DynamicFragmentTest.dynamicTab(main);
        click(tab.getView().findViewById(R.id.tv_add_dynamic));
        assertEquals(AddAvatarActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // Signing in again on the same main screen swaps the stored user, so the same button now
        // opens the publish screen.
        signIn("13800001001");
        click(tab.getView().findViewById(R.id.tv_add_dynamic));
        Intent next = nextStarted(main);
        assertEquals(AddDynamicActivity.class.getName(), next.getComponent().getClassName());
        AddDynamicActivity add = start(AddDynamicActivity.class, next);
        click(add.findViewById(R.id.btn_publish));
        assertEquals("请输入动态内容", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_content)).setText("故宫雪景真美");
        click(add.findViewById(R.id.btn_publish));
        waitForToast("发布成功");
        assertTrue(add.isFinishing());

        // Element 0 of user 1001's list must be the new post; content, latitude and longitude are
        // compared as one joined string.
        DynamicR stored = this.<List<DynamicR>>call("GET", "/rest/dynamic/listByUserID?userID=1001&flag=null&time=null",
                TypeToken.getParameterized(List.class, DynamicR.class).getType()).getResultInfo().get(0);
        assertEquals("故宫雪景真美,39.9087,116.3975", stored.getDynamicContent() + "," + stored.getLatitude() + "," + stored.getLongitude());
    }
}
