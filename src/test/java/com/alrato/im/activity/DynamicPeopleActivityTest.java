/*
 * Opens the person card screen on a user taken from the server's nearby list and checks the name,
 * sex icon and distance. It then checks that the chat button and the avatar each start a screen
 * carrying that same user, and that a latitude of "0" leaves the distance empty.
 */
package com.alrato.im.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrato.im.R;
import com.alrato.im.StandInTest;
import com.alrato.im.domain.AppUserR;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.List;

public class DynamicPeopleActivityTest extends StandInTest {

    /**
     * Distance text exactly as shown; it is empty when the card has no usable position.
     */
    private String line(DynamicPeopleActivity card) {
        return ((TextView) card.findViewById(R.id.tv_line)).getText().toString();
    }

    @Test
    public void cardShowsPersonAndOpensChatAndTheirPage() {
        signIn("13800001001");
        idle(); // the app has its location fix before this screen opens
        // Page 1 of the nearby list around the given coordinates; index 2 is user 1006 in the
        // server's order.
        AppUserR zhao = this.<List<AppUserR>>call("GET", "/rest/appUser/list/1/39.9087/116.3975",
                TypeToken.getParameterized(List.class, AppUserR.class).getType()).getResultInfo().get(2);
        DynamicPeopleActivity card = start(DynamicPeopleActivity.class, new Intent().putExtra("obj", zhao));
        assertEquals("赵磊", ((TextView) card.findViewById(R.id.tv_username)).getText().toString());
        // Comparing constant states checks that the same drawable resource was set, because the
        // ImageView holds its own drawable instance.
        assertEquals(card.getDrawable(R.drawable.icon_man).getConstantState(),
                ((ImageView) card.findViewById(R.id.img_sexy)).getDrawable().getConstantState());
        assertEquals("6.16km", line(card));

        click(card.findViewById(R.id.imgbtn_chat));
        // Both launches pass the user as a serializable "user" extra, so the id is read back from
        // the started intent.
        Intent chat = nextStarted(card);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1006", ((AppUserR) chat.getSerializableExtra("user")).getUserID());
        click(card.findViewById(R.id.img_avatar));
        Intent page = nextStarted(card);
        assertEquals(PersonalActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("1006", ((AppUserR) page.getSerializableExtra("user")).getUserID());

        // Only this local copy changes; the server still holds the old position. A card built from
        // a latitude of "0" shows no distance.
        zhao.setLatitude("0");
        assertEquals("", line(start(DynamicPeopleActivity.class, new Intent().putExtra("obj", zhao))));
    }
}
