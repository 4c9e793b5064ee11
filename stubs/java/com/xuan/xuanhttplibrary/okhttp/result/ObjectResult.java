// Stands in for the app maker's HTTP helper (com.xuan.xuanhttplibrary): a reply with one data object.
package com.xuan.xuanhttplibrary.okhttp.result;

public class ObjectResult<T> extends Result {
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
