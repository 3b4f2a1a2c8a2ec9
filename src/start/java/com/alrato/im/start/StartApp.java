/*
 * A single Robolectric test drives the app end to end. start() runs the local RestServer, routes
 * JVM HTTP traffic to it through the proxy properties, and hands each screen to show(), which
 * builds the activity, lets the main looper run and passes it to save(). save() prints the
 * on-screen text through the recursive print() and, only in NATIVE graphics mode, also renders the
 * window to a PNG. The server is stopped in a finally block, whichever way the run ends.
 */
package com.alrato.im.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.alrato.im.R;
import com.alrato.stub.RestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (see README): the REST stand-in, then the app from its manifest under Robolectric,
 * its launcher screen printed as text; given a telephone and password, it signs in and prints the main screen.
 * Where the pom's native-graphics profile sets Robolectric's NATIVE graphics mode, each screen is also saved as a picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The stub.port and stub.data system properties override the port and the data file; the
        // port actually used is read back from server.port().
        RestServer server = RestServer.start(Integer.getInteger("stub.port", 0),
                new File(System.getProperty("stub.data", "stubs/rest/data.json")));
        // These JVM-wide properties send HTTP URL connections that use the default proxy to the
        // local server, whatever host the app's URLs name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.out.println("REST stand-in on 127.0.0.1:" + server.port());
        try {
            // The launch intent comes from the app's manifest, so the first screen is the activity
            // declared as launcher there.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity login = show(launch.getComponent(), launch, "login");
            String telephone = System.getProperty("start.telephone");
            // Without start.telephone the run ends after the launcher screen; the finally block
            // still stops the server.
            if (telephone == null) {
                return;
            }
            ((EditText) login.findViewById(R.id.et_telephone)).setText(telephone);
            ((EditText) login.findViewById(R.id.et_password)).setText(System.getProperty("start.password", ""));
            login.findViewById(R.id.btn_login).performClick();
            // Polls for up to ten seconds: each pass runs due main-looper work and checks whether
            // the login screen started another activity, and the loop also stops as soon as any
            // toast exists, which is taken as a refusal.
            long end = System.currentTimeMillis() + 10000;
            Intent next = null;
            while (next == null && ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(login).getNextStartedActivity();
                Thread.sleep(20);
            }
            // No started activity means a toast appeared or time ran out; in both cases the login
            // screen is saved as it stands.
            if (next == null) {
                System.out.println("Sign-in refused: " + ShadowToast.getTextOfLatestToast());
                save(login, "login-refused");
            } else {
                // The intent started by the login screen is replayed as a fresh activity through
                // show().
                show(next.getComponent(), next, "main");
            }
        } finally {
            server.stop();
        }
    }

    private Activity show(ComponentName component, Intent intent, String name) throws Exception {
        // setup() takes the activity through create, start, resume and visible; the component's
        // class is loaded by name and must be an Activity subclass.
        Activity activity = Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        // let the lists' delayed refresh run and the stand-in's answers arrive
        for (int i = 0; i < 20; i++) {
            // Twenty rounds give 2 s of looper time (20 × 100 ms) and at least 1 s of real time
            // (20 × 50 ms) for answers from other threads to be posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        save(activity, name);
        return activity;
    }

    private void save(Activity activity, String name) throws Exception {
        System.out.println("== " + name);
        print(activity.getWindow().getDecorView(), null);
        // The text listing is printed before this check, so it appears in every graphics mode.
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            System.out.println("No picture saved: Robolectric's native graphics mode is off (its runtime exists for Linux x86_64 only)");
            return;
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; with the configured w360dp-h640dp at
        // xhdpi (2 px per dp) a full-window decor view is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and mkdirs creates the folder on the
        // first save.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }

    /** Prints the text of every view on screen; a list row's texts go on one line. */
    private void print(View view, StringBuilder row) {
        // Skips views hidden themselves or through an ancestor, and views with no part inside the
        // visible window, such as list rows scrolled out of view.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // An empty TextView, including a blank EditText or Button, prints nothing and is not
        // descended into, since it is not a ViewGroup.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            // as drawn: a password shows as dots
            CharSequence shown = text.getTransformationMethod() == null ? text.getText()
                    : text.getTransformationMethod().getTransformation(text.getText(), text);
            // Outside a list each text gets its own line; inside a list row the texts collect in
            // the row's builder, two spaces apart.
            if (row == null) {
                System.out.println(shown);
            } else {
                row.append(shown).append("  ");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each direct child of an AbsListView is one row with a fresh builder, printed as
                // an indented "- " line only if it gathered text; deeper views pass that builder
                // down.
                if (view instanceof AbsListView) {
                    StringBuilder line = new StringBuilder();
                    print(((ViewGroup) view).getChildAt(i), line);
                    if (line.length() > 0) {
                        System.out.println("  - " + line.toString().trim());
                    }
                } else {
                    print(((ViewGroup) view).getChildAt(i), row);
                }
            }
        }
    }
}
