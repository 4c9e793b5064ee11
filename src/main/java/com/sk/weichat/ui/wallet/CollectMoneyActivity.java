/*
 * Receive-payment screen that shows a QR code for the chosen coin and lets the user share it. The
 * coin comes from the intent extras coinName and logoUrl and is later changed by a
 * "wallet_item_click" event. The QR payload joins "fromCollection", the user id, the nickname and
 * the coin name with "&". The share dialog renders the llContent area to a bitmap with getBitmap,
 * and onSaveBitmap writes it as a JPEG under an "LChat" folder on external storage. The image is
 * then passed to the system share sheet or to a friend picker. When no logo URL is passed, the
 * coin list is fetched and the logo of the entry named "LK" is shown.
 */
package com.sk.weichat.ui.wallet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.qrcode.utils.CommonUtils;
import com.orhanobut.logger.Logger;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.EventBusActivity;
import com.sk.weichat.ui.mine.SingleSelectFriendActivity;
import com.sk.weichat.util.FileDownload;
import com.sk.weichat.util.SystemShareUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.UiUtils;
import com.sk.weichat.view.CurrencyListDialog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收款
 */
public class CollectMoneyActivity extends EventBusActivity implements View.OnClickListener {
    private Dialog shareDialog;
    private ImageView ivQrCode;
    private TextView tvSelectCurrency;
    private TextView tvCurrencyName;
    private TextView tvErc;
    private TextView tvOnmi;
    private LinearLayout llLineType;
    private LinearLayout llUsdtline;
    private ImageView ivLogo;
    /**
     * File URI of the most recently written share image; it is static because the static
     * onSaveBitmap assigns it.
     */
    private static Uri shareUri;
    private LinearLayout llContent;

