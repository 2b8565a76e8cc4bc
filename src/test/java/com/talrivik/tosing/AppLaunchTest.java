/*
 * Runs the app's start-up flows under Robolectric: the first launch goes through the introduction
 * to the home screen, a later launch goes straight home, an intent extra picks the home tab, and a
 * recreated home screen shows only the tab that was chosen. Tests that need the backend start a
 * BackendServer and stop it at the end. welcomed waits until WelcomeActivity has started its next
 * activity, and visibleText collects the on-screen text that gets printed.
 */
package com.talrivik.tosing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talrivik.tosing.module.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.BackendServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.talrivik.tosing.AppSteps.follow;
import static com.talrivik.tosing.AppSteps.nextStarted;
import static com.talrivik.tosing.AppSteps.startServer;
import static com.talrivik.tosing.AppSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        BackendServer server = startServer();
        // Robolectric gives each test fresh preferences, so isFirst is unset here and the welcome
        // screen must lead to the introduction. Each follow step names the activity class the
        // previous screen must lead to.
        Activity screen = follow(welcomed(), IntrodutionActivity.class);
        screen.findViewById(R.id.introdution_start).performClick();
        screen = follow(screen, HomeActivity.class);
        // Home opens on the sing tab when no "fragmentitem" extra is given.
        assertTrue(((RadioButton) screen.findViewById(R.id.home_tab_sing)).isChecked());
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.println("Text: " + visibleText(screen.getWindow().getDecorView()));
        // Going through the introduction must leave isFirst stored as false, which is what makes
        // laterLaunchGoesStraightHome's path happen.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("isFirst", Context.MODE_PRIVATE)
                .getBoolean("isFirst", true));
        server.stop();
    }

    @Test
    public void laterLaunchGoesStraightHome() throws Exception {
        // commit writes synchronously, so the flag is in place before WelcomeActivity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("isFirst", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirst", false).commit();
        nextStarted(welcomed(), HomeActivity.class);
    }

    @Test
    public void originExtraOpensTheOriginalsTab() {
        // The "fragmentitem" value "origin" must select the originals tab as the activity is set
        // up.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("fragmentitem", "origin");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        assertTrue(((RadioButton) home.findViewById(R.id.home_tab_origin)).isChecked());
    }

    @Test
    public void recreatedHomeShowsOnlyTheChosenTab() throws Exception {
        BackendServer server = startServer();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.get().findViewById(R.id.home_tab_discover).performClick();
        // Runs the posted main-thread work so the tab switch has finished before recreate saves
        // state; the second idle does the same after the activity is rebuilt.
        shadowOf(Looper.getMainLooper()).idle();
        HomeActivity home = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> shown = new ArrayList<>();
        // Only fragments in the home_content container count, and hidden ones are left out, so
        // restored fragments of other tabs that are still attached but hidden do not fail the
        // check.
        for (Fragment tab : home.getSupportFragmentManager().getFragments()) {
            if (tab.getId() == R.id.home_content && !tab.isHidden()) {
                shown.add(tab.getClass().getSimpleName());
            }
        }
        assertTrue(((RadioButton) home.findViewById(R.id.home_tab_discover)).isChecked());
        // Exactly one visible tab fragment, the discover one, is expected after recreation.
        assertEquals(Collections.singletonList("FragmentDiscover"), shown);
        server.stop();
    }

    /** WelcomeActivity, once it has moved on (from a Timer thread after 300 ms). */
    private static Activity welcomed() throws InterruptedException {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // peekNextStartedActivity only looks at the next started intent without consuming it, so
        // the follow and nextStarted calls after this still see it.
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        return welcome;
    }

    private static String visibleText(View view) {
        // An invisible or gone view hides its whole subtree, so none of its children's text is
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        // Each non-empty TextView, including RadioButtons, is added in brackets in depth-first
        // order; e.g. a visible group holding "A" and a gone view holding "B" gives "[A] ".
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
