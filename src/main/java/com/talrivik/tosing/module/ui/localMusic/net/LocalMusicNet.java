/*
 * Builds the JSON request bodies for the original-work, discovery and nearby-work endpoints and
 * hands them to NetInterfaceEngine. Each static method fills a JSONObject from its arguments and
 * serialises it to a string. It then appends an endpoint path to NetInterface.SERVER_URL and calls
 * sendhttp for a plain request, or startUploadImage when a file goes with the fields. Results come
 * back only through the supplied okhttp3 Callback. No method returns a value or keeps state, apart
 * from the lazily created instance held for getEngine.
 */
package com.talrivik.tosing.module.ui.localMusic.net;

import android.content.Context;

import com.talrivik.tosing.module.constance.NetInterface;
import com.talrivik.tosing.module.engine.NetInterfaceEngine;

import java.io.File;

import okhttp3.Callback;

import org.json.JSONObject;

/**
 * 原创数据接口
 */
public class LocalMusicNet {
	/**
	 * Single shared instance, created on the first getEngine call.
	 */
	private static LocalMusicNet engine;

	/**
	 * Creates the instance on first use and returns the same one afterwards; the api methods are
	 * static and do not go through it.
	 */
	public static LocalMusicNet getEngine() {
		if (engine == null) {
			engine = new LocalMusicNet();
		}
		return engine;
	}

	/**
	 * 上传图片
	 * @param ct
	 * @param name
	 * @param remark
	 * @param vipId
	 * @param type
	 * @param songId
	 * @param filename
	 * @param tempFile
	 * @param callback
	 */
	public static void api_UploadImage(Context ct,String name, String remark, String vipId,
										String type, String songId,String filename,
										File tempFile,Callback callback) {
		// If a put fails, the stack trace is printed and the request is still sent with the keys
		// added before the failure.
		JSONObject rootObj = null;
		try {
			rootObj = new JSONObject();
			rootObj.put("name", name);
			rootObj.put("remark",remark);
			rootObj.put("vipId",vipId);
			rootObj.put("type",type);
			rootObj.put("songId",songId);
		}catch (Exception e) {
			e.printStackTrace();
		}
		// NetInterfaceEngine receives the serialised string, not the object.
		String params = rootObj.toString();

		// Same endpoint as api_UploadSucceed, but here the file is always sent along with the
		// fields.
		String url = NetInterface.SERVER_URL + "yc/uploadZP.do";
		NetInterfaceEngine.startUploadImage(ct,params,filename,tempFile,url,callback);
	}

	/**
	 * 上传图片和视频需要初始化的数据
	 */
	public static void api_UploadParams(Context ct,String name, String vipId,Callback callback) {
		JSONObject rootObj = null;
		try {
			rootObj = new JSONObject();
			rootObj.put("name", name);
			rootObj.put("vipId",vipId);
		}catch (Exception e) {
			e.printStackTrace();
		}
		String params = rootObj.toString();

		// Sends only name and vipId as a plain request, with no file attached.
		String url = NetInterface.SERVER_URL + "pro/getStsParams.do";
		NetInterfaceEngine.sendhttp(params,url,callback);
	}


	/**
	 * 上传视频
	 * @param ct
	 * @param vipId
	 * @param name
	 * @param remark
	 * @param type
	 * @param songId
	 * @param callback
	 */
	public static void api_UploadSucceed(Context ct,	 String vipId, String name,
										  String remark, String type, String songId, String songType,String kgb,
										  String reserveUrl,String filename,
										  File tempFile,String skipPrelude,
										  String mvType,String size,Callback callback) {
		JSONObject rootObj = null;
		try {
			rootObj = new JSONObject();
			rootObj.put("vipId",vipId);
			rootObj.put("name",name);
			rootObj.put("remark",remark);
			rootObj.put("type",type);
			rootObj.put("songId",songId);
			rootObj.put("reserveUrl", reserveUrl);
			rootObj.put("songType",songType);
			rootObj.put("kgb", kgb);
			rootObj.put("skipPrelude",skipPrelude);
			rootObj.put("mvType",mvType);
			rootObj.put("size",size);
		}catch (Exception e) {
			e.printStackTrace();
		}
		String params = rootObj.toString();

		String url = NetInterface.SERVER_URL + "yc/uploadZP.do";
		// Without a usable filename or file, only the JSON fields are posted through sendhttp.
		// With both, the fields go through startUploadImage together with the file. Either way the
		// URL is the same.
		if (filename==null || filename.equals("") || tempFile==null||tempFile.getAbsolutePath().equals("")) {
			NetInterfaceEngine.sendhttp(params,url,callback);
		}else {
			NetInterfaceEngine.startUploadImage(ct,params,filename,tempFile,url,callback);
		}
	}



	/**
	 * 获取原创三首榜单
	 * @param ct
	 * @param callback 回调
	 */
	public static void api_OriginTop(Context ct,Callback callback) {
		JSONObject rootObj = null;
		try {
			rootObj = new JSONObject();
			// The body carries only an id key and takes no caller input.
			rootObj.put("id", "");
		}catch (Exception e) {
			e.printStackTrace();
		}
		String params = rootObj.toString();

		String url = NetInterface.SERVER_URL + "yc/ycphb3.do";
		NetInterfaceEngine.sendhttp(params,url,callback);
	}


