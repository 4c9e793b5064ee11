package com.sk.weichat.util;

/**
 * 视频播放工具，目前只作为字段的类型
 */
public class MediaPlayerTool {
}
