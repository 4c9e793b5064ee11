package com.sk.weichat.bean;

/**
 * 地区；应用里没有本地地区表，所以没有默认城市
 */
public class Area {
    private int id;
    private String name;

    public static Area getDefaultCity() {
        return null;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
