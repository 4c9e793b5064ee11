/*
 * Lets the user choose a voucher package and pay for it with a chosen coin. On create it fetches
 * packages from QUERYRECOMMENDAPI into list, shown in a two-column grid, and coins from
 * GETMEALCOIN into coinList. Tapping the buy button opens a bottom dialog listing the coins;
 * picking one stores coinName, dismisses the dialog and opens the pay-password dialog. Entering
 * the password sends BUYRECOMMEND with the selected package id and coin name. The selection lives
 * in mPosition, id, price and title1: the first package fills them and taps on the grid overwrite
 * them.
 */
package com.sk.weichat.ui.main;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.mine.redpacket.PayPasswordVerifyDialog;
import com.sk.weichat.util.CustomDialog.ActionSheetDialog;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyCardTicketActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Index of the highlighted package; it starts at 0 so the first row is highlighted, matching
     * the defaults getCardTicket copies from the first package.
     */
    private int mPosition = 0;
    private List<JSONObject> list=new ArrayList<>();
    private MyRecycleAdapter myRecycleAdapter;
    private TextView tvBuy;
    private RecyclerView recyclerView;
    /**
     * id, price and title1 describe the selected package and feed buy, the password dialog amount
     * and the buy button label; they stay null until packages load.
     */
    private String id;
    private String price;
    /**
     * Set only when a coin row is tapped, just before the password dialog opens, so buy receives
     * the coin picked in that dialog.
     */
    private String coinName;
    private String[] title;
    private String title1;
    /**
     * Bottom dialog listing coins; createDialog replaces it on each tap of the buy button.
     */
    private Dialog dialog;
    private View inflate;
    private ActionSheetDialog aSdialog;
    private MyCoinRecycleAdapter myCoinRecycleAdapter;
    /**
     * Coins shared by getCoinList and the coin adapter; each dialog's adapter reads this list
     * directly.
     */
    private List<JSONObject> coinList = new ArrayList<>();
    private int whichUpsDowns = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_card_ticket);
        initView();
    }
    private void initView() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvBuy = (TextView) findViewById(R.id.tvBuy);
        tvBuy.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The two requests run independently; the coin adapter exists only after a dialog is
        // opened, so a coin response may arrive before or after that.
        getCardTicket();
        getCoinList();
    }
    private void getCoinList() {
        Map<String, String> params = new HashMap();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.get().url(coreManager.getConfig().GETMEALCOIN)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        // Null data leaves the current coin list untouched.
                        if (result.getData()==null){
                            return;
                        }
                        Logger.d(result.getData());
                        // Cleared before refilling so a repeated response cannot duplicate coins.
                        if (coinList != null) {
                            coinList.clear();
                        }
                        try {
                            JSONArray array = new JSONArray(result.getData());
                            for (int i = 0 ; i < array.length() ;i++){
                                coinList.add(array.optJSONObject(i));
                            }
                            // No dialog opened yet means no adapter; the coins still land in
                            // coinList and are shown when the dialog builds its adapter.
                            if (myCoinRecycleAdapter!=null){
                                myCoinRecycleAdapter.notifyDataSetChanged();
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
    private void getCardTicket() {
        Map<String, String> params = new HashMap();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.get().url(coreManager.getConfig().QUERYRECOMMENDAPI)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        if (result.getData()==null){
                            return;
                        }
                        Logger.d(result.getData());
                        try {
                            JSONArray array = new JSONArray(result.getData());
                            // Packages are appended without clearing; this request is made only
                            // once, from initView.
                            for (int i = 0 ; i < array.length() ;i++){
                                list.add(array.optJSONObject(i));
                            }
                            // The first package becomes the default selection, so buying works
                            // without a tap on the grid; the button label is a fixed buy prefix
                            // plus its title.
                            if (list.size()>0){
                                id = list.get(0).optString("id");
                                price = list.get(0).optString("price");
                                title1 = list.get(0).optString("title");
                                tvBuy.setText("购买"+title1);
                            }
                            // Called after list is filled so the grid binds the loaded packages.
                            setAdapter();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
    }
    private void setAdapter() {
        // Two columns, so packages are laid out in pairs per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        if (myRecycleAdapter == null) {
            myRecycleAdapter = new MyRecycleAdapter();
            recyclerView.setAdapter(myRecycleAdapter);
        }
    }
    @Override
    public void onClick(View v) {
        // tvBuy is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.tvBuy:
                initSelectDialog();
                break;
        }
    }
    private void initSelectDialog() {
        // createDialog builds, shows and also assigns the dialog field itself.
        dialog = createDialog();
    }
    private Dialog createDialog() {
        // The layout is inflated anew on each open, so each dialog gets a fresh coin list view.
        inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_common_type_layout, null, false);
        dialog = new Dialog(mContext, R.style.BuyDialog);
        dialog.setCancelable(true);
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Full width plus bottom gravity makes the dialog sit as a sheet along the bottom of the
        // screen.
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
        initDialogView(inflate);
        dialog.show();
        return dialog;
    }
    private void initDialogView(View inflate) {
        RecyclerView recyclerView = inflate.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        // The field is overwritten so a later getCoinList response refreshes the adapter of the
        // latest dialog.
        myCoinRecycleAdapter = new MyCoinRecycleAdapter();
        recyclerView.setAdapter(myCoinRecycleAdapter);
    }
    private void setPasswordDialog() {
        // 交易密码
        PayPasswordVerifyDialog dialog = new PayPasswordVerifyDialog(mContext);
        // The amount shown is the price string joined directly to the coin name, e.g. price "10"
        // followed by the chosen name.
        dialog.setMoney(price+coinName);
        dialog.setOnInputFinishListener(new PayPasswordVerifyDialog.OnInputFinishListener() {
            @Override
            public void onInputFinish(String password) {
                // The entered password goes straight into the purchase request.
                buy(password);
            }
        });
        dialog.show();
    }
    private void buy(String password) {
        Map<String, String> params = new HashMap();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        // Package id from the current selection and coin name from the coin dialog; both must be
        // set before this call.
        params.put("id",id);
        params.put("name",coinName);
        Logger.d("id:"+id);
        HttpUtils.get().url(coreManager.getConfig().BUYRECOMMEND)
                .params(params)
                .addSecret(password)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getResultCode());
                        // Result code 1 is treated as success; any other code shows the server's
                        // message, and network errors show nothing.
                        if (result.getResultCode()==1){
                            ToastUtil.showToast(mContext,"购买成功");
                        }else {
                            ToastUtil.showToast(mContext,result.getResultMsg());
                        }
                    }
                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
    }
    private class MyRecycleAdapter extends RecyclerView.Adapter<MyRecycleAdapter.MyHolder> {
        @NonNull
        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_card_ticket_layout, parent, false);
            return new MyHolder(inflate);
        }
        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            JSONObject jsonObject = list.get(position);
            String price = jsonObject.optString("price");
            String recommend = jsonObject.optString("recommend");
            String title = jsonObject.optString("title");
            // tvTitle shows the price and tvContent the package title.
            holder.tvTitle.setText(price);
            holder.tvContent.setText(title);
            // Highlight depends only on mPosition, so any rebind redraws selected and unselected
            // rows correctly.
            if (mPosition == position) {
                holder.llContent.setBackgroundResource(R.drawable.pic_card_image_select);
                holder.tvTitle.setTextColor(getResources().getColor(R.color.white));
                holder.tvContent.setTextColor(getResources().getColor(R.color.text_card_select_color));
            } else{
                holder.llContent.setBackgroundResource(R.drawable.card_buy_img_cardkuang);
                holder.tvTitle.setTextColor(getResources().getColor(R.color.black));
                holder.tvContent.setTextColor(getResources().getColor(R.color.tab_text_unselect_color));
            }
        }
        @Override
        public int getItemCount() {
            return list==null? 0 :list.size();
        }
        class MyHolder extends RecyclerView.ViewHolder {
            protected View rootView;
            private final TextView tvTitle;
            private final TextView tvContent;
            private final LinearLayout llContent;
            public MyHolder(View inflate) {
                super(inflate);
                tvTitle = inflate.findViewById(R.id.tvTitle);
                tvContent = inflate.findViewById(R.id.tvContent);
                llContent = inflate.findViewById(R.id.llContent);
                inflate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each branch that runs moves mPosition to the tapped row; the
                        // notifyDataSetChanged at the end then rebinds every row so the
                        // backgrounds match mPosition whatever was set directly here.
                        if (mPosition != 0) {
                            if (recyclerView.findViewHolderForLayoutPosition(mPosition) != null) {// 上次点的还在屏幕上
                                llContent.setBackgroundResource(R.drawable.card_buy_img_cardkuang);
                            } else {
                                notifyItemChanged(mPosition);
                            }
                            mPosition = getLayoutPosition();
                            llContent.setBackgroundResource(R.drawable.pic_card_image_select);
                        } else if (mPosition == 0) {
                            mPosition = getLayoutPosition();
                            llContent.setBackgroundResource(R.drawable.pic_card_image_select);
                        } else if (mPosition == getLayoutPosition()) {// 点的跟上次一样
                            mPosition = 0;
                            llContent.setBackgroundResource(R.drawable.pic_card_image_select);
                        }
                        // The tapped package's id, price and title replace the selection used by
                        // buy, the password dialog and the button label.
                        id= list.get(getLayoutPosition()).optString("id");
                        price= list.get(getLayoutPosition()).optString("price");
                        title1 = list.get(getLayoutPosition()).optString("title");
                        tvBuy.setText("购买"+title1+"");
                        myRecycleAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
    /**
     * Lists coins from coinList inside the bottom dialog; one instance is created per dialog
     * opening.
     */
    private class MyCoinRecycleAdapter extends RecyclerView.Adapter<MyCoinRecycleAdapter.MyHolder> {
        @NonNull
        @Override
        public MyCoinRecycleAdapter.MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_coin_layout, parent, false);
            return new MyCoinRecycleAdapter.MyHolder(inflate);
        }
        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            JSONObject jsonObject = coinList.get(position);
            String name = jsonObject.optString("name");
            String logo = jsonObject.optString("logo");
            holder.tvContent.setText(name);
            // The logo URL is loaded with Glide, and the app logo is shown if loading fails.
            Glide.with(mContext).load(logo).error(R.mipmap.pic_app_logo).into(holder.imageSelect);
        }
        @Override
        public int getItemCount() {
            return coinList == null ? 0 : coinList.size();
        }
        class MyHolder extends RecyclerView.ViewHolder {
            protected View rootView;
            private final TextView tvContent;
            private final ImageView imageSelect;
            public MyHolder(View inflate) {
                super(inflate);
                tvContent = inflate.findViewById(R.id.tvCoinName);
                imageSelect = inflate.findViewById(R.id.ivLogo);
                inflate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the chosen coin, opens the password dialog, then dismisses the
                        // activity's coin dialog through the outer dialog field.
                        coinName = coinList.get(getLayoutPosition()).optString("name");
                        setPasswordDialog();
                        dialog.dismiss();
                    }
                });
            }
        }
    }
}
