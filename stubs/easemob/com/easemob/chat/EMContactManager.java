// Stand-in for the Easemob chat SDK's EMContactManager: the current user's contacts, black list and sent friend requests.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMContactManager {
    private static final EMContactManager instance = new EMContactManager();

    private EMContactManager() {
    }

    public static EMContactManager getInstance() {
        return instance;
    }

    public List<String> getContactUserNames() {
        return names("contacts.json");
    }

    public List<String> getBlackListUsernames() {
        return names("blacklist.json");
    }

    /** Records a friend request to username, pending until they answer. */
    public synchronized void addContact(String username, String reason) throws EaseMobException {
        String user = EMChatManager.getInstance().getCurrentUser();
        if (user == null) {
            throw new EaseMobException("未登录");
        }
        if (username == null || username.trim().isEmpty()) {
            throw new EaseMobException("用户名不能为空");
        }
        if (username.equals(user)) {
            throw new EaseMobException("不能添加自己为好友");
        }
        File file = EMChat.userFile(user, "requests.json");
        Map<String, String> requests = EMChat.read(file, new TypeToken<LinkedHashMap<String, String>>() {
        }.getType(), new LinkedHashMap<String, String>());
        requests.put(username, reason);
        EMChat.write(file, requests);
    }

    private synchronized List<String> names(String name) {
        String user = EMChatManager.getInstance().getCurrentUser();
        if (user == null) {
            return new ArrayList<>();
        }
        return EMChat.read(EMChat.userFile(user, name), new TypeToken<List<String>>() {
        }.getType(), new ArrayList<String>());
    }
}
