/*
 * Runs a chat screen with one friend or group. Each resume reloads that conversation's messages
 * from the DAO into one shared list. On first start it sends any shared image or invite link. Its
 * bottom buttons open transfer, red-packet and borrow pages for a result. onActivityResult hands
 * each returned amount and pay password to sendMoney, which posts them to the server; on success
 * the returned id and a display text go out as a JSON chat message through sendMessage. Tapping
 * such a message reads that id back and either opens the red packet or loads server detail to
 * choose a detail page.
 */
package com.sk.weichat.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.message.ChatMessage;
import com.sk.weichat.db.dao.ChatMessageDao;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.mine.ChattransferReturnActivity;
import com.sk.weichat.ui.mine.chatBottom.BorrowFromOtherActivity;
import com.sk.weichat.ui.mine.chatBottom.ChatTransferActivity;
import com.sk.weichat.ui.mine.chatBottom.LendMoneyToYouActivity;
import com.sk.weichat.ui.mine.redpacket.GroupSendRedpacketActivity;
import com.sk.weichat.ui.mine.redpacket.SendSingleChatRedPacketActivity;
import com.sk.weichat.ui.mine.redpacket.TransferDetailActivity;
import com.sk.weichat.util.CommonAdapter;
import com.sk.weichat.util.CommonViewHolder;
import com.sk.weichat.util.TimeUtils;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.RedDialogUnits;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.JsonCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

