/*
 * Collects a group red packet's amount, count, greeting and coin, then hands them back to the host
 * activity once a pay password has been typed. On start it reads its tab index from arguments,
 * fetches the coin list, selects the first coin and requests that coin's wallet balance. Tapping
 * the coin name opens a bottom list of the fetched coins, and picking one updates the logo, label,
 * coinName and balance. Confirm checks the inputs against the last fetched balance, asks for the
 * pay password and finishes the activity with everything in a result intent; no send request is
 * made here.
 */
package com.sk.weichat.ui.mine.redpacket;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;
import com.sk.weichat.R;
import com.sk.weichat.db.InternationalizationHelper;
import com.sk.weichat.ui.base.EasyFragment;
import com.sk.weichat.ui.message.ChatActivity;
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

/**
 *  群红包发送
 *
 */
public class GroupSendRedPacketFragment extends EasyFragment {
    private EditText etAmount;
    private EditText etCount;
    private EditText etRemark;
    private TextView tvCoinName, tvConfirm, tvBalance;
    /**
     * Name of the chosen coin. It is set to the first coin on load, replaced on each pick in the
     * picker and put in the result; it stays null if the coin list never loads.
     */
    private String coinName;
    private MyRecycleAdapter myRecycleAdapter;
    private ImageView ivLogo;
    /**
     * Coins from the latest coin-list response, one JSON object each, read by "name" and "logo";
     * the picker adapter reads this same list by position.
     */
    private List<JSONObject> list = new ArrayList<>();
    /**
     * The coin picker; a new one is built on each tap of the coin name and dismissed by an item
     * click.
     */
    private Dialog dialog;
    private View inflate;
    /**
     * Tab index passed through arguments: 0 for the first tab title, 1 for the second. It is sent
     * on as the red packet type, "1" normal or "2" lucky.
     */
    private int which;
    private Context mContext;
    /**
     * Balance text of the chosen coin from the wallet call; while it is null or empty the amount
     * is not compared against it.
     */
    private String balance;

    @Override
    protected int inflateLayoutId() {
        // Keeps the host activity as the context used for toasts, Glide, dialogs and the adapter's
        // inflater.
        mContext = getActivity();
        return R.layout.fragment_group_send_red_ppacket;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean createView) {
        initView();
    }

