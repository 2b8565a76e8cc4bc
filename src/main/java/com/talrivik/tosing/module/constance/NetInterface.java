package com.talrivik.tosing.module.constance;

/**
 * 服务器地址与分享常量
 */
public class NetInterface {

    /**
     * 接口根地址，ends in "/"; requests append "vip/xxx.do", "pro/xxx.do" or "yc/xxx.do". Set with the
     * system property tosing.server.url; by default the backend stand-in on this machine.
     */
    public static String SERVER_URL = System.getProperty("tosing.server.url", "http://127.0.0.1:8083/tsAPI/");

    /** 分享用的图片地址 */
    public static final String SHARE_IMAGE = SERVER_URL + "share/logo.png";

    /** 分享标题 */
    public static final String SHARE_reting = "去唱";

    /** 默认分享链接 */
    public static final String SHARE_URL = SERVER_URL + "share/index.html";

    /** 应用下载链接 */
    public static final String SHARE_apk = SERVER_URL + "share/tosing.apk";

    /** 分享个人主页的文字 */
    public static final String SHARE_home = "快来去唱听听我的主页吧";

    /** DIY 视频最多可选的图片数（至少 10 张） */
    public static final int can_send_pic_diy = 20;

    /** 导出作品的文件夹，relative to external storage */
    public static final String ExportProPath = "tosing/export";

    /** 测试开关 */
    public static final boolean isTest = false;

}
