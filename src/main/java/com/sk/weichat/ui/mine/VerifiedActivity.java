/*
 * Runs real-name verification from an ID number and name the user types in. vertify asks the
 * server for verification data and branches on isPay: 3 opens a returned URL, 1 starts an RPVerify
 * face check, and 2 shows a bottom dialog to choose whose remaining count to spend. A passed face
 * check is confirmed with AUTHID, and the user's approve status is then set in memory and in
 * UserDao. useVerified spends the chosen count and, on success, calls vertify again.
 * IdentityPlatform is installed in onCreate before onClick calls getMetaInfo.
 */
package com.sk.weichat.ui.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.security.realidentity.RPEventListener;
import com.alibaba.security.realidentity.RPResult;
import com.alibaba.security.realidentity.RPVerify;
import com.aliyun.identity.platform.api.IdentityPlatform;
import com.orhanobut.logger.Logger;
import com.sk.weichat.R;
import com.sk.weichat.db.dao.UserDao;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.Md5Util;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifiedActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvConfirm;
    private EditText etId, etName;
    private String sf_shenfen, sf_name, str_data;
    private Context context;
    private String token;
    private int resultCode;
    /**
     * isPay from the last token response: 1, 2 or 3 select the branches in vertify.
     */
    private int isPay;
    private Dialog bottomDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verified);
        // Kept for toasts shown from callbacks.
        context = this;
        // Must run before the getMetaInfo call in onClick.
        IdentityPlatform.getInstance().install(this);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = findViewById(R.id.tv_title_center);
        tvTitle.setText("实名认证");
        etId = findViewById(R.id.etId);
        etName = findViewById(R.id.etName);
        tvConfirm = findViewById(R.id.tvConfirm);
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvConfirm) {
            // Both fields must be non-empty after trimming. vertify still sends the untrimmed
            // text, so " 123 " passes this check and is sent with its spaces.
            if (TextUtils.isEmpty(etId.getText().toString().trim())) {
                ToastUtil.showToast(context, "身份证号码不能为空");
            } else if (TextUtils.isEmpty(etName.getText().toString().trim())) {
                ToastUtil.showToast(context, "姓名不能为空");
            } else {
                IdentityPlatform.getMetaInfo(this);//开启获取客户设备信息采集
                vertify();
            }
        }
    }
    /**
     * Builds a full-width dialog anchored at the bottom. Example: myResidue 0 and parentResidue 3
     * hide the gallery button, leaving the camera button, which posts userType "2". When both
     * counts are 0, only a toast appears and the dialog is never shown.
     */
    private void initDialog(JSONObject data) {
        bottomDialog = new Dialog(mContext, R.style.BottomDialog);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.select_ver, null);
        bottomDialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });
        Button cameraBtn = contentView.findViewById(R.id.btn_take_photo);
        Button gallerBtn = contentView.findViewById(R.id.btn_pick_photo);
        // optInt yields 0 when a key is absent, so a missing count counts as none left.
        int myResidue = data.optInt("myResidue");// 自己认证次数
        int parentResidue = data.optInt("parentResidue");// 上级认证次数

        if (myResidue == 0 && parentResidue == 0) {
            ToastUtil.showToast(this, "您没有实名认证卷，请先购买");
        } else {
            if (myResidue == 0) {
                gallerBtn.setVisibility(View.GONE);
            }
            if (parentResidue == 0) {
                cameraBtn.setVisibility(View.GONE);
            }
            bottomDialog.show();
        }
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useVerified("2");
                bottomDialog.dismiss();
            }
        });
        gallerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useVerified("1");
                bottomDialog.dismiss();
            }
        });
    }
    /**
     * Posts userType ("1" from the gallery button, "2" from the camera button) to facePaySync. A
     * resultCode of 1 reruns vertify with the same form values to fetch fresh verification data.
     */
    public void useVerified(String userType) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userType", userType);
        HttpUtils.post().url(coreManager.getConfig().facePaySync)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        if (result.getResultCode() == 1) {
                            vertify();
                        } else {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d(TAG, "onError: " + e.getMessage());
                    }
                });
    }
    /**
     * The sign is the MD5 of name, ID number and today's yyyy-MM-dd date, concatenated without
     * separators. Example: name "A" and ID "123" hash "A123" followed by the formatted date.
     */
    private void vertify() {
        SimpleDateFormat simpl = new SimpleDateFormat("yyyy-MM-dd");
        // SimpleDateFormat uses the device's default time zone, so the date in the sign is the
        // local calendar day.
        str_data = simpl.format(new Date(System.currentTimeMillis()));  // 获取当前时间
        sf_shenfen = etId.getText().toString(); // 身份证
        sf_name = etName.getText().toString(); // 用户名

        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("idCard", etId.getText().toString());
        params.put("name", etName.getText().toString());
        params.put("sign", Md5Util.toMD5(sf_name + sf_shenfen + str_data));
        HttpUtils.post().url(coreManager.getConfig().USER_GET_TOKEN)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        if (result.getResultCode() == 1) {
                            try {
                                // The data string is parsed as JSON; a parse error is only printed
                                // and the user sees nothing.
                                JSONObject data = new JSONObject(result.getData());
                                isPay = data.optInt("isPay");
                                if (isPay == 3) { // 第三方认证
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri content_url = Uri.parse(data.optString("url"));
                                    intent.setData(content_url);
                                    startActivity(intent);
                                } else if (isPay == 1) {  // 免费认证
                                    String token = data.optString("token");
                                    // Starts the face check with the server-issued token; the
                                    // listener receives the audit result when the flow ends.
                                    RPVerify.start(VerifiedActivity.this, token, new RPEventListener() {
                                        @Override
                                        public void onFinish(RPResult auditResult, String code, String s1) {
                                            Logger.d(auditResult.message + "code:" + code);
                                            // Only AUDIT_PASS leads to a follow-up request; the
                                            // other results take no action here.
                                            if (auditResult == RPResult.AUDIT_PASS) {// 认证通过
                                                Map<String, String> params = new HashMap<>();
                                                params.put("access_token", coreManager.getSelfStatus().accessToken);
                                                HttpUtils.get().url(coreManager.getConfig().AUTHID)
                                                        .params(params)
                                                        .build()
                                                        .execute(new BaseCallback<String>(String.class) {
                                                            @Override
                                                            public void onResponse(ObjectResult<String> result) {
                                                                Logger.d(result.getResultMsg() + "----" + result.getData());
                                                                if (result.getResultCode() == 1) {
                                                                    // Updates both the in-memory user and the stored
                                                                    // user, so both agree before the screen finishes.
                                                                    coreManager.getSelf().setApproveStatus(1);
                                                                    UserDao.getInstance().updateApproveStatus(coreManager.getSelf().getUserId(), 1);
                                                                    ToastUtil.showToast(context, "认证成功!");
                                                                    finish();
                                                                } else {
                                                                    ToastUtil.showToast(mContext, result.getResultMsg());
                                                                }
                                                            }

                                                            @Override
                                                            public void onError(Call call, Exception e) {
                                                                Log.d(TAG, "onError: " + e.getMessage());
                                                            }
                                                        });
                                            } else if (auditResult == RPResult.AUDIT_FAIL) {// 认证失败

                                            } else if (auditResult == RPResult.AUDIT_NOT) {// 接入方服务异常

                                            }
                                        }
                                    });
                                } else if (isPay == 2) {// 弹出弹窗选择方式
                                    // Hands the whole data object to initDialog, which reads the
                                    // two remaining counts from it.
                                    initDialog(data);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Network errors are only logged, and no message reaches the user.
                        Log.d(TAG, "onError: " + e.getMessage());
                    }
                });
    }
}
