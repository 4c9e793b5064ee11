// Stands in for the app maker's HTTP helper (com.xuan.xuanhttplibrary): GET/POST over okhttp3.
package com.xuan.xuanhttplibrary.okhttp;

import com.xuan.xuanhttplibrary.okhttp.callback.AbstractCallback;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static Builder get() {
        return new Builder(false);
    }

    public static Builder post() {
        return new Builder(true);
    }

    public static class Builder {
        private final boolean post;
        private final Map<String, String> params = new LinkedHashMap<>();
        private String url;

        Builder(boolean post) {
            this.post = post;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder params(Map<String, String> params) {
            this.params.putAll(params);
            return this;
        }

        // The pay password goes as its lowercase hex MD5, never as plain text.
        public Builder addSecret(String payPassword) {
            params.put("payPassword", md5(payPassword));
            return this;
        }

        public RequestCall build() {
            Request.Builder request = new Request.Builder();
            if (post) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    form.add(e.getKey(), e.getValue());
                }
                request.url(url).post(form.build());
            } else {
                HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    query.addQueryParameter(e.getKey(), e.getValue());
                }
                request.url(query.build());
            }
            return new RequestCall(request.build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        public void execute(final AbstractCallback<?> callback) {
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.fail(call, e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        if (response.isSuccessful()) {
                            callback.deliver(call, response.body().string());
                        } else {
                            callback.fail(call, new IOException("HTTP " + response.code()));
                        }
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