/**
 * 聊天页：和一个好友（或群）的消息，底部转账、红包、借条；别处分享过来的图片、链接作为消息发出
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message type codes. onMessageClick ignores every type below TYPE_TRANSFER (4). It treats any
     * type of 4 or more that is neither 4 nor 5 as a borrow bill, so these values and their order
     * matter.
     */
    private static final int TYPE_IMAGE = 2;
    private static final int TYPE_LINK = 3;
    private static final int TYPE_TRANSFER = 4;
    private static final int TYPE_RED_PACKET = 5;
    private static final int TYPE_BORROW = 6;

    /**
     * Request codes for the three money pages; onActivityResult acts only when one of these is
     * paired with that page's expected result code (17, or 15 for borrow).
     */
    private static final int REQUEST_TRANSFER = 1;
    private static final int REQUEST_RED_PACKET = 2;
    private static final int REQUEST_BORROW = 3;

    /**
     * Comes from the "friend" extra or, failing that, from FriendDao by owner and friend id; a
     * room flag of 1 marks a group throughout this class.
     */
    private Friend mFriend;
    private String mFriendId;
    private String mLoginUserId;
    /**
     * Final and shared by reference with ChatAdapter and the item click listener, so it is cleared
     * and refilled in place, never reassigned.
     */
    private final List<ChatMessage> mChatMessages = new ArrayList<>();
    private ChatAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        mLoginUserId = coreManager.getSelf().getUserId();
        mFriendId = getIntent().getStringExtra("userId");
        mFriend = (Friend) getIntent().getSerializableExtra("friend");
        // Callers may pass only "userId"; the local friend record then supplies the name and room
        // flag.
        if (mFriend == null) {
            mFriend = FriendDao.getInstance().getFriend(mLoginUserId, mFriendId);
        }
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(mFriend.getShowName());
        findViewById(R.id.tvTransfer).setOnClickListener(this);
        findViewById(R.id.tvRedPacket).setOnClickListener(this);
        findViewById(R.id.tvBorrow).setOnClickListener(this);
        // 群里只发红包
        if (mFriend.getRoomFlag() == 1) {
            findViewById(R.id.tvTransfer).setVisibility(View.GONE);
            findViewById(R.id.tvBorrow).setVisibility(View.GONE);
        }
        ListView listView = (ListView) findViewById(R.id.chat_lv);
        mAdapter = new ChatAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mChatMessages directly because the adapter is built on that
                // same list and no header views are added.
                onMessageClick(mChatMessages.get(position));
            }
        });

        // A recreated activity still carries the same intent extras, so without this check a
        // shared image or link would be sent again after each rotation or restore.
        if (savedInstanceState == null) {
            String filePath = getIntent().getStringExtra("filePath");
            String inviteUrl = getIntent().getStringExtra("inviteUrl");
            // Both extras may be present; the image is then sent before the link, each as its own
            // message.
            if (filePath != null) {
                sendMessage(TYPE_IMAGE, filePath);
            }
            if (inviteUrl != null) {
                sendMessage(TYPE_LINK, inviteUrl);
            }
            // 从钱包选好友转账，直接进转账页
            if ("PersonalInfoActivity-TRANS".equals(getIntent().getStringExtra("comeFrom"))) {
                onClick(findViewById(R.id.tvTransfer));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first after onCreate, so the list is rebuilt from
        // the DAO after returning from any money or detail page.
        coreManager.receiveChatMessages(mFriendId);
        loadMessages();
    }

    /**
     * Replaces the whole list with the DAO's rows for this login user and friend id, then redraws;
     * nothing is merged or appended.
     */
    private void loadMessages() {
        mChatMessages.clear();
        mChatMessages.addAll(ChatMessageDao.getInstance().getSingleChatMessages(mLoginUserId, mFriendId));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds an outgoing message marked as sent by the login user, hands it to coreManager for
     * this friend id, then reloads so the list shows what the DAO now holds.
     */
    private void sendMessage(int type, String content) {
        ChatMessage message = new ChatMessage();
        message.setFromUserId(mLoginUserId);
        message.setFromUserName(coreManager.getSelf().getNickName());
        message.setContent(content);
        message.setType(type);
        message.setMySend(true);
        message.setMessageState(1);
        // A random 36-character UUID with its four dashes removed gives a 32-character packet id.
        message.setPacketId(UUID.randomUUID().toString().replaceAll("-", ""));
        message.setTimeSend(TimeUtils.sk_time_current_time());
        coreManager.sendChatMessage(mFriendId, message);
        loadMessages();
    }

    /**
     * Each button opens its page for a result; the transfer page also gets the coinName this
     * activity was itself started with.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tvTransfer:
                intent = new Intent(this, ChatTransferActivity.class);
                intent.putExtra("userId", mFriendId);
                intent.putExtra("nickName", mFriend.getShowName());
                intent.putExtra("AppConstant.EXTRA_FRIEND", mFriend);
                intent.putExtra("coinName", getIntent().getStringExtra("coinName"));
                startActivityForResult(intent, REQUEST_TRANSFER);
                break;
            case R.id.tvRedPacket:
                // For groups the group red-packet page is opened without a userId; single chats
                // pass the friend id.
                if (mFriend.getRoomFlag() == 1) {
                    intent = new Intent(this, GroupSendRedpacketActivity.class);
                } else {
                    intent = new Intent(this, SendSingleChatRedPacketActivity.class);
                    intent.putExtra("userId", mFriendId);
                }
                startActivityForResult(intent, REQUEST_RED_PACKET);
                break;
            case R.id.tvBorrow:
                intent = new Intent(this, BorrowFromOtherActivity.class);
                intent.putExtra("friendNickName", mFriend.getShowName());
                intent.putExtra("userId", mFriendId);
                startActivityForResult(intent, REQUEST_BORROW);
                break;
        }
    }

    /**
     * 转账、红包页以 17 返回，借条页以 15 返回，带着支付密码；这里交给服务器，成功后作为消息发给对方
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A page closed without returning data, for example by back, sends nothing.
        if (data == null) {
            return;
        }
        // Amount and coin name are read the same way for all three kinds; the branches below add
        // their own fields.
        Map<String, String> params = new HashMap<>();
        params.put("money", data.getStringExtra("money"));
        params.put("coinName", data.getStringExtra("coinName"));
        // A request code whose page returned a different result code falls through every branch
        // and nothing is posted.
        if (requestCode == REQUEST_TRANSFER && resultCode == 17) {
            params.put("remark", data.getStringExtra("remark"));
            sendMoney(coreManager.getConfig().SEND_TRANSFER, params, data, TYPE_TRANSFER, data.getStringExtra("greetings"));
        } else if (requestCode == REQUEST_RED_PACKET && resultCode == 17) {
            params.put("count", data.getStringExtra("count"));
            params.put("type", data.getStringExtra("type"));
            params.put("greetings", data.getStringExtra("greetings"));
            sendMoney(coreManager.getConfig().SEND_RED_PACKET, params, data, TYPE_RED_PACKET, data.getStringExtra("greetings"));
        } else if (requestCode == REQUEST_BORROW && resultCode == 15) {
            params.put("reason", data.getStringExtra("reason"));
            params.put("period", data.getStringExtra("period"));
            params.put("dayRate", data.getStringExtra("dayRate"));
            params.put("isAutoDeduction", data.getStringExtra("isAutoDeduction"));
            // The borrow message text is built locally: a friend shown as "Li", money "100" and
            // coin "ABC" give "向Li借款\n100ABC".
            String text = "向" + mFriend.getShowName() + "借款\n" + data.getStringExtra("money") + data.getStringExtra("coinName");
            sendMoney(coreManager.getConfig().SEND_BORROW_BILL, params, data, TYPE_BORROW, text);
        }
    }

    /**
     * Adds the token and target user to the caller's params and posts them with the pay password
     * passed to addSecret. It sends a chat message only when the server accepts.
     */
    private void sendMoney(String url, Map<String, String> params, Intent data, final int type, final String text) {
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("toUserId", mFriendId);
        HttpUtils.post().url(url)
                .params(params)
                .addSecret(data.getStringExtra("payPassword"))
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        // The data string must be a JSON object with an "id"; a success code with
                        // null data is treated as a failure and shows the server message.
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            // An ordered fastjson object keeps "id" before "text", so the content
                            // reads like {"id":"…","text":"…"}, which onMessageClick and the
                            // adapter parse back.
                            JSONObject content = new JSONObject(true);
                            content.put("id", JSON.parseObject(result.getData()).getString("id"));
                            content.put("text", text);
                            sendMessage(type, content.toJSONString());
                        } else {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetError(mContext);
                    }
                });
    }

    /**
     * 自己发的转账看收款状态；收到的转账待收款时去收款，否则看详情；收到的红包先拆开；借条看详情，对方的且未出借才能出借
     */
    private void onMessageClick(ChatMessage message) {
        // Plain images and links (types 2 and 3) have no JSON content and no click action.
        if (message.getType() < TYPE_TRANSFER) {
            return;
        }
        // Only money messages reach here, and their content is the JSON built in sendMoney.
        String id = JSON.parseObject(message.getContent()).getString("id");
        if (message.getType() == TYPE_TRANSFER && message.isMySend()) {
            // A transfer this user sent goes straight to the return page with clickType 4, without
            // fetching detail first.
            startActivity(new Intent(this, ChattransferReturnActivity.class).putExtra("id", id).putExtra("clickType", 4));
        } else if (message.getType() == TYPE_TRANSFER) {
            loadDetail(coreManager.getConfig().CHAT_TRANSFER_DETAIL + id, TYPE_TRANSFER, false);
        } else if (message.getType() == TYPE_RED_PACKET && !message.isMySend()) {
            openRedPacket(id);
        } else if (message.getType() == TYPE_RED_PACKET) {
            loadDetail(coreManager.getConfig().CHAT_RED_PACKET_DETAIL + id, TYPE_RED_PACKET, true);
        } else {
            // Every other type of 4 or more lands here as a borrow bill; mySend decides in
            // loadDetail whether lending is offered.
            loadDetail(coreManager.getConfig().CHAT_BORROW_DETAIL + id, TYPE_BORROW, message.isMySend());
        }
    }

    /**
     * Posts an open request for a received red packet. On success it shows the packet dialog,
     * whose action loads the detail. On any other result code it shows the server message and
     * loads the detail at once.
     */
    private void openRedPacket(final String id) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.post().url(coreManager.getConfig().OPEN_RED_PACKET + id)
                .params(params)
                .build()
                .execute(new JsonCallback() {

                    @Override
                    public void onResponse(String json) {
                        final String detailUrl = coreManager.getConfig().CHAT_RED_PACKET_DETAIL + id;
                        JSONObject reply = JSON.parseObject(json);
                        if (reply.getIntValue("resultCode") == 1) {
                            // The raw reply JSON is passed to the dialog, and the detail request
                            // is deferred until the dialog calls back.
                            RedDialogUnits.createDialog(mContext, () -> loadDetail(detailUrl, TYPE_RED_PACKET, false), json);
                        } else {
                            ToastUtil.showToast(mContext, reply.getString("resultMsg"));
                            loadDetail(detailUrl, TYPE_RED_PACKET, false);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetError(mContext);
                    }
                });
    }

    /**
     * GETs the detail for a transfer, red packet or borrow bill and opens the matching page; a
     * result code other than 1 only shows the server message.
     */
    private void loadDetail(String url, final int type, final boolean mySend) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.get().url(url)
                .params(params)
                .build()
                .execute(new JsonCallback() {

                    @Override
                    public void onResponse(String json) {
                        JSONObject reply = JSON.parseObject(json);
                        if (reply.getIntValue("resultCode") != 1) {
                            ToastUtil.showToast(mContext, reply.getString("resultMsg"));
                            return;
                        }
                        JSONObject data = reply.getJSONObject("data");
                        if (type == TYPE_BORROW) {
                            Intent intent = new Intent(mContext, LendMoneyToYouActivity.class);
                            intent.putExtra("result", json);
                            intent.putExtra("nickName", data.getString("sendUsername"));
                            // Lending is offered (clickType 0) only for someone else's bill with
                            // status 1; for example, mySend true gives 2, and a friend's bill with
                            // status 2 also gives 2.
                            intent.putExtra("clickType", mySend || data.getIntValue("status") != 1 ? 2 : 0);
                            startActivity(intent);
                        } else if (type == TYPE_TRANSFER && data.getIntValue("status") == 1) {
                            startActivity(new Intent(mContext, ChattransferReturnActivity.class).putExtra("id", data.getString("id")).putExtra("clickType", 5));
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("redAction", 0);
                            bundle.putInt("timeOut", 0);
                            // The group flag comes from the chat's own friend record, not from the
                            // server reply.
                            bundle.putBoolean("isGroup", mFriend.getRoomFlag() == 1);
                            bundle.putString("mToUserId", data.getString("sendMemberId"));
                            bundle.putString("nickName", data.getString("sendUsername"));
                            bundle.putString("result", json);
                            startActivity(new Intent(mContext, TransferDetailActivity.class).putExtras(bundle));
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetError(mContext);
                    }
                });
    }

    /**
     * Lists mChatMessages; own messages are aligned to the end and others to the start.
     */
    private class ChatAdapter extends CommonAdapter<ChatMessage> {

        ChatAdapter() {
            super(ChatActivity.this, mChatMessages);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView through CommonViewHolder, so every field set below must be set
            // for each row to clear values left from a recycled one.
            CommonViewHolder holder = CommonViewHolder.get(mContext, convertView, parent, R.layout.item_chat_message, position);
            ChatMessage message = getItem(position);
            ((LinearLayout) holder.getConvertView()).setGravity(message.isMySend() ? Gravity.END : Gravity.START);
            TextView tvContent = holder.getView(R.id.tvContent);
            ImageView ivImage = holder.getView(R.id.ivImage);
            String text = message.getContent();
            // Money messages show a bracketed label plus the "text" field of their JSON content;
            // links fall through and show their raw content.
            if (message.getType() == TYPE_TRANSFER) {
                text = "[转账] " + JSON.parseObject(text).getString("text");
            } else if (message.getType() == TYPE_RED_PACKET) {
                text = "[红包] " + JSON.parseObject(text).getString("text");
            } else if (message.getType() == TYPE_BORROW) {
                text = "[借条] " + JSON.parseObject(text).getString("text");
            } else if (message.getType() == TYPE_IMAGE) {
                text = "[图片]";
            }
            tvContent.setText(message.getFromUserName() + "：" + text);
            ivImage.setVisibility(message.getType() == TYPE_IMAGE ? View.VISIBLE : View.GONE);
            if (message.getType() == TYPE_IMAGE) {
                // Image content is a local file path (the "filePath" extra), so Glide loads it
                // from disk rather than from a URL.
                Glide.with(mContext).load(new File(message.getContent())).into(ivImage);
            }
            return holder.getConvertView();
        }
    }
}
