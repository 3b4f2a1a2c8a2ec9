// Stand-in for the Easemob chat SDK's EMChatManager: signs a user in on this device and keeps the messages they send.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;


public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();

    private EMChatManager() {
    }

    public static EMChatManager getInstance() {
        return instance;
    }

    public synchronized void login(String user, String pwd, EMCallBack cb) {
        EMChat.write(EMChat.file("current_user.json"), user);
        cb.onSuccess();
    }

    public synchronized void logout(EMCallBack cb) {
        EMChat.file("current_user.json").delete();
        if (cb != null) {
            cb.onSuccess();
        }
    }

    public synchronized String getCurrentUser() {
        return EMChat.read(EMChat.file("current_user.json"), String.class, null);
    }

    public synchronized EMConversation getConversation(String username) {
        String user = getCurrentUser();
        return new EMConversation(user == null ? null : EMChat.userFile(user, "chat_" + username + ".json"));
    }

    public synchronized void sendMessage(EMMessage message) throws EaseMobException {
        String user = getCurrentUser();
        if (user == null) {
            throw new EaseMobException("未登录");
        }
        message.setFrom(user);
        getConversation(message.getTo()).append(message);
    }
}
