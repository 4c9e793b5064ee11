/*
 * Shows two server-loaded lists that are refreshed on every resume: incoming friend entries in
 * mList, bound by MyRecyclerAdapter, and recommended users in mList1, bound by MyRecyclerAdapter1.
 * Tapping an incoming row's button sends an agree request through doAgreeOrAttention. Tapping a
 * recommended row's button first runs getFriendsInfo, which stores the profile in mUser and then
 * calls doAddAttention, which may go on to doSayHello. Both row buttons share mLastClickTime, so
 * taps inside TIME_INTERVAL are dropped across both lists. mUser must be filled by getFriendsInfo
 * before doAddAttention or doSayHello build messages from it.
 */
package com.sk.weichat.ui.contacts;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.orhanobut.logger.Logger;
import com.sk.weichat.R;
import com.sk.weichat.bean.AddAttentionResult;
import com.sk.weichat.bean.AttentionUser;
import com.sk.weichat.bean.User;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.bean.message.NewFriendMessage;
import com.sk.weichat.broadcast.CardcastUiUpdateUtil;
import com.sk.weichat.db.InternationalizationHelper;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.NewFriendDao;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.helper.FriendHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.find.PersonMessageActivity;
import com.sk.weichat.ui.find.StrangerInfoActivity;
import com.sk.weichat.util.TimeUtils;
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
import java.util.UUID;

import okhttp3.Call;

/**
 * 新的朋友
 */
public class NewFriendsActivity extends BaseActivity implements View.OnClickListener {
    // 防止快速点击回调多次
    public static final long TIME_INTERVAL = 1000;


    /**
     * Time of the last accepted button tap. It is shared by the button listeners of both adapters,
     * so a tap in one list also blocks taps in the other list for TIME_INTERVAL milliseconds. It
     * starts at 0, so the first tap always passes.
     */
    private long mLastClickTime = 0;

    /**
     * Incoming entries for MyRecyclerAdapter. getNewFriendList replaces the whole list rather than
     * merging into it, and getItemCount treats a null reference as an empty list.
     */
    private List<NewFriendMessage> mList = new ArrayList<>();
    /**
     * Recommended users for MyRecyclerAdapter1. getMayKnowFriend replaces the whole list, and
     * getItemCount treats a null reference as empty.
     */
    private List<NewFriendMessage> mList1 = new ArrayList<>();
    private MyRecyclerAdapter adapter;
    private MyRecyclerAdapter1 adapter1;
    private RecyclerView recyclerView;
    private RecyclerView recyclerView1;
    private LinearLayout llSearch, llPhoneContract;
    private TextView tvTitle;
    /**
     * Packet id of the last new-friend message sent by doSayHello or by the type 2/4 branch of
     * doAddAttention.
     */
    private String addhaoyouid;
    /**
     * Profile loaded by getFriendsInfo. doAddAttention and doSayHello build their outgoing
     * messages from it, so it has to be set before either of them runs.
     */
    private User mUser;
    /**
     * Set to 0 on the type 1/3 branch and to 1 on the type 2/4 branch of doAddAttention.
     */
    private int isyanzheng;
    /**
     * Holds the intent most recently built by onClick for the contacts or search screen.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friends);

        // onCreate only builds the views and clears unread state. The lists load in onResume, so
        // they are fetched again whenever the user comes back from a detail, search or contacts
        // screen.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The two requests run independently. Each callback swaps only its own list and notifies
        // only its own adapter, so they may finish in either order.
        getNewFriendList();
        getMayKnowFriend();
    }

    /**
     * Fetches recommended users from NEWFRIEND_RECO, sending only the access token. Errors are
     * ignored, so the rows already on screen stay as they were.
     */
    private void getMayKnowFriend() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        String Url = coreManager.getConfig().NEWFRIEND_RECO;
        HttpUtils.get().url(Url)
                .params(params)
                .build()
                .execute(new ListCallback<NewFriendMessage>(NewFriendMessage.class) {
                    @Override
                    public void onResponse(ArrayResult<NewFriendMessage> result) {
                        // The null check covers an earlier response that left mList1 null. The old
                        // list is then dropped in favour of the new reference.
                        if (mList1 != null) {
                            mList1.clear();
                        }
                        mList1 = result.getData();

                        // adapter1 reads mList1 on every bind, so one notify is enough to show the
                        // new reference.
                        if (adapter1 != null) {
                            adapter1.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
    }

    private void getNewFriendList() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // Requests page 0 with a page size of 10. No later pages are ever requested here.
        params.put("pageSize", "10");
        params.put("pageIndex", "0");
        String Url = coreManager.getConfig().MEWFRIENDS;
        HttpUtils.get().url(Url)
                .params(params)
                .build()
                .execute(new ListCallback<NewFriendMessage>(NewFriendMessage.class) {
                    @Override
                    public void onResponse(ArrayResult<NewFriendMessage> result) {
                        Logger.d(result.getData());
                        if (mList != null) {
                            mList.clear();
                        }
                        // Replacing the reference works because the adapter reads the mList field
                        // on each call instead of keeping its own copy.
                        mList = result.getData();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
    }

    private void initView() {
        // The three read-state updates run before any view is set up, so entering this screen
        // clears the unread markers for new-friend entries even if both requests later fail.
        FriendDao.getInstance().markUserMessageRead(coreManager.getSelf().getUserId(), "10001");
        NewFriendDao.getInstance().markNewFriendRead(coreManager.getSelf().getUserId());
        // 清除新朋友的未读数
        NewFriendDao.getInstance().resetAllNewFriendUnRead(coreManager.getSelf().getUserId());
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NewFriendsActivity.this, MoreFriendsActivity.class));

            }
        });
        llSearch = (LinearLayout) findViewById(R.id.llSearch);
        llPhoneContract = (LinearLayout) findViewById(R.id.llPhoneContract);

        tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setText(InternationalizationHelper.getString("JXNewFriendVC_NewFirend"));
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView1 = (RecyclerView) findViewById(R.id.recycler1);

        // Both adapters are attached here in onCreate, before onResume starts the requests. The
        // callbacks therefore find non-null adapters to notify.
        setAdapter();
        setAdapter1();
        llSearch.setOnClickListener(this);
        llPhoneContract.setOnClickListener(this);
    }

