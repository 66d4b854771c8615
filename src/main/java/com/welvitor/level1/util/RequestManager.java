package com.welvitor.level1.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welvitor.level1.Level1Bean;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Asynchronous HTTP requests: JSON requests (type 0 GET, type 1 POST with a JSON body) carrying
 * the extra headers set by setOtherHeaderObject, multi-file uploads and file downloads with
 * progress. Request callbacks arrive on the main thread, download callbacks on the worker thread.
 */
public class RequestManager {

    public static final int TYPE_GET = 0;
    public static final int TYPE_POST_JSON = 1;

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    private static volatile RequestManager instance;

    private final OkHttpClient client;
    private final Handler mainHandler;
    private JSONObject otherHeaders = new JSONObject();

    public interface ReqCallBack<T> {
        void onReqSuccess(T result, Call call);

        void onReqFailed(int errorCode, String errorMsg);
    }

    public interface OnDownloadListener {
        void onDownloadSuccess();

        void onDownloading(int progress);

        void onDownloadFailed();
    }

    private RequestManager(Context context) {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
        mainHandler = new Handler(context.getMainLooper());
    }

    public static RequestManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Headers sent with every following request, one per key of obj.
     */
    public void setOtherHeaderObject(JSONObject obj) {
        otherHeaders = obj == null ? new JSONObject() : obj;
    }

    /**
     * Sends params to url: type 0 as a GET with params in the query, type 1 as a POST of the JSON
     * object. The reply body text goes to callBack.
     */
    public <T> Call requestAsyn(String url, int type, JSONObject params, ReqCallBack<T> callBack) {
        Request.Builder builder;
        if (type == TYPE_GET) {
            HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                urlBuilder.addQueryParameter(key, params.optString(key));
            }
            builder = new Request.Builder().url(urlBuilder.build()).get();
        } else {
            builder = new Request.Builder().url(url)
                    .post(RequestBody.create(MEDIA_TYPE_JSON, params.toString()));
        }
        return enqueue(builder, callBack);
    }

    /**
     * Uploads files as one multipart form, each file under the key at its index, with the fields
     * of params beside them.
     */
    public <T> Call uploadFiles(String url, List<File> files, List<String> keys, JSONObject params,
                                ReqCallBack<T> callBack) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        Iterator<String> names = params.keys();
        while (names.hasNext()) {
            String name = names.next();
            body.addFormDataPart(name, params.optString(name));
        }
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            body.addFormDataPart(keys.get(i), file.getName(), RequestBody.create(MEDIA_TYPE_STREAM, file));
        }
        return enqueue(new Request.Builder().url(url).post(body.build()), callBack);
    }

    public <T> Call upLoadFile(String url, List<File> files, List<String> keys, JSONObject params,
                               ReqCallBack<T> callBack) {
        return uploadFiles(url, files, keys, params, callBack);
    }

    /**
     * Downloads url into Level1Bean.SD_ROOTPATH + dir + fileName, reporting progress in percent.
     */
    public void downloadFile(String url, final String dir, final String fileName,
                             final OnDownloadListener listener) {
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                File folder = new File(Level1Bean.SD_ROOTPATH + dir);
                if (!folder.exists() && !folder.mkdirs() || !response.isSuccessful()) {
                    response.close();
                    listener.onDownloadFailed();
                    return;
                }
                ResponseBody body = response.body();
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream();
                     FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
                    long total = body.contentLength();
                    long done = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        if (total > 0) {
                            listener.onDownloading((int) (done * 100 / total));
                        }
                    }
                    out.flush();
                    listener.onDownloadSuccess();
                } catch (IOException e) {
                    listener.onDownloadFailed();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> Call enqueue(Request.Builder builder, final ReqCallBack<T> callBack) {
        Iterator<String> keys = otherHeaders.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            builder.header(key, otherHeaders.optString(key));
        }
        final Call call = client.newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, final IOException e) {
                if (c.isCanceled()) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onReqFailed(-1, "网络连接失败，请检查网络！");
                    }
                });
            }

            @Override
            public void onResponse(final Call c, Response response) throws IOException {
                final int code = response.code();
                final String text;
                try {
                    text = response.body().string();
                } catch (IOException e) {
                    onFailure(c, e);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code >= 200 && code < 300) {
                            callBack.onReqSuccess((T) text, call);
                        } else {
                            callBack.onReqFailed(code, "服务器错误（" + code + "）");
                        }
                    }
                });
            }
        });
        return call;
    }
}
