/*
 * One test follows an avatar upload from the profile screen. It checks that tapping the avatar
 * opens AddAvatarActivity for a result, feeds that screen a picked image served through
 * Robolectric's content resolver, and uploads it. It then asks the local server for the user's
 * stored avatar path and for the file at that path, which must equal the picked bytes.
 */
package com.alrato.im.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.alrato.im.BiBiApplication;
import com.alrato.im.R;
import com.alrato.im.StandInTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.util.Base64;

public class AddAvatarActivityTest extends StandInTest {

    @Test
    public void pickedImageBecomesMyAvatar() throws Exception {
        signIn("13800001004");
        MeActivity me = start(MeActivity.class, new Intent());
        click(me.findViewById(R.id.img_avatar));
        ShadowActivity.IntentForResult opened = shadowOf(me).getNextStartedActivityForResult();
        assertEquals(AddAvatarActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals("mo", opened.intent.getStringExtra("mo"));

        // The intent captured from the profile screen is replayed, so the add screen gets the same
        // extras.
        AddAvatarActivity add = start(AddAvatarActivity.class, opened.intent);
        byte[] bytes = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC");
        Uri uri = Uri.parse("content://gallery/7");
        // Every read of this content URI returns a fresh stream over the same fixed bytes.
        shadowOf(add.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        click(add.findViewById(R.id.btn_pick));
        // The pick button started an activity for a result; that result is delivered by hand with
        // the URI as data, the way a gallery app would return it.
        shadowOf(add).receiveResult(nextStarted(add), Activity.RESULT_OK, new Intent().setData(uri));
        click(add.findViewById(R.id.btn_upload));
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // Signing in again returns the server's current record, whose avatar path must match the
        // device copy and must serve the uploaded bytes.
        String avatar = this.<com.alrato.im.domain.AppUserR>call("POST", "/rest/appUser/login?telephone=13800001004&password=123456",
                com.alrato.im.domain.AppUserR.class).getResultInfo().getAvatar();
        assertEquals(avatar, BiBiApplication.getInstance().getAppUserR().getAvatar());
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/bibi" + avatar)
                .openConnection(Proxy.NO_PROXY).getInputStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }
}
