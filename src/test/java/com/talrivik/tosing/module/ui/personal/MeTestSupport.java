package com.talrivik.tosing.module.ui.personal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.talrivik.tosing.AppSteps;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.view.SwitchView;
import com.talrivik.tosing.module.ui.HomeActivity;
import com.talrivik.tosing.module.ui.img_select.crop.Crop;
import com.talrivik.tosing.module.ui.img_select.crop.CropImageActivity;
import com.talrivik.tosing.module.ui.personal.fragment.FragmentPersonal;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the Me-tab tests share: the tab and the screens its rows open, a pager's pages, the
 * SwitchView's position and a picture picked from the gallery and cropped.
 */
public final class MeTestSupport {

    /** HomeActivity's 我的 tab tapped: the tab's view (the other tabs have views with the same ids). */
    public static View meTab(HomeActivity home) {
        home.findViewById(R.id.home_tab_personal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentPersonal) {
                return f.getView();
            }
        }
        throw new AssertionError("no Me tab");
    }

    /** A screen opened from a row of the Me tab, as the app opens it. */
    public static <T extends Activity> T openFromMeTab(int rowId, Class<T> cls) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        meTab(home).findViewById(rowId).performClick();
        return AppSteps.follow(home, cls);
    }

    /** Whether a SwitchView is drawn in its on position (it keeps that in its "opened" field). */
    public static boolean isOn(Activity activity, int id) throws Exception {
        Field opened = SwitchView.class.getDeclaredField("opened");
        opened.setAccessible(true);
        return opened.getBoolean(activity.findViewById(id));
    }

    /** The fragment of a pager page (FragmentPagerAdapter tags them "android:switcher:pagerId:index"). */
    static Fragment page(FragmentActivity activity, int pagerId, int index) {
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + index);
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

    private MeTestSupport() {
    }
}
