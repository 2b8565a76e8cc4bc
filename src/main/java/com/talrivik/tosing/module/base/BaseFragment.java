/*
 * Sets up every fragment the same way. onCreateView inflates getLayoutId() into root, then calls
 * initViews, initEvents and initData in that order, so subclasses can find views in root before
 * wiring events and loading data. It also provides a main-thread handler that forwards messages to
 * handMsg only while the fragment is added. toast and closeProgressDialog pass through to a
 * hosting BaseActivity. requestPermission ends in permissionSuccess when every permission is
 * granted.
 */
package com.talrivik.tosing.module.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrivik.tosing.module.ui.base.BaseActivity;

/**
 * 所有 Fragment 的基类：root 由 getLayoutId() 生成，随后 initViews、initEvents、initData。
 */
public abstract class BaseFragment extends Fragment {

    protected View root;

    /**
     * The main looper makes handMsg run on the UI thread, whichever thread sent the message.
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment is detached are dropped.
            if (isAdded()) {
                handMsg(msg);
            }
        }
    };

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initEvents();

    protected abstract void initData();

    public abstract void handMsg(Message msg);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself.
        root = inflater.inflate(getLayoutId(), container, false);
        initViews();
        initEvents();
        initData();
        return root;
    }

    public void toast(String msg) {
        // Does nothing when the host is not a BaseActivity, including when the fragment is
        // detached and getActivity() is null.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).toast(msg);
        }
    }

    public void closeProgressDialog() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).closeProgressDialog();
        }
    }

    /**
     * 申请权限：已全部授予时直接回调 permissionSuccess。
     */
    public void requestPermission(String[] permissions, int requestCode) {
        boolean granted = true;
        // If even one permission is missing, the whole array is requested again. An empty array
        // counts as granted and calls permissionSuccess at once.
        for (String permission : permissions) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), permission)
                    != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            permissionSuccess(requestCode);
        } else {
            requestPermissions(permissions, requestCode);
        }
    }

    /**
     * The default does nothing. Subclasses override it to continue once permissions are granted.
     */
    public void permissionSuccess(int requestCode) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If any permission is denied, no callback follows, because there is no failure hook.
        for (int result : grantResults) {
            if (result != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // An empty result array means the request was interrupted, and it does not count as
        // success.
        if (grantResults.length > 0) {
            permissionSuccess(requestCode);
        }
    }

    @Override
    public void onDestroy() {
        // Removes every pending message and callback so nothing posted to the handler runs after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
