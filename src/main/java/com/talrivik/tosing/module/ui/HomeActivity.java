package com.talrivik.tosing.module.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.talrivik.tosing.R;
import com.talrivik.tosing.module.ui.base.BaseActivity;

/**
 * 首页：唱歌、原创、发现、我的四个标签。
 * Extras: "fragmentitem"="origin" opens the originals tab; "songId"/"musicType" go to the sing tab.
 */
public class HomeActivity extends BaseActivity {

    private static final int[] TAB_IDS = {R.id.home_tab_sing, R.id.home_tab_origin, R.id.home_tab_discover, R.id.home_tab_personal};

    private final Fragment[] tabs = new Fragment[TAB_IDS.length];
    private RadioGroup tabGroup;
    private int current = -1;

    @Override
    public void handMsg(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        tabGroup = (RadioGroup) findViewById(R.id.home_tabs);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < TAB_IDS.length; i++) {
                    if (TAB_IDS[i] == checkedId) {
                        showTab(i);
                    }
                }
            }
        });
        readIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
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
                        com.talrivik.tosing.module.ui.sing.fragment.FragmentSing sing = (com.talrivik.tosing.module.ui.sing.fragment.FragmentSing) tabs[0];
                        sing.setIntentData(songId, musicType, null);
                        if ("audio".equals(musicType)) {
                            sing.practiceOtherSong(songId, musicType);
                        }
                    }
                });
            }
        }
    }

    /**
     * 每个标签的页面在它的模块接入时加入；尚未接入的标签为空。
     */
    private Fragment newTab(int index) {
        switch (index) {
            case 0:
                return new com.talrivik.tosing.module.ui.sing.fragment.FragmentSing();
            case 1:
                return new com.talrivik.tosing.module.ui.origin.FragmentOriginNew();
            case 2:
                return new com.talrivik.tosing.module.ui.discover.FragmentDiscover();
            case 3:
                return new com.talrivik.tosing.module.ui.personal.fragment.FragmentPersonal();
            default:
                return null;
        }
    }

    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0 && tabs[current] != null) {
            transaction.hide(tabs[current]);
        }
        if (tabs[index] == null) {
            tabs[index] = newTab(index);
            if (tabs[index] != null) {
                transaction.add(R.id.home_content, tabs[index]);
            }
        } else {
            transaction.show(tabs[index]);
        }
        transaction.commitAllowingStateLoss();
        current = index;
    }
}
