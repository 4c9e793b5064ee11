/*
 * Shows a paged list of incoming friend requests fetched from the server and lets the user accept
 * them. Each time the screen resumes or is pulled to refresh, getNewFriendList fills the shared
 * mList, and the inner adapter draws one row per entry. Tapping a row's button on a request whose
 * status is not 2 runs doAgreeOrAttention. That method calls the add-friend endpoint, sends a 501
 * new-friend message to the requester, updates the local new-friend records, broadcasts a UI
 * update and reloads the list. Tapping the row itself opens one of two profile screens, chosen by
 * the same status test.
 */
package com.sk.weichat.ui.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sk.weichat.R;
import com.sk.weichat.bean.AddAttentionResult;
import com.sk.weichat.bean.message.NewFriendMessage;
import com.sk.weichat.broadcast.CardcastUiUpdateUtil;
import com.sk.weichat.db.dao.NewFriendDao;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.helper.FriendHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.find.PersonMessageActivity;
import com.sk.weichat.ui.find.StrangerInfoActivity;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.CircleImageView;
import com.sk.weichat.view.WrapContentLinearLayoutManager;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MoreFriendsActivity extends BaseActivity {
    /**
     * Backing data for the adapter, which reads it by position. Only the list callback changes it:
     * it is cleared when page is 0 and appended to otherwise.
     */
    private List<NewFriendMessage> mList = new ArrayList<>();
    private MyRecyclerAdapter adapter;
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recycleView;
    private NestedScrollView nestedScroll;
    /**
     * Time of the last button tap that was accepted. With TIME_INTERVAL it ignores quick repeats:
     * a tap at 5000 ms is accepted, one at 5800 ms is ignored (800 is not > 1000), and one at 6100
     * ms is accepted.
     */
    private long mLastClickTime = 0;
    public static final long TIME_INTERVAL = 1000L;// 按钮点击间隔（连点读秒间隔）
    /**
     * Zero-based page index, sent as pageIndex. Pull-to-refresh sets it back to 0, and load-more
     * increments it.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_friends);
        initView();
    }


    @Override
    protected void onResume() {
        // Reloads on every return to the foreground, so an accept done on a profile screen shows
        // up here. The current page is reused and not reset.
        super.onResume();
        getNewFriendList();
    }

    // 初始化
    private void initView() {
        ((TextView) findViewById(R.id.tv_title_center)).setText("好友申请");
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nestedScroll = findViewById(R.id.nested_scroll);
        smartRefreshLayout = findViewById(R.id.smart_refresh);
        recycleView = findViewById(R.id.recycler);
        setAdapter();
        // Load-more is switched off, so the listener below does not fire and page stays 0 unless
        // this is changed.
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            page = 0;
            getNewFriendList();
            // The refresh is finished at once rather than when the response arrives, so the
            // spinner stops before the new data lands.
            refreshLayout.finishRefresh();
        });
        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            page++;
            getNewFriendList();
            refreshLayout.finishLoadMore();
        });
    }

    private void setAdapter() {
        // The layout manager is replaced on every call, but the adapter is created and attached
        // only once.
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext);
        recycleView.setLayoutManager(layoutManager);
        if (adapter == null) {
            adapter = new MyRecyclerAdapter();
            recycleView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    // 获取好友请求列表
    private void getNewFriendList() {
        // Requests one page of 20 items at the current page index.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("pageSize", "20");
        params.put("pageIndex", page + "");
        HttpUtils.get().url(coreManager.getConfig().MEWFRIENDS)
                .params(params)
                .build()
                .execute(new ListCallback<NewFriendMessage>(NewFriendMessage.class) {
                    @Override
                    public void onResponse(ArrayResult<NewFriendMessage> result) {
                        Logger.d(result.getData());
                        // Page 0 means a fresh load, so the old items are dropped before adding.
                        // Later pages append to what is already there.
                        if (page == 0) {
                            mList.clear();
                        }
                        // With null data the list keeps its prior content, which is empty after a
                        // page-0 clear.
                        if (result.getData() != null) {
                            mList.addAll(result.getData());
                        }
                        // Guards against a response that arrives before setAdapter has run.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    // Failures are ignored, and the list keeps showing what it had.
                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }

    /**
     * type only picks the toast: 0 gives add_friend_succ, and anything else gives agreed. The
     * adapter always passes 1.
     */
    private void doAgreeOrAttention(int position, int type, NewFriendMessage friend) {
        // The progress dialog is dismissed in both the success and the error callbacks.
        DialogHelper.showDefaulteMessageProgressDialog(this);
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("toUserId", friend.getUserId());

        HttpUtils.get().url(coreManager.getConfig().Add_friends)
                .params(params)
                .build()
                .execute(new BaseCallback<AddAttentionResult>(AddAttentionResult.class) {

                    @Override
                    public void onResponse(ObjectResult<AddAttentionResult> result) {
                        DialogHelper.dismissProgressDialog();
                        int hintId;
                        if (type == 0) {
                            hintId = R.string.add_friend_succ;
                        } else {
                            hintId = R.string.agreed;
                        }
                        ToastUtil.showToast(MoreFriendsActivity.this, hintId);
                        // 加好友成功后构造一条消息发送给对方
                        NewFriendMessage message = NewFriendMessage.createWillSendMessage(
                                coreManager.getSelf(),
                                501, null,
                                friend
                        );
                        // Notifies the requester, then updates local state. The message is stored
                        // with 2 and the requester's new-friend state is set to 12.
                        coreManager.sendNewFriendMessage(friend.getUserId(), message);
                        NewFriendDao.getInstance().ascensionNewFriend(message, 2);
                        FriendHelper.addFriendExtraOperation(coreManager.getSelf().getUserId(), friend.getUserId());
                        NewFriendDao.getInstance().changeNewFriendState(friend.getUserId(), 12);
                        // Tells other screens showing contacts to refresh.
                        CardcastUiUpdateUtil.broadcastUpdateUi(MoreFriendsActivity.this);
                        // Reloads so the accepted row comes back with status 2 and shows 已添加.
                        getNewFriendList();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        ToastUtil.showErrorNet(MoreFriendsActivity.this);
                    }
                });
    }

    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MainViewHolder> {
        @Override
        @NonNull
        public MyRecyclerAdapter.MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates against the parent without attaching, because the RecyclerView attaches the
            // row itself.
            View view = LayoutInflater.from(mContext).inflate(R.layout.row_new_friend, parent, false);
            return new MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyRecyclerAdapter.MainViewHolder holder, int position) {
            NewFriendMessage message = mList.get(position);
            String nickName = message.getNickName();
            int status = message.getStatus();
            String userId = message.getUserId();

            // Holders are recycled, so visibility is set on every bind. action_ll is always
            // hidden, and only the single button is used.
            holder.tvFocus.setVisibility(View.VISIBLE);
            holder.action_ll.setVisibility(View.GONE);
            // Status 2 marks an accepted request. It shows 已添加 with the selected style, and any
            // other status shows 同意. The click handlers use the same test.
            if (status == 2) {
                holder.tvFocus.setText("已添加");
                holder.tvFocus.setBackgroundResource(R.drawable.focus_select_shape);
            } else {
                holder.tvFocus.setText("同意");
                holder.tvFocus.setBackgroundResource(R.drawable.tv_release_shape);
            }

            holder.tvNickName.setText(nickName);
            AvatarHelper.getInstance().displayAvatar(userId, holder.ivAvatar);

            // The description is shown even when empty, since visibility is forced on.
            holder.tvContent.setVisibility(View.VISIBLE);
            holder.tvContent.setText(message.getDescription());
        }

        @Override
        public int getItemCount() {
            // Treats a null list as empty.
            return mList == null ? 0 : mList.size();
        }


        /**
         * Click listeners are attached once per holder. They read the item at click time, so they
         * follow whatever row the holder is currently bound to.
         */
        public class MainViewHolder extends RecyclerView.ViewHolder {

            private CircleImageView ivAvatar;
            private TextView tvNickName;
            private TextView tvFocus;
            private TextView tvContent;
            private final LinearLayout action_ll;

            public MainViewHolder(@NonNull View itemView) {
                super(itemView);
                ivAvatar = itemView.findViewById(R.id.avatar_img);
                tvNickName = itemView.findViewById(R.id.nick_name_tv);
                tvContent = itemView.findViewById(R.id.des_tv);
                tvFocus = itemView.findViewById(R.id.tvFocusOrCancel);
                action_ll = itemView.findViewById(R.id.action_ll);

                tvFocus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long currentTime = System.currentTimeMillis();
                        // Debounce: taps less than TIME_INTERVAL after the last accepted one do
                        // nothing.
                        if (currentTime - mLastClickTime > TIME_INTERVAL) {
                            // getLayoutPosition is read on each click, so a recycled holder acts
                            // on its current item. Already-accepted rows send nothing.
                            if (mList.get(getLayoutPosition()).getStatus() != 2) {
                                doAgreeOrAttention(getLayoutPosition(), 1, mList.get(getLayoutPosition()));
                            }
                            // The timestamp is updated even when no request is sent, so a tap on
                            // an accepted row also starts a new interval.
                            mLastClickTime = currentTime;
                        }
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Accepted requesters open PersonMessageActivity with isAttention set to
                        // 1. Others open StrangerInfoActivity with their name, their description
                        // and APPLY set to AGREE, so they can be accepted from there.
                        if (mList.get(getLayoutPosition()).getStatus() == 2) {
                            startActivity(new Intent(mContext, PersonMessageActivity.class)
                                    .putExtra("userId", mList.get(getLayoutPosition()).getUserId())
                                    .putExtra("isAttention", 1));
                        } else {
                            startActivity(new Intent(mContext, StrangerInfoActivity.class)
                                    .putExtra("userId", mList.get(getLayoutPosition()).getUserId())
                                    .putExtra("nickName", mList.get(getLayoutPosition()).getNickName())
                                    .putExtra("description", mList.get(getLayoutPosition()).getDescription())
                                    .putExtra("APPLY", "AGREE")
                            );
                        }
                    }
                });

            }
        }
    }
}
