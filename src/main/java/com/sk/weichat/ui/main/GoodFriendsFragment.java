/*
 * Contacts tab showing entries for new friends and adding friends above an alphabetically grouped
 * friend list. Each onResume runs loadFriends, which pulls FRIENDS_LIST, writes every returned
 * friend into FriendDao and then calls showFriends. On a request error, showFriends runs on the
 * stored data alone. showFriends rebuilds mSortFriends from the local store, sorts it and notifies
 * the adapter that shares that list.
 */
package com.sk.weichat.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sk.weichat.R;
import com.sk.weichat.adapter.FriendSortAdapter;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.sortlist.BaseComparator;
import com.sk.weichat.sortlist.BaseSortModel;
import com.sk.weichat.sortlist.PingYinUtil;
import com.sk.weichat.ui.base.EasyFragment;
import com.sk.weichat.ui.contacts.NewFriendsActivity;
import com.sk.weichat.ui.find.PersonMessageActivity;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 通讯录的好友页：新的朋友、添加好友，以及按字母排序的好友
 */
public class GoodFriendsFragment extends EasyFragment {
    /**
     * Shared with FriendSortAdapter by reference, so it is cleared and refilled in place rather
     * than replaced. Item clicks read from it by position.
     */
    private List<BaseSortModel<Friend>> mSortFriends = new ArrayList<>();
    private FriendSortAdapter mAdapter;
    private String mLoginUserId;

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_friends;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean createView) {
        mLoginUserId = coreManager.getSelf().getUserId();
        appendClick(findViewById(R.id.tv_new_friend));
        appendClick(findViewById(R.id.tv_add_friend));
        ListView listView = findViewById(R.id.list_view);
        listView.setEmptyView(findViewById(R.id.tv_empty));
        mAdapter = new FriendSortAdapter(getActivity(), mSortFriends);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Friend friend = mSortFriends.get(position).getBean();
                startActivity(new Intent(getActivity(), PersonMessageActivity.class)
                        .putExtra("userId", friend.getUserId())
                        .putExtra("nickName", friend.getNickName())
                        .putExtra("isAttention", 1));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        loadFriends();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_new_friend:
                startActivity(new Intent(getActivity(), NewFriendsActivity.class));
                break;
            case R.id.tv_add_friend:
                startActivity(new Intent(getActivity(), AddFriendsActivity.class));
                break;
            default:
                break;
        }
    }

    // 从服务器取好友存到本地，再按字母排序显示
    private void loadFriends() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userId", mLoginUserId);
        params.put("keyword", "");
        HttpUtils.get().url(coreManager.getConfig().FRIENDS_LIST)
                .params(params)
                .build()
                .execute(new ListCallback<Friend>(Friend.class) {
                    @Override
                    public void onResponse(ArrayResult<Friend> result) {
                        // Only a success code with data triggers the merge, but showFriends runs
                        // in every case, so the list always reflects local storage.
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            for (Friend friend : result.getData()) {
                                // The server copy overwrites the local record, so the local remark
                                // name is read first and carried over, and the owner is set to the
                                // logged-in user. A friend not yet stored gets a null remark.
                                Friend local = FriendDao.getInstance().getFriend(mLoginUserId, friend.getUserId());
                                friend.setOwnerId(mLoginUserId);
                                friend.setRemarkName(local == null ? null : local.getRemarkName());
                                FriendDao.getInstance().createOrUpdateFriend(friend);
                            }
                        }
                        showFriends();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        showFriends();
                    }
                });
    }

    private void showFriends() {
        mSortFriends.clear();
        for (Friend friend : FriendDao.getInstance().getAllFriends(mLoginUserId)) {
            BaseSortModel<Friend> sortModel = new BaseSortModel<>();
            sortModel.setBean(friend);
            String pinyin = PingYinUtil.getPingYin(friend.getShowName());
            // The group letter is the first pinyin character in upper case; an empty pinyin or a
            // non-letter becomes #. Example: pinyin zhangsan gives Z, and pinyin starting with 7
            // gives #.
            String letter = TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0, 1).toUpperCase();
            sortModel.setFirstLetter(Character.isLetter(letter.charAt(0)) ? letter : "#");
            // An empty pinyin also gives # as the whole spelling, so such names still have a value
            // to sort on.
            sortModel.setWholeSpell(TextUtils.isEmpty(pinyin) ? "#" : pinyin);
            mSortFriends.add(sortModel);
        }
        Collections.sort(mSortFriends, new BaseComparator<Friend>());
        // The adapter holds mSortFriends, so notifying after the in-place rebuild is enough to
        // redraw.
        mAdapter.notifyDataSetChanged();
    }
}
