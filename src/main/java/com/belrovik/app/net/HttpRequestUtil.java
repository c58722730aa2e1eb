/*
 * A singleton OkHttp client for the server API. GetRequest and postRequest build the request; send
 * enqueues it, parses the body as BaseHttpResult and hands replies with code 200 to the callback
 * on the main thread. Network errors, unparsable bodies and other codes are only logged, and the
 * callback is not called for them.
 */
package com.belrovik.app.net;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.belrovik.app.model.BaseHttpResult;
import com.yjoy800.tools.Logger;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 接口请求：GET 参数放在查询串，POST 参数放在表单；成功应答在主线程回调
 */
public class HttpRequestUtil {
    private static Logger log = Logger.getLogger(HttpRequestUtil.class.getSimpleName());

    private static final HttpRequestUtil sInstance = new HttpRequestUtil();

    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static HttpRequestUtil getInstance() {
        return sInstance;
    }

    public void GetRequest(String url, Map<String, String> params, SimpleHttpCallBack callBack) {
        // HttpUrl.get throws IllegalArgumentException on the caller's thread for a malformed url;
        // params must not be null.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // addQueryParameter percent-encodes each key and value. For example, {q: "a b"}
            // becomes ?q=a%20b.
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        send(new Request.Builder().url(builder.build()).build(), callBack);
    }

    public void postRequest(String url, Map<String, String> params, SimpleHttpCallBack callBack) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Entries with null values are left out of the form, while GetRequest passes every
            // entry through.
            if (entry.getValue() != null) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        send(new Request.Builder().url(url).post(body.build()).build(), callBack);
    }

    private void send(Request request, final SimpleHttpCallBack callBack) {
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp worker thread; the caller's callback is not informed.
                log.e("request failed: " + call.request().url() + ", " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final BaseHttpResult result;
                try {
                    // string() reads the whole body into memory. The finally block closes the
                    // response on both the success path and the early return in catch.
                    result = JSON.parseObject(response.body().string(), BaseHttpResult.class);
                } catch (Exception e) {
                    log.e("bad reply: " + call.request().url() + ", " + e.getMessage());
                    return;
                } finally {
                    response.close();
                }
                // A body that parses to null, or any code other than 200, counts as a failure; the
                // server's msg is logged when one exists.
                if (result == null || result.getCode() != BaseHttpResult.CODE_SUCCESS) {
                    log.e("request failed: " + call.request().url() + ", " + (result == null ? "" : result.getMsg()));
                    return;
                }
                // Hops to the main looper so that onSuccess can touch views.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(result);
                    }
                });
            }
        });
    }
}
