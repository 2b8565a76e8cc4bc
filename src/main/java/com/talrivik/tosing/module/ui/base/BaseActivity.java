/*
 * Gives every screen a main-looper handler whose messages reach handMsg only while the activity is
 * not finishing. It also provides UI helpers that post themselves to the UI thread and a
 * permission flow that ends in the overridable permissionSuccess.
 */
package com.talrivik.tosing.module.ui.base;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有界面的基类：主线程 handler 把消息交给 handMsg，toast、进度框、权限申请。
 * The helpers may be called from OkHttp's threads; each hops to the main thread itself.
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Bound to the main looper, so handMsg runs on the UI thread whichever thread sends the
     * message.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!isFinishing()) {
                handMsg(msg);
            }
        }
    };

    private ProgressDialog progressDialog;

    public abstract void handMsg(Message msg);

    public void toast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showProgressDialog(final String msg, final boolean cancelable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                // One dialog is reused; a later call only changes its text and cancelability.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(BaseActivity.this);
                }
                progressDialog.setMessage(msg);
                progressDialog.setCancelable(cancelable);
                progressDialog.show();
            }
        });
    }

    public void closeProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void finishActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * 申请权限：已全部授予时直接回调 permissionSuccess。
     */
    public void requestPermission(String[] permissions, int requestCode) {
        List<String> needed = new ArrayList<>();
        // Only permissions not yet granted are requested, so grantResults later covers just those.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        if (needed.isEmpty()) {
            // Called synchronously in this case, before requestPermission returns.
            permissionSuccess(requestCode);
        } else {
            ActivityCompat.requestPermissions(this, needed.toArray(new String[needed.size()]), requestCode);
        }
    }

    /**
     * Does nothing by default; subclasses override it to continue once every requested permission
     * is granted.
     */
    public void permissionSuccess(int requestCode) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single denial ends here without a callback.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // An empty result array means the request was interrupted, so it does not count as
        // success.
        if (grantResults.length > 0) {
            permissionSuccess(requestCode);
        }
    }

    @Override
    protected void onDestroy() {
        // Also drops runnables that subclasses posted, such as deferred tab work, so none of them
        // run after destroy.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
