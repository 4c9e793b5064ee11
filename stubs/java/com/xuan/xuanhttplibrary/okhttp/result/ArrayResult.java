// Stands in for the app maker's HTTP helper (com.xuan.xuanhttplibrary): a reply with a data list.
package com.xuan.xuanhttplibrary.okhttp.result;

import java.util.List;

public class ArrayResult<T> extends Result {
    private List<T> data;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
