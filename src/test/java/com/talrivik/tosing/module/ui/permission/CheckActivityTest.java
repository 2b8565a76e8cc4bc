/*
 * Builds CheckActivity under Robolectric in two cases. When every permission in its PERMISSION
 * array is granted beforehand, it reports full access with a toast as soon as it is set up.
 * Otherwise it requests exactly that array; the test answers with the first permission denied and
 * the rest granted, and expects a toast counting one refusal.
 */
package com.talrivik.tosing.module.ui.permission;

import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The permission screen asks for the permissions CheckActivity lists and reports the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckActivityTest {

    @Test
    public void allGrantedIsReported() {
        // Granted before the activity is built, so setup finds nothing to request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CheckActivity.PERMISSION);
        Robolectric.buildActivity(CheckActivity.class).setup();
        assertEquals("已获得全部权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingPermissionsAreAskedAndARefusalIsReported() {
        CheckActivity check = Robolectric.buildActivity(CheckActivity.class).setup().get();
        // The shadow keeps the last permission request, which the activity makes during setup.
        ShadowActivity.PermissionsRequest request = shadowOf(check).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(CheckActivity.PERMISSION.length, request.requestedPermissions.length);
        int[] answers = new int[request.requestedPermissions.length];
        // Only index 0 is denied, so the toast counts exactly one refusal; with a one-element
        // array the loop does nothing and the count is still one.
        answers[0] = PackageManager.PERMISSION_DENIED;
        for (int i = 1; i < answers.length; i++) {
            answers[i] = PackageManager.PERMISSION_GRANTED;
        }
        // Passing back the request's own code and permissions answers the request the activity
        // made.
        check.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answers);
        assertEquals("有1项权限被拒绝，部分功能无法使用", ShadowToast.getTextOfLatestToast());
    }
}
