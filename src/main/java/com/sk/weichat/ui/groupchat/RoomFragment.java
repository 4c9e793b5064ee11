/*
 * Lists the nicknames of the user's group rooms from the local FriendDao store. Each onResume
 * requests ROOM_LIST_HIS, saves the returned rooms through FriendDao.addRooms, and refreshes the
 * list when that save completes. On a network error it shows whatever rooms are already stored.
 * The adapter and login user id are set in onActivityCreated, ahead of onResume, and both
 * callbacks rely on them.
 */
package com.sk.weichat.ui.groupchat;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.message.MucRoom;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.OnCompleteListener;
import com.sk.weichat.ui.base.EasyFragment;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 通讯录的群聊页：从服务器取我加入的群存到本地，再显示本地的群
 */
public class RoomFragment extends EasyFragment {
    private ArrayAdapter<String> mAdapter;
    private String mLoginUserId;
    /**
     * Created with the constructing thread's looper and handed to addRooms together with the
     * completion listener.
     */
    private Handler mHandler = new Handler();

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean createView) {
        mLoginUserId = coreManager.getSelf().getUserId();
        TextView tvEmpty = findViewById(R.id.tv_empty);
        tvEmpty.setText("暂无群聊");
        ListView listView = findViewById(R.id.list_view);
        listView.setEmptyView(tvEmpty);
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("type", "0");
        params.put("pageIndex", "0");
        params.put("pageSize", "200");
        HttpUtils.get().url(coreManager.getConfig().ROOM_LIST_HIS).params(params).build().execute(new ListCallback<MucRoom>(MucRoom.class) {
            @Override
            public void onResponse(ArrayResult<MucRoom> result) {
                // Needs a success code and non-null data. A success with null data, or any other
                // code, leaves the list as it was without redrawing it.
                if (result.getResultCode() == 1 && result.getData() != null) {
                    FriendDao.getInstance().addRooms(mHandler, mLoginUserId, result.getData(), new OnCompleteListener() {
                        @Override
                        public void onCompleted() {
                            showRooms();
                        }
                    });
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                showRooms();
            }
        });
    }

    private void showRooms() {
        // Clearing first makes each refresh replace the list instead of appending to it. Only the
        // nickname of each stored room is shown.
        mAdapter.clear();
        for (Friend room : FriendDao.getInstance().getAllRooms(mLoginUserId)) {
            mAdapter.add(room.getNickName());
        }
    }
}
