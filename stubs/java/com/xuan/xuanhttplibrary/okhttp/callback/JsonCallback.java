// Stands in for the app maker's HTTP helper (com.xuan.xuanhttplibrary): a reply handed over as its body text.
package com.xuan.xuanhttplibrary.okhttp.callback;

public abstract class JsonCallback extends AbstractCallback<String> {

    @Override
    protected String parse(String body) {
        return body;
    }
}
