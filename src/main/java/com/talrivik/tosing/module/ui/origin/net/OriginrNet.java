package com.talrivik.tosing.module.ui.origin.net;

import android.content.Context;

import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.engine.NetInterfaceEngine;
import com.talrivik.tosing.module.ui.localMusic.net.LocalMusicNet;

import okhttp3.Callback;

import org.json.JSONObject;

/**
 * 原创页接口请求：首页、榜单、作品详情、评论、关注、收藏、鲜花、分享、举报
 * Every reply is the envelope {"retCode":0,"retMsg":"...","data":...}; the notes below give "data".
 */
public class OriginrNet {

    /**
     * 原创首页分组，handed on to LocalMusicNet.api_originIndex (vip/faxian.do, {id:""}).
     * reply data: [OriginIndex {code: "rbyc" | "ycphb" | "ycsf", ...}]
     */
    public static void api_originIndex(Context ct, Callback callback) {
        LocalMusicNet.api_originIndex(ct, callback);
    }

    /**
     * 原创首页轮播图。 Not handed on to LocalMusicNet.api_originbanan: that one sends the very same
     * request as api_originIndex (vip/faxian.do, {id:""}), so the server could not tell a banner
     * request from an index request. reply data: [Banner]
     */
    public static void api_originbanan(Context ct, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "yc/banner.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 原创榜单更多（分页），handed on to the LocalMusicNet list of that type: "ycphb" 排行榜
     * (vip/ycphbList.do), "ycsf" 首发 (vip/sfycList.do), otherwise "rbyc" 热播 (vip/rbycList.do); each
     * posts {id:"", curPage, type}. reply data: OriginMore {curPage, total, last, results:[{type, ...}]}
     */
    public static void api_more(Context ct, String curPage, String type, Callback callback) {
        if ("ycphb".equals(type)) {
            LocalMusicNet.api_topOriginal(ct, "", curPage, type, null, null, callback);
        } else if ("ycsf".equals(type)) {
            LocalMusicNet.api_firstPublish(ct, "", curPage, type, null, null, callback);
        } else {
            LocalMusicNet.api_hotBroadcast(ct, "", curPage, type, callback);
        }
    }

    /**
     * 某首歌的翻唱排名（分页）。 reply data: {last:boolean, results:[HotRank]}
     */
    public static void api_hotRank(String songId, String curPage, String type, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("songId", songId);
            obj.put("curPage", curPage);
            obj.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "pro/hotRank.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 某首歌的翻唱榜。 reply data: {entity:{imgAlbumUrl, singerName, name, coverNum:int, type},
     * rtList:[HotRank] (人气), xhList:[HotRank] (鲜花)}
     */
    public static void api_resingRank(String songId, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("songId", songId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "pro/resingRank.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 作品详情 id, seen by vipId. reply data: OriginDetalt {detail:{name, gz ("0" followed / "1"
     * not), sc ("0" collected / "1" not), ...}, lbList:[...], tmList:[...]}
     */
    public static void api_ycDetail(Context ct, String id, String vipId, String ycVipId, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", id);
            obj.put("vipId", vipId);
            obj.put("ycVipId", ycVipId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "yc/ycDetail.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 作品统计数。 reply data: OriginDetaltNum {bfnum, plnum, xfnum, zfnum}
     */
    public static void api_ycDetailNum(Context ct, String id, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "yc/ycDetailNum.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * vipId 关注 (type "1") or 取消关注 (type "2") ycVipId; id is the work it was done from, "" from a
     * home page. reply data: none
     */
    public static void api_Attention(Context ct, String id, String vipId, String ycVipId, String type,
                                     Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", id);
            obj.put("vipId", vipId);
            obj.put("ycVipId", ycVipId);
            obj.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "vip/attention.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * vipId 收藏 (type "1") or 取消收藏 (type "2") work id named name. reply data: none
     */
    public static void api_Collect(Context ct, String id, String vipId, String ycVipId, String type,
                                   String name, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", id);
            obj.put("vipId", vipId);
            obj.put("ycVipId", ycVipId);
            obj.put("type", type);
            obj.put("name", name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "pro/collect.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 作品的评论列表（分页）。 reply data: CommentReply {curPage, total, last, results:[{id, ...}]}
     */
    public static void api_CommentReply(Context ct, String id, String curPage, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", id);
            obj.put("curPage", curPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "yc/commentList.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 某条评论的回复列表（分页），id is the comment's id. reply data: Reply {curPage, total, results:[...]}
     */
    public static void api_getReplyData(Context ct, String id, String curPage, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", id);
            obj.put("curPage", curPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "yc/replyList.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * vipId 评论 work id of ycVipId with content. reply data: none
     */
    public static void api_comment(Context ct, String id, String vipId, String ycVipId, String content,
                                   Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", id);
            obj.put("vipId", vipId);
            obj.put("ycVipId", ycVipId);
            obj.put("content", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "yc/comment.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * vipId 送 num 朵鲜花 to work id of ycVipId. reply data: none
     */
    public static void api_GitFlower(Context ct, String vipId, String ycVipId, String id, String num,
                                     Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("vipId", vipId);
            obj.put("ycVipId", ycVipId);
            obj.put("id", id);
            obj.put("num", num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "yc/giveFlower.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 兑换比 for type "1" (鲜花) or "2" (趣唱币). reply data: Exchange {minscore, valuta}
     */
    public static void api_changeSet(Context ct, String type, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "pro/changeSet.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 用趣唱币购买 num 朵鲜花 for payment. reply data: {qcbsum:"n", xhsum:"n"} (new balances, integer
     * text)
     */
    public static void api_buyXH(Context ct, String uid, String num, String payment, Callback callback) {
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
        String url = NetInterface.SERVER_URL + "vip/buyXh.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 举报类型列表。 reply data: [WhistleBlowing]
     */
    public static void api_getWhistleBlowingData(Context ct, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "yc/reportTypes.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * uid 举报 work id (named name) of ycVipId; type is the ticked report type ids joined by commas.
     * reply data: none
     */
    public static void api_sendWhistleBlowingData(Context ct, String uid, String id, String remark,
                                                  String type, String ycVipId, String name,
                                                  Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("vipId", uid);
            obj.put("id", id);
            obj.put("remark", remark);
            obj.put("type", type);
            obj.put("ycVipId", ycVipId);
            obj.put("name", name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "yc/report.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 记录一次分享 by vipId of work id (named name) of ycVipId; id and ycVipId are "" and name "0" for
     * a home page or invite share; type "1" also adds it to vipId's home page, "0" not. reply data:
     * none
     */
    public static void api_share(Context ct, String vipId, String id, String ycVipId, String type,
                                 String remark, String name, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("vipId", vipId);
            obj.put("id", id);
            obj.put("ycVipId", ycVipId);
            obj.put("type", type);
            obj.put("remark", remark);
            obj.put("name", name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "pro/share.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 邀请好友的分享链接 for the user with display id myId (User.getMyId) and name. reply data: {url}
     */
    public static void api_getsharedata(Context ct, String myId, String name, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("myId", myId);
            obj.put("name", name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "vip/shareData.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

    /**
     * 作品 id 是否还在。 reply: retCode 0 if the work exists, non-zero with a retMsg otherwise; no data
     */
    public static void api_isExistZP(Context ct, String id, Callback callback) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("id", id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String params = obj.toString();
        String url = NetInterface.SERVER_URL + "yc/isExistZP.do";
        NetInterfaceEngine.sendhttp(params, url, callback);
    }

}
