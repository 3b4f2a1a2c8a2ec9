/*
 * Checks the dynamic detail screen against what the server holds. held() fetches the user's
 * dynamics so the test can open the detail screen on one of them, then read that same dynamic
 * again to see what a click changed on the server. The test signs in and lets queued work run so a
 * location fix exists. It then reads the name, text and distance views and toggles the praise
 * button twice, waiting for the button's selected state each time before it checks both the view
 * and the server.
 */
package com.alrato.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TextView;

import com.alrato.im.R;
import com.alrato.im.StandInTest;
import com.alrato.im.domain.DynamicR;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.List;

public class DynamicDetailActivityTest extends StandInTest {

    /** 1003's dynamics as the server holds them: 3009, 3003. */
    private List<DynamicR> held() {
        // The server's list comes unwrapped from getResultInfo, so get(1) in the test picks the
        // second, older entry in the server's order.
        return this.<List<DynamicR>>call("GET", "/rest/dynamic/listByUserID?userID=1003&flag=null&time=null",
                TypeToken.getParameterized(List.class, DynamicR.class).getType()).getResultInfo();
    }

    @Test
    public void detailShowsDynamicAndTogglesMyPraise() {
        signIn("13800001001");
        idle(); // the app has its location fix before this screen opens
        DynamicDetailActivity detail = start(DynamicDetailActivity.class, new Intent().putExtra("obj", held().get(1)));
        assertEquals("王强", ((TextView) detail.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("搬了一天家，累。", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("2.35km", ((TextView) detail.findViewById(R.id.tv_line)).getText().toString());
        TextView like = detail.findViewById(R.id.tv_like);
        // A selected button with the " +1" label means the signed-in user's praise is already
        // counted; joining text and state lets one assert check both.
        assertEquals(" +1,true", like.getText() + "," + like.isSelected());

        click(like);
        // The praise round trip is asynchronous, so each check waits for the selected flag to flip
        // instead of reading straight after the click.
        waitFor(() -> !like.isSelected());
        assertEquals("", like.getText().toString());
        assertNotNull(like.getCompoundDrawables()[0]); // the praise icon still shows
        // An empty praise string on the server shows the removal reached the server, not just the
        // view.
        assertEquals("", held().get(1).getDynamicPraise());
        click(like);
        waitFor(like::isSelected);
        assertEquals(" +1", like.getText().toString());
        // Praising again appends the signed-in user's id, followed by ';'.
        assertEquals("1001;", held().get(1).getDynamicPraise());
    }
}
