/*
 * Screen for sending a transfer to a friend. It loads the friend's profile, the coin list, and the
 * selected coin's balance and fee, then checks the typed amount and asks for the pay password.
 * Three GET requests start from onCreate, and the coin-list reply starts the balance request for
 * whichever coin it selects; picking another coin in the bottom sheet starts that request again.
 * The fields coinName, balance and list are shared by those callbacks, the sheet's adapter and the
 * confirm handler. No transfer request is made here: once the password is entered, the details go
 * out as a FriendConstans event on EventBus and as result data with code 17, and the activity
 * finishes.
 */
package com.sk.weichat.ui.mine.chatBottom;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.User;
import com.sk.weichat.db.InternationalizationHelper;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.ui.base.EventBusActivity;
import com.sk.weichat.ui.message.ChatActivity;
import com.sk.weichat.ui.mine.FriendConstans;
import com.sk.weichat.ui.mine.redpacket.ChangePayPasswordActivity;
import com.sk.weichat.ui.mine.redpacket.PayPasswordVerifyDialog;
import com.sk.weichat.util.PreferenceUtils;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.WrapContentLinearLayoutManager;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向好友转账
 */
public class ChatTransferActivity extends EventBusActivity implements View.OnClickListener {
    private TextView tvTitle;
    private ImageView ivFriendAvatar;
    private Friend mFriend;
    private TextView tvPhone;
    private TextView tvUid;
    private TextView tvCoinName;
    private ImageView ivLogo;
    private EditText etAmount;
    private TextView tvBalance;
    private TextView tvRemark;
    private TextView tvConfirm;
    private String type;
    private String userId;
    private String nickName;
    private EditText etRemark;
    private TextView tvFee;
    /**
     * Coin objects from the coin-list reply, in server order. The sheet's adapter and its item
     * clicks both index into it by position, so it must match what the adapter shows.
     */
    private List<JSONObject> list = new ArrayList<>();
    private Dialog dialog;
    private View inflate;
    private MyRecycleAdapter myRecycleAdapter;
    /**
     * The friend's account id as the server returns it. It is filled in from the friend lookup and shown
     * in tvUid.
     */
    private String randomId;
    /**
     * Balance text of the selected coin from the wallet reply. It is null until that reply
     * arrives, and the confirm handler skips the sufficiency check while it is empty.
     */
    private String balance;
    /**
     * Starts as the intent's coin name and is overwritten by the coin-list reply and by sheet
     * selections. It labels the amount and goes into both the event and the result bundle.
     */
    private String coinName;
    private TextView tvTitleRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_transfer);
        // initView must come first because it reads userId from the intent, and geUserInfo sends
        // that id. geUserInfo and getUserInfo both query the same profile URL: one reads the raw
        // JSON for randomId, the other maps the reply to User for the nickname and avatar.
        initView();
        geUserInfo();
    }

    /**
     * Loads the friend's record, reading the reply as raw JSON text, and shows its
     * randomId as the account line. If the reply has no data, tvUid keeps its layout text.
     */
    private void geUserInfo() {

        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userId", userId);

        HttpUtils.get().url(coreManager.getConfig().USER_GET_URL)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        if (result.getData() == null) {
                            return;

                        }
                        try {
                            JSONObject object = new JSONObject(result.getData());

                            randomId = object.optString("randomId");
                            tvUid.setText("账号:" + randomId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });

    }

    private void checkHasPayPassword() {
        // The flag is stored per account by appending the own user id to the key. It defaults to
        // true, so only a stored false sends the user off to set a password, and finish() then
        // closes this screen.
        boolean isPayPasswordSet = PreferenceUtils.getBoolean(this, "isPayPasswordSet" + coreManager.getSelf().getUserId(), true);
        if (!isPayPasswordSet) {//如果没有设置过支付密码，就提示设置支付密码
            ToastUtil.showToast(this, R.string.tip_no_pay_password);
            Intent payPassword = new Intent(this, ChangePayPasswordActivity.class);
            startActivity(payPassword);
            finish();
        }
    }

    //获取对应币种余额
    private void getBalance(String coinName) {

        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);

        // The coin name is appended directly to the WALLET_INFO address rather than sent as a
        // parameter. Example: a reply with balance 12.5 and transferRate 0.5 for coin ABC shows
        // "可用:12.5ABC" and "手续费:0.5%".
        HttpUtils.get().url(coreManager.getConfig().WALLET_INFO + coinName)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        if (result.getData() == null) {
                            return;

                        }
                        try {
                            JSONObject object = new JSONObject(result.getData());

                            // This field feeds the amount check in onClick. After a coin change it
                            // still holds the previous coin's balance until this reply arrives.
                            balance = object.optString("balance");
                            tvBalance.setText("可用:" + balance + coinName);
                            String transferRate = object.optString("transferRate");
                            tvFee.setText("手续费:" + transferRate + "%");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
    }

    /**
     * Reads the intent extras, binds the views and starts the profile and coin list requests.
     * coinName from the intent (a scanned collection code's coin) is selected once the coin list
     * reply has it; otherwise the first coin is.
     */
    private void initView() {
        type = getIntent().getStringExtra("TYPE");
        userId = getIntent().getStringExtra("userId");
        nickName = getIntent().getStringExtra("nickName");

        // The friend object is only carried through to the FriendConstans event on confirm.
        mFriend = (Friend) getIntent().getSerializableExtra("AppConstant.EXTRA_FRIEND");
        coinName = getIntent().getStringExtra("coinName");
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setText("向好友转账");
        ivFriendAvatar = (ImageView) findViewById(R.id.ivFriendAvatar);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvUid = (TextView) findViewById(R.id.tvUid);
        tvCoinName = (TextView) findViewById(R.id.tvCoinName);
        ivLogo = (ImageView) findViewById(R.id.ivLogo);
        etAmount = (EditText) findViewById(R.id.etAmount);
        tvBalance = (TextView) findViewById(R.id.tvBalance);
        tvRemark = (TextView) findViewById(R.id.tvRemark);
        tvConfirm = (TextView) findViewById(R.id.tvConfirm);
        etRemark = (EditText) findViewById(R.id.etRemark);
        tvFee = (TextView) findViewById(R.id.tvFee);
        tvTitleRight = (TextView) findViewById(R.id.tv_title_right);

        tvTitleRight.setText("转账记录");
        // Only these three views route through this class's onClick; the back arrow has its own
        // listener.
        tvTitleRight.setOnClickListener(this);
        tvCoinName.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        getUserInfo();
        getCoinList();
    }

    //获取用户信息
    private void getUserInfo() {

        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userId", userId);

        HttpUtils.get().url(coreManager.getConfig().USER_GET_URL)
                .params(params)
                .build()
                .execute(new BaseCallback<User>(User.class) {

                    @Override
                    public void onResponse(ObjectResult<User> result) {
                        Logger.d(result.getData());
                        // Only result code 1 with data counts as success. Any other reply shows
                        // the generic data-error toast, and a failed request shows the
                        // network-error toast.
                        if (result.getResultCode() == 1 && result.getData() != null) {
                            User userInfo = result.getData();
                            String telephone = userInfo.getTelephone();
                            String areaCode = String.valueOf(PreferenceUtils.getInt(mContext, "areCode", 86));

                            if (telephone != null && telephone.startsWith(areaCode)) {
                                String s = telephone.substring(areaCode.length());
                            }

                            // tvPhone is given the friend's nickname, not the telephone number.
                            tvPhone.setText(userInfo.getNickName());
                            // The avatar is looked up by the intent's userId, not by anything in
                            // the reply.
                            AvatarHelper.getInstance().displayAvatar(userId, ivFriendAvatar);


                        } else {
                            ToastUtil.showErrorData(mContext);
                        }


                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showNetError(mContext);
                    }
                });
    }

    /**
     * Fetches the coin list into list and selects the intent's coin, else the first. Its balance
     * is then requested straight away. An empty array, or a reply without data, leaves the earlier
     * selection and its balance as they were.
     */
    private void getCoinList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.get().url(coreManager.getConfig().REDPACKET_COIN_LIST)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        if (result.getData() == null) {
                            return;
                        }
                        if (list != null) {
                            // Cleared before parsing, so a later reply replaces the coins the
                            // sheet shows instead of appending to them.
                            list.clear();
                        }
                        try {
                            JSONArray array = new JSONArray(result.getData());
                            int selected = 0;
                            for (int i = 0; i < array.length(); i++) {

                                list.add(array.optJSONObject(i));
                                // With no match, selected stays 0; if several names match, the
                                // last one wins. Example: names A, B, C with coinName B give
                                // selected 1, while a null coinName matches none and A is chosen.
                                if (array.optJSONObject(i).optString("name").equals(coinName)) {
                                    selected = i;
                                }
                            }

                            if (array.length() > 0) {
                                Glide.with(ChatTransferActivity.this)
                                        .load(array.optJSONObject(selected)
                                                .optString("logo")).error(R.mipmap.pic_app_logo).into(ivLogo);
                                coinName = array.optJSONObject(selected).optString("name");
                                tvCoinName.setText(coinName);
                                // Each coin-list reply that contains coins therefore starts
                                // exactly one balance request, for the chosen coin.
                                getBalance(coinName);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCoinName:
                initSelectDialog();
                break;
            case R.id.tvConfirm:
                final Bundle bundle = new Bundle();
                Intent data = new Intent(this, ChatActivity.class);
                // The amount is kept exactly as typed; the same string goes to the password
                // dialog, the bundle and the event.
                final String finalMoney = etAmount.getText().toString();
                // Built before validation from the intent's nickName. For example, nickName X,
                // amount 5 and coin ABC give "转账给X\n5ABC".
                final String finalWords = "转账给" + nickName + "\n" + finalMoney + coinName;
                if (StringUtils.isNullOrEmpty(finalMoney)) {
                    ToastUtil.showToast(mContext, InternationalizationHelper.getString("JX_InputGiftCount"));
                    return;
                }
                // A lone dot passes the empty check but is not a number, so it is rejected here
                // before parseDouble below.
                if (".".equals(finalMoney)) {
                    ToastUtil.showToast(mContext, "请输入正确的金额");
                    return;
                }
                // Runs only once a balance is known. Example: balance 10 with amount 12 stops here
                // with the not-enough toast, while amount 10 passes.
                if (!TextUtils.isEmpty(balance) && Double.parseDouble(finalMoney) > Double.parseDouble(balance)) {
                    ToastUtil.showToast(mContext, InternationalizationHelper.getString("JX_NotEnough"));
                    return;
                }

                PayPasswordVerifyDialog payPasswordVerifyDialog = new PayPasswordVerifyDialog(this);
                payPasswordVerifyDialog.setAction("转账");
                payPasswordVerifyDialog.setMoney(finalMoney + coinName);
                // The bundle, the event and the result are all produced only inside this callback,
                // after a password has been entered.
                payPasswordVerifyDialog.setOnInputFinishListener(new PayPasswordVerifyDialog.OnInputFinishListener() {
                    @Override
                    public void onInputFinish(String payPassword) {
                        bundle.putString("money", finalMoney);
                        bundle.putString("greetings", finalWords);
                        bundle.putString("type", "1");
                        bundle.putString("count", "1");
                        bundle.putString("payPassword", payPassword);
                        bundle.putString("remark", etRemark.getText().toString());
                        bundle.putString("coinName", coinName);
                        // The intent names ChatActivity but is only returned as result data with
                        // code 17; it is never started.
                        data.putExtras(bundle);
                        // The event carries the same values as the bundle except the remark, and
                        // adds the friend object.
                        EventBus.getDefault().post(new FriendConstans("TRANSFER", "1", finalMoney, "1", finalWords, payPassword, coinName, mFriend));
                        setResult(17, data);
                        finish();

                    }
                });
                payPasswordVerifyDialog.show();

                break;
            case R.id.tv_title_right:
                Intent intent = new Intent(mContext, TransferRecordActivity.class);
                startActivity(intent);

                break;


        }
    }

    private void initSelectDialog() {
        // A new dialog and a new adapter are built on each tap. The field keeps the latest dialog
        // so that an item click can dismiss it.
        dialog = createDialog();

    }

    private Dialog createDialog() {
        inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_common_type_layout, null, false);
        dialog = new Dialog(mContext, R.style.BuyDialog);
        dialog.setCancelable(true);
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Full width plus bottom gravity make the dialog a bottom sheet that spans the screen.
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT; // 宽度
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
        initDialogView(inflate);
        dialog.show();
        return dialog;
    }

    private void initDialogView(View inflate) {
        RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        // The adapter reads the shared list directly, so it shows whatever the last coin-list
        // reply left there.
        myRecycleAdapter = new MyRecycleAdapter();
        recyclerView.setAdapter(myRecycleAdapter);
    }

    private class MyRecycleAdapter extends RecyclerView.Adapter<MyRecycleAdapter.MyHolder> {

        @NonNull
        @Override
        public MyHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_coin_layout, viewGroup, false);
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyHolder myHolder, int i) {

            JSONObject jsonObject = list.get(i);
            String name = jsonObject.optString("name");
            String logo = jsonObject.optString("logo");
            Glide.with(mContext).load(logo).error(R.mipmap.pic_app_logo).into(myHolder.imageSelect);
            // Only the label in the sheet maps CG to LKS; selecting that row still stores and
            // shows the raw name CG.
            if (name.equals("CG")) {
                myHolder.tvContent.setText("LKS");
            } else {
                myHolder.tvContent.setText(name);
            }


        }


        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }


        class MyHolder extends RecyclerView.ViewHolder {
            private final TextView tvContent;
            private final ImageView imageSelect;
            protected View rootView;

            public MyHolder(View itemView) {
                super(itemView);
                tvContent = (TextView) itemView.findViewById(R.id.tvCoinName);
                imageSelect = (ImageView) itemView.findViewById(R.id.ivLogo);


                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // getLayoutPosition gives the row's current index into list. The logo,
                        // label, coinName and a fresh balance request all come from that entry,
                        // and then the sheet closes.
                        Glide.with(mContext).load(list.get(getLayoutPosition()).optString("logo")).error(R.mipmap.pic_app_logo).into(ivLogo);
                        tvCoinName.setText(list.get(getLayoutPosition()).optString("name"));
                        coinName = list.get(getLayoutPosition()).optString("name");
                        getBalance(coinName);
                        dialog.dismiss();

                    }
                });

            }


        }
    }
}
