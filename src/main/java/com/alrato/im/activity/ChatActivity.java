/*
 * Shows and sends text chat with one contact, passed as the serializable "user" extra, whose
 * telephone serves as the chat user name. The list is rebuilt from the stored conversation on each
 * resume and after each successful send. Messages from that contact are labelled with their
 * username and all others with "我".
 */
package com.alrato.im.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrato.im.R;
import com.alrato.im.domain.AppUserR;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天
 */
public class ChatActivity extends BaseActivity {

    private AppUserR user;
    private EditText etMessage;
    /**
     * Backs the adapter; refresh changes this same list in place because the adapter holds a
     * reference to it.
     */
    private List<String> messages = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        user = (AppUserR) getIntent().getSerializableExtra("user");
        ((TextView) findViewById(R.id.tv_title)).setText(user.getUsername());
        etMessage = (EditText) findViewById(R.id.et_message);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, messages);
        ((ListView) findViewById(R.id.lv_messages)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        // The list is cleared and refilled in full, so a refresh never duplicates lines.
        messages.clear();
        for (EMMessage message : EMChatManager.getInstance().getConversation(user.getTelephone()).getAllMessages()) {
            String from = TextUtils.equals(message.getFrom(), user.getTelephone()) ? user.getUsername() : "我";
            messages.add(from + ": " + message.getText());
        }
        adapter.notifyDataSetChanged();
    }

    public void onSendClick(View view) {
        // Not trimmed, so text made only of spaces is still sent.
        String text = etMessage.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage(text, user.getTelephone()));
            // The field is cleared and the list refreshed only when sendMessage returns without
            // throwing.
            etMessage.setText("");
            refresh();
        } catch (EaseMobException e) {
            Toast.makeText(this, "发送失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
