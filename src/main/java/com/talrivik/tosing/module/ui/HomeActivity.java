/*
 * Hosts four tab fragments switched by a radio group; each is created on first use and the others
 * are hidden. Both the launching intent and later ones delivered through onNewIntent pick the tab.
 * They can also hand a song to the sing tab once its view exists. On creation it logs in again
 * with a locally saved user, storing the returned user on the application and setting the push
 * alias.
 */
package com.talrivik.tosing.module.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.jpush.JPushManager;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.discover.FragmentDiscover;
import com.talrivik.tosing.module.ui.login.db.SharedPrefLogin;
import com.talrivik.tosing.module.ui.login.net.LoginNet;
import com.talrivik.tosing.module.ui.origin.FragmentOriginNew;
import com.talrivik.tosing.module.ui.personal.fragment.FragmentPersonal;
import com.talrivik.tosing.module.ui.sing.fragment.FragmentSing;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 首页：唱歌、原创、发现、我的四个标签。
 * Extras: "fragmentitem"="origin" opens the originals tab; "songId"/"musicType" go to the sing tab.
 */
public class HomeActivity extends BaseActivity {

    /**
     * Each index here is also the index into tabs, the fragment tag suffix and the case in newTab,
     * so the order must match.
     */
    private static final int[] TAB_IDS = {R.id.home_tab_sing, R.id.home_tab_origin, R.id.home_tab_discover, R.id.home_tab_personal};

    /**
     * Null until showTab first shows that tab.
     */
    private final Fragment[] tabs = new Fragment[TAB_IDS.length];
    private RadioGroup tabGroup;
    /**
     * -1 until a tab is shown, which lets readIntent choose the sing tab by default.
     */
    private int current = -1;

    @Override
    public void handMsg(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // After recreation the fragment manager has already restored the added fragments. They are
        // found again by their "tab"+i tags instead of being added a second time.
        if (savedInstanceState != null) {
            for (int i = 0; i < tabs.length; i++) {
                tabs[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
            }
        }
        tabGroup = (RadioGroup) findViewById(R.id.home_tabs);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked radio button back to its tab index.
                for (int i = 0; i < TAB_IDS.length; i++) {
                    if (TAB_IDS[i] == checkedId) {
                        showTab(i);
                    }
                }
            }
        });
        // Called after the listener is set, so tabGroup.check inside readIntent shows the chosen
        // tab.
        readIntent(getIntent());
        User saved = SharedPrefLogin.getInstance().getUserFromLocal();
        if (saved != null) {
            autoLogin(saved.getId());
        }
    }

    /**
     * 自动登录（同 PersonalActivity.login）：成功后设为当前用户，并以用户 id 设置推送别名。
     */
    private void autoLogin(String uid) {
        LoginNet.api_autoLogin(this, uid, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's thread. The body is read once and used for both the return code
                // and the user.
                String data = response.body().string();
                User user = User.objectFromData(data, "data");
                // Only a zero return code with a parsed user counts as logged in; any other reply
                // is ignored.
                if (JsonParserFirst.getRetCode(data) == 0 && user != null) {
                    ((BaseApplication) getApplicationContext()).setUser(user);
                    BaseApplication.setIslogined(true);
                    JPushManager.getInstance().resumeJPush();
                    JPushManager.getInstance().setAlias(user.getId());
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent calls see the newest extras.
        setIntent(intent);
        readIntent(intent);
    }

    private void readIntent(Intent intent) {
        if ("origin".equals(intent.getStringExtra("fragmentitem"))) {
            tabGroup.check(R.id.home_tab_origin);
        } else if (intent.getStringExtra("songId") != null || current == -1) {
            tabGroup.check(R.id.home_tab_sing);
            final String songId = intent.getStringExtra("songId"), musicType = intent.getStringExtra("musicType");
            if (songId != null) {
                // 唱歌页的界面在本次生命周期走完后才有：练这首歌（视频歌等画面建好后开始）
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // tabs[0] is the FragmentSing that showTab(0) created through the check
                        // above.
                        FragmentSing sing = (FragmentSing) tabs[0];
                        sing.setIntentData(songId, musicType, null);
                        // Only audio songs start practice here; other types only receive the data.
                        if ("audio".equals(musicType)) {
                            sing.practiceOtherSong(songId, musicType);
                        }
                    }
                });
            }
        }
    }

    private Fragment newTab(int index) {
        switch (index) {
            case 0:
                return new FragmentSing();
            case 1:
                return new FragmentOriginNew();
            case 2:
                return new FragmentDiscover();
            case 3:
                return new FragmentPersonal();
            default:
                return null;
        }
    }

    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            if (i != index && tabs[i] != null) {
                transaction.hide(tabs[i]);
            }
        }
        // The tag matches the lookup in onCreate.
        if (tabs[index] == null) {
            tabs[index] = newTab(index);
            transaction.add(R.id.home_content, tabs[index], "tab" + index);
        } else {
            transaction.show(tabs[index]);
        }
        // Allowing state loss keeps this from throwing when a tab is switched after the state was
        // saved, for example from onNewIntent.
        transaction.commitAllowingStateLoss();
        current = index;
    }
}
