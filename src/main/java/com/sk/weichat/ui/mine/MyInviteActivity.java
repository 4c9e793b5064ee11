/*
 * Shows the signed-in user's invite screen. It fetches a base link from the server, appends the
 * user's invite code, and draws the result as a QR code inside the content panel. From there the
 * user can copy the code, save the panel as an image, or share it. getBitmap renders the panel
 * off-screen into a bitmap. onSaveBitmap writes that bitmap as a JPEG, then either opens the
 * system share sheet or passes the file path to a friend picker. The share dialog is built once in
 * onCreate, and every share button reuses that same instance.
 */
package com.sk.weichat.ui.mine;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.qrcode.utils.CommonUtils;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.mine.fragment.CommissionListFragment;
import com.sk.weichat.util.FileDownload;
import com.sk.weichat.util.SystemShareUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.UiUtils;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.JsonCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的邀请
 */
public class MyInviteActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_title_right;
    private LinearLayout llShare, llContent, llOther;
    private ImageView ivQrCode;
    private TextView tvCode, tvSave, tvCopy, tvInvite;
    private ScrollView scroll;

    /**
     * Set only when the invite request succeeds, and stays null until then.
     */
    private String inviteUrl;

    private Dialog shareDialog;
    /**
     * Holds the file URI of the JPEG written last by onSaveBitmap. Because the field is static,
     * every instance of the screen shares it.
     */
    private static Uri shareUri;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_invite);

        initView();
        // Both click targets that call shareDialog.show() are wired in initView, but the dialog
        // itself is created here within the same onCreate, so it exists before any click can
        // arrive.
        initDialog();
    }

    private void initView() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.tv_title_center)).setText("邀请好友");

        iv_title_right = (ImageView) findViewById(R.id.iv_title_right);
        iv_title_right.setImageResource(R.drawable.pic_share);
        iv_title_right.setOnClickListener(this);

        llShare = (LinearLayout) findViewById(R.id.llShare);
        scroll = (ScrollView) findViewById(R.id.scroll);
        llContent = (LinearLayout) findViewById(R.id.llContent);
        ivQrCode = (ImageView) findViewById(R.id.ivQrCode);
        tvCode = (TextView) findViewById(R.id.tvCode);
        tvSave = (TextView) findViewById(R.id.tvSave);
        tvCopy = (TextView) findViewById(R.id.tvCopy);
        tvInvite = (TextView) findViewById(R.id.tvInvite);

        // The request is asynchronous, so the QR image appears only when the callback runs.
        getInviteUrl();


        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 复制邀请码
                UiUtils.copy(mContext, tvCode.getText().toString());
            }
        });
        // The displayed code comes from the local user record, not from the server reply.
        tvCode.setText(coreManager.getSelf().getInviteCode());
        // Embeds the commission list, built with argument "2", into the flCommission container.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.flCommission, new CommissionListFragment().newInstance("2")).commit();

        tvInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.show();
            }
        });

        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 将二维码保存
                FileDownload.onSaveBitmap(getBitmap(llContent), mContext);
                ToastUtil.showToast(mContext, "图片保存成功");
            }
        });
    }

    private void getInviteUrl() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);

        HttpUtils.get().url(coreManager.getConfig().INVITE_URL)
                .params(params)
                .build()
                .execute(new JsonCallback() {

                    // Errors are dropped, so the QR view stays empty.
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int rc = jsonObject.optInt("resultCode");
                            // Only resultCode 1 counts as success. A missing field reads as 0
                            // through optInt, so the QR is left unset.
                            if (rc == 1) {
                                String baseUrl = jsonObject.optString("data");
                                // For example, data "X" with invite code "AB12" gives
                                // "X?invitCode=AB12".
                                inviteUrl = baseUrl + "?invitCode=" + coreManager.getSelf().getInviteCode();

                                DisplayMetrics dm = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(dm);
                                // The QR square is the screen width minus 200 px on each side; a
                                // 1080-px-wide screen gives 880x880.
                                int screenWidth = dm.widthPixels;
                                Bitmap qrcode = CommonUtils.createQRCode(inviteUrl,
                                        screenWidth - 200,
                                        screenWidth - 200);
                                ivQrCode.setImageBitmap(qrcode);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Draws a view into a new bitmap sized to its current layout bounds; a view that has not been
     * laid out yields 1x1. It picks RGB_565 when the view is opaque or has a drawing-cache
     * background colour, and ARGB_8888 otherwise, since every quality case maps to ARGB_8888. The
     * canvas is shifted by the negative scroll offsets so the scrolled region lands at the origin,
     * and it is detached from the bitmap before the bitmap is returned.
     */
    @SuppressLint("NewApi")
    public Bitmap getBitmap(View view) {
        // Width and height come from layout bounds; for example, left 0 and right 1080 give a
        // width of 1080.
        int w = view.getRight() - view.getLeft(), h = view.getBottom() - view.getTop();
        if (w <= 0)
            w = 1;
        if (h <= 0)
            h = 1;
        boolean opaque = (view.getDrawingCacheBackgroundColor() != 0) || view.isOpaque();
        Bitmap.Config quality;
        if (!opaque) {
            switch (view.getDrawingCacheQuality()) {
                case View.DRAWING_CACHE_QUALITY_AUTO:
                case View.DRAWING_CACHE_QUALITY_LOW:
                case View.DRAWING_CACHE_QUALITY_HIGH:
                default:
                    quality = Bitmap.Config.ARGB_8888;
                    break;
            }
        } else
            quality = Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(mContext.getResources().getDisplayMetrics(), w, h, quality);
        // Gives the bitmap the screen's dpi so it keeps its size when it is drawn or scaled later.
        bitmap.setDensity(mContext.getResources().getDisplayMetrics().densityDpi);// 此处设置bitmap的密度dpi


        if (opaque)
            bitmap.setHasAlpha(false);
        boolean useCachedBitmap = (view.getDrawingCacheBackgroundColor() != 0);
        Canvas canvas = new Canvas(bitmap);
        // Fills the bitmap with the cache background colour first, so transparent areas of the
        // view take that colour.
        if (useCachedBitmap)
            bitmap.eraseColor(view.getDrawingCacheBackgroundColor());
        // Lets a scrolling view settle its scroll position before the offsets below are read.
        view.computeScroll();
        int restoreCount = canvas.save();
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        canvas.restoreToCount(restoreCount);
        canvas.setBitmap(null);
        return bitmap;
    }

    private void initDialog() {
        // The bottom share sheet is created once and reused on every show().
        shareDialog = createShareDialog();
    }

    private Dialog createShareDialog() {
        // Inflated with no parent, so the root's layout params are ignored; the window size is set
        // further down instead.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_qrcode_share, null, false);
        initDialogView(dialogView);

        // The field is assigned here, before returning, so the listeners from initDialogView,
        // which read shareDialog when clicked, find the dialog.
        shareDialog = new Dialog(this, R.style.BuyDialog);
        shareDialog.setCancelable(true);
        shareDialog.setContentView(dialogView);

        Window window = shareDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The sheet is full width, as tall as its content, and pinned to the bottom of the screen.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height= WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        return shareDialog;
    }

    private void initDialogView(View dialogView) {
        LinearLayout llChat = (LinearLayout) dialogView.findViewById(R.id.llChat);
        LinearLayout llSave = (LinearLayout) dialogView.findViewById(R.id.llSave);
        LinearLayout llCopy = (LinearLayout) dialogView.findViewById(R.id.llCopy);
        LinearLayout llOther = (LinearLayout) dialogView.findViewById(R.id.llOther);

        llChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                // The "CHAT" path writes the JPEG and then opens the friend picker with that
                // file's path.
                onSaveBitmap(getBitmap(llContent), mContext, "CHAT");
            }
        });

        llSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                // 将二维码保存
                FileDownload.onSaveBitmap(getBitmap(llContent), mContext);
                ToastUtil.showToast(mContext, "图片保存成功");
            }
        });

        llCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                // 复制邀请码
                UiUtils.copy(mContext, coreManager.getSelf().getInviteCode());
            }
        });

        llOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveBitmap(getBitmap(llContent), mContext, "SHARE");
                shareDialog.dismiss();
            }
        });
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into a folder under the external storage root.
     * The file is named after the current time in milliseconds, so two saves in the same
     * millisecond share one name. Write exceptions are only printed, and the share step still
     * runs. "SHARE" opens the system share sheet with a file URI; any other value starts
     * SingleSelectFriendActivity with comeFrom "QRCODE" and the absolute path. The way argument
     * must not be null.
     */
    public static void onSaveBitmap(Bitmap bitmap, Context mContext, String way) {
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LChat";
        File file = new File(filePath);
        if (!file.exists()) {
            // mkdir creates only the last directory level, and its result is not checked.
            file.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File jpgFile = new File(file, fileName);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(jpgFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Built from the File's string form, which is an absolute path because its parent is
        // absolute.
        shareUri = Uri.parse("file://" + jpgFile);

        if (way.equals("SHARE")) {
            SystemShareUtil.shareImage(mContext, shareUri, "分享");
        } else {
            Intent intent = new Intent(mContext, SingleSelectFriendActivity.class);
            intent.putExtra("comeFrom", "QRCODE");
            intent.putExtra("filePath", jpgFile.getAbsolutePath());
            mContext.startActivity(intent);
        }
    }

    /**
     * Makes a blocking OkHttp call, so it must run off the main thread, where Android rejects
     * network access. It returns null on IOException, or when the body does not decode as an
     * image.
     */
    public static Bitmap getPic(String url) {
        Bitmap bm = null;
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            InputStream is = response.body().byteStream();
            bm = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }

    @Override
    public void onClick(View v) {
        // Only the title-bar share icon is routed through this listener.
        switch (v.getId()) {
            case R.id.iv_title_right:
                shareDialog.show();
                break;
        }
    }
}
