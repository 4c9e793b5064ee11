/*
 * Shows another user's read-only profile. The avatar is drawn at once from the userId extra, then
 * a request for that user fills in the nickname, ID and verification text when it returns. A
 * result code other than 1, or missing data, shows the server's message and leaves those fields as
 * the layout has them; a network failure shows a network error toast.
 */
package com.sk.weichat.ui.other;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.User;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 用户的基本资料（只读）
 */
public class BasicInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_info);
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText("基本资料");
        // If the caller gave no userId, null goes to both the avatar helper and the request.
        String userId = getIntent().getStringExtra("userId");
        // The avatar loads apart from the request, so it can appear even when the request fails.
        AvatarHelper.getInstance().displayAvatar(userId, (ImageView) findViewById(R.id.avatar_img));

        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userId", userId);
        HttpUtils.get().url(coreManager.getConfig().USER_GET_URL).params(params).build().execute(new BaseCallback<User>(User.class) {
            @Override
            public void onResponse(ObjectResult<User> result) {
                if (result.getResultCode() != 1 || result.getData() == null) {
                    ToastUtil.showToast(mContext, result.getResultMsg());
                    return;
                }
                User user = result.getData();
                ((TextView) findViewById(R.id.tv_name)).setText("昵称：" + user.getNickName());
                ((TextView) findViewById(R.id.tv_user_id)).setText("ID：" + user.getUserId());
                ((TextView) findViewById(R.id.tv_approve)).setText(user.getApproveStatus() == 1 ? "已认证" : "未认证");
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showNetError(mContext);
            }
        });
    }
}