    private void setAdapter1() {
        WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(mContext);
        recyclerView1.setLayoutManager(manager);
        // The adapter is created and attached only once. Calling this method again only installs a
        // new layout manager.
        if (adapter1 == null) {
            adapter1 = new MyRecyclerAdapter1();
            recyclerView1.setAdapter(adapter1);
        }
        adapter.notifyDataSetChanged();
    }

    private void setAdapter() {
        WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(mContext);
        recyclerView.setLayoutManager(manager);
        if (adapter == null) {
            adapter = new MyRecyclerAdapter();
            recyclerView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Both entries open a separate screen. The intent is kept in the intent field rather than
        // in a local variable.
        switch (v.getId()) {
            //通讯录
            case R.id.llPhoneContract:

                intent = new Intent(this, ContactsActivity.class);
                startActivity(intent);

                break;
            //搜索好友
            case R.id.llSearch:
                intent = new Intent(this, NewSearchFriendActivity.class);
                startActivity(intent);

                break;

        }
    }

    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MainViewHolder> {

        @NonNull
        @Override
        public MainViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.row_new_friend, viewGroup, false);
            return new MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MainViewHolder mainViewHolder, int i) {
            // Reads the mList field at bind time, so the row always matches the list most recently
            // stored by getNewFriendList.
            NewFriendMessage newFriendMessage = mList.get(i);
            String nick_name = newFriendMessage.getNickName();
            int friendStatus = newFriendMessage.getStatus();
            String userId = newFriendMessage.getUserId();
            // Every view state is set again on each bind because holders are recycled. Skipping a
            // branch would leave the previous row's text, background or visibility in place.
            mainViewHolder.tvFocus.setVisibility(View.VISIBLE);
            mainViewHolder.action_ll.setVisibility(View.GONE);
            // Status 2 shows "已添加" on focus_select_shape. Every other status shows "同意" on
            // tv_release_shape, and the click handler only sends a request for those non-2 rows.
            if (friendStatus == 2) {
                mainViewHolder.tvFocus.setText("已添加");
                mainViewHolder.tvFocus.setBackgroundResource(R.drawable.focus_select_shape);
            } else {
                mainViewHolder.tvFocus.setText("同意");
                mainViewHolder.tvFocus.setBackgroundResource(R.drawable.tv_release_shape);
            }
            mainViewHolder.tvNickName.setText(nick_name);
            // Incoming rows load their avatar through AvatarHelper, while recommended rows use the
            // Glide path in MyRecyclerAdapter1.
            AvatarHelper.getInstance().displayAvatar(userId, mainViewHolder.ivAvatar);
            mainViewHolder.tvContent.setVisibility(View.VISIBLE);
            mainViewHolder.tvContent.setText(newFriendMessage.getDescription());

        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        public class MainViewHolder extends RecyclerView.ViewHolder {

            private final CircleImageView ivAvatar;
            private final LinearLayout action_ll;
            private final TextView tvNickName;
            private final TextView tvContent;
            private final TextView tvFocus;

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
                        // Debounce example with TIME_INTERVAL 1000: taps at 0 ms and 600 ms send
                        // one request, and a tap at 1200 ms passes because 1200 > 1000. The time
                        // is recorded even for status-2 rows, so tapping an added row also blocks
                        // the next second.
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - mLastClickTime > TIME_INTERVAL) {
                            if (mList.get(getLayoutPosition()).getStatus() != 2) {
                                // getLayoutPosition is read at tap time, so the entry matches the
                                // row shown now and not the one first bound to this holder.
                                // Passing type 1 makes doAgreeOrAttention show the agreed toast.
                                doAgreeOrAttention(getLayoutPosition(), 1, mList.get(getLayoutPosition()));
                            }
                            mLastClickTime = currentTime;
                        }
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Status 2 opens the person page with isAttention set to 1. Any other
                        // status opens the stranger page with APPLY set to AGREE, plus the
                        // nickname and description of the request.
                        if (mList.get(getLayoutPosition()).getStatus() == 2) {
                            startActivity(new Intent(mContext, PersonMessageActivity.class)
                                    .putExtra("userId", mList.get(getLayoutPosition()).getUserId())
                                    .putExtra("isAttention", 1));
                        } else {
                            startActivity(new Intent(mContext, StrangerInfoActivity.class)
                                    .putExtra("userId", mList.get(getLayoutPosition()).getUserId())
                                    .putExtra("nickName", mList.get(getLayoutPosition()).getNickName())
                                    .putExtra("description", mList.get(getLayoutPosition()).getDescription())
                                    .putExtra("APPLY", "AGREE"));
                        }
                    }
                });
            }
        }

    }

    /**
     * Uses the same row layout as MyRecyclerAdapter but reads mList1. Non-2 statuses show "添加", no
     * description is bound, and a button tap starts the getFriendsInfo chain instead of an agree
     * request.
     */
    public class MyRecyclerAdapter1 extends RecyclerView.Adapter<MyRecyclerAdapter1.MainViewHolder> {

        @NonNull
        @Override
        public MainViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.row_new_friend, viewGroup, false);
            return new MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MainViewHolder mainViewHolder, int i) {
            NewFriendMessage newFriendMessage = mList1.get(i);
            String nick_name = newFriendMessage.getNickName();
            int friendStatus = newFriendMessage.getStatus();
            String userId = newFriendMessage.getUserId();
            // As in the other adapter, visibility, text and background are reset on each bind so
            // recycled holders carry no state from an earlier row.
            mainViewHolder.tvFocus.setVisibility(View.VISIBLE);
            mainViewHolder.action_ll.setVisibility(View.GONE);
            if (friendStatus == 2) {
                mainViewHolder.tvFocus.setText("已添加");
                mainViewHolder.tvFocus.setBackgroundResource(R.drawable.focus_select_shape);
            } else {
                mainViewHolder.tvFocus.setText("添加");
                mainViewHolder.tvFocus.setBackgroundResource(R.drawable.tv_release_shape);
            }
            mainViewHolder.tvNickName.setText(nick_name);
            String avatarUrl = AvatarHelper.getAvatarUrl(userId, false);
            // Glide decodes the avatar as a bitmap and center-crops it. setResource then wraps it
            // in a circular RoundedBitmapDrawable. If the load fails, ic_launcher_round is shown
            // without passing through setResource.
            Glide.with(mContext).load(avatarUrl).asBitmap().error(R.mipmap.ic_launcher_round).centerCrop().into(new BitmapImageViewTarget(mainViewHolder.ivAvatar) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    mainViewHolder.ivAvatar.setImageDrawable(circularBitmapDrawable);
                }
            });

        }

        @Override
        public int getItemCount() {
            return mList1 == null ? 0 : mList1.size();
        }

        public class MainViewHolder extends RecyclerView.ViewHolder {

            private final CircleImageView ivAvatar;
            private final LinearLayout action_ll;
            private final TextView tvNickName;
            private final TextView tvContent;
            private final TextView tvFocus;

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
                        // Same shared debounce as the incoming list. A tap there within the last
                        // TIME_INTERVAL also blocks this tap.
                        if (currentTime - mLastClickTime > TIME_INTERVAL) {
                            if (mList1.get(getLayoutPosition()).getStatus() != 2) {
                                // This tap sends no add request by itself. It first loads the
                                // user's profile, and getFriendsInfo then calls doAddAttention, so
                                // one tap makes two requests in sequence.
                                getFriendsInfo(mList1.get(getLayoutPosition()).getUserId());
                            }
                            mLastClickTime = currentTime;
                        }
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Status 2 opens the person page with the user id and nickname. Other
                        // statuses open the stranger page with APPLY set to ADD and no
                        // description.
                        if (mList1.get(getLayoutPosition()).getStatus() == 2) {
                            startActivity(new Intent(mContext, PersonMessageActivity.class)
                                    .putExtra("userId", mList1.get(getLayoutPosition()).getUserId())
                                    .putExtra("nickName", mList1.get(getLayoutPosition()).getNickName()));
                        } else {
                            startActivity(new Intent(mContext, StrangerInfoActivity.class)
                                    .putExtra("userId", mList1.get(getLayoutPosition()).getUserId())
                                    .putExtra("nickName", mList1.get(getLayoutPosition()).getNickName())
                                    .putExtra("APPLY", "ADD"));
                        }
                    }
                });
            }
        }

    }

    private void doSayHello(String msg, String toUserId) {
        // 给目标发一条打招呼的消息
        if (TextUtils.isEmpty(msg)) {
            msg = InternationalizationHelper.getString("HEY-HELLO");
        }

        // The code-500 message is built from mUser, stored locally and then sent to toUserId. Its
        // packet id is kept in addhaoyouid.
        NewFriendMessage message = NewFriendMessage.createWillSendMessage(coreManager.getSelf(), 500, msg, mUser);
        NewFriendDao.getInstance().createOrUpdateNewFriend(message);
        coreManager.sendNewFriendMessage(toUserId, message);
        addhaoyouid = message.getPacketId();

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setFromUserId(coreManager.getSelf().getUserId());
        chatMessage.setFromUserName(coreManager.getSelf().getNickName());
        chatMessage.setContent(InternationalizationHelper.getString("HEY-HELLO"));
        chatMessage.setType(1);
        chatMessage.setMySend(true);
        chatMessage.setMessageState(1);
        // A fresh UUID with the dashes removed gives the local chat line its own packet id,
        // separate from the id of the sent new-friend message.
        chatMessage.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        chatMessage.setTimeSend(TimeUtils.sk_time_current_time());
        // The line is saved under the owner and user ids taken from the sent message, so it lands
        // in the single chat tied to that message.
        ChatMessageDao.getInstance().saveNewSingleChatMessage(message.getOwnerId(), message.getUserId(), chatMessage);

    }

    // 同意关注
    private void doAgreeOrAttention(int position, final int type, NewFriendMessage friend) {
        // The progress dialog is shown before the Add_friends request and is dismissed on both
        // response and error. type only selects the toast: 0 gives add_friend_succ and any other
        // value gives agreed.
        DialogHelper.showDefaulteMessageProgressDialog(this);
        String url = coreManager.getConfig().Add_friends;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("toUserId", friend.getUserId());
        HttpUtils.get().url(url)
                .params(params)
                .build()
                .execute(new BaseCallback<AddAttentionResult>(AddAttentionResult.class) {
                    @Override
                    public void onResponse(ObjectResult<AddAttentionResult> result) {
                        DialogHelper.dismissProgressDialog();
                        // Any result code other than 1 shows the server message and stops here,
                        // leaving local state and both lists untouched.
                        if (result.getResultCode() != 1) {
                            ToastUtil.showToast(NewFriendsActivity.this, result.getResultMsg());
                            return;
                        }
                        int tipId = type == 0 ? R.string.add_friend_succ : R.string.agreed;
                        ToastUtil.showToast(NewFriendsActivity.this, tipId);
                        // On success, a 501 message built from the tapped entry is sent to that
                        // user. The stored entry is then raised, friend extras are added, its
                        // state is set to 12, other screens are told to refresh, and both lists
                        // are reloaded.
                        NewFriendMessage message = NewFriendMessage.createWillSendMessage(coreManager.getSelf(), 501, null, friend);
                        coreManager.sendNewFriendMessage(friend.getUserId(), message);

                        // 将本地状态置为agreed
                        NewFriendDao.getInstance().ascensionNewFriend(message, 2);
                        // 添加朋友扩展操作
                        FriendHelper.addFriendExtraOperation(coreManager.getSelf().getUserId(), friend.getUserId());

                        NewFriendDao.getInstance().changeNewFriendState(friend.getUserId(), 12);
                        // 此处不管消息是否已经发出都更新UI
                        CardcastUiUpdateUtil.broadcastUpdateUi(NewFriendsActivity.this);
                        // Reloading from the server, rather than editing mList in place, picks up
                        // the new status 2, so the row shows "已添加" and its button stops sending
                        // requests.
                        getNewFriendList();
                        getMayKnowFriend();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        // A network failure only dismisses the dialog and shows a network error.
                        // Nothing is stored or sent.
                        ToastUtil.showErrorNet(NewFriendsActivity.this);
                    }
                });

    }

    /**
     * Called only from getFriendsInfo, after mUser has been set. The response type picks the
     * follow-up: 1 or 3 sends a hello through doSayHello, 2 or 4 sends a 508 message to mUser, 5
     * shows add_attention_failed, and any other type sends nothing.
     */
    private void doAddAttention(String friendUserId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("toUserId", friendUserId);
        DialogHelper.showDefaulteMessageProgressDialog(this);
        String Url = coreManager.getConfig().FRIENDS_ATTENTION_ADD;
        HttpUtils.get().url(Url)
                .params(params)
                .build()
                .execute(new BaseCallback<AddAttentionResult>(AddAttentionResult.class) {

                    @Override
                    public void onResponse(ObjectResult<AddAttentionResult> result) {
                        DialogHelper.dismissProgressDialog();

                        // A result code of 1 and non-null data are both required. Otherwise no
                        // message is sent and only the server message is shown.
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            if (result.getData().getType() == 1 || result.getData().getType() == 3) {
                                isyanzheng = 0;
                                doSayHello(InternationalizationHelper.getString("JXUserInfoVC_Hello"), friendUserId);
                            } else if (result.getData().getType() == 2 || result.getData().getType() == 4) {
                                isyanzheng = 1;

                                // The 508 message is built from mUser, stored, and sent to mUser's
                                // id rather than to friendUserId. Both ids come from the same
                                // tapped row through getFriendsInfo.
                                NewFriendMessage message = NewFriendMessage.createWillSendMessage(coreManager.getSelf(), 508, null, mUser);
                                NewFriendDao.getInstance().createOrUpdateNewFriend(message);
                                coreManager.sendNewFriendMessage(mUser.getUserId(), message);
                                addhaoyouid = message.getPacketId();

                                ToastUtil.showToast(NewFriendsActivity.this.mContext, result.getResultMsg());
                            } else if (result.getData().getType() == 5) {
                                ToastUtil.showToast(NewFriendsActivity.this.mContext, R.string.add_attention_failed);
                            }
                        } else {
                            Toast.makeText(NewFriendsActivity.this.mContext, "" + result.getResultMsg(), Toast.LENGTH_SHORT).show();
                        }
                        // Runs after every branch, so the server message toast follows any branch
                        // toast, and the lists are reloaded whatever the outcome was.
                        ToastUtil.showToast(NewFriendsActivity.this, result.getResultMsg());
                        getNewFriendList();
                        getMayKnowFriend();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A network failure dismisses the dialog and shows both the hello-failed
                        // text and the generic network error. The lists are not reloaded.
                        DialogHelper.dismissProgressDialog();
                        Toast.makeText(NewFriendsActivity.this.mContext, R.string.tip_hello_failed, Toast.LENGTH_SHORT).show();
                        ToastUtil.showErrorNet(NewFriendsActivity.this.mContext);
                    }
                });
    }

    /**
     * First step of the add flow for a recommended row. It loads the profile, stores it in mUser,
     * syncs the stored relationship from the profile's friends field, and then starts
     * doAddAttention with the same user id.
     */
    private void getFriendsInfo(String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userId", userId);
        String Url = coreManager.getConfig().USER_GET_URL;

        HttpUtils.get().url(Url)
                .params(params)
                .build()
                .execute(new BaseCallback<User>(User.class) {
                    @Override
                    public void onResponse(ObjectResult<User> result) {
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            mUser = result.getData();

                            // Users whose userType is 2 stop here once mUser is stored: no
                            // relationship update, no add request and no toast.
                            if (mUser.getUserType() != 2) {
                                // 关系
                                AttentionUser attentionUser = mUser.getFriends();
                                // updateFriendRelationship returns whether the stored relation
                                // changed, and a UI refresh is broadcast only in that case.
                                // doAddAttention runs either way.
                                if (FriendHelper.updateFriendRelationship(coreManager.getSelf().getUserId(), mUser.getUserId(), attentionUser)) {
                                    // 关系有变化，发送广播更新UI
                                    CardcastUiUpdateUtil.broadcastUpdateUi(mContext);
                                }
                                doAddAttention(userId);
                            }
                        } else {
                            // A result code other than 1, or missing data, shows a data error and
                            // leaves mUser as it was.
                            ToastUtil.showErrorData(mContext);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // On a network failure mUser is not changed, and no add request is made.
                        ToastUtil.showNetError(mContext);
                    }
                });
    }
}
