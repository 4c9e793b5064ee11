/*
 * Shows the detail screen for one coin, filled from the launching intent's extras "coinName",
 * "balance", "cnyBalance" and "coinLogo". initView reads those extras first, because the title,
 * the exchange button, the chart visibility and the extras passed to every other screen all depend
 * on coinName. It then builds a two-tab ViewPager of AssetsRecordFragment pages and wires the
 * action buttons so each one starts another wallet screen carrying coinName. initData requests the
 * wallet info for coinName and, on success, overwrites the balance text that initView had set from
 * the intent.
 */
package com.sk.weichat.ui.wallet;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.orhanobut.logger.Logger;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.mine.WalletHistoryActivity;
import com.sk.weichat.view.ViewPageAdapter;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetsDetailActivity extends BaseActivity {

    private WebView mWebView;
    private ImageView ivLogo;
    /**
     * Read from the intent in initView. It is null when the extra is absent; the literal-first
     * equals checks below then fall through to their else branches.
     */
    private String coinName;
    private String balance;
    /**
     * Intent value shown next to the balance with an "≈" prefix and a "USDT" suffix.
     */
    private String cnyBalance;
    private TextView tvAssetDesc;
    private TextView tvAssetAmount;
    private TextView tvCnyAmount;
    private TextView tvNewPrice;
    private TextView tvNewPriceCny;
    private TextView tvExchange;
    private TextView tvWithdraw;
    private TextView tvCollectMoney;
    private TextView tvRecharge;
    private View viewLine;

    private XTabLayout mTab;
    private ViewPager mVp;
    /**
     * Shared by the withdraw, collect and recharge listeners; each click replaces it with a new
     * Intent before starting the activity.
     */
    private Intent intent;
    private String coinName1;
    /**
     * Target coin for the exchange screen. It is set only for "note" (to "USDT") and "notec" (to
     * "note"); for any other coin it stays null, but the exchange button is then GONE.
     */
    private String exchangeCoinName;
    private String coinLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assets_detail);

        initView();
    }

    private void initView() {

        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitleCenter = (TextView) findViewById(R.id.tv_title_center);

        ImageView ivRight = findViewById(R.id.iv_title_right);
        ivRight.setImageResource(R.drawable.pic_wallet_record_icon);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext,WalletHistoryActivity.class).putExtra("coinName",coinName));
            }
        });

        ivLogo = findViewById(R.id.ivLogo);

        // The extras must be read before the title, the button visibility and the chart branch
        // below use coinName.
        coinName = getIntent().getStringExtra("coinName");
        balance = getIntent().getStringExtra("balance");
        cnyBalance = getIntent().getStringExtra("cnyBalance");
        coinLogo = getIntent().getStringExtra("coinLogo");
        tvTitleCenter.setText(coinName);


        tvAssetDesc = findViewById(R.id.tvAssetDesc);
        tvAssetAmount = findViewById(R.id.tvAssetAmount);
        tvCnyAmount = findViewById(R.id.tvCnyAmount);

        tvExchange = findViewById(R.id.tvExchange);
        viewLine = findViewById(R.id.viewLine);
        // Only "note" and "notec" get the exchange button and its divider, each with its own label
        // and target coin.
        if ("note".equals(coinName)){
            tvExchange.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
            tvExchange.setText("兑换USDT");
            exchangeCoinName = "USDT";
        }else if ("notec".equals(coinName)){
            tvExchange.setVisibility(View.VISIBLE);
            viewLine.setVisibility(View.VISIBLE);
            tvExchange.setText("兑换note");
            exchangeCoinName = "note";
        }else {
            tvExchange.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
        }
        // The listener is attached for every coin; when the view is GONE it cannot be tapped.
        tvExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext,WalletTransferActivity.class).putExtra("coinName",coinName).putExtra("exchangeCoinName",exchangeCoinName));
            }
        });
        tvWithdraw = findViewById(R.id.tvWithdraw);
        tvCollectMoney = findViewById(R.id.tvCollectMoney);
        tvRecharge = findViewById(R.id.tvRecharge);

        mWebView = findViewById(R.id.webKine);
        TextView tvNotOpen = findViewById(R.id.tvNotOpen);

        // Loads coinLogo as a bitmap, falls back to the app logo on error and center-crops it.
        // setResource is overridden so the bitmap is wrapped in a circular RoundedBitmapDrawable
        // instead of being set directly.
        Glide.with(mContext).load(coinLogo).asBitmap().error(R.mipmap.pic_app_logo).centerCrop().into(new BitmapImageViewTarget(ivLogo) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                ivLogo.setImageDrawable(circularBitmapDrawable);
            }
        });

        // The chart WebView is shown only for "note"; every other coin shows the "not open" text
        // instead.
        if ("note".equals(coinName)){
            mWebView.setVisibility(View.VISIBLE);
            tvNotOpen.setVisibility(View.GONE);
        }else {
            mWebView.setVisibility(View.GONE);
            tvNotOpen.setVisibility(View.VISIBLE);
        }
        // Remote debugging of web contents is switched on only when the FLAG_DEBUGGABLE bit is set
        // in the app's flags.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // A plain WebViewClient keeps page navigation inside this WebView instead of handing links
        // to an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // The page is loaded even when the WebView is hidden.
        mWebView.loadUrl("http://kline.example:8086/#/");

        tvAssetDesc.setText("账户总资产(" + coinName +")");

        mTab = findViewById(R.id.tab_layout_friend);
        mVp = findViewById(R.id.viewPager);

        String[] mTitle = new String[]{"提现记录","充值记录"};

        // Each index i becomes that fragment's "which" argument: 0 is the withdraw-record page and
        // 1 is the recharge-record page, matching the order of mTitle.
        fragments = new ArrayList<>();

        for (int i = 0; i < mTitle.length; i++) {
            AssetsRecordFragment recordFragment = new AssetsRecordFragment();
            // newInstance builds a separate fragment that carries the arguments, and that fragment
            // replaces the one created on the line above.
            recordFragment = recordFragment.newInstance(i);
            fragments.add(recordFragment);
        }

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        ViewPageAdapter adapter = new ViewPageAdapter(supportFragmentManager);
        adapter.setArrayList(fragments,mTitle);
        mVp.setAdapter(adapter);
        // The tab labels come from the titles that were handed to the adapter.
        mTab.setupWithViewPager(mVp);
        mVp.setCurrentItem(0);
        // A limit of 2 keeps both record pages alive, so switching tabs does not recreate a page
        // and rerun its first load.
        mVp.setOffscreenPageLimit(2);

        tvWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mContext, WithdrawActivity.class);
                intent.putExtra("coinName",coinName);
                intent.putExtra("logoUrl",coinLogo);
                startActivity(intent);
            }
        });
        tvCollectMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mContext, CollectMoneyActivity.class);
                intent.putExtra("coinName",coinName);
                intent.putExtra("logoUrl",coinLogo);
                startActivity(intent);
            }
        });
        tvRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(mContext, RechargeActivity.class);
                intent.putExtra("coinName",coinName);
                intent.putExtra("logoUrl",coinLogo);
                startActivity(intent);
            }
        });

        tvAssetAmount.setText(balance);
        // For example, a cnyBalance of "12.5" is displayed as "≈12.5USDT".
        tvCnyAmount.setText("≈" + cnyBalance +"USDT");

    }

    ArrayList<Fragment> fragments;

    /**
     * Sends a GET to WALLET_INFO with coinName appended and the access token as a parameter. The
     * response data is parsed as a JSON string with "balance" and "coinName" fields.
     */
    private void initData() {

        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);

        HttpUtils.get().url(coreManager.getConfig().WALLET_INFO + coinName)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        // When there is no data, the values taken from the intent stay on screen.
                        if (result.getData() == null) {
                            return;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(result.getData());
                            String balance0 = jsonObject.optString("balance");
                            coinName1 = jsonObject.optString("coinName");
                            // Replaces the caption initView set, dropping the coin name in
                            // parentheses.
                            tvAssetDesc.setText("账户总资产");

                            tvAssetAmount.setText(balance0);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Failures are ignored, so the intent-supplied balance remains visible.
                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }
}
