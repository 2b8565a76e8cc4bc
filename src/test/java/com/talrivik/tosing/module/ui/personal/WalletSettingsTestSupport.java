package com.talrivik.tosing.module.ui.personal;

import android.app.Activity;

import com.talrivik.tosing.AppSteps;
import com.talrivik.tosing.module.entry.User;

import java.util.function.BooleanSupplier;

/**
 * RechargeQuChangActivityTest's steps, until it takes them from AppSteps and MeTestSupport.
 */
public final class WalletSettingsTestSupport {

    private WalletSettingsTestSupport() {
    }

    public static User logIn(String phone) throws Exception {
        return AppSteps.logIn(phone);
    }

    public static void waitUntil(BooleanSupplier cond) throws InterruptedException {
        AppSteps.waitFor(cond);
    }

    public static void pass(int ms) {
        AppSteps.pass(ms);
    }

    public static <T extends Activity> T openFromMeTab(int rowId, Class<T> cls) {
        return MeTestSupport.openFromMeTab(rowId, cls);
    }

    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        return AppSteps.follow(from, cls);
    }

    public static String text(Activity activity, int id) {
        return AppSteps.text(activity, id);
    }
}
