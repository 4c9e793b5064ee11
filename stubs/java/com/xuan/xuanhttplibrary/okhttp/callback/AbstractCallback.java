// Stands in for the app maker's HTTP helper (com.xuan.xuanhttplibrary): the common part of its callbacks.
package com.xuan.xuanhttplibrary.okhttp.callback;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.xuan.xuanhttplibrary.okhttp.result.Result;

import okhttp3.Call;

public abstract class AbstractCallback<R> {

    public abstract void onResponse(R result);

    public abstract void onError(Call call, Exception e);

    /** Parses the reply body; the result or the parse error reaches the main thread. */
    public void deliver(Call call, String body) {
        final R result;
        try {
            result = parse(body);
        } catch (RuntimeException e) {
            fail(call, e);
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> onResponse(result));
    }

    public void fail(Call call, Exception e) {
        new Handler(Looper.getMainLooper()).post(() -> onError(call, e));
    }

    protected abstract R parse(String body);

    /** Reads {resultCode, resultMsg} into the result and returns the whole envelope. */
    static JSONObject envelope(String body, Result result) {
        JSONObject json = JSON.parseObject(body);
        result.setResultCode(json.getIntValue("resultCode"));
        result.setResultMsg(json.getString("resultMsg"));
        return json;
    }
}
