/*
 * Keeps the activity registered with the default EventBus from onPostCreate until onDestroy. Each
 * step checks registration first, so it never registers twice or unregisters a subscriber that is
 * not registered.
 */
package com.sk.weichat.ui.base;

import android.os.Bundle;

import com.sk.weichat.ui.wallet.WalletConstans;

import de.greenrobot.event.EventBus;

/**
 * 整个生命周期都订阅 EventBus 的页面
 */
public class EventBusActivity extends BaseActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Registering in onPostCreate means events arrive only after the subclass's onCreate has
        // run.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Gives the class an onEvent method so register has a subscriber method to find; subclasses
     * override it for WalletConstans events.
     */
    public void onEventMainThread(WalletConstans event) {
    }
}
