/*
 * Pairs a menu label with a resource id, both kept as public fields.
 */
package com.sk.weichat.util.CustomDialog;

/**
 * 列表对话框的一个条目
 */
public class DialogMenuItem {
    public String operName;
    public int resId;

    public DialogMenuItem(String operName, int resId) {
        this.operName = operName;
        this.resId = resId;
    }
}
