/*
 * Parses each response body with Gson into the class given to the constructor and routes the
 * outcome to three abstract callbacks. Transport failures go to failure. On a delivered response,
 * onSuccess reads the raw JSON again and chooses between success and error from its error object,
 * errno field or message field.
 */
package com.bellenor.fitness.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlanJsonResponseHandler<T> extends BaseJsonHttpResponseHandler<
        T>{
    /**
     * Target type for Gson, kept because T is erased at runtime.
     */
    private Class<T> clazz;
    public PlanJsonResponseHandler(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                          String rawJsonResponse, T response) {
        // Only the status and throwable are passed on; the raw body and any parsed object are
        // dropped.
        failure(statusCode, throwable);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          String rawJsonResponse, T t) {
        // A non-200 response on the success path becomes an error with errno -204.
        if (statusCode != 200) {
            error(statusCode, -204, "Request network failure", "请求网络失败");
            return;
        }
        // A negative top-level errno arrives with these messages still null, so error receives
        // null for both.
        int errno = -4;
        String errmsg = null;
        String usermsg = null;
        try {
            JSONObject jsonResponse = new JSONObject(rawJsonResponse);
            // All three keys must be present; if one is missing, getInt or getString throws, and
            // the catch reports -4 instead of the server's errno.
            if (jsonResponse.has("error")) { // error级别的错误
                JSONObject error = jsonResponse.getJSONObject("error");

                errno = error.getInt("errno");
                errmsg = error.getString("errmsg");
                usermsg = error.getString("usermsg");
                error(statusCode, errno, errmsg, usermsg);
            } else if (jsonResponse.has("errno")) {
                errno = jsonResponse.getInt("errno");
                // A zero or positive errno counts as success and is passed as the first argument
                // in place of the status code.
                if (errno >= 0) {
                    success(errno, t, rawJsonResponse);
                } else {
                    error(statusCode, errno, errmsg, usermsg);
                }
            } else if (jsonResponse.has("message")
                    && !TextUtils.isEmpty(jsonResponse.getString("message"))) {
                // Only "ok" leads to success; any other message, or a body with none of the three
                // keys, calls no callback.
                if (TextUtils.equals(jsonResponse.getString("message"),
                        "ok")) {
                    success(statusCode, t, rawJsonResponse);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON ends here with errno -4.
            error(statusCode, -4, "Exception Error", "程序出现异常");
        }
    }

    @Override
    protected T parseResponse(String response, boolean isFailure)
            throws Throwable {
        // A new Gson per call; isFailure is ignored, so failure bodies are parsed into the same
        // class.
        Gson gson = new Gson();
        return gson.fromJson(response, clazz);
    }

    /**
     * 请求成功时的回调
     *
     * @param errno       与服务端约定的错误号，或HttpStatusCode
     * @param response    返回的对象
     * @param rawResponse 原始内容
     */
    public abstract void success(int errno, T response, String rawResponse);

    /**
     * 服务端返回错误时的错误回调
     *
     * @param httpStatusCode HttpStatusCode
     * @param errno          错误号
     * @param errmsg         错误信息
     * @param usermsg        用户看到的错误信息
     */
    public abstract void error(int httpStatusCode, int errno, String errmsg,
                               String usermsg);

    /**
     * 请求失败的回调
     *
     * @param httpStatusCode HttpStatusCode
     * @param exception      异常堆栈
     */
    public abstract void failure(int httpStatusCode, Throwable exception);
}
