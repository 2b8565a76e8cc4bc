package com.talrivik.tosing;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.login.db.SharedPrefLogin;
import com.talrivik.tosing.module.ui.login.net.LoginNet;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the backend stand-in, a log-in kept as the app keeps it, the main
 * looper run (its clock included) while OkHttp's threads answer, following a started screen, and
 * reading and tapping what a screen, list or dialog shows.
 */
public final class AppSteps {

    /** Length given to the seed's media, so playback runs through a whole test. */
    public static final int MEDIA_MS = 200000;

    /** Starts the backend stand-in, points the app at it and makes the seed's media playable. */
    public static BackendServer startServer() throws IOException {
        BackendServer server = BackendServer.start(0);
        NetInterface.SERVER_URL = server.baseUrl();
        for (String file : new String[]{"files/silence.mp3", "files/clip.mp4"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + file),
                    new ShadowMediaPlayer.MediaInfo(MEDIA_MS, 0));
        }
        return server;
    }

    /** The backend stand-in around each test (a @Rule), with nobody logged in. */
    public static final class Backend extends ExternalResource {
        public BackendServer server;

        @Override
        protected void before() throws IOException {
            server = startServer();
            logOut();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /** Sends one request of the app's request classes and returns the reply's body (null on failure). */
    public static String request(Consumer<Callback> send) throws InterruptedException {
        final String[] reply = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        send.accept(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                done.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                reply[0] = response.body().string();
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);
        return reply[0];
    }

    /** Logs in with the seed password through the real request, and keeps the user as LoginActivity does. */
    public static User logIn(final String phone) throws Exception {
        String reply = request(cb -> LoginNet.api_LoginByPhone(RuntimeEnvironment.getApplication(), phone, "abc123", cb));
        assertNotNull("no log-in reply", reply);
        assertEquals(reply, 0, JsonParserFirst.getRetCode(reply));
        User user = User.objectFromData(reply, "data");
        ((BaseApplication) RuntimeEnvironment.getApplication()).setUser(user);
        BaseApplication.setIslogined(true);
        SharedPrefLogin.getInstance().saveUserToLocal(user);
        return user;
    }

    /** Nobody logged in, and no saved user (the app's singletons outlive one test's application). */
    public static void logOut() {
        ((BaseApplication) RuntimeEnvironment.getApplication()).setUser(null);
        BaseApplication.setIslogined(false);
        SharedPrefLogin.getInstance().saveUserToLocal(null);
    }

    /**
     * Runs the main looper, moving its clock on 10 ms a step, while OkHttp's threads work, until
     * done holds (at most about 15 s).
     */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor("the screen", done);
    }

    /** Lets ms of the main looper's clock pass while the network answers. */
    public static void runFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Lets ms of the app's clock pass at once (players, ticks, delayed messages). */
    public static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The screen the last tap on from started, checked to be cls, built and shown. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, nextStarted(from, cls)).setup().get();
    }

    /** The next screen from started, checked to be cls. */
    public static Intent nextStarted(Activity from, Class<?> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of the visible TextViews under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The texts of row position of a list as its adapter draws it, joined by "|". */
    public static String row(ListView list, int position) {
        return String.join("|", texts(list.getAdapter().getView(position, null, list)));
    }

    /** The view under root that shows text, or null. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view under root that shows text (a dialog's button, a menu entry, a sheet's row). */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no \"" + text + "\" in " + texts(root), view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog shown last, checked to be there. */
    public static View latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog.getWindow().getDecorView();
    }

    /** Whether the dialog shown last is showing this text. */
    public static boolean latestDialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text) != null;
    }

    /** Posts a request to the backend stand-in as the request classes do (test data) and returns its answer. */
    public static JSONObject post(String path, JSONObject body) throws Exception {
        Request request = new Request.Builder().url(NetInterface.SERVER_URL + path)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** The connectivity broadcast the app's NetWorkStateReceiver turns into BaseApplication.wifiState. */
    public static void network(int type) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        pass(100);
    }

    /** A finger on view from y from to y to, through start: a pull or a scroll. */
    public static void drag(View view, float from, float start, float to) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, start, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** Scrolls list to its end, then pulls it further up with the finger (on its refresh layout): the load-more gesture. */
    public static void pullUp(ListView list) throws InterruptedException {
        list.setSelection(list.getCount() - 1);
        runFor(200);
        list.scrollListBy(list.getHeight());
        runFor(200);
        drag((View) list.getParent(), 400, 350, 100);
    }

    private AppSteps() {
    }
}
