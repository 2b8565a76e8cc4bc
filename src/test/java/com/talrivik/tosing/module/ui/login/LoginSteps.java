package com.talrivik.tosing.module.ui.login;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.entry.Setting;
import com.talrivik.tosing.module.ui.login.db.SharedPrefLogin;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the log-in and discover tests share: waiting for the app's network answers, logging in as
 * the app does, and putting test data on the backend stand-in through its own requests.
 */
public final class LoginSteps {

    /**
     * Runs the main looper (moving its clock on, for the screens' delayed messages) while OkHttp's
     * threads get the answers, until done holds.
     */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Runs the main looper for ms of its clock, letting the network answer meanwhile.
     */
    public static void runFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Nobody logged in and nothing kept from an earlier test: the app's singletons outlive one
     * test's application, so the saved user and settings are cleared the way log-out clears them.
     */
    public static void loggedOut() {
        BaseApplication.app.exitLogin();
        BaseApplication.setIslogined(false);
        SharedPrefLogin.getInstance().saveUserToLocal(null);
        SharedPrefLogin.getInstance().saveSettingToLocal(new Setting());
    }

    /**
     * LoginActivityOther → 在此登录 → LoginActivity, phone and password, 登录; returns when the
     * log-in screen has closed.
     */
    public static void logIn(String phone, String password) throws InterruptedException {
        LoginActivityOther other = Robolectric.buildActivity(LoginActivityOther.class).setup().get();
        other.findViewById(R.id.login_other_login).performClick();
        Intent next = shadowOf(other).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_pdw)).setText(password);
        login.findViewById(R.id.bt_login_login).performClick();
        waitFor("the log-in screen to close", login::isFinishing);
        assertNotNull(BaseApplication.getUser_2());
    }

    /**
     * Posts a request to the backend stand-in as the request classes do and returns its answer.
     */
    public static JSONObject post(String path, JSONObject body) throws Exception {
        Request request = new Request.Builder().url(NetInterface.SERVER_URL + path)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    private LoginSteps() {
    }
}