	/**
	 * 获取发现榜单
	 * @param ct
	 * @callback  回调
	 */
	public static void api_originbanan(Context ct,Callback callback) {
		JSONObject rootObj = null;
		try {
			rootObj = new JSONObject();
			rootObj.put("id", "");
		}catch (Exception e) {
			e.printStackTrace();
		}
		String params = rootObj.toString();

		// api_originIndex sends an identical body to this same endpoint, so within this class the
		// two requests cannot be told apart.
		String url = NetInterface.SERVER_URL + "vip/faxian.do";

		NetInterfaceEngine.sendhttp(params,url,callback);
	}


	/**
	 * 获取发现榜单
	 * @param ct
	 * @callback  回调
	 */
	public static void api_originIndex(Context ct,Callback callback) {
		JSONObject rootObj = null;
		try {
			rootObj = new JSONObject();
			rootObj.put("id", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String params = rootObj.toString();

		String url = NetInterface.SERVER_URL + "vip/faxian.do";
		NetInterfaceEngine.sendhttp(params,url,callback);
	}

	/**
	 * 获取热门播
	 * @param ct
	 * @callback  回调
	 */
	public static void api_hotBroadcast(Context ct, String id, String curPage, String type,Callback callback) {
		JSONObject rootObj = null;
		try {
			rootObj = new JSONObject();
			// All three values, including the page number curPage, go in as strings unchanged.
			rootObj.put("id", id);
			rootObj.put("curPage", curPage);
			rootObj.put("type", type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String params = rootObj.toString();

		// Unlike the ranked and nearby lists below, this request carries no lng or lat.
		String url = NetInterface.SERVER_URL + "vip/rbycList.do";
		NetInterfaceEngine.sendhttp(params,url,callback);
	}

	/**
	 * 获取原创排行榜单
	 * @param ct
	 * @callback  回调
	 */
	public static void api_topOriginal(Context ct, String id, String curPage, String type,String lng,String lat, Callback callback) {
		JSONObject rootObj = null;
		try {
			rootObj = new JSONObject();
			rootObj.put("id", id);
			rootObj.put("curPage", curPage);
			rootObj.put("type", type);
			// Coordinates are passed as strings exactly as given; api_firstPublish builds the same
			// five keys for a different endpoint.
			rootObj.put("lng", lng);
			rootObj.put("lat", lat);
		}catch (Exception e) {
			e.printStackTrace();
		}
		String params = rootObj.toString();

		String url = NetInterface.SERVER_URL + "vip/ycphbList.do";
		NetInterfaceEngine.sendhttp(params,url,callback);
	}

	/**
	 * 获取首发原创
	 * @param ct
	 * @callback  回调
	 */
	public static void api_firstPublish(Context ct, String id, String curPage, String type,String lng,String lat, Callback callback) {
		JSONObject rootObj = null;
		try {
			rootObj = new JSONObject();
			rootObj.put("id", id);
			rootObj.put("curPage", curPage);
			rootObj.put("type", type);
			rootObj.put("lng", lng);
			rootObj.put("lat", lat);
		}catch (Exception e) {
			e.printStackTrace();
		}
		String params = rootObj.toString();

		String url = NetInterface.SERVER_URL + "vip/sfycList.do";
		NetInterfaceEngine.sendhttp(params,url,callback);
	}

	/**
	 * 查找附近的作品
	 * @param ct
	 * @callback  回调
	 */
	public static void api_findUsers(Context ct, String id, String key, String curPage, String type, String lng, String lat, Callback callback) {
		JSONObject rootObj = null;
		try {
			rootObj = new JSONObject();
			rootObj.put("id", id);
			rootObj.put("curPage", curPage);
			rootObj.put("type", type);
			rootObj.put("lng", lng);
			rootObj.put("lat", lat);
			// Adds a search key to the same five fields used by api_topOriginal and
			// api_firstPublish.
			rootObj.put("key", key);
		}catch (Exception e) {
			e.printStackTrace();
		}
		String params = rootObj.toString();

		String url = NetInterface.SERVER_URL + "vip/nearWorks.do";
		NetInterfaceEngine.sendhttp(params,url,callback);
	}

	/**
	 * 更新个宣签封面图
	 * @param ct
	 * @param uid
	 * @param filename
	 * @param tempFile
	 * @param callback
	 */
	public static void api_updateGyqPhoto(Context ct, String uid,String filename,File tempFile,Callback callback) {
		JSONObject rootObj = null;
		try {
			rootObj = new JSONObject();
			// The uid argument is sent under the key id.
			rootObj.put("id", uid);
		}catch (Exception e) {
			e.printStackTrace();
		}
		String params = rootObj.toString();

		String url = NetInterface.SERVER_URL + "vip/gyqPhoto.do";
		// Always takes the file path, unlike api_UploadSucceed, which can fall back to a
		// fields-only request.
		NetInterfaceEngine.startUploadImage(ct,params,filename,tempFile,url,callback);
	}


}
