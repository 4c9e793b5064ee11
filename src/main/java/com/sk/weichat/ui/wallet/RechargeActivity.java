/*
 * Shows the deposit address and its QR code for one coin. It also lets the user switch coin,
 * switch between the two USDT chains, copy the address, save the QR image or open the deposit
 * records. initView reads the coin and logo from the intent and calls loadData. loadData fetches
 * the wallet info; if the selected address field is empty, it hands over to createAddress, which
 * asks the server for a new address. Both paths draw the QR into the shared bitmap field, which
 * the save button later writes out. Coin picks arrive as EventBus events, so the activity
 * registers in onCreate and unregisters in onDestroy.
 */
package com.sk.weichat.ui.wallet;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.qrcode.utils.CommonUtils;
import com.orhanobut.logger.Logger;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.EventBusActivity;
import com.sk.weichat.util.FileDownload;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.UiUtils;
import com.sk.weichat.view.CurrencyListDialog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.JsonCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 */
public class RechargeActivity extends EventBusActivity implements View.OnClickListener {

    private TextView tvErc, tvOnmi;
    private TextView tvCopy;
    private ImageView ivQrCode;
    /**
     * The current coin. It is added to the wallet request URL, decides whether the chain tabs and
     * the flag apply, and is passed to the records screen. initView replaces this default with the
     * intent value.
     */
    private String coinName = "USDT";
    private TextView tvSave;
    /**
     * The last QR image drawn by loadData or createAddress; it stays null until one arrives, and
     * the save button checks for that.
     */
    private Bitmap bitmap;
    private TextView tvAddress;
    private TextView tvLineType;
    private LinearLayout llLineType;
    private ImageView ivLogo;
    private TextView tvSelectCurrency;
    private TextView tvCurrencyName;
    /**
     * Filled only by getCurrencyList.
     */
    private List<JSONObject> list = new ArrayList<>();
    private String logoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        initView();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        if(getIntent()!=null) {
            // The extras replace the defaults; an absent coinName extra gives null.
            coinName = getIntent().getStringExtra("coinName");
            logoUrl = getIntent().getStringExtra("logoUrl");
        }

        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText("充值");
        ImageView imageView = findViewById(R.id.iv_title_right);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.pic_wallet_record);
        imageView.setOnClickListener(this);
        tvCopy = (TextView) findViewById(R.id.tvCopy);
        tvCopy.setOnClickListener(this);
        tvSave = findViewById(R.id.tvSave);
        ivQrCode = findViewById(R.id.ivQrCode);
        tvAddress = findViewById(R.id.tvAddress);
        tvLineType = findViewById(R.id.tvLineTYpe);
        llLineType = findViewById(R.id.llLineType);
        ivLogo = findViewById(R.id.ivLogo);
        tvSelectCurrency = findViewById(R.id.tvSelectCurrency);
        tvCurrencyName = findViewById(R.id.tvCurrencyName);


        //默认usdt
        tvErc = findViewById(R.id.tvErc);
        tvOnmi = findViewById(R.id.tvOnmi);
        tvErc.setOnClickListener(this);
        tvOnmi.setOnClickListener(this);
        tvSelectCurrency.setOnClickListener(this);
        // Only USDT shows the chain tabs. "CG" is renamed to "LKS" before the name is shown and
        // loaded, and every other coin hides the tabs.
        if ("USDT".equals(coinName)) {
            tvLineType.setVisibility(View.VISIBLE);
            llLineType.setVisibility(View.VISIBLE);
        } else if ("CG".equals(coinName)) {
            coinName = "LKS";
            tvLineType.setVisibility(View.GONE);
            llLineType.setVisibility(View.GONE);
        } else {
            tvLineType.setVisibility(View.GONE);
            llLineType.setVisibility(View.GONE);
        }
        tvSave.setOnClickListener(this);
        tvCurrencyName.setText(coinName);
        // Without a logo URL, the bundled USDT picture is shown.
        if(TextUtils.isEmpty(logoUrl)){
            ivLogo.setImageResource(R.drawable.pic_usdt);
        }else {
            Glide.with(mContext).load(logoUrl).into(ivLogo);
        }
        //加载充值币种信息
        loadData(coinName, 0);

    }

    /**
     * flag chooses which address to show: 0 reads "address" and any other value reads
     * "extraAddress". The flag is sent only for USDT, and the coin name is appended to
     * WALLET_INFO, so USDT requests WALLET_INFO + "USDT".
     */
    private void loadData(String coinName, int flag) {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", coreManager.getSelfStatus().accessToken);
        if ("USDT".equals(coinName)) {
            map.put("flag", flag + "");
        }
        HttpUtils.get().url(coreManager.getConfig().WALLET_INFO + coinName)
                .params(map)
                .build().execute(new BaseCallback<String>(String.class) {


            // Holds the address read from the latest response to this request.
            private String address;

            @Override
            public void onResponse(ObjectResult<String> result) {
                // No data means nothing on screen changes.
                if (result.getData() == null) return;

                Logger.d(result.getData());
                try {
                    JSONObject object = new JSONObject(result.getData());
                    if (flag == 0) {
                        address = object.optString("address");
                    } else {
                        address = object.optString("extraAddress");
                    }

                    Logger.d(address);
                    // An empty address for the chosen flag means none exists yet, so createAddress
                    // is asked for one with the same flag and coin; it then draws the QR itself.
                    if (TextUtils.isEmpty(address)) {
                        //创建地址
                        createAddress(flag,coinName);

                    }else{
                        //获取屏幕宽度
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);

                        int widthPixels = dm.widthPixels;
                        // The QR side is the screen width minus 200 pixels, so a screen 1080
                        // pixels wide gives an 880 by 880 image.
                        bitmap = CommonUtils.createQRCode(address,widthPixels-200,widthPixels-200);
                        ivQrCode.setImageBitmap(bitmap);

                        tvAddress.setText(address);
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
     * Posts the coin to CREATEADDRESS, adding the flag only for USDT. On result code 1 it shows
     * the returned address in the same way loadData does.
     */
    private void createAddress(int flag, String coinName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", coreManager.getSelfStatus().accessToken);
        map.put("coinName", coinName);
        if("USDT".equals(coinName)) {
            map.put("flag", flag + "");
        }

        HttpUtils.post().url(coreManager.getConfig().CREATEADDRESS)
                .params(map)
                .build().execute(new JsonCallback() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject obj = new JSONObject(response);
                    // Any other result code leaves the QR image and the address text unchanged.
                    if(obj.optInt("resultCode") == 1){
                        String data = obj.optString("data");
                        // The address sits two levels deep: the outer data field is itself a JSON
                        // string, and that string's own data field is the address.
                        String data1 = new JSONObject(data).optString("data");

                        //获取屏幕宽度
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int widthPixels = dm.widthPixels;
                        bitmap = CommonUtils.createQRCode(data1,widthPixels-200,widthPixels-200);
                        ivQrCode.setImageBitmap(bitmap);

                        tvAddress.setText(data1);
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The chain tabs restyle themselves, then reload the current coin with flag 0 or 1;
            // they are visible only for USDT.
            case R.id.tvErc:
                updateText(tvErc, tvOnmi);
                loadData(coinName, 0);
                break;
            case R.id.tvOnmi:
                updateText(tvOnmi, tvErc);
                loadData(coinName, 1);
                break;
            case R.id.tvCopy:
                // Copies the address text currently shown on screen.
                UiUtils.copy(RechargeActivity.this, tvAddress.getText().toString());
                break;
            case R.id.tvSave: {
                // A null bitmap means no QR has been drawn yet. Saving runs on a worker thread and
                // posts the success toast back to the UI thread; an exception is only logged, so
                // no toast appears.
                if (bitmap != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                FileDownload.onSaveBitmap(bitmap,mContext);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(mContext, "二维码保存成功");
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    ToastUtil.showToast(RechargeActivity.this, "二维码保存失败");
                }
            }

            break;
            case R.id.tvSelectCurrency:
                // Opens the coin list dialog; onEventMainThread handles wallet_item_click events
                // to switch coin.
                CurrencyListDialog.createLoadingDialog(RechargeActivity.this);
                break;
            case R.id.iv_title_right:
                Intent intent = new Intent(RechargeActivity.this, ChargeRecordActivity.class);
                // The records screen gets the coin as currently held, so after a CG pick it
                // receives LKS.
                intent.putExtra("coinName", coinName);
                startActivity(intent);
                break;
        }
    }

    /**
     * Gives the first view the highlight text color and background, and resets the second to the
     * plain style.
     */
    private void updateText(TextView selectText, TextView unSelectText) {
        selectText.setTextColor(Color.parseColor("#FF1676FF"));
        selectText.setBackgroundResource(R.drawable.chain_select_shape);
        unSelectText.setTextColor(Color.parseColor("#2B3346"));
        unSelectText.setBackgroundResource(R.drawable.chain_unselect_shape);
    }


    // 币种列表
    private void getCurrencyList() {
        // Refills list from WALLET_LIST, then opens the coin dialog; the dialog is given only the
        // activity, not the list.
        Map<String, String> map = new HashMap<>();
        map.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.post().url(coreManager.getConfig().WALLET_LIST)
                .params(map)
                .build().execute(new BaseCallback<String>(String.class) {
            @Override
            public void onResponse(ObjectResult<String> result) {
                Logger.d(result.getData());

                if (list != null)
                    list.clear();
                try {
                    JSONArray array = new JSONArray(result.getData());
                    for (int i = 0; i < array.length(); i++) {
                        list.add(array.optJSONObject(i));
                    }
                    CurrencyListDialog.createLoadingDialog(RechargeActivity.this);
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
    public void onEventMainThread(WalletConstans constans) {
        super.onEventMainThread(constans);
        Logger.d("item点击");
        // Events with any other tag are ignored.
        if (constans.getTag().equals("wallet_item_click")) {
            // The field takes the picked coin, so the chain tabs and the record screen use it.
            coinName = constans.getCoinName();
            String logoUrl = constans.getLogoUrl();
            tvCurrencyName.setText(coinName);
            Glide.with(mContext).load(logoUrl).into(ivLogo);


            // Tab visibility is checked against the picked name before the CG rename, so picking
            // CG hides the tabs.
            if ("USDT".equals(coinName)) {
                tvLineType.setVisibility(View.VISIBLE);
                llLineType.setVisibility(View.VISIBLE);
            } else {
                tvLineType.setVisibility(View.GONE);
                llLineType.setVisibility(View.GONE);
            }

            //加载数据
            if ("CG".equals(coinName)) {
                // CG is loaded as LKS, as in initView, while the name on screen stays CG. Every
                // pick loads with flag 0.
                coinName = "LKS";
                loadData(coinName, 0);
            } else {
                loadData(coinName, 0);
            }

        }
    }
}
