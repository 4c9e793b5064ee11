/*
 * Searches groups by the name passed in the content extra and lists the names of the matches. The
 * request asks, with the current token, for the first page of up to 50 rooms. Results are added
 * straight into the adapter, while a failure code or a network error is shown as a toast.
 */
package com.sk.weichat.ui.contacts;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.sk.weichat.R;
import com.sk.weichat.bean.message.MucRoom;
import com.sk.weichat.ui.base.TitleListActivity;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 按群名搜索到的群组
 */
public class SearchGroupListActivity extends TitleListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListContentView("群组");
        // Final so the callback can add to it; it holds only room names.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        mListView.setAdapter(adapter);

        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // The search text comes from the caller's content extra.
        params.put("roomName", getIntent().getStringExtra("content"));
        // Only the first page is requested, so at most 50 rooms are shown.
        params.put("pageIndex", "0");
        params.put("pageSize", "50");
        HttpUtils.get().url(coreManager.getConfig().GROUP_SEARCH).params(params).build().execute(new ListCallback<MucRoom>(MucRoom.class) {
            @Override
            public void onResponse(ArrayResult<MucRoom> result) {
                // Any code other than 1 shows the server's message and leaves the list empty.
                if (result.getResultCode() != 1) {
                    ToastUtil.showToast(mContext, result.getResultMsg());
                } else if (result.getData() != null) {
                    for (MucRoom room : result.getData()) {
                        // ArrayAdapter.add notifies the list after each add by default.
                        adapter.add(room.getName());
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // A network failure leaves the list empty and shows the generic error.
                ToastUtil.showNetError(mContext);
            }
        });
    }
}
