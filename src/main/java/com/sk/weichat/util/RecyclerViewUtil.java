/*
 * Holds no state, and destroy() has an empty body, so calling it changes nothing.
 */
package com.sk.weichat.util;

/**
 * 列表的辅助工具，页面销毁时调用 destroy()
 */
public class RecyclerViewUtil {

    public void destroy() {
    }
}
