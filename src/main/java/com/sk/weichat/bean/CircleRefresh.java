/*
 * Immutable event whose only payload is a message string set at construction.
 */
package com.sk.weichat.bean;

/**
 * 通知刷新圈子/动态列表的事件
 */
public class CircleRefresh {
    public final String message;

    public CircleRefresh(String message) {
        this.message = message;
    }
}
