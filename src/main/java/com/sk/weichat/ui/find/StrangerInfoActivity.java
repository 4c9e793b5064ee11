/*
 * Reuses the PersonMessageActivity profile screen for a non-friend: it hides the mark and label
 * rows, shows the description extra, and adds one button whose mode comes from the APPLY extra. In
 * add mode the button requests FRIENDS_ATTENTION_ADD and sends a friend message with a greeting.
 * In agree mode it requests Add_friends and sends a message without text. It also updates the
 * local new-friend record, runs the friend extra step and broadcasts a contacts UI refresh.
 */
package com.sk.weichat.ui.find;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.AddAttentionResult;
import com.sk.weichat.bean.message.NewFriendMessage;
import com.sk.weichat.broadcast.CardcastUiUpdateUtil;
import com.sk.weichat.db.InternationalizationHelper;
import com.sk.weichat.db.dao.NewFriendDao;
import com.sk.weichat.helper.FriendHelper;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 陌生人的资料页：在个人资料页上去掉备注和标签，加上"加好友"；
 * 从好友申请进来(APPLY=AGREE)时是"通过验证"
 */
public class StrangerInfoActivity extends PersonMessageActivity {
    private String userId;
    private String nickName;
    private boolean agree;
    private TextView tvAddFriend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getStringExtra("userId");
        nickName = getIntent().getStringExtra("nickName");
        // Only the exact string AGREE selects agree mode; a missing or different value means add
        // mode.
        agree = "AGREE".equals(getIntent().getStringExtra("APPLY"));
        findViewById(R.id.llMark).setVisibility(View.GONE);
        findViewById(R.id.llLabel).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.phone_main_mine)).setText(getIntent().getStringExtra("description"));
        tvAddFriend = findViewById(R.id.tvAddFriend);
        tvAddFriend.setText(agree ? "通过验证" : "加好友");
        tvAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOrAgree();
            }
        });
    }

    // 加好友发出申请并打招呼；通过验证则成为好友并告诉对方
    private void addOrAgree() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("toUserId", userId);
        String url = agree ? coreManager.getConfig().Add_friends : coreManager.getConfig().FRIENDS_ATTENTION_ADD;
        HttpUtils.get().url(url).params(params).build().execute(new BaseCallback<AddAttentionResult>(AddAttentionResult.class) {
            @Override
            public void onResponse(ObjectResult<AddAttentionResult> result) {
                // Any result code other than 1 is shown as the server message, and nothing is sent
                // or changed locally.
                if (result.getResultCode() != 1) {
                    ToastUtil.showToast(mContext, result.getResultMsg());
                    return;
                }
                // The recipient is described only by the userId and nickName extras from the
                // intent.
                NewFriendMessage to = new NewFriendMessage();
                to.setUserId(userId);
                to.setNickName(nickName);
                String hello = agree ? null : InternationalizationHelper.getString("JXUserInfoVC_Hello");
                // Type and text follow the mode: agree sends 501 with no text, and add sends 500
                // with the greeting looked up by key.
                NewFriendMessage message = NewFriendMessage.createWillSendMessage(coreManager.getSelf(), agree ? 501 : 500, hello, to);
                coreManager.sendNewFriendMessage(userId, message);
                if (agree) {
                    NewFriendDao.getInstance().ascensionNewFriend(message, 2);
                    FriendHelper.addFriendExtraOperation(coreManager.getSelf().getUserId(), userId);
                    CardcastUiUpdateUtil.broadcastUpdateUi(mContext);
                }
                tvAddFriend.setText(agree ? "已添加" : "已发送");
                // Disabling after success stops a second tap from sending the request again. On
                // failure the button stays enabled for another try.
                tvAddFriend.setEnabled(false);
                ToastUtil.showToast(mContext, agree ? getString(R.string.agreed) : "好友申请已发送");
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showErrorNet(mContext);
            }
        });
    }
}