    /**
     * Coin name from the intent; "CG" is rewritten to "notec" during setup, and the rewritten name
     * is what the title and QR code show.
     */
    private String coinName;
    private String logoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_money);
        intiView();
    }

    private void intiView() {
        if (getIntent() != null) {
            coinName = getIntent().getStringExtra("coinName");
            logoUrl = getIntent().getStringExtra("logoUrl");
        }
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title_center = findViewById(R.id.tv_title_center);
        tv_title_center.setText("收款");
        ImageView iv_title_right = findViewById(R.id.iv_title_right);
        iv_title_right.setVisibility(View.VISIBLE);
        iv_title_right.setImageResource(R.drawable.pic_wallet_share);
        iv_title_right.setOnClickListener(this);

        llContent = (LinearLayout) findViewById(R.id.llContent);
        ivLogo = (ImageView) this.findViewById(R.id.ivLogo);

        tvSelectCurrency = (TextView) this.findViewById(R.id.tvSelectCurrency);
        tvCurrencyName = (TextView) this.findViewById(R.id.tvCurrencyName);
        tvErc = (TextView) this.findViewById(R.id.tvErc);
        tvOnmi = (TextView) this.findViewById(R.id.tvOnmi);
        tvErc.setOnClickListener(this);
        tvOnmi.setOnClickListener(this);

        tvSelectCurrency.setOnClickListener(this);
        llUsdtline = (LinearLayout) findViewById(R.id.llUsdtline);
        ivQrCode = (ImageView) findViewById(R.id.ivCode);
        // USDT shows the line-type row. "CG" and "note" hide it. Any other coin leaves the row as
        // the layout defines it.
        if ("USDT".equals(coinName)) {
            llUsdtline.setVisibility(View.VISIBLE);
        } else if ("CG".equals(coinName)) {
            coinName = "notec";
            llUsdtline.setVisibility(View.GONE);
        } else if ("note".equals(coinName)) {
            llUsdtline.setVisibility(View.GONE);
        }
        tvCurrencyName.setText(coinName);
        // An empty or missing logo URL triggers the coin-list request instead of a direct image
        // load.
        if (TextUtils.isEmpty(logoUrl)) {
            getList();
        } else {
            Glide.with(mContext).load(logoUrl).into(ivLogo);
        }
        // The QR is built from the possibly rewritten coinName. The share dialog is created once
        // here and reused each time the share icon is tapped.
        setQrcode(coinName);
        initShareDialog();
    }

    /**
     * 初始化分享对话框
     */
    private void initShareDialog() {
        shareDialog = createShareDialog();
    }

    /**
     * Builds a cancelable dialog from dialog_qrcode_share that spans the screen width, wraps its
     * content height and sits at the bottom. It also assigns the shareDialog field that its click
     * handlers dismiss.
     */
    private Dialog createShareDialog() {
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_qrcode_share, null, false);
        initDialogView(inflate);
        shareDialog = new Dialog(this, R.style.BuyDialog);
        shareDialog.setCancelable(true);
        shareDialog.setContentView(inflate);
        Window window = shareDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        window.setGravity(Gravity.BOTTOM);
        return shareDialog;
    }

    private void initDialogView(View view) {
        LinearLayout llChat = (LinearLayout) view.findViewById(R.id.llChat);
        LinearLayout llSave = (LinearLayout) view.findViewById(R.id.llSave);
        LinearLayout llCopy = (LinearLayout) view.findViewById(R.id.llCopy);
        LinearLayout llOther = (LinearLayout) view.findViewById(R.id.llOther);
        llChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                onSaveBitmap(getBitmap(llContent), mContext, "CHAT");
            }
        });
        llSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                FileDownload.onSaveBitmap(getBitmap(llContent), mContext);
                ToastUtil.showToast(mContext, "图片保存成功");
            }
        });
        llCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                // Copies the user's invite code, not the QR payload, to the clipboard.
                UiUtils.copy(mContext, coreManager.getSelf().getInviteCode());
            }
        });
        llOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveBitmap(getBitmap(llContent), mContext, "SHARE");
                shareDialog.dismiss();
            }
        });
    }


    /**
     * Draws the view into a new bitmap at its current laid-out size. A zero or negative width or
     * height is raised to 1, so an unlaid view gives a 1x1 bitmap instead of a createBitmap error.
     * An opaque view, or one with a drawing-cache background color, uses RGB_565 with no alpha.
     * Any other view uses ARGB_8888. The canvas is shifted by the negative scroll offset so the
     * visible content lands at the bitmap origin.
     */
    @SuppressLint("NewApi")
    public Bitmap getBitmap(View v) {
        int width = v.getRight() - v.getLeft();
        int height = v.getBottom() - v.getTop();
        if (width <= 0) width = 1;
        if (height <= 0) height = 1;
        boolean opaque = v.getDrawingCacheBackgroundColor() != 0 || v.isOpaque();
        Bitmap.Config quality;
        if (!opaque) {
            v.getDrawingCacheQuality();
            quality = Bitmap.Config.ARGB_8888;
        } else {
            quality = Bitmap.Config.RGB_565;
        }
        Bitmap bitmap = Bitmap.createBitmap(mContext.getResources().getDisplayMetrics(), width, height, quality);
        bitmap.setDensity(mContext.getResources().getDisplayMetrics().densityDpi);
        if (opaque) bitmap.setHasAlpha(false);
        boolean clear = v.getDrawingCacheBackgroundColor() != 0;
        Canvas canvas = new Canvas(bitmap);
        // A non-zero drawing-cache background color is filled in first so the view draws over it.
        if (clear) bitmap.eraseColor(v.getDrawingCacheBackgroundColor());
        v.computeScroll();
        // save and restoreToCount keep the translation from outlasting this draw; setBitmap(null)
        // then detaches the bitmap from the canvas before it is returned.
        int sCount = canvas.save();
        canvas.translate(-v.getScrollX(), -v.getScrollY());
        v.draw(canvas);
        canvas.restoreToCount(sCount);
        canvas.setBitmap(null);
        return bitmap;
    }


    /**
     * Writes the bitmap as a quality-100 JPEG named by the current milliseconds, for example
     * 1700000000000.jpg, inside "LChat". mkdir creates only that last folder level. Exceptions are
     * only logged, and the share or chat step below runs either way.
     */
    public static void onSaveBitmap(Bitmap bitmap, Context context, String type) {
        File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "LChat");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        shareUri = Uri.parse("file://" + file);
        // "SHARE" opens the system share sheet with the file URI. Any other type opens
        // SingleSelectFriendActivity with comeFrom "QRCODE" and the absolute file path.
        if ("SHARE".equals(type)) {
            SystemShareUtil.shareImage(context, shareUri, "分享");
        } else {
            Intent intent = new Intent(context, SingleSelectFriendActivity.class);
            intent.putExtra("comeFrom", "QRCODE");
            intent.putExtra("filePath", file.getAbsolutePath());
            context.startActivity(intent);
        }

    }

    private void setQrcode(String coinName) {
        // For user id 1001, nickname Bob and coin USDT, the payload is
        // "fromCollection&1001&Bob&USDT".
        String mTextContents =
                "fromCollection&" + coreManager.getSelf().getUserId() + "&" + coreManager.getSelf().getNickName() + "&" + coinName;
        // 获取屏幕的宽度
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The QR is square with a side of screen width minus 200 pixels; for a 1080-pixel-wide
        // screen that gives 880 x 880.
        int widthAndHeight = displayMetrics.widthPixels - 200;
        Bitmap qrcodeBitmap = CommonUtils.createQRCode(mTextContents, widthAndHeight, widthAndHeight);
        // When no bitmap comes back, the image view keeps whatever it showed before.
        if (null != qrcodeBitmap) {
            ivQrCode.setImageBitmap(qrcodeBitmap);
        }
    }

    /**
     * Requests wallet info by appending the address to the WALLET_INFO URL. If the response holds
     * an "address", its QR replaces the image shown, with the same screen-width sizing as
     * setQrcode. Null data and request errors leave the screen unchanged.
     */
    private void loadData(String address) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.get().url(coreManager.getConfig().WALLET_INFO + address)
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
                            JSONObject jsonObject = new JSONObject(result.getData());
                            String addressStr = jsonObject.optString("address");
                            // 获取屏幕的宽度
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                            int widthAndHeight = displayMetrics.widthPixels - 200;
                            Bitmap qrcodeBitmap = CommonUtils.createQRCode(addressStr, widthAndHeight, widthAndHeight);
                            if (null != qrcodeBitmap) {
                                ivQrCode.setImageBitmap(qrcodeBitmap);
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
    public void onEventMainThread(WalletConstans event) {
        super.onEventMainThread(event);
        if (event.getTag().equals("wallet_item_click")) {
            String coinName1 = event.getCoinName();
            String logoUrl = event.getLogoUrl();
            tvCurrencyName.setText(coinName1);
            Glide.with(mContext).load(logoUrl).into(ivLogo);
            if ("USDT".equals(coinName1)) {
                llUsdtline.setVisibility(View.VISIBLE);
            } else if ("CG".equals(coinName1)) {
                llUsdtline.setVisibility(View.GONE);
                coinName1 = "LKS";
            } else {
                llUsdtline.setVisibility(View.GONE);
            }
            setQrcode(coinName1);
        }

    }


    @Override
    public void onClick(View v) {
        // Select-currency opens the currency list dialog, the Omni tab shows a not-yet-available
        // toast, and the title share icon shows the prepared dialog. The ERC tab falls through to
        // default and does nothing here.
        switch (v.getId()) {
            case R.id.tvSelectCurrency:
                CurrencyListDialog.createLoadingDialog(this);
                break;
            case R.id.tvOnmi:
                ToastUtil.showToast(mContext, "暂未开放");
                break;
            case R.id.iv_title_right:
                shareDialog.show();
                break;
            default:
                break;
        }
    }


    /**
     * Loads the coin list and, for each entry named "LK", starts a logo load into ivLogo. A
     * missing "coinList" array skips the loop. Null data and request errors are ignored.
     */
    private void getList() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.get().url(coreManager.getConfig().COIN_LIST)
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
                            JSONObject jsonObject = new JSONObject(result.getData());
                            JSONArray optJSONArray = jsonObject.optJSONArray("coinList");
                            for (int i = 0; optJSONArray != null && i < optJSONArray.length(); i++) {
                                if (optJSONArray.optJSONObject(i).optString("name").equals("LK")) {
                                    Glide.with(mContext)
                                            .load(optJSONArray.optJSONObject(i).optString("logo"))
                                            .into(ivLogo);
                                }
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
}
