/*
 * One test signs in, then opens a chat with a peer built in code. It checks that a sent message
 * clears the input and appears once, prefixed as the user's own, and that a second ChatActivity
 * for the same peer shows it again.
 */
package com.alrato.im.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alrato.im.R;
import com.alrato.im.StandInTest;
import com.alrato.im.domain.AppUserR;

import org.junit.Test;

public class ChatActivityTest extends StandInTest {

    @Test
    public void sentMessageIsShownAndKept() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.et_telephone)).setText("13800001001");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        click(login.findViewById(R.id.btn_login));
        waitFor(login::isFinishing);
        AppUserR peer = new AppUserR("1002");
        peer.setUsername("李娜");
        peer.setTelephone("13800001002");
        Intent intent = new Intent().putExtra("user", peer);

        ChatActivity chat = start(ChatActivity.class, intent);
        EditText box = chat.findViewById(R.id.et_message);
        box.setText("你好，自行车还在吗");
        click(chat.findViewById(R.id.btn_send));
        assertEquals("", box.getText().toString());
        // This second send, with the box now empty, must add nothing, which the single-row check
        // below confirms.
        click(chat.findViewById(R.id.btn_send));
        ListView list = chat.findViewById(R.id.lv_messages);
        assertEquals(1, list.getCount());
        assertEquals("我: 你好，自行车还在吗", list.getItemAtPosition(0));

        // A new activity instance still lists the message, so messages outlive the screen that
        // sent them.
        list = start(ChatActivity.class, intent).findViewById(R.id.lv_messages);
        assertEquals(1, list.getCount());
        assertEquals("我: 你好，自行车还在吗", list.getItemAtPosition(0));
    }
}
