package com.talrivik.tosing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start from its launcher. launchFromTheLauncher is also the README's start command:
 * it prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    @Test
    public void launchFromTheLauncher() throws Exception {
        BackendServer server = BackendServer.start(0);
        NetInterface.SERVER_URL = server.baseUrl();
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = nextStarted(screen);
        assertEquals(IntrodutionActivity.class.getName(), next.getComponent().getClassName());
        screen = Robolectric.buildActivity(IntrodutionActivity.class, next).setup().get();
        screen.findViewById(R.id.introdution_start).performClick();
        next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        screen = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertTrue(((RadioButton) screen.findViewById(R.id.home_tab_sing)).isChecked());
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println("Text: " + visibleText(screen.getWindow().getDecorView()));
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("isFirst", Context.MODE_PRIVATE)
                .getBoolean("isFirst", true));
        server.stop();
    }

    @Test
    public void laterLaunchGoesStraightHome() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("isFirst", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirst", false).commit();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());
    }

    @Test
    public void originExtraOpensTheOriginalsTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("fragmentitem", "origin");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        assertTrue(((RadioButton) home.findViewById(R.id.home_tab_origin)).isChecked());
    }

    /** WelcomeActivity moves on from a Timer thread after 300 ms. */
    private static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(100);
        }
        assertNotNull("no screen started", null);
        return null;
    }

    private static String visibleText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(visibleText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
