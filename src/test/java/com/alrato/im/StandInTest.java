package com.alrato.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alrato.im.domain.AppUserR;
import com.alrato.im.domain.ResultR;
import com.alrato.stub.RestServer;
import com.android.volley.NetworkDispatcher;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Runs the app from its manifest against the REST stand-in, which the JVM proxy setting points every app URL at. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    protected RestServer server;

    @Before
    public void startServer() throws Exception {
        startServer(new File(System.getProperty("stub.data")));
    }

    protected void startServer(File data) throws Exception {
        server = RestServer.start(0, data);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs in as the LoginActivity does on success: the server's user is stored on the device. */
    protected AppUserR signIn(String telephone) {
        ResultR<AppUserR> r = call("POST", "/rest/appUser/login?telephone=" + telephone + "&password=123456", AppUserR.class);
        BiBiApplication.getInstance().setAppUserR(r.getResultInfo());
        return r.getResultInfo();
    }

    /** Asks the stand-in directly what it now holds. */
    protected <T> ResultR<T> call(String method, String path, java.lang.reflect.Type infoType) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/bibi" + path)
                    .openConnection(Proxy.NO_PROXY);
            c.setRequestMethod(method);
            try (InputStream in = c.getInputStream()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return new Gson().fromJson(body, TypeToken.getParameterized(ResultR.class, infoType).getType());
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Live Volley network threads: the application's queue has its own; a screen or list starts none. */
    protected static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    protected <A extends Activity> A start(Class<A> cls, Intent intent) {
        A activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper, letting due delayed posts (the lists' 500 ms refresh) fire. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Volley answers on the main looper: loop until the condition holds. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    protected Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A finger drag over a pull-to-refresh view, repeated (a long list scrolls first) until it refreshes:
     * down pulls from the start (newer), up from the end (older). Returns once the answer has been shown.
     */
    protected void pull(PullToRefreshBase<?> ptr, boolean down) {
        float x = ptr.getWidth() / 2f, from = down ? 50 : ptr.getHeight() - 50, step = down ? 40 : -40;
        for (int tries = 0; !ptr.isRefreshing(); tries++) {
            if (tries == 10) {
                throw new AssertionError("no refresh");
            }
            idle();
            long t = SystemClock.uptimeMillis();
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
            for (int i = 1; i <= 15; i++) {
                ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + i * step, 0));
            }
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, from + 15 * step, 0));
        }
        waitFor(() -> !ptr.isRefreshing());
    }

    protected void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view that shows this text, as a user finds a button that has no id. */
    protected void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        click(found.get(0));
    }
}
