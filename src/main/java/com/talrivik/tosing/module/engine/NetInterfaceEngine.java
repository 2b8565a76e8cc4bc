package com.talrivik.tosing.module.engine;

import android.content.Context;

import java.io.File;
import java.util.List;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 网络请求引擎 (OkHttp 3). Every call is asynchronous; the callback runs on OkHttp's threads.
 * Uploads are multipart/form-data: form field "params" holds the JSON body, and each file goes
 * in a part named "file" whose file name is the fileName argument (or the file's own name when
 * that is empty).
 */
public class NetInterfaceEngine {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType FILE = MediaType.parse("application/octet-stream");

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * POSTs json as the request body (application/json; charset=utf-8) to url.
     */
    public static void sendhttp(String json, String url, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, json))
                .build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * GETs url; the callback reads the file from response.body().
     */
    public static void startDownloadClick(String url, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * POSTs a multipart form: field "params" = json, part "file" = file (left out when file is
     * null).
     */
    public static void startUploadImage(Context context, String json, String fileName, File file,
                                        String url, Callback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("params", json);
        if (file != null) {
            addFile(body, fileName, file);
        }
        post(body, url, callback);
    }

    /**
     * Like startUploadImage with one "file" part per file, in list order.
     */
    public static void startUploadImages(Context context, String json, String fileName, List<File> files,
                                         String url, Callback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("params", json);
        for (File file : files) {
            addFile(body, fileName, file);
        }
        post(body, url, callback);
    }

    private static void addFile(MultipartBody.Builder body, String fileName, File file) {
        String name = (fileName == null || fileName.isEmpty()) ? file.getName() : fileName;
        body.addFormDataPart("file", name, RequestBody.create(FILE, file));
    }

    private static void post(MultipartBody.Builder body, String url, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .post(body.build())
                .build();
        client.newCall(request).enqueue(callback);
    }

}
