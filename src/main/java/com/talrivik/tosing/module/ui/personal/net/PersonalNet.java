package com.talrivik.tosing.module.ui.personal.net;

import android.content.Context;

import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.engine.NetInterfaceEngine;

import okhttp3.Callback;

import org.json.JSONObject;

/**
 * 个人中心接口请求：设置、消息、签到、账户明细、粉丝、作品
 * Every reply is the envelope {"retCode":0,"retMsg":"...","data":...}; the notes below give "data".
 * Paged lists answer data {curPage, total, last, results:[...]}.
 */
public class PersonalNet {

    /**
     * 获取个人设置。 reply data: PersonSet {xfs, xpl, plhf, sdxh, xsc, xzf, bzhmd, bjb, xstc,
     * plhf1, tjdm, blackNum:int} (switch values "0" on / "1" off)
     */
    public static void api_personSet(Context ct, String uid, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "vip/personSet.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 修改个人设置。 Callers send one switch at a time and "" for the others, so an empty value
     * leaves that setting unchanged. reply data: none
     */
    public static void api_sendpersonSet(Context ct, String uid, String xfs, String xpl, String plhf,
                                         String sdxh, String xsc, String xzf, String bzhmd, String bjb,
                                         String xstc, String plhf1, String plhf2, String plhf3,
                                         String plhf4, String plhf5, String ssphone, String tjdm,
                                         Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", uid);
            obj.put("xfs", xfs);
            obj.put("xpl", xpl);
            obj.put("plhf", plhf);
            obj.put("sdxh", sdxh);
            obj.put("xsc", xsc);
            obj.put("xzf", xzf);
            obj.put("bzhmd", bzhmd);
            obj.put("bjb", bjb);
            obj.put("xstc", xstc);
            obj.put("plhf1", plhf1);
            obj.put("plhf2", plhf2);
            obj.put("plhf3", plhf3);
            obj.put("plhf4", plhf4);
            obj.put("plhf5", plhf5);
            obj.put("ssphone", ssphone);
            obj.put("tjdm", tjdm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "vip/updatePersonSet.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 黑名单列表（分页）。 reply data: BlackName {curPage, total, last, results:[{id, ...}]}
     */
    public static void api_blackList(Context ct, String uid, String curPage, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", uid);
            obj.put("curPage", curPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "vip/blackList.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 移出黑名单，id is a blacklist row's id. reply data: none
     */
    public static void api_delectblack(Context ct, String id, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "vip/delBlack.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 意见反馈，posts the caller's body as it is: {vipId, content1 ... content7} (only the ticked
     * contents). reply data: none
     */
    public static void api_submitYJ(Context ct, String uid, JSONObject body, Callback callback) {
        // The body already carries the user id as vipId (AdviceFeedBackActivity.getOclicked).
        String params = body.toString();
        String url = NetInterface.SERVER_URL + "vip/feedback.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 是否是麦分子。 reply data: {isMfz:"0"} ("0" already one, "1" not yet)
     */
    public static void api_isMfz(Context ct, String uid, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "vip/isMfz.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 申请成为麦分子。 reply data: none
     */
    public static void api_applyMfz(Context ct, String uid, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "vip/applyMfz.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 我的粉丝（分页）。 reply data: MyFans {last, results:[...]}
     */
    public static void api_MyFans(String uid, String curPage, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", uid);
            obj.put("curPage", curPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "vip/fansList.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 在我的粉丝里搜索 content。 reply data: MyFans {last, results:[...]}
     */
    public static void api_FanSearch(String uid, String curPage, String content, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", uid);
            obj.put("curPage", curPage);
            obj.put("content", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "vip/fansSearch.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * TA的信息，as seen by uid. reply data: HisInfo {name, imgHead, level, levelImg, levelName, sex,
     * remark, homeImgUrl, gznum, fsnum, todayFkNum, allFkNum, fkBfb, bzname, unlook, unhelook, black,
     * hisBlack, dxId}
     */
    public static void api_HisInfo(String uid, String hisId, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", uid);
            obj.put("hisId", hisId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "vip/hisInfo.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 某用户的原创作品（分页）。 reply data: OriginWorkNew {curPage, total, last, results:[...]}
     */
    public static void api_OriginWork(String vipId, String curPage, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("vipId", vipId);
            obj.put("curPage", curPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "yc/originWorks.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 某用户的转发作品（分页）。 reply data: {curPage, total, last, results:[...]}, read both as
     * OriginWorkNew and as CollectionBean
     */
    public static void api_TransWork(String vipId, String curPage, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("vipId", vipId);
            obj.put("curPage", curPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "pro/transWorks.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 我收藏的作品（分页）。 reply data: CollectionBean {curPage, total, last, results:[{id, ...}]}
     */
    public static void api_CollectionWork(String vipId, String curPage, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("vipId", vipId);
            obj.put("curPage", curPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "pro/collectWorks.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 删除一条收藏，id is a row id from api_CollectionWork. reply data: none
     */
    public static void api_delSc(String id, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "pro/delCollect.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 删除一条转发，id is a row id from api_TransWork. reply data: none
     */
    public static void api_delZf(String id, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "pro/delTrans.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 删除原创作品 workId. reply data: none
     */
    public static void api_DeleteOrigin(String workId, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", workId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "yc/delWork.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 删除收藏的作品，by the work's id (not a collection row id as in api_delSc). reply data: none
     */
    public static void api_DeleteCollection(String workId, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", workId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "pro/delCollectWork.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 作品的播放地址。 reply data: WorkUrlBean {ycUrl}
     */
    public static void api_Work_Url(String ycId, String ycVipId, String type, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", ycId);
            obj.put("ycVipId", ycVipId);
            obj.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "yc/workUrl.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 未读消息数。 reply data: Jpuls {fsnum, hfnum, plnum, scnum, xhnum, xtnum, zfnum}
     */
    public static void api_tsMsgNum(Context ct, String uid, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "vip/msgNum.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 将消息标记为已读，type is a list of message types like "1,2,10,". reply data: none
     */
    public static void api_hasRead(Context ct, String uid, String type, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", uid);
            obj.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "vip/hasRead.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 某类个人消息（分页）。 reply data: Fans {total, last, results:[...]}
     */
    public static void api_xinFsList(Context ct, String uid, String curPage, String type, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", uid);
            obj.put("curPage", curPage);
            obj.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "vip/msgList.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 系统消息（分页）。 reply data: SystemData {total, last, results:[...]}
     */
    public static void api_xtList(Context ct, String uid, String curPage, String pageSize, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", uid);
            obj.put("curPage", curPage);
            obj.put("pageSize", pageSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "vip/sysMsgList.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 签到信息。 reply data: SignIn {isqd ("0" signed today), lxday, qcbsum, everyday, shouqi, rule}
     */
    public static void api_qdInfo(Context ct, String uid, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "vip/qdInfo.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 固定签到。 reply data: {qcbnum:int (coins won), qcbsum:int (new balance), lxday:"n" (days in a row)}
     */
    public static void api_Sign_fixed(String uid, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "vip/signFixed.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 手气签到。 reply data: {qcbnum:int (coins won), qcbsum:int (new balance), lxday:"n" (days in a row)}
     */
    public static void api_Sign_fortune(String uid, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", uid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "vip/signFortune.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 趣唱币明细（分页）。 reply data: QCBDetailed {curPage, total, last, results:[...]}
     */
    public static void api_qcbList(Context ct, String uid, String curPage, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", uid);
            obj.put("curPage", curPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "vip/qcbList.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 鲜花明细（分页）。 reply data: QCBDetailed {curPage, total, last, results:[...]}
     */
    public static void api_xhList(Context ct, String uid, String curPage, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", uid);
            obj.put("curPage", curPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "vip/xhList.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 我收到鲜花的原创作品（分页）。 reply data: OriginWorks {curPage, total, results:[...]}
     */
    public static void api_ycList(Context ct, String uid, String curPage, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", uid);
            obj.put("curPage", curPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "vip/ycList.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 充值明细（分页）。 reply data: RechargeDetailed {curPage, total, last, results:[...]}
     */
    public static void api_czList(Context ct, String uid, String curPage, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", uid);
            obj.put("curPage", curPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "vip/czList.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 购买趣唱币 num coins for payment. reply data: none
     */
    public static void api_buyQcb(Context ct, String uid, String num, String payment, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", uid);
            obj.put("num", num);
            obj.put("payment", payment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "vip/buyQcb.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 微信购买趣唱币，same body as api_buyQcb. reply data: none (the caller then starts the WeChat pay
     * request)
     */
    public static void api_buyQcbWX(Context ct, String uid, String num, String payment, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", uid);
            obj.put("num", num);
            obj.put("payment", payment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "vip/buyQcbWX.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 支付宝购买趣唱币，same body as api_buyQcb. reply data: none
     */
    public static void api_buyQcbali(Context ct, String uid, String num, String payment, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", uid);
            obj.put("num", num);
            obj.put("payment", payment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "vip/buyQcbAli.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 保存对TA的备注名和设置 (unlook: I don't see his works, unhelook: he doesn't see mine, black:
     * blacklisted; "0" means on, "1" off). An empty bzname keeps the old one. reply data: none
     */
    public static void api_SaveRemark(String uid, String hisId, String bzname, String unlook,
                                      String unhelook, String black, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", uid);
            obj.put("hisId", hisId);
            obj.put("bzname", bzname);
            obj.put("unlook", unlook);
            obj.put("unhelook", unhelook);
            obj.put("black", black);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "vip/saveRemark.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

}
