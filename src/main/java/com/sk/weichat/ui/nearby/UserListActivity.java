/*
 * Runs one user query: it sends the current location from the app's location helper and, when a
 * key_word extra is given, a nickname filter, then appends the first page of up to 50 results to
 * the list. The title is "附近的人" without key_word and "用户" with it. Tapping a row opens the profile
 * screen chosen by the static userPage, which other screens can also call to decide between friend
 * and stranger pages.
 */
package com.sk.weichat.ui.nearby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.adapter.UserAdapter;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.User;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.ui.base.TitleListActivity;
import com.sk.weichat.ui.find.PersonMessageActivity;
import com.sk.weichat.ui.find.StrangerInfoActivity;
import com.sk.weichat.util.LocationHelper;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 按关键字(key_word)搜索到的用户；不带关键字时是附近的人，按距离排
 */
public class UserListActivity extends TitleListActivity {
    private List<User> mUsers = new ArrayList<>();
    private UserAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String keyWord = getIntent().getStringExtra("key_word");
        // Null, not empty, picks the mode: an empty key_word still counts as a search and sends an
        // empty nickname.
        setListContentView(keyWord == null ? "附近的人" : "用户");
        mAdapter = new UserAdapter(mUsers, this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(userPage(mContext, coreManager.getSelf().getUserId(), mUsers.get(position)));
            }
        });

        LocationHelper location = MyApplication.getInstance().getBdLocationHelper();
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // Only page 0 is requested and nothing here loads more, so at most 50 users are shown.
        params.put("pageIndex", "0");
        params.put("pageSize", "50");
        if (keyWord != null) {
            params.put("nickname", keyWord);
        }
        // The coordinates are sent as whatever values the helper holds at this moment.
        params.put("latitude", String.valueOf(location.getLatitude()));
        params.put("longitude", String.valueOf(location.getLongitude()));
        HttpUtils.get().url(coreManager.getConfig().USER_NEAR).params(params).build().execute(new ListCallback<User>(User.class) {
            @Override
            public void onResponse(ArrayResult<User> result) {
                if (result.getResultCode() != 1) {
                    ToastUtil.showToast(mContext, result.getResultMsg());
                } else if (result.getData() != null) {
                    // Results are appended to the list; a reply with code 1 but no data leaves the
                    // list as it was without a toast.
                    mUsers.addAll(result.getData());
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showNetError(mContext);
            }
        });
    }

    /**
     * 用户的资料页：好友是个人资料，其他人是陌生人资料（扫到名片时也从这里进）
     */
    public static Intent userPage(Context context, String ownerId, User user) {
        // Looks in the local friend table: only a saved record with STATUS_FRIEND opens
        // PersonMessageActivity, and no record or any other status opens StrangerInfoActivity.
        Friend friend = FriendDao.getInstance().getFriend(ownerId, user.getUserId());
        Class<?> page = friend != null && friend.getStatus() == Friend.STATUS_FRIEND ? PersonMessageActivity.class : StrangerInfoActivity.class;
        // The relation comes from the user object's own friends field, not the local record;
        // status 1 or 2 gives isAttention 1, so status 2 gives 1 while a null friends field gives
        // 0.
        int relation = user.getFriends() == null ? 0 : user.getFriends().getStatus();
        return new Intent(context, page)
                .putExtra("userId", user.getUserId())
                .putExtra("nickName", user.getNickName())
                .putExtra("isAttention", relation == 1 || relation == 2 ? 1 : 0);
    }
}
