package com.talrivik.tosing.module.ui.personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.login.db.SharedPrefLogin;
import com.talrivik.tosing.module.ui.img_select.crop.Crop;
import com.talrivik.tosing.module.ui.img_select.crop.CropImageActivity;
import com.talrivik.tosing.module.ui.login.net.LoginNet;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the Me-tab tests share: the backend stand-in, a log-in kept as the app keeps it, the main
 * looper run (clock included) while OkHttp works, following a started screen, and list rows.
 */
final class MeTestSupport {

    static BackendServer startServer() throws IOException {
        BackendServer server = BackendServer.start(0);
        NetInterface.SERVER_URL = server.baseUrl();
        return server;
    }

    /** Logs in with the seed password through the real request, and keeps the user as LoginActivity does. */
    static User logIn(String phone) throws Exception {
        final String[] reply = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        LoginNet.api_LoginByPhone(RuntimeEnvironment.getApplication(), phone, "abc123", new Callback() {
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
        assertNotNull("no log-in reply", reply[0]);
        assertEquals(reply[0], 0, JsonParserFirst.getRetCode(reply[0]));
        User user = User.objectFromData(reply[0], "data");
        ((BaseApplication) RuntimeEnvironment.getApplication()).setUser(user);
        BaseApplication.setIslogined(true);
        SharedPrefLogin.getInstance().saveUserToLocal(user);
        return user;
    }

    static void logOut() {
        ((BaseApplication) RuntimeEnvironment.getApplication()).setUser(null);
        BaseApplication.setIslogined(false);
        SharedPrefLogin.getInstance().saveUserToLocal(null);
    }

    /** Runs the main looper, moving its clock on, while OkHttp's threads work, until done holds. */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets ms of the main looper's clock pass while the network answers. */
    static void runFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The screen the last tap on from started, checked to be cls, built and shown. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The fragment of a pager page (FragmentPagerAdapter tags them "android:switcher:pagerId:index"). */
    static Fragment page(FragmentActivity activity, int pagerId, int index) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + index);
    }

    /** The texts of row position of a list as its adapter draws it, joined by "|". */
    static String row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder out = new StringBuilder();
        collect(adapter.getView(position, null, list), out);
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

    /**
     * Answers the gallery pick screen just opened from screen with picture, then crops it on the
     * crop screen (完成) and hands the crop back, as the system and the crop screen do.
     */
    static void pickAndCrop(Activity screen, File picture) {
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("no gallery opened", pick);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("no crop screen opened", crop);
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropScreen.findViewById(R.id.crop_done).performClick();
        Intent cropped = shadowOf(cropScreen).getResultIntent();
        assertEquals("the crop screen failed: " + (cropped == null ? null : Crop.getError(cropped)),
                Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
    }

    /** A picture in the app's cache, as a gallery app would hand it over (the seed's avatar). */
    static File picture() throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        Files.copy(new File("stubs/server/seed/files/avatar.png").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    /** Taps the entry with this text in the dialog shown last (an ActionSheetDialog item, a button). */
    static void tapInLatestDialog(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        View entry = find(dialog.getWindow().getDecorView(), label);
        assertNotNull("no \"" + label + "\" in the dialog", entry);
        entry.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the dialog shown last shows this text. */
    static boolean latestDialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
    }

    private static View find(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Posts a request to the backend stand-in as the request classes do (test data) and returns its answer. */
    static JSONObject post(String path, JSONObject body) throws Exception {
        Request request = new Request.Builder().url(NetInterface.SERVER_URL + path)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString()))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    private MeTestSupport() {
    }
}
