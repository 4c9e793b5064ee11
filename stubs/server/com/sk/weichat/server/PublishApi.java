package com.sk.weichat.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sk.weichat.AppConfig;
import com.sk.weichat.server.StandInServer.Refused;
import com.sk.weichat.server.StandInServer.Request;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Publishing: uploads, ads and text posts, the music to lay under a video; one ad, who liked my ads,
 * and the notices of likes, comments and tips on them. Uploads and music are served under the file
 * address (downloadAvatarUrl).
 */
class PublishApi {
    /** the file server's files: music/ (made with ffmpeg when first listed) and upload/ */
    static final Path FILES = tempDir();

    private final State state;
    /** music, musicSeconds, totalViews (the exposures each new ad gets) */
    private final JSONObject catalog;

    PublishApi(StandInServer server) {
        state = server.state;
        try {
            catalog = JSON.parseObject(new String(Files.readAllBytes(
                    Paths.get("stubs/server/com/sk/weichat/server/publish.json")), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server music", e);
        }
        server.files("downloadAvatarUrl", FILES);
        server.login("UPLOAD_URL", this::upload);
        server.login("MSG_ADD_URL", this::add);
        server.login("GET_MUSIC_LIST", this::music);
        server.login("AD_INFO", this::info);
        server.login("PRAISE_LSIT", this::likers);
        server.login("PRARSE_LIST", this::notices);
        server.login("CHANGE_READE", this::read);
    }

    /** Stores the file (name, base64 data) and answers its address. */
    private Object upload(Request r) {
        byte[] data = Base64.getDecoder().decode(r.required("data", "请选择文件"));
        String name = r.param("name");
        String file = "upload/" + UUID.randomUUID() + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
        try {
            Files.createDirectories(FILES.resolve("upload"));
            Files.write(FILES.resolve(file), data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new AppConfig().downloadAvatarUrl + file;
    }

    /** type 4 publishes a video ad (videos, images as JSON arrays of {oUrl, tUrl}), any other type a text post. */
    private Object add(Request r) {
        if ("4".equals(r.param("type"))) {
            JSONObject body = new JSONObject(true);
            body.put("text", r.param("text"));
            body.put("images", JSON.parseArray(r.param("images")));
            body.put("videos", JSON.parseArray(r.required("videos", "请选择视频")));
            Ads.Ad ad = state.ads.create(r.user, body);
            ad.totalViews = catalog.getIntValue("totalViews");
            return ad.messageId;
        }
        JSONObject post = new JSONObject(true);
        post.put("messageId", "p" + (state.posts.size() + 1));
        post.put("userId", r.user.userId);
        post.put("type", r.param("type"));
        post.put("flag", r.param("flag"));
        post.put("text", r.required("text", "请输入内容"));
        post.put("time", System.currentTimeMillis() / 1000);
        state.posts.add(post);
        return post.getString("messageId");
    }

    /** [{musicId, name, url}], url relative to the file address. */
    private Object music(Request r) {
        JSONArray music = catalog.getJSONArray("music");
        makeMusic(music, catalog.getIntValue("musicSeconds"));
        JSONArray data = new JSONArray();
        for (int i = 0; i < music.size(); i++) {
            JSONObject item = new JSONObject(true);
            item.put("musicId", i + 1);
            item.put("name", music.getJSONObject(i).getString("name"));
            item.put("url", "music/" + (i + 1) + ".m4a");
            data.add(item);
        }
        return data;
    }

    private Object info(Request r) {
        Ads.Ad ad = state.ads.ads.get(r.param("messageId"));
        if (ad == null) {
            throw new Refused("广告不存在");
        }
        return state.ads.json(ad, state.account(ad.userId), r.user);
    }

    /** The users who like my ads, latest first: {userId: me, toUserId, toNickname, status}. */
    private Object likers(Request r) {
        Set<String> ids = new LinkedHashSet<>();
        for (Ads.Ad ad : state.ads.ads.values()) {
            if (ad.userId.equals(r.user.userId)) {
                ids.addAll(ad.praises);
            }
        }
        List<JSONObject> rows = new ArrayList<>();
        for (String id : ids) {
            Account liker = state.account(id);
            JSONObject row = new JSONObject(true);
            row.put("userId", r.user.userId);
            row.put("toUserId", id);
            row.put("toNickname", liker.nickName);
            row.put("status", state.social.followStatus(r.user, liker));
            rows.add(0, row);
        }
        return page(rows, r);
    }

    /** My notices of one type, latest first (the PraiseBean). */
    private Object notices(Request r) {
        List<JSONObject> rows = new ArrayList<>();
        for (Notices.Notice notice : state.notices.list) {
            if (addressed(notice, r)) {
                Account from = state.account(notice.fromUserId);
                Ads.Ad ad = state.ads.ads.get(notice.messageId);
                JSONObject row = new JSONObject(true);
                row.put("userId", from.userId);
                row.put("nickname", from.nickName);
                row.put("time", notice.time);
                row.put("turl", Ads.url(ad.body.getJSONArray("videos").getJSONObject(0).getString("tUrl")));
                row.put("body", notice.body);
                row.put("money", notice.money);
                row.put("msgId", notice.messageId);
                rows.add(0, row);
            }
        }
        return page(rows, r);
    }

    private Object read(Request r) {
        for (Notices.Notice notice : state.notices.list) {
            if (addressed(notice, r)) {
                notice.read = true;
            }
        }
        return null;
    }

    private static boolean addressed(Notices.Notice notice, Request r) {
        return notice.toUserId.equals(r.user.userId) && String.valueOf(notice.type).equals(r.param("type"));
    }

    /** Page pageIndex (from 1) of pageSize rows, 10 unless asked. */
    private static List<JSONObject> page(List<JSONObject> rows, Request r) {
        int size = Math.max(1, AdApi.intParam(r, "pageSize", 10));
        int from = Math.max(0, AdApi.intParam(r, "pageIndex", 1) - 1) * size;
        return rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
    }

    /** A few seconds of tone for each track, made once. */
    private static synchronized void makeMusic(JSONArray music, int seconds) {
        Path dir = FILES.resolve("music");
        if (Files.isDirectory(dir)) {
            return;
        }
        try {
            Path made = Files.createTempDirectory(FILES, "music");
            for (int i = 0; i < music.size(); i++) {
                new ProcessBuilder("ffmpeg", "-nostdin", "-loglevel", "error", "-y", "-f", "lavfi", "-i",
                        "sine=frequency=" + music.getJSONObject(i).getIntValue("frequency") + ":duration=" + seconds,
                        made.resolve((i + 1) + ".m4a").toString())
                        .inheritIO().start().waitFor();
            }
            Files.move(made, dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Path tempDir() {
        try {
            return Files.createTempDirectory("stand-in-files");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
