/*
 * Lets the user tick friends from the local FriendDao list and create a group room with them. The
 * friend list and the list view rows share one order, so a checked row position indexes straight
 * into mFriends when the confirm button runs createRoom. The ROOM_ADD request carries a room name
 * and the chosen user ids, and on success the screen closes.
 */
package com.sk.weichat.ui.groupchat;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.message.MucRoom;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.ui.base.TitleListActivity;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 选择好友发起群聊，群名为自己和所选好友的昵称
 */
public class SelectContactsActivity extends TitleListActivity {
    /**
     * Loaded once in onCreate. Its order must match the adapter rows, since createRoom reads
     * checked positions back into it.
     */
    private List<Friend> mFriends;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListContentView("发起群聊");
        TextView tvRight = findViewById(R.id.tv_title_right);
        tvRight.setText("确定");
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createRoom();
            }
        });
        mFriends = FriendDao.getInstance().getAllFriends(coreManager.getSelf().getUserId());
        List<String> names = new ArrayList<>();
        for (Friend friend : mFriends) {
            names.add(friend.getShowName());
        }
        // Multiple choice mode makes the list track checked positions for getCheckedItemPositions.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
    }

    private void createRoom() {
        List<String> userIds = new ArrayList<>();
        List<String> names = new ArrayList<>();
        names.add(coreManager.getSelf().getNickName());
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        // Positions missing from the sparse array read as false, so unticked or untouched rows are
        // skipped. With nothing ticked the id list is empty and the name is just the user's own
        // nickname.
        for (int i = 0; i < mFriends.size(); i++) {
            if (checked.get(i)) {
                userIds.add(mFriends.get(i).getUserId());
                names.add(mFriends.get(i).getShowName());
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // The room name is the user's own nickname followed by each chosen friend's display name.
        // Example: own nickname A with ticked friends B and C gives roomName A、B、C, and their ids
        // id1 and id2 become userIds id1,id2.
        params.put("roomName", TextUtils.join("、", names));
        params.put("userIds", TextUtils.join(",", userIds));
        HttpUtils.get().url(coreManager.getConfig().ROOM_ADD).params(params).build().execute(new BaseCallback<MucRoom>(MucRoom.class) {
            @Override
            public void onResponse(ObjectResult<MucRoom> result) {
                if (result.getResultCode() == 1) {
                    ToastUtil.showToast(mContext, "群聊已创建");
                    finish();
                } else {
                    ToastUtil.showToast(mContext, result.getResultMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showErrorNet(mContext);
            }
        });
    }
}
