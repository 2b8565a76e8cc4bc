/*
 * Shows the invite screen and shares an invite link to WeChat or QQ through the Umeng share board.
 * onCreate builds the share text yqm from the stored user's invite code, wires the views, then
 * asks the server for the share URL, which replaces the default urlStr when the reply's code is 0.
 * Tapping the invite image requests runtime permissions on API 23 and above, and
 * onRequestPermissionsResult then opens the board; older versions open it directly. After a share
 * succeeds on any platform except WEIXIN_FAVORITE, umShareListener reports it to the server
 * through sendShareData, whose callbacks post codes to handler.
 */
package com.talrivik.tosing.module.ui.origin;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.LogUtils;
import com.talrivik.tosing.module.base.AdapterCommonListener;
import com.talrivik.tosing.module.base.BaseApplication;
import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.engine.JsonParserFirst;
import com.talrivik.tosing.module.entry.LocalMusic;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.base.BaseActivity;
import com.talrivik.tosing.module.ui.origin.net.OriginrNet;
import com.talrivik.tosing.module.ui.search.SearchActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现----邀请界面
 */
public class InviteFriendActivity extends BaseActivity implements View.OnClickListener, AdapterCommonListener<LocalMusic> {
    private ImageView bt_back;
    private ImageView bt_right;
    private TextView top_text;
    private ImageView invite_friend;
    /**
     * Default share link. getShareData overwrites it from an OkHttp callback thread, so a board
     * opened before that reply arrives shares this value.
     */
    String urlStr = NetInterface.SHARE_apk;
    User user = null;
    String yqm = "";
    /**
     * Overwritten with the server's message whenever a reply's code is not 0.
     */
    String responsemsg = "请求数据为空";

    /**
     * Only codes -1 and 1 show a toast here; sendShareData also posts 11, 12 and 101, which match
     * no case.
     */
    @Override
    public void handMsg(Message msg) {
        switch (msg.what) {
            case -1:
                toast("联网登录出现网络异常错误");
                break;
            case 1:
                toast("返回数据为空");
                break;
        }
    }

