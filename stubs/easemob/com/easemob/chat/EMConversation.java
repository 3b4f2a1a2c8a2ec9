// Stand-in for the Easemob chat SDK's EMConversation: the messages between the current user and one peer.
package com.easemob.chat;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final File file;

    EMConversation(File file) {
        this.file = file;
    }

    public List<EMMessage> getAllMessages() {
        if (file == null) {
            return new ArrayList<>();
        }
        return EMChat.read(file, new TypeToken<List<EMMessage>>() {
        }.getType(), new ArrayList<EMMessage>());
    }

    void append(EMMessage message) {
        List<EMMessage> messages = getAllMessages();
        messages.add(message);
        EMChat.write(file, messages);
    }
}
