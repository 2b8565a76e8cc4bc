/*
 * Base activity that shows the subclass layout, checks the listed permissions on every onCreate
 * and asks for all missing ones in a single system request. The answer comes back to
 * onRequestPermissionsResult. That method calls getAllGrantedPermission only when nothing was
 * denied, so the hook runs either at once or after the request. Subclasses override
 * getAllGrantedPermission to start their real work.
 */
package com.talrivik.tosing.module.ui.permission;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限检查页：显示 initContentID() 的布局，检查 getPermissions() 给出的权限，缺的向用户申请；
 * 全部获得时调 getAllGrantedPermission()，有被拒绝的则提示。
 */
public abstract class PermissionActivity extends AppCompatActivity {

    /**
     * This request code marks the answer to this class's own request, so results that arrive with
     * other codes are ignored.
     */
    private static final int REQUEST_PERMISSION = 100;

    public abstract int initContentID();

    public abstract String[] getPermissions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initContentID());
        process(savedInstanceState);
    }

    /** 检查权限：缺的一次申请，全部已有则直接 getAllGrantedPermission()。 */
    protected void process(Bundle savedInstanceState) {
        List<String> missing = new ArrayList<String>();
        for (String permission : getPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            getAllGrantedPermission();
        } else {
            // Only the missing permissions are asked for. For example, with three listed and one
            // already granted, the request carries two.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), REQUEST_PERMISSION);
        }
    }

    /** 所有权限都已获得。 */
    public void getAllGrantedPermission() {
        Toast.makeText(this, "已获得全部权限", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is interrupted, changes nothing and shows no toast.
        if (requestCode != REQUEST_PERMISSION || grantResults.length == 0) {
            return;
        }
        int denied = 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                denied++;
            }
        }
        if (denied == 0) {
            getAllGrantedPermission();
        } else {
            // For example, two of three denied shows a toast counting 2, and
            // getAllGrantedPermission is not called.
            Toast.makeText(this, "有" + denied + "项权限被拒绝，部分功能无法使用", Toast.LENGTH_SHORT).show();
        }
    }
}
