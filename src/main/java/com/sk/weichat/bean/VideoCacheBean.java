/*
 * Maps a cached video key to the last time it was played; this class does not fix the unit of
 * playTime.
 */
package com.sk.weichat.bean;

/**
 * 已缓存视频的索引，key 为视频地址，playTime 为最近一次播放的时间
 */
public class VideoCacheBean {
    private String key;
    private long playTime;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }
}
