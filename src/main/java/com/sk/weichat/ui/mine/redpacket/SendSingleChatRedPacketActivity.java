/*
 * Lets the user choose a coin and an amount for a red packet to one friend, then hands the entered
 * details back to the chat screen once a pay password has been typed. initView binds the views,
 * loads the friend's avatar and calls getCoinList. That call fills the shared coin list, makes the
 * first entry the default coinName and calls getBalance, which fills the balance and fee labels.
 * Tapping the coin name opens a bottom dialog whose adapter reads the same list; picking a row
 * replaces coinName and fetches the balance again. Confirm checks the amount, asks for the pay
 * password and returns everything through setResult before finishing.
 */
package com.sk.weichat.ui.mine.redpacket;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.makeramen.roundedimageview.RoundedImageView;
import com.orhanobut.logger.Logger;
import com.sk.weichat.R;
import com.sk.weichat.db.InternationalizationHelper;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.message.ChatActivity;
import com.sk.weichat.util.PreferenceUtils;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.WrapContentLinearLayoutManager;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendSingleChatRedPacketActivity extends BaseActivity implements View.OnClickListener {
    private EditText etRemark;
    private TextView tvConfirm;
    private EditText etAmount;
    private RoundedImageView ivAvatar;
    private TextView tvUid;
    private TextView tvTotal;
    private TextView tvRight;
    private TextView tvTitle;
    private String type;
    /**
     * Name of the selected coin. It is null until the coin list response or a dialog pick sets it,
     * and it is read by the amount watcher, the confirm result and the record button.
     */
    private String coinName;
    /**
     * Coin entries from the server, in response order. getCoinList refills it and the dialog
     * adapter indexes it by position.
     */
    private List<JSONObject> list=new ArrayList<>();
    private ImageView ivLogo;
    private TextView tvCoinName;
    private Dialog dialog;
    private View inflate;
    private MyRecycleAdapter myRecycleAdapter;
    private TextView tvBalance;
    private TextView tvPhone;
    /**
     * Raw balance string from the wallet response. When it is null or empty, onClick skips the
     * balance check.
     */
    private String balance;
    private TextView tvFee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_single_chat);
        initView();
    }

    /**
     * 检查是否有支付密码, 没有就跳转到设置密码界面
     */
    private void checkHasPayPassword() {
        // The key carries the user id, so each account has its own flag. The default of true
        // treats a missing preference as a password that is already set.
        boolean isPayPasswordSet = PreferenceUtils.getBoolean(SendSingleChatRedPacketActivity.this, "isPayPasswordSet" + coreManager.getSelf().getUserId(), true);
        if (!isPayPasswordSet) {
            ToastUtil.showToast(SendSingleChatRedPacketActivity.this, R.string.tip_no_pay_password);
            startActivity(new Intent(SendSingleChatRedPacketActivity.this, ChangePayPasswordActivity.class));
            // Finishing here means the user does not come back to this screen after leaving to set
            // a password.
            finish();
        }
    }
    /*
    *获取余额
    *
    * */
    private void getBalance(String coinName) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // The coin name is appended directly to the wallet info URL, so each coin gets its own
        // balance request.
        HttpUtils.get().url(coreManager.getConfig().WALLET_INFO+coinName)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        // With no data the earlier balance and fee text stay on screen.
                        if (result.getData()==null)return;
                        try {
                            JSONObject jsonObject = new JSONObject(result.getData());
                            // optString returns an empty string when the key is missing, and an
                            // empty balance disables the amount-versus-balance check.
                            balance = jsonObject.optString("balance");
                            String redRate = jsonObject.optString("redRate");
                            // redRate is shown as a percentage, for example "0.5" displays as
                            // "0.5%".
                            tvFee.setText("手续费:" + redRate+"%");
                            tvBalance.setText("可用:" + balance+coinName);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // Failures are ignored, so balance keeps whatever value it had before.
                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });


    }


    private void initView() {
        type = getIntent().getStringExtra("TYPE");
        String userId = getIntent().getStringExtra("userId");
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tv_title_center);

        tvTitle.setText("向好友发红包");
        tvRight = (TextView) findViewById(R.id.tv_title_right);
        tvRight.setText("红包记录");
        tvRight.setTextSize(14);
        tvRight.setOnClickListener(this);
        ivAvatar = (RoundedImageView) findViewById(R.id.ivAvatar);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvUid = (TextView) findViewById(R.id.tvUid);
        ivLogo = (ImageView) findViewById(R.id.ivLogo);
        tvCoinName = (TextView) findViewById(R.id.tvCoinName);
        /*
        *类型选择
        *
        * */
        tvCoinName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initSelectDialog();
            }
        });
        etAmount = (EditText) findViewById(R.id.etAmount);
        tvBalance = (TextView) findViewById(R.id.tvBalance);
        etRemark = (EditText) findViewById(R.id.etRemark);
        tvConfirm = (TextView) findViewById(R.id.tvConfirm);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        tvFee = (TextView) findViewById(R.id.tvFee);
        tvConfirm.setOnClickListener(this);

        // The account line shows the raw userId taken from the intent.
        tvUid.setText("账号:"+userId);
        String avatarUrl = AvatarHelper.getAvatarUrl(userId, false);
        // setResource is overridden so the loaded bitmap is wrapped in a circular drawable instead
        // of being set directly.
        Glide.with(mContext).load(avatarUrl).asBitmap().centerCrop().into(new BitmapImageViewTarget(ivAvatar) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                ivAvatar.setImageDrawable(circularBitmapDrawable);
            }
        });
        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The total is the typed amount joined to the coin name, for example "5" with coin
                // "ABC" shows "5ABC". Clearing the field clears the total.
                if (!TextUtils.isEmpty(etAmount.getText().toString())) {
                    tvTotal.setText(etAmount.getText().toString() + coinName);
                } else {
                    tvTotal.setText("");
                }
            }
        });
        // Called last, after every view it writes to (logo, coin name, balance, fee) has been
        // bound.
        getCoinList();
    }

    /*
    * 获取币种类型
    *
    * */
    private void getCoinList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.get().url(coreManager.getConfig().REDPACKET_COIN_LIST).
                params(params).
                build().execute(new BaseCallback<String>(String.class) {
            @Override
            public void onResponse(ObjectResult<String> result) {
                Logger.d(result.getData());
                if (result.getData()==null)return;
                // Clearing first keeps a repeated response from adding duplicate entries.
                if (list!=null){
                    list.clear();
                }
                try {
                    JSONArray jsonArray=new JSONArray(result.getData());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(jsonArray.optJSONObject(i));

                    }
                    // The first entry becomes the default selection. An empty array leaves
                    // coinName unset and skips the balance request.
                    if (jsonArray.length()>0){
                        Glide.with(mContext).load(jsonArray.optJSONObject(0).optString("logo")).
                                error(R.mipmap.pic_app_logo)
                                .into(ivLogo);
                        coinName=jsonArray.optJSONObject(0).optString("name");
                        tvCoinName.setText(coinName);
                        getBalance(jsonArray.optJSONObject(0).optString("name"));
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

    /*
    *显示币种列表
    *
    * */
    private void initSelectDialog() {
        // Each tap builds a new dialog and adapter. The field keeps the newest dialog so a row
        // click can dismiss it.
        dialog = createDialog();
    }
    private Dialog createDialog() {
        inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_common_type_layout, null, false);
        dialog = new Dialog(mContext, R.style.BuyDialog);
        dialog.setCancelable(true);
        dialog.setContentView(inflate);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Full width plus bottom gravity makes the dialog appear as a sheet along the bottom edge.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.BOTTOM);
        initDialogView(inflate);
        dialog.show();
        return dialog;
    }
    private void initDialogView(View inflate) {
        RecyclerView recyclerView = (RecyclerView) inflate.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        // The adapter holds no copy of the data; it reads the activity's list directly.
        myRecycleAdapter = new MyRecycleAdapter();
        recyclerView.setAdapter(myRecycleAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvConfirm:
                Bundle bundle = new Bundle();
                Intent data = new Intent(SendSingleChatRedPacketActivity.this, ChatActivity.class);
                final String finalMoney = etAmount.getText().toString();//钱数
                String remark = etRemark.getText().toString();
                // An empty remark falls back to the field's hint text as the greeting.
                final String finalWords = TextUtils.isEmpty(remark) ? etRemark.getHint().toString() : remark;//鼓励的话
                // The checks run in order: empty amount, a lone ".", then amount above balance.
                // For example, "12.5" against a balance of "10" shows the not-enough toast.
                if (StringUtils.isNullOrEmpty(finalMoney)) {
                    ToastUtil.showToast(mContext, InternationalizationHelper.getString("JX_InputGiftCount"));
                } else if (".".equals(finalMoney)) {
                    ToastUtil.showToast(mContext, "请输入正确的金额");
                } else if (!TextUtils.isEmpty(balance) && Double.parseDouble(finalMoney) > Double.parseDouble(balance)) {
                    ToastUtil.showToast(mContext, InternationalizationHelper.getString("JX_NotEnough"));
                } else {
                    // The dialog's money label shows the amount with the coin name.
                    final PayPasswordVerifyDialog payPasswordVerifyDialog = new PayPasswordVerifyDialog(this);
                    payPasswordVerifyDialog.setAction("发红包");
                    payPasswordVerifyDialog.setMoney(finalMoney+coinName);
                    payPasswordVerifyDialog.setOnInputFinishListener(new PayPasswordVerifyDialog.OnInputFinishListener() {
                        @Override
                        public void onInputFinish(String payPassword) {
                            // These values are put into the bundle only after a password has been
                            // entered. Type "1" and count "1" describe a single-recipient packet.
                            bundle.putString("money", finalMoney);
                            bundle.putString("greetings", finalWords);
                            bundle.putString("type", "1");
                            bundle.putString("count", "1");
                            bundle.putString("payPassword", payPassword);
                            bundle.putString("coinName", coinName);
                            data.putExtras(bundle);
                            // Result code 17 returns the intent to the activity that started this
                            // one.
                            setResult(17, data);
                            finish();
                        }
                    });
                    payPasswordVerifyDialog.show();
                }
                break;
            case R.id.tv_title_right:
                // The record screen receives the coin that is currently selected.
                Intent intent=new Intent(mContext,RedpacketRecordActivity.class);
                intent.putExtra("coinName",coinName);
                startActivity(intent);
                break;
        }
    }

    /**
     * Builds one row per entry in the shared list, showing the coin's logo and name. The app logo
     * is used when the logo fails to load.
     */
    private class MyRecycleAdapter extends RecyclerView.Adapter<MyRecycleAdapter.MyHolder> {
        @NonNull
        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_coin_layout, parent, false);
            return new MyHolder(view);
        }
        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            JSONObject jsonObject = list.get(position);
            String name = jsonObject.optString("name");
            String logo = jsonObject.optString("logo");
            Glide.with(mContext).load(logo).
                    error(R.mipmap.pic_app_logo)
                    .into(holder.imageSelect);
            // An entry named "CG" is labelled "LKS" in the row. Other names are shown as they are.
            if (name.equals("CG")) {
                holder.tvContent.setText("LKS");
            }else {
                holder.tvContent.setText(name);
            }

        }
        @Override
        public int getItemCount() {
            // A null list is shown as zero rows.
            return list == null ? 0 : list.size();
        }
        class MyHolder extends RecyclerView.ViewHolder {
            private final ImageView imageSelect;
            private final TextView tvContent;
            protected View rootView;

            public MyHolder(View itemView) {
                super(itemView);
                tvContent = (TextView) itemView.findViewById(R.id.tvCoinName);
                imageSelect = (ImageView) itemView.findViewById(R.id.ivLogo);
                // The listener is attached once per holder and reads getLayoutPosition at click
                // time, so a recycled holder picks the entry it currently shows.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Glide.with(mContext).load(list.get(getLayoutPosition()).optString("logo")).
                                error(R.mipmap.pic_app_logo)
                                .into(ivLogo);
                        // The main label and coinName take the raw name, so picking the "CG" row
                        // stores and shows "CG", not "LKS".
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
