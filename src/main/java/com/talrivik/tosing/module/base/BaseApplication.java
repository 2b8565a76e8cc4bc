/*
 * Application subclass that keeps app-wide state in static fields and sets up third-party
 * services. The constructor sets share-platform keys, and attachBaseContext installs MultiDex.
 * onCreate publishes the context and instance, then starts image loading, push, the BQMM SDK,
 * sharing, speech and the history database. It then registers a connectivity receiver whose
 * callbacks write wifiState. Login state is kept in two places, the stored User and a separate
 * islogined flag. The video cache proxy is built lazily on first request.
 */
package com.talrivik.tosing.module.base;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;

import com.danikula.videocache.HttpProxyCacheServer;
import com.iflytek.cloud.SpeechUtility;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talrivik.tosing.R;
import com.talrivik.tosing.common.utils.NetWorkStateReceiver;
import com.talrivik.tosing.module.constance.IPracticeMode;
import com.talrivik.tosing.module.entry.User;
import com.talrivik.tosing.module.ui.recently.db.HistoryDBManager;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

public class BaseApplication extends MultiDexApplication implements IPracticeMode {
    /**
     * Set in onCreate; getContext returns null before then.
     */
    private static Context appContext;
    public static BaseApplication app;
    /**
     * Set by setUser and cleared by exitLogin; isLogin and getUser_2 read it.
     */
    private static User user;//全局的loginUser

    //是否登录
    private static boolean islogined = false;

    private HttpProxyCacheServer proxy;
    public static int mode = 0;
    public static int state = 0;

    public static int isNoticeOnce = 0;//dialog只显示一次

    public static boolean isStop = false;
    public static boolean isUploadStop = false;
    public static boolean isRecord = false;

    /**
     * Written by the connectivity callbacks: 5 on disconnect, 4 on Wi-Fi, and the value the mobile
     * callback passes otherwise.
     */
    public static int wifiState = 0;

    public String locCity = "";//位置所在城市
    public String mLongitude = "";//经度
    public String mLatitude = "";//纬度


    /**
     * The field is static, so this changes the value seen through every reference, not just this
     * instance.
     */
    public void setWifiState(int wifiNotice){
        this.wifiState = wifiNotice;
    }

    /**
     * Casts the application context, so the app must run with this class as its application. The
     * proxy is created on the first call and reused after that.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        BaseApplication app = (BaseApplication) context.getApplicationContext();
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        // Caps the cache at 1024*1024*1024 bytes (1 GiB) and at three files.
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(1024 * 1024 * 1024)
                .maxCacheFilesCount(3)
                .build();

    }

    //初始化分享信息
    public BaseApplication() {
        // Runs in the constructor, before attachBaseContext and onCreate, so these settings exist
        // before any component starts.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_SINA_WEIBO_APP_KEY", "YOUR_SINA_WEIBO_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    /**
     * 获取context对象
     */
    public static Context getContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that everything onCreate starts can already use getContext and app.
        appContext = this;
        app = this;


        // 这里默认线程池，线程优先级
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        // 将UnivserImageLoader初始化配置加载到ImageLoader中
        ImageLoader.getInstance().init(config);

        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        BQMM.getInstance().initConfig(this,"YOUR_BQMM_APP_ID","YOUR_BQMM_APP_SECRET");
        UMShareAPI.get(this);


        // The app id comes from the app_id string resource.
        SpeechUtility.createUtility(this, "appid=" + getString(R.string.app_id));
        Config.REDIRECT_URL="http://sns.whalecloud.com/sina2/callback";

        HistoryDBManager.init(this);//初始化数据库

        registerNetListener();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files as soon as a base context exists, before onCreate runs.
        MultiDex.install(this);
    }

    public static boolean islogined() {
        return islogined;
    }

    /**
     * 修改该值
     */
    public static void setIslogined(boolean islogined) {
        BaseApplication.islogined = islogined;//全局变量修改
    }

    /**
     * 获取User对象
     */
    public static User getUser_2() {
        return user;
    }


    public void setUser(User serversUser) {
        user = serversUser;
    }

    public void exitLogin() {
        // Only the user is cleared; islogined keeps its value.
        user = null;
    }

    /**
     * 获取OpenId
     */

    public static String getOpenId() {
        User user = BaseApplication.app.getUser_2();
        return user == null ? "0" : null;
    }

    /**
     * 判断是否登录
     */
    public static boolean isLogin() {
        // Checks the stored user, not the islogined flag, so the two can disagree.
        User user = BaseApplication.app.getUser_2();
        return user != null;
    }

    NetWorkStateReceiver netWorkStateReceiver;

    /**
     * @description 添加网络连接监听事件
     */
    private void registerNetListener() {
        // Reuses an existing receiver instead of creating a second one.
        if(netWorkStateReceiver==null){
            netWorkStateReceiver = new NetWorkStateReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkStateReceiver,intentFilter);

        netWorkStateReceiver.setNetChangeListener(new NetWorkStateReceiver.NetChangeListener() {
            @Override
            public void dataDisconnect() {
                wifiState = 5;
            }

            @Override
            public void dataConnect(int wifiSetting) {
                //移动网络
                wifiState = wifiSetting;
            }

            @Override
            public void wifiConnect() {
                //wifi网络
                wifiState = 4;
            }
        });

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (netWorkStateReceiver != null) {
            unregisterReceiver(netWorkStateReceiver);
        }
    }


}
