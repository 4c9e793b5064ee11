package com.sk.weichat.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sk.weichat.AppConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend API server: a small HTTP server on 127.0.0.1 with in-memory state.
 * Each endpoint is registered under the name of its AppConfig field, so the path comes from AppConfig.
 * Replies use the envelope {resultCode, resultMsg, data, currentTime}; resultCode 1 is success.
 */
public class StandInServer {
    public static final int NO_LOGIN = 1030101;

    public interface Handler {
        Object handle(Request request);
    }

    public final State state = new State();
    final HttpServer http;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Boolean> needLogin = new HashMap<>();

    private StandInServer(HttpServer http) {
        this.http = http;
        new AccountApi(this);
        new SocialApi(this);
        new AdApi(this);
        new WalletApi(this);
        new PublishApi(this);
        new MineApi(this);
        new ChatMoneyApi(this);
        new OtcApi(this);
        http.createContext("/", this::exchange);
        http.start();
    }

    public static StandInServer start() {
        try {
            return new StandInServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The SMS code the server last made for this phone (area code 86), as only the phone's owner would read it. */
    public synchronized String smsCode(String phone) {
        State.SmsCode code = state.smsCodes.get(State.telephone("86", phone));
        return code == null ? null : code.code;
    }

    /** Money arriving from the chain at a deposit address (see CREATEADDRESS), as the chain would report it. */
    public synchronized void deposit(String address, String amount) {
        state.wallets.deposit(address, new BigDecimal(amount));
    }

    /** An endpoint anyone may call. */
    void open(String field, Handler handler) {
        register(field, handler, false);
    }

    /** An endpoint that needs a valid access_token. */
    void login(String field, Handler handler) {
        register(field, handler, true);
    }

    /** The files of dir, served as they are under the path of an AppConfig URL field. */
    void files(String field, Path dir) {
        String prefix = path(field);
        http.createContext(prefix, exchange -> {
            Path file = dir.resolve(exchange.getRequestURI().getPath().substring(prefix.length())).normalize();
            if (!file.startsWith(dir) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] bytes = Files.readAllBytes(file);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private void register(String field, Handler handler, boolean login) {
        String path = path(field);
        handlers.put(path, handler);
        needLogin.put(path, login);
    }

    /** The path of an AppConfig URL field, relative to the server address. */
    static String path(String field) {
        try {
            String url = (String) AppConfig.class.getField(field).get(new AppConfig());
            return "/" + url.substring(AppConfig.apiUrl.length());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no AppConfig field " + field, e);
        }
    }

    private void exchange(HttpExchange exchange) throws IOException {
        // no kept-alive connections: a later server on the same port must not get a dead one's connection
        exchange.getResponseHeaders().set("Connection", "close");
        String body;
        try {
            String path = exchange.getRequestURI().getPath();
            String key = handlers.containsKey(path) ? path : path.substring(0, path.lastIndexOf('/') + 1);
            Handler handler = handlers.get(key);
            if (handler == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            Map<String, String> params = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            body = reply(handler, new Request(params, path.substring(key.length())), needLogin.get(key));
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String reply(Handler handler, Request request, boolean login) {
        JSONObject envelope = new JSONObject(true);
        try {
            request.user = state.userOfToken(request.param("access_token"));
            if (login && request.user == null) {
                throw new Refused(NO_LOGIN, "登录已过期，请重新登录");
            }
            envelope.put("resultCode", 1);
            envelope.put("resultMsg", "成功");
            envelope.put("data", handler.handle(request));
        } catch (Refused e) {
            envelope.put("resultCode", e.code);
            envelope.put("resultMsg", e.getMessage());
        }
        // data is always there, refusals too: screens log or parse it without a null check
        envelope.putIfAbsent("data", new JSONObject());
        envelope.put("currentTime", System.currentTimeMillis());
        return JSON.toJSONString(envelope, SerializerFeature.DisableCircularReferenceDetect);
    }

    private static void parse(String form, Map<String, String> params) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** One call of an endpoint: its parameters, the caller (when the token is valid) and the path after a prefix endpoint. */
    public static class Request {
        public final Map<String, String> params;
        public final String tail;
        public Account user;

        Request(Map<String, String> params, String tail) {
            this.params = params;
            this.tail = tail;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        /** A parameter the call can't do without. */
        public String required(String name, String message) {
            String value = param(name);
            if (value.isEmpty()) {
                throw new Refused(message);
            }
            return value;
        }
    }

    /** A refused call: answered with its code and message. */
    public static class Refused extends RuntimeException {
        final int code;

        public Refused(String message) {
            this(0, message);
        }

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
