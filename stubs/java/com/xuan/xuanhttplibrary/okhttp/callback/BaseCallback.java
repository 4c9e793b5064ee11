// Stands in for the app maker's HTTP helper (com.xuan.xuanhttplibrary): a reply whose data is one object.
package com.xuan.xuanhttplibrary.okhttp.callback;

import com.alibaba.fastjson.JSONObject;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

public abstract class BaseCallback<T> extends AbstractCallback<ObjectResult<T>> {
    private final Class<T> clazz;

    public BaseCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ObjectResult<T> parse(String body) {
        ObjectResult<T> result = new ObjectResult<>();
        JSONObject json = envelope(body, result);
        // For String the data comes as its raw JSON text (null when absent).
        result.setData(clazz == String.class ? (T) json.getString("data") : json.getObject("data", clazz));
        return result;
    }
}
