// Stands in for the app maker's HTTP helper (com.xuan.xuanhttplibrary): a reply whose data is a list.
package com.xuan.xuanhttplibrary.okhttp.callback;

import com.alibaba.fastjson.JSONArray;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;

public abstract class ListCallback<T> extends AbstractCallback<ArrayResult<T>> {
    private final Class<T> clazz;

    public ListCallback(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    protected ArrayResult<T> parse(String body) {
        ArrayResult<T> result = new ArrayResult<>();
        JSONArray data = envelope(body, result).getJSONArray("data");
        result.setData(data == null ? null : data.toJavaList(clazz));
        return result;
    }
}
