/*
 * Builds, shows and returns a bottom dialog listing wallet coins, and fills it from a server call
 * made after it is on screen. The list starts empty. A successful reply appends each coin's JSON
 * object to the adapter, which refreshes the list. A tapped row closes the dialog and posts an
 * event with that coin's coinName and logo. Failures only show a toast and leave the dialog open.
 */
package com.sk.weichat.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.ui.wallet.WalletConstans;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;
import okhttp3.Call;

/**
 * 选择币种：加载钱包币种列表，点击后通过 EventBus 发出 WalletConstans
 */
public class CurrencyListDialog {

    public static Dialog createLoadingDialog(final Activity context) {
        final Dialog dialog = new Dialog(context, R.style.BuyDialog);
        final ListView listView = new ListView(context);
        listView.setBackgroundColor(context.getResources().getColor(R.color.white));
        // Resource id 0 is passed because getView inflates item_currency_list itself instead of
        // using ArrayAdapter's own view.
        final ArrayAdapter<JSONObject> adapter = new ArrayAdapter<JSONObject>(context, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused, and the name and logo are set on every call so no
                // earlier coin shows through.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_currency_list, parent, false);
                }
                JSONObject coin = getItem(position);
                ((TextView) convertView.findViewById(R.id.tvCoinName)).setText(coin.optString("coinName"));
                // A missing logo key reads as "" through optString, and Glide is given that empty
                // url.
                Glide.with(context).load(coin.optString("logo")).into((ImageView) convertView.findViewById(R.id.ivLogo));
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject coin = adapter.getItem(position);
                // The dialog closes before the event is posted, so subscribers run with it already
                // dismissed.
                dialog.dismiss();
                EventBus.getDefault().post(new WalletConstans(WalletConstans.WALLETLISTCLICK,
                        coin.optString("coinName"), coin.optString("logo")));
            }
        });
        dialog.setContentView(listView);
        // Sizing is set after setContentView: full width, content height, pinned to the bottom of
        // the screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Shown before the request, so the list is empty until the reply arrives.
        dialog.show();

        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.requireSelfStatus(context).accessToken);
        HttpUtils.post().url(CoreManager.requireConfig(context).WALLET_LIST)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        // Any result code other than 1 is a failure, and the server's message is
                        // shown as it is.
                        if (result.getResultCode() != 1) {
                            ToastUtil.showToast(context, result.getResultMsg());
                            return;
                        }
                        try {
                            // The data string is itself JSON: an object whose "data" array holds
                            // the coins.
                            JSONArray coins = new JSONObject(result.getData()).getJSONArray("data");
                            for (int i = 0; i < coins.length(); i++) {
                                // Each add refreshes the list; if a later element fails to parse,
                                // the coins already added stay.
                                adapter.add(coins.getJSONObject(i));
                            }
                        } catch (JSONException e) {
                            ToastUtil.showErrorData(context);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A network error leaves the dialog open with whatever is already listed.
                        ToastUtil.showErrorNet(context);
                    }
                });
        // The returned dialog is already showing.
        return dialog;
    }
}
