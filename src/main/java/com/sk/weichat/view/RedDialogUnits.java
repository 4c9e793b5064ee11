/*
 * Builds and shows a full-screen red-packet dialog from a JSON response string. createDialog
 * inflates the layout, initDialogView parses the money and greetings into static fields and fills
 * two text views, and then the dialog is sized and shown. The back key and outside touches are
 * both disabled, so tvOk is the only way out: it calls the listener's clickSure and then dismisses
 * the dialog stored in its tag.
 */
package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sk.weichat.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * function：红包弹窗
 */
public class RedDialogUnits {

    private static Dialog releaseDialog;
    private static View inflate;
    private static Context context;
    private static Intent intent;

    private static String greetings;
    private static int money;

    public static Dialog createDialog(Context context, AdCommentListener adCommentListener, String string) {
        inflate = LayoutInflater.from(context).inflate(R.layout.diialog_redpack_layout, null, false);
        initDialogView(inflate, adCommentListener, string);
        releaseDialog = new Dialog(context, R.style.ReleaseDialog);
        releaseDialog.setContentView(inflate);
        // The OK listener was attached in initDialogView before this tag existed, but it reads the
        // tag only at click time, so it dismisses this dialog.
        inflate.findViewById(R.id.tvOk).setTag(releaseDialog);
        RedDialogUnits.context = context;
        Window window = releaseDialog.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.MATCH_PARENT;
        releaseDialog.setCanceledOnTouchOutside(false);
        releaseDialog.setCancelable(false);
        window.setAttributes(attr);
        releaseDialog.show();
        return releaseDialog;
    }

    /**
     * Expects a body shaped like {"data":{"money":5,"lkRedPacket":{"greetings":"hi"}}}. A missing
     * money gives 0 through optInt, while a missing data or lkRedPacket throws.
     */
    private static void initDialogView(View inflate, AdCommentListener adCommentListener, String string) {
        try {
            JSONObject json = new JSONObject(string);
            JSONObject data = json.getJSONObject("data");

            JSONObject lkRedPacket = data.getJSONObject("lkRedPacket");
            JSONArray redReceives = data.optJSONArray("redReceives");

            money = data.optInt("money");
            greetings = lkRedPacket.optString("greetings");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        TextView tvOk = inflate.findViewById(R.id.tvOk);

        TextView tvGo = inflate.findViewById(R.id.tvGo);

        TextView tvText = inflate.findViewById(R.id.tvText);
        TextView tv2 = inflate.findViewById(R.id.tv2);
        tvText.setText(greetings);
        // For example, money 5 is shown as "5note".
        tv2.setText(money + "note");
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adCommentListener.clickSure();
                ((Dialog) view.getTag()).dismiss();
            }
        });

    }

    public interface AdCommentListener {
        public void clickSure();
    }
}
