package com.talrivik.tosing.module.ui.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.view.SwitchView;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.HomeActivity;
import com.talrivik.tosing.module.ui.login.db.SharedPrefLogin;
import com.talrivik.tosing.module.ui.login.net.LoginNet;
import com.talrivik.tosing.module.ui.personal.fragment.FragmentPersonal;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the wallet and settings tests share: a log-in through the real request kept as the app
 * keeps it, the way in from the Me tab, the main looper run while OkHttp works, following the
 * screen a tap starts, and the texts of a list row.
 */
public final class WalletSettingsTestSupport {

    private WalletSettingsTestSupport() {
    }

    /** Logs in by phone and password as LoginActivity does, and keeps the user as it does. */
    public static User logIn(final String phone) throws Exception {
        String reply = send(c -> LoginNet.api_LoginByPhone(RuntimeEnvironment.getApplication(), phone, "abc123", c));
        assertEquals(reply, 0, JsonParserFirst.getRetCode(reply));
        User user = User.objectFromData(reply, "data");
        ((BaseApplication) RuntimeEnvironment.getApplication()).setUser(user);
        BaseApplication.setIslogined(true);
        SharedPrefLogin.getInstance().saveUserToLocal(user);
        return user;
    }

    /** Sends a request of the app's request classes and returns the reply's body. */
    public static String send(Consumer<Callback> request) throws InterruptedException {
        final String[] reply = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        request.accept(new Callback() {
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
        assertNotNull("no reply", reply[0]);
        return reply[0];
    }

    /** No one logged in. */
    public static void logOut() {
        ((BaseApplication) RuntimeEnvironment.getApplication()).setUser(null);
        BaseApplication.setIslogined(false);
        SharedPrefLogin.getInstance().saveUserToLocal(null);
    }

    /** Runs the main looper (its clock included) while OkHttp's threads work, until cond holds (at most ~10 s). */
    public static void waitUntil(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", cond.getAsBoolean());
    }

    /** Lets time pass on the main looper's clock (delayed messages of the screen). */
    public static void pass(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A screen opened from a row of the Me tab (FragmentPersonal, HomeActivity's 我的), as the app opens it. */
    public static <T extends Activity> T openFromMeTab(int rowId, Class<T> cls) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_tab_personal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View me = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentPersonal) {
                me = f.getView();
            }
        }
        assertNotNull("no Me tab", me);
        me.findViewById(rowId).performClick();
        return follow(home, cls);
    }

    /** The screen the last tap on from started, checked to be cls, built and shown. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Whether a SwitchView is drawn in its on position (it keeps that in its "opened" field). */
    public static boolean isOn(Activity activity, int id) throws Exception {
        Field opened = SwitchView.class.getDeclaredField("opened");
        opened.setAccessible(true);
        return opened.getBoolean(activity.findViewById(id));
    }

    /** The text of a TextView of the screen. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of row position of a list, as its adapter draws it, joined by "|". */
    public static String row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        View row = adapter.getView(position, null, list);
        StringBuilder out = new StringBuilder();
        collect(row, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            if (out.length() > 0) {
                out.append('|');
            }
            out.append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
