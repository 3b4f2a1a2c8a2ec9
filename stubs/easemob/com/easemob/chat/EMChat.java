// Stand-in for the Easemob chat SDK's EMChat: the chat state lives in files under the app's files dir.
package com.easemob.chat;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class EMChat {
    private static final EMChat instance = new EMChat();
    private File dir;

    private EMChat() {
    }

    public static EMChat getInstance() {
        return instance;
    }

    public void init(Context context) {
        dir = new File(context.getFilesDir(), "easemob");
    }

    static File file(String name) {
        return new File(instance.dir, name);
    }

    static File userFile(String user, String name) {
        return new File(new File(instance.dir, user), name);
    }

    static <T> T read(File file, Type type, T absent) {
        if (!file.exists()) {
            return absent;
        }
        try {
            T value = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), type);
            return value == null ? absent : value;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void write(File file, Object value) {
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), new Gson().toJson(value).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
