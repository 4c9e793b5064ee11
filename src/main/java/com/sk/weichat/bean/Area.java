/*
 * getDefaultCity always returns null, so callers must handle having no default.
 */
package com.sk.weichat.bean;

/**
 * 地区；应用里没有本地地区表，所以没有默认城市
 */
public class Area {
    private int id;

    public static Area getDefaultCity() {
        return null;
    }

    public int getId() {
        return id;
    }
}
