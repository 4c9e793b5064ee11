/*
 * Sends a broadcast with ACTION_UPDATE_UI and no extras, so any receiver registered for that
 * action can refresh its contact display.
 */
package com.sk.weichat.broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * 好友关系变化后，通知显示联系人的界面刷新
 */
public class CardcastUiUpdateUtil {
    public static final String ACTION_UPDATE_UI = "com.client.kuaiyu.action.cardcast.update_ui";

    public static void broadcastUpdateUi(Context context) {
        context.sendBroadcast(new Intent(ACTION_UPDATE_UI));
    }
}