    public void click(int itemCommonId, LocalMusic data) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_invite_friend);
        user = BaseApplication.getUser_2();
        // A missing or empty invite code falls back to a fixed slogan, so yqm is never empty once
        // onCreate has run.
        if (user != null && user.getYaoqm() != null && !user.getYaoqm().equals("")) {
            yqm = "邀请码：" + user.getYaoqm();
        } else {
            yqm = "用了趣唱才知道，原来我唱歌也不错！你快来试试吧！";
        }

        // getShareData only starts an asynchronous request, so onCreate returns before urlStr can
        // change.
        initView();

        //获取分享数据
        getShareData();
    }

    /**
     * 初始化组件
     */
    private void initView() {
        bt_back = (ImageView) findViewById(R.id.back_last);
        top_text = (TextView) findViewById(R.id.center_text);
        bt_right = (ImageView) findViewById(R.id.back_next);
        invite_friend = (ImageView) findViewById(R.id.iv_invite_friend);
        top_text.setText("邀请好友");
        bt_back.setOnClickListener(this);
        bt_right.setOnClickListener(this);
        invite_friend.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_invite_friend:
                LogUtils.sysout("邀请好友");


                // On API 23 and above the board is opened from onRequestPermissionsResult instead,
                // after the permission dialog closes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.CALL_PHONE, Manifest.permission.READ_LOGS, Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SET_DEBUG_APP, Manifest.permission.SYSTEM_ALERT_WINDOW,
                            Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_APN_SETTINGS};
                    // Request code 123 is the value onRequestPermissionsResult checks before
                    // opening the share board.
                    ActivityCompat.requestPermissions(this, mPermissionList, 123);

                } else {
                    goToShare();
                }


                break;
            case R.id.back_last:
                finishActivity();
                break;
            case R.id.back_next:
                toast("跳转到搜索界面");
                Intent intent = new Intent(this, SearchActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // goToShare runs for request 123 whatever grantResults holds, so the board opens even when
        // permissions are denied.
        if (requestCode == 123) {
            goToShare();
        }

    }

    /**
     * Both branches open a board limited to WeChat and
     * QQ. They differ only in the image: the fixed SHARE_IMAGE when the user has no avatar URL,
     * otherwise the avatar. withText is called twice on the same action, and yqm is passed last.
     */
    public void goToShare() {
        LogUtils.sysout("+++++++++++++++++分享url" + urlStr);
        LogUtils.sysout("goToShare++++++++++");
        if (user == null || user.getImgHeadUrl() == null || user.getImgHeadUrl().equals("")) {

            // This outer action only configures and opens the board. The share itself is a new
            // ShareAction built in onclick for the platform the user tapped, and that action
            // carries umShareListener.
            ShareAction shareAction2 = new ShareAction(this).withText("趣唱科技")
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ).setShareboardclickCallback(new ShareBoardlistener() {
                        @Override
                        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                            new ShareAction(InviteFriendActivity.this).withText("" + NetInterface.SHARE_IMAGE)
                                    .setPlatform(share_media)
                                    .setCallback(umShareListener)
                                    .withMedia(new UMImage(InviteFriendActivity.this, NetInterface.SHARE_IMAGE))
                                    .withTargetUrl(urlStr)
                                    .withTitle("" + NetInterface.SHARE_reting)
                                    .withText("" + yqm)
                                    .share();
                        }
                    });
            shareAction2.open();
        } else {
            ShareAction shareAction2 = new ShareAction(this).withText("趣唱科技")
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ).setShareboardclickCallback(new ShareBoardlistener() {
                        @Override
                        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                            new ShareAction(InviteFriendActivity.this).withText("" + NetInterface.SHARE_IMAGE)
                                    .setPlatform(share_media)
                                    .setCallback(umShareListener)
                                    .withMedia(new UMImage(InviteFriendActivity.this, user.getImgHeadUrl()))
                                    .withTargetUrl(urlStr)
                                    .withTitle("" + NetInterface.SHARE_reting)
                                    .withText("" + yqm)
                                    .share();
                        }
                    });
            shareAction2.open();
        }

    }

    /**
     * 自定义分享监听
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            // Saving to WeChat favorites is only logged. Every other successful platform is
            // reported to the server with type "0" and an empty remark.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                LogUtils.sysout("分享成功啦---------");
            } else {
                LogUtils.sysout("分享成功啦++++++++");
                sendShareData("0", "");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Failures are shown to the user but not reported to the server.
            Toast.makeText(InviteFriendActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
            LogUtils.sysout("分享失败啦++++++++");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            LogUtils.sysout("分享取消了++++++++");
        }
    };


    /**
     * Reports a completed share for the logged-in user. If getUser_2 returns null, the exception
     * is caught and vipId stays empty; an empty or null id sends nothing. On network failure,
     * handler gets 11 after 100 ms and -1 after 1000 ms. On code 0 it gets 12 after 100 ms and 101
     * after 1000 ms. Any other code stores the server message and posts 11.
     */
    private void sendShareData(String tempType, String remark) {
        String vipId = "";

        try {
            vipId = BaseApplication.getUser_2().getId();

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (vipId != null && !vipId.equals("")) {

            OriginrNet.api_share(this, vipId, "", "", tempType, remark, "0", new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.sysout("联网登录出现网络异常错误！");
                    handler.sendEmptyMessageDelayed(-1, 1000);
                    handler.sendEmptyMessageDelayed(11, 100);
                    closeProgressDialog();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    closeProgressDialog();
                    // OkHttp runs onResponse on a background thread, so results reach the UI only
                    // through handler messages. body().string() consumes the body, so it can be
                    // read only once.
                    String data = response.body().string();
                    LogUtils.sysout("登录返回结果:" + data);

                    int code = JsonParserFirst.getRetCode(data);

                    if (code == 0) {
                        handler.sendEmptyMessageDelayed(101, 1000);
                        handler.sendEmptyMessageDelayed(12, 100);
                    } else {
                        responsemsg = JsonParserFirst.getRetMsg(data);
                        handler.sendEmptyMessageDelayed(11, 100);
                    }


                }
            });
        }
    }


    /**
     * 获取分享数据
     */
    private void getShareData() {

        // Fetches the share URL for the current user. The id comes from getMyId, unlike
        // sendShareData, which uses getId. If getUser_2 returns null, the exception is caught and
        // vipId and name stay empty.
        String vipId = "";
        String name = "";

        try {
            user = BaseApplication.getUser_2();
            vipId = BaseApplication.getUser_2().getMyId();
            name = user.getName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The toast only warns; the request below is still sent with an empty or null id.
        if (vipId == null || vipId.equals("")) {
            toast("未登录或者登录状态出错。");
        }

        OriginrNet.api_getsharedata(this, vipId, name, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.sysout("联网登录出现网络异常错误！");
                closeProgressDialog();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                closeProgressDialog();
                String data = response.body().string();
                LogUtils.sysout("登录返回结果:" + data);

                int code = JsonParserFirst.getRetCode(data);

                if (code == 0) {
                    try {
                        JSONObject obj = new JSONObject(data);
                        // The data field is read as a string and parsed again, so it must be a
                        // JSON object or a string holding one. A parse error or a missing url key
                        // is caught, and urlStr keeps its previous value.
                        JSONObject status = new JSONObject(obj.getString("data"));
                        urlStr = status.getString("url");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    responsemsg = JsonParserFirst.getRetMsg(data);
                }


            }
        });
    }


}
