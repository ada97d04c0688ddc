/*
 * Keeps one lazily created AsyncHttpClient for every caller of getInstance. It posts to paths that
 * UrlUtils.server turns into full URLs, either as a JSON string body built with bodyJson or as
 * RequestParams. Requests are tied to a Context so that cancleByContext can cancel that Context's
 * pending calls.
 */
package com.bellenor.fitness.net;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bellenor.fitness.utils.UrlUtils;

import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * <p>该类是对AsyncHttpClient的封装</p>
 */
public class PlanHttpRestClient  {
    private static final String CONTENT_TYPE = "application/json; charset=UTF-8";
    private AsyncHttpClient client;

    /**
     * volatile so that the double-checked locking in getInstance cannot publish a partly built
     * instance to another thread.
     */
    private volatile static PlanHttpRestClient instance = null;

    private PlanHttpRestClient() {
        this.client = new AsyncHttpClient();
    }

    public static PlanHttpRestClient getInstance() {
        if (instance == null) {
            synchronized (PlanHttpRestClient.class) {
                // Checked again inside the lock because another thread may have created the
                // instance while this one waited.
                if (instance == null) {
                    instance = new PlanHttpRestClient();
                }
            }
        }
        return instance;
    }

    public AsyncHttpClient getClient() {
        return client;
    }

    /**
     * get json参数信息
     *
     * @param map 参数信息的map
     * @return 返回json格式的参数信息
     */
    public static String bodyJson(Map<String, String> map) {
        // Every entry becomes a string value. An empty map yields "{}", and so does a null map,
        // because the NullPointerException from entrySet is caught.
        JSONObject object = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                object.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
        }
        return object.toString();
    }

    /**
     * Http请求
     *
     * @param context         Context
     * @param url             Url
     * @param body            参数
     * @param responseHandler 响应处理
     */
    public void post(Context context, String url, String body,
                     AsyncHttpResponseHandler responseHandler) {
        // If building the entity throws, entity stays null and the post still goes out with that
        // null entity.
        StringEntity entity = null;
        try {
            entity = new StringEntity(body, "UTF-8");
            entity.setContentType(CONTENT_TYPE);
        } catch (Exception e) {
        }
        client.post(context, UrlUtils.server(url), entity, CONTENT_TYPE, responseHandler);
    }

    public void post(Context context, String url,
                     RequestParams params,
                     AsyncHttpResponseHandler responseHandler) {

        // Sends the params as the library encodes them, without the JSON content type used by the
        // other overload.
        client.post(context, UrlUtils.server(url), params, responseHandler);
    }

    /**
     * 根据context取消请求处理
     *
     * @param context Context
     */
    public void cancleByContext(Context context, boolean mayInterruptIfRunning) {
        // A null Context is only logged, and nothing is cancelled.
        if (context == null) {
            Log.w("EasouNewsRestClient", "context must not be null!");
            return;
        }
        client.cancelRequests(context, mayInterruptIfRunning);
    }
}