    private void initView(){
        // Precondition: the fragment was made through newInstance, which puts "which" into its
        // arguments.
        which = getArguments().getInt("which");
        ivLogo = (ImageView)findViewById(R.id.ivLogo);
        tvCoinName = (TextView)findViewById(R.id.tvCoinName);
        etAmount = (EditText)findViewById(R.id.etAmount);
        etCount = (EditText) findViewById(R.id.etCount);
        tvBalance = (TextView)findViewById(R.id.tvBalance);
        etRemark = (EditText) findViewById(R.id.etRemark);
        tvConfirm = (TextView) findViewById(R.id.tvConfirm);
        tvCoinName.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        // Starts the chain coin list, then first coin, then balance; coin name and balance stay
        // blank until those responses arrive.
        getCoinList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tvCoinName:
                initSelectDialog();
                break;
            case R.id.tvConfirm:
                sendRedpacket();
                break;
        }

    }

    /**
     * Checks run in order, and the first failure shows a toast and stops: empty amount, a lone
     * ".", amount above a known balance, empty count. With balance "50" an amount of "80" is
     * refused; with the balance not yet loaded the same amount goes on to the password step. The
     * count is only checked for emptiness.
     */
    private void sendRedpacket(){
        String money = etAmount.getText().toString();
        String count = etCount.getText().toString();
        String remark = etRemark.getText().toString();
        Bundle bundle = new Bundle();
        Intent intent = new Intent(mContext, ChatActivity.class);

        String payMoney = etAmount.getText().toString();
        // An empty greeting is replaced by the remark field's hint text.
        if (TextUtils.isEmpty(etRemark.getText().toString())) {
            remark = etRemark.getHint().toString();
        }
        if (StringUtils.isNullOrEmpty(money)) {
            ToastUtil.showToast(mContext, InternationalizationHelper.getString("JX_InputGiftCount"));
        }else if(".".equals(money)){
            ToastUtil.showToast(mContext, "请输入正确的金额");
        }else if(!TextUtils.isEmpty(balance) && Double.parseDouble(money) > Double.parseDouble(balance)){
            ToastUtil.showToast(mContext, InternationalizationHelper.getString("JX_NotEnough"));
        }else if(StringUtils.isNullOrEmpty(count)){
            ToastUtil.showToast(mContext, "请输入如红包数量");
        }
        else {
            // A final copy lets the anonymous listener read the greeting, since remark is
            // reassigned above.
            final String greetings = remark;
            PayPasswordVerifyDialog dialog = new PayPasswordVerifyDialog(mContext);
            dialog.setAction("发红包");
            dialog.setMoney(payMoney);
            dialog.setOnInputFinishListener(new PayPasswordVerifyDialog.OnInputFinishListener() {
                @Override
                public void onInputFinish(String text) {
                    bundle.putString("money", money);
                    bundle.putString("greetings", greetings);
                    bundle.putString("type", String.valueOf(which + 1));
                    bundle.putString("count", count);
                    bundle.putString("payPassword", text);
                    bundle.putString("coinName", coinName);
                    intent.putExtras(bundle);
                    getActivity().setResult(17, intent);
                    getActivity().finish();
                }
            });
            dialog.show();
        }



    }

    /**
     * An instance method, so callers build one fragment just to call it; the returned fragment is
     * a separate object carrying "which" in its arguments.
     */
    public GroupSendRedPacketFragment newInstance(int which){
        Bundle bundle = new Bundle();
        bundle.putInt("which", which);
        GroupSendRedPacketFragment fragment = new GroupSendRedPacketFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Requests the coin list with the user's access token. Null data leaves the list and selection
     * as they were. Otherwise the list is cleared and refilled from the array, and the first coin
     * becomes the selection. Malformed JSON leaves the list cleared and empty, and errors are
     * ignored.
     */
    private void getCoinList() {
        HashMap<String, String> params = new HashMap<String, String>();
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
                        if (list != null)
                            list.clear();
                        try {
                            JSONArray array = new JSONArray(result.getData());
                            for (int i = 0; i < array.length(); i++) {
                                list.add(array.optJSONObject(i));
                            }
                            // An empty array keeps the previous logo, coinName and balance.
                            if (array.length() > 0) {
                                // The app logo is shown if the coin's logo fails to load.
                                Glide.with(mContext).load(array.optJSONObject(0).optString("logo"))
                                        .error(R.mipmap.pic_app_logo).into(ivLogo);
                                coinName = array.optJSONObject(0).optString("name");
                                tvCoinName.setText(coinName);
                                getBalance(array.optJSONObject(0).optString("name"));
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

    /**
     * Fetches wallet info for one coin by appending its name to the WALLET_INFO URL, then stores
     * the "balance" string and shows it followed by the coin name, so "12.5" for coin "ABC" shows
     * "12.5ABC".
     */
    private void getBalance(String name) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.get().url(coreManager.getConfig().WALLET_INFO + name)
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
                            // optString gives "" when the key is absent, which turns off the
                            // balance check in sendRedpacket.
                            balance = object.optString("balance");
                            tvBalance.setText(balance+name);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }


    private void initSelectDialog(){
        // createDialog already stores and shows the dialog; this assignment stores the same object
        // again.
        dialog = createDialog();
    }

    /**
     * Each call inflates a fresh layout and dialog, sized to full width and pinned to the bottom,
     * and binds a new adapter, so the picker shows the coins from the latest load.
     */
    private Dialog createDialog() {
        inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_common_type_layout, null, false);
        dialog = new Dialog(mContext, R.style.BuyDialog);
        dialog.setCancelable(true);
        dialog.setContentView(inflate);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        initDialogView(inflate);
        dialog.show();
        return dialog;
    }

    private void initDialogView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        myRecycleAdapter = new MyRecycleAdapter();
        recyclerView.setAdapter(myRecycleAdapter);
    }



    /**
     * Binds coins straight from the fragment's shared list by position and keeps no copy of its
     * own.
     */
    private class MyRecycleAdapter extends RecyclerView.Adapter<MyRecycleAdapter.MyHolder> {
        @NonNull
        @Override
        public MyRecycleAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_coin_layout, parent, false);
            return new MyRecycleAdapter.MyHolder(view);
        }

        @Override
        public void onBindViewHolder(MyRecycleAdapter.MyHolder holder, int position) {
            JSONObject jsonObject = list.get(position);
            String name = jsonObject.optString("name");
            String logo = jsonObject.optString("logo");
            Glide.with(mContext)
                    .load(logo)
                    .error(R.mipmap.pic_app_logo)
                    .into(holder.imageSelect);
            // Only the shown label changes; picking the "CG" entry still sets coinName and the
            // main label to "CG".
            if (name.equals("CG")) {
                holder.tvContent.setText("LKS");
            }else {
                holder.tvContent.setText(name);
            }
        }

        @Override
        public int getItemCount() {
            return list == null ? 0: list.size() ;
        }

        class MyHolder extends RecyclerView.ViewHolder {
            protected View rootView;
            private final TextView tvContent;
            private final ImageView imageSelect;

            public MyHolder(final View itemView) {
                super(itemView);
                this.tvContent = (TextView) itemView.findViewById(R.id.tvCoinName);
                this.imageSelect = (ImageView) itemView.findViewById(R.id.ivLogo);
                // Looks the coin up by getLayoutPosition at click time, then sets the selection
                // the same way getCoinList does for the first coin and closes the picker.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Glide.with(mContext).load(list.get(getLayoutPosition()).optString("logo"))
                                .error(R.mipmap.pic_app_logo).into(ivLogo);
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
