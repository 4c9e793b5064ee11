/*
 * Makes a nickname in text clickable and draws it in colour with no underline. On click it asks
 * the server how the current user relates to that user, then opens a profile screen. onClick calls
 * getFriendsRelationShip, whose callback parses a JSON status and picks one of three activities.
 * The static helpers append the name to a SpannableStringBuilder and attach a new span over the
 * builder's contents.
 */
package com.sk.weichat.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.ui.find.PersonMessageActivity;
import com.sk.weichat.ui.find.StrangerInfoActivity;
import com.sk.weichat.ui.mine.MineMessageActivity;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UserClickableSpan extends ClickableSpan {
    private String userId;
    private String nickName;
    private Context context;
    /**
     * -1 means no custom colour, and updateDrawState then uses link_nick_name_color. Passing -1 as
     * a real colour therefore also selects that default.
     */
    int color = -1;

    public UserClickableSpan(int color, Context context, String userId, String nickName) {
        if (color != -1)
            this.color = color;
        this.context = context;
        this.userId = userId;
        this.nickName = nickName;
    }

    /**
     * Uses the default link colour.
     */
    public UserClickableSpan(Context context, String userId, String nickName) {
        this(-1, context, userId, nickName);
    }

    @Override
    public void onClick(View widget) {
        getFriendsRelationShip(userId);
    }

    /**
     * Sends the access token and the target userId to the relationship endpoint. A request error,
     * or a null data field, leads to no navigation at all.
     */
    private void getFriendsRelationShip(final String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.getSelfStatus(context).accessToken);
        params.put("userId", userId);
        HttpUtils.get().url(CoreManager.requireConfig(context).GETFRIENDSRELATIONSHIP).params(params).build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        if (result.getData() == null) {
                            return;
                        }
                        Logger.d(result.getData());
                        try {
                            // The data field is itself a JSON string. optInt returns 0 when status
                            // is missing, so a missing status is handled the same as not a friend.
                            JSONObject jsonObject = new JSONObject(result.getData());
                            int status = jsonObject.optInt("status");
                            // Status 0 opens the stranger screen with isAttention "0". Any other
                            // status opens the user's own profile if the id is the current user's,
                            // or else the friend screen with isAttention "1" and comeFrom
                            // "FindPoolFragment". The self check runs only in the non-zero branch.
                            if (status == 0) {// 非好友
                                context.startActivity(new Intent(context, StrangerInfoActivity.class)
                                        .putExtra("userId", userId)
                                        .putExtra("isAttention", "0")
                                        .putExtra("nickName", nickName));
                            } else {// 好友
                                if (userId.equals(CoreManager.requireSelf(context).getUserId())) {
                                    context.startActivity(new Intent(context, MineMessageActivity.class));
                                } else {
                                    Intent intent = new Intent(context, PersonMessageActivity.class);
                                    intent.putExtra("userId", userId);
                                    intent.putExtra("isAttention", "1");
                                    intent.putExtra("nickName",nickName);
                                    intent.putExtra("comeFrom", "FindPoolFragment");
                                    context.startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed JSON string is only printed, and no screen opens.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }

    /**
     * Called when the span's text is drawn. The colour is chosen by the -1 rule, and the underline
     * is turned off.
     */
    @Override
    public void updateDrawState(TextPaint ds) {//去掉下划线
        if (color == -1) {
            ds.setColor(context.getResources().getColor(R.color.link_nick_name_color));
        } else {
            ds.setColor(color);
        }
        ds.setUnderlineText(false);
    }

    //给内容设置点击事件
    public static void setClickableSpan(Context context, SpannableStringBuilder spannableStringBuilder, String nickName, String userId) {
        // The span runs from 0 to the new end, so it covers text already in the builder as well as
        // the appended name. For example, a builder holding "Re: " becomes "Re: Tom", with all 7
        // characters clickable.
        spannableStringBuilder.append(nickName);
        spannableStringBuilder.setSpan(new UserClickableSpan(context, userId, nickName), 0,
                spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    /**
     * Works like setClickableSpan, but after appending it logs the builder's length followed by
     * its text. The span again covers the whole builder.
     */
    public static void setReplayClickableSpan(Context context, SpannableStringBuilder spannableStringBuilder, String replyTo,String nickName, String userId) {
        spannableStringBuilder.append(nickName);
        Logger.d(spannableStringBuilder.length()+spannableStringBuilder.toString());
        spannableStringBuilder.setSpan(new UserClickableSpan(context, userId, nickName), 0,
                spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
