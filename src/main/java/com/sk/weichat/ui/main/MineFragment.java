/*
 * Builds the "mine" tab: it binds the profile header, the wallet shortcuts and the menu entries,
 * then keeps them current from the cached self user and from server calls. updateUI is the shared
 * refresh path. It runs on first setup, on resume, on every visibility-hint change and when the
 * fragment is unhidden; it redraws the avatar and nickname and then starts the user-info and
 * fans/praise requests, while getMyLevel sets the badge on resume and unhide. One onClick sends
 * most taps to other activities, mostly behind a fast-double-click guard, and transfer, withdraw
 * and verification first check the self user's approve status. Real-name verification runs
 * vertify, which gets a server answer that opens a URL, starts the identity SDK face check, or
 * shows a coupon dialog whose choice calls useVerified and then vertify again.
 */
package com.sk.weichat.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.identity.platform.api.IdentityCallback;
import com.aliyun.identity.platform.api.IdentityPlatform;
import com.aliyun.identity.platform.api.IdentityResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.makeramen.roundedimageview.RoundedImageView;
import com.orhanobut.logger.Logger;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.User;
import com.sk.weichat.db.dao.UserAvatarDao;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.ui.base.EasyFragment;
import com.sk.weichat.ui.mine.AccountSecurityActivity;
import com.sk.weichat.ui.mine.BrowserActivity;
import com.sk.weichat.ui.mine.MineMessageActivity;
import com.sk.weichat.ui.mine.MyFocusOrFansActivity;
import com.sk.weichat.ui.mine.MyInviteActivity;
import com.sk.weichat.ui.mine.MyPraiseActivity;
import com.sk.weichat.ui.mine.MyVipActivity;
import com.sk.weichat.ui.mine.SettingsActivity;
import com.sk.weichat.ui.mine.SingleSelectFriendActivity;
import com.sk.weichat.ui.mine.SuggestActivity;
import com.sk.weichat.ui.other.QRcodeActivity;
import com.sk.weichat.ui.task.TaskCenterActivity;
import com.sk.weichat.ui.wallet.CollectMoneyActivity;
import com.sk.weichat.ui.wallet.RechargeActivity;
import com.sk.weichat.ui.wallet.WalletActivity;
import com.sk.weichat.ui.wallet.WithdrawActivity;
import com.sk.weichat.util.Md5Util;
import com.sk.weichat.util.PreferenceUtils;
import com.sk.weichat.util.RepeatClick;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.VerifyNameDialog;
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

/**
 * Registers itself as the click listener for most of its views, so a single onClick switch on the
 * view id does the routing. The coreManager, findViewById and base onClick it uses come from
 * EasyFragment.
 */
public class MineFragment extends EasyFragment implements View.OnClickListener {

    private ImageView mSet;
    private TextView mTitle;

    /**
     * Reference taken from coreManager.getSelf() once in initView. updateUI never reads it
     * directly, only through a fresh clone.
     */
    private User mUser;
    /**
     * Clone rebuilt on each updateUI call. If cloning throws, the previous clone is kept, which is
     * still null on the very first call.
     */
    private User mTempData;

    private RoundedImageView ivAvatar;
    private ImageView mAvatarImg;
    private ImageView ivVip;
    private TextView tvPhone;
    private TextView mLove;
    private TextView mFans;
    private TextView tvPraiseNum;

    private TextView tvCollectMoney;
    private TextView tvTransfer;
    private TextView tvRecharge;
    private TextView tvWithdraw;

    private TextView llInvite;
    private TextView llVerify;
    private TextView llSecurity;
    private TextView llReport;

    private TextView mAuthentication;
    private TextView mFans1;
    private TextView mVIP;
    private TextView mAdvertisement;
    private LinearLayout llMyAd;
    private LinearLayout llMyApp;
    private LinearLayout llMyCard;
    private TextView tvVertify;
    /**
     * Coupon-choice sheet, built anew by each initDialog call; the button listeners dismiss
     * whichever sheet is current.
     */
    private Dialog bottomDialog;
    /**
     * Shared by every navigation branch in onClick and overwritten each time, so it only ever
     * holds the last Intent built.
     */
    private Intent intent;
    /**
     * Set in initView and used for the avatar, the QR code extra and the fans/praise request, so
     * it is null until the first visible setup has run.
     */
    private String loginUserId;
    /**
     * Host context captured when the layout id is requested; the not-verified dialogs for transfer
     * and withdraw are created with it.
     */
    private Context context;
    private String residue;
    /**
     * Today's date as yyyy-MM-dd in the device's default time zone, rewritten on each vertify call
     * and hashed into the request sign.
     */
    private String str_data;
    /**
     * Mode field from the last token response; vertify branches on it as 3, 1 or 2, and any other
     * value does nothing.
     */
    private int isPay;

    @Override
    protected int inflateLayoutId() {
        // Captured here so the dialogs in onClick have a context without calling getActivity each
        // time.
        context = getContext();
        return R.layout.fragment_mine;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isFirstVisible) {
        // Setup runs only on the first visible pass. The identity SDK is installed before any
        // verify tap can reach getMetaInfo or faceDetect, and views are bound once. Later visits
        // rely on onResume and onHiddenChanged to refresh.
        if (isFirstVisible) {
            IdentityPlatform.getInstance().install(getActivity());
            initActionBar();
            initView();
        }
    }

    /**
     * Reuses the shared title bar: it hides the left icon, sets a white title and turns the right
     * icon into a settings button.
     */
    private void initActionBar() {
        findViewById(R.id.iv_title_left).setVisibility(View.GONE);
        mTitle = (TextView) findViewById(R.id.tv_title_center);
        mTitle.setText(R.string.mine);
        mTitle.setTextColor(getResources().getColor(R.color.white));
        mSet = (ImageView) findViewById(R.id.iv_title_right);
        findViewById(R.id.iv_title_right).setVisibility(View.VISIBLE);
        mSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
            }
        });
        mSet.setImageResource(R.mipmap.set_main_mine);
    }

    /**
     * Binds every header, wallet and menu view, wires the listeners, sets the first verification
     * label and then runs updateUI. The binding must come first because updateUI writes into the
     * views bound here.
     */
    private void initView() {
        mUser = coreManager.getSelf();
        ivAvatar = (RoundedImageView) findViewById(R.id.head_area);
        tvPhone = (TextView) findViewById(R.id.phone_main_mine);
        loginUserId = coreManager.getSelf().getUserId();
        AvatarHelper.getInstance().displayAvatar(loginUserId, ivAvatar, false);
        // The area-code prefix is looked up with 86 as the default. The result of substring is
        // discarded, so telephone is left unchanged and is not shown anywhere.
        String telephone = coreManager.getSelf().getTelephone();
        int areaCode = PreferenceUtils.getInt(getActivity(), "areCode", 86);
        String prefix = String.valueOf(areaCode);
        if (telephone.startsWith(prefix)) {
            telephone.substring(prefix.length());
        }
        Logger.d("phoneNumber:" + coreManager.getSelf().getNickName() + areaCode);
        // Despite its id and name, this view shows the nickname, not the phone number.
        tvPhone.setText(coreManager.getSelf().getNickName());

        tvVertify = (TextView) findViewById(R.id.tvVertify);
        ivAvatar.setOnClickListener(this);
        tvPraiseNum = (TextView) findViewById(R.id.tvPraiseNum);
        mLove = (TextView) findViewById(R.id.gz_main_mine);
        mFans = (TextView) findViewById(R.id.fans_main_mine);
        tvCollectMoney = (TextView) findViewById(R.id.tvCollectMoney);
        tvTransfer = (TextView) findViewById(R.id.tvTransfer);
        tvRecharge = (TextView) findViewById(R.id.tvRecharge);
        tvWithdraw = (TextView) findViewById(R.id.tvWithdraw);
        llInvite = (TextView) findViewById(R.id.llInvite);
        llVerify = (TextView) findViewById(R.id.llVerify);
        llSecurity = (TextView) findViewById(R.id.llSecurity);
        llReport = (TextView) findViewById(R.id.llReport);
        ivVip = (ImageView) findViewById(R.id.ivVip);

        llInvite.setOnClickListener(this);
        llVerify.setOnClickListener(this);
        llSecurity.setOnClickListener(this);
        llReport.setOnClickListener(this);

        findViewById(R.id.code_image).setOnClickListener(this);
        findViewById(R.id.llPraiseNum).setOnClickListener(this);
        findViewById(R.id.love_ll).setOnClickListener(this);
        findViewById(R.id.fans_ll).setOnClickListener(this);
        findViewById(R.id.wallet_main_mine).setOnClickListener(this);
        findViewById(R.id.ivTask).setOnClickListener(this);
        findViewById(R.id.tvTaskCenter).setOnClickListener(this);
        // This entry has its own listener rather than a case in onClick, so it opens
        // CardPackageActivity without the double-click guard.
        findViewById(R.id.tv_rezhengquan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CardPackageActivity.class));
            }
        });

        ivVip.setOnClickListener(this);
        tvCollectMoney.setOnClickListener(this);
        tvTransfer.setOnClickListener(this);
        tvRecharge.setOnClickListener(this);
        tvWithdraw.setOnClickListener(this);
        // First label from the cached approve status, where 1 means verified. geUserInfo, started
        // from updateUI below, overwrites it with the server's value.
        if (coreManager.getSelf().getApproveStatus() == 1) {
            tvVertify.setText("已认证");
        } else {
            tvVertify.setText("未认证");
        }
        tvVertify.setOnClickListener(this);
        // Runs last, after all the views it touches are bound.
        updateUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d("onResume");
        // Each resume redraws from the cached user and starts three requests: user info,
        // fans/praise, and the level below.
        updateUI();
        getMyLevel();
    }

    /**
     * Fetches the self user from the server but reads only its approve status. Status 1 gives the
     * verified label and any other value (0, 2, and so on) gives the unverified one. Null data
     * leaves the label as it is, errors are ignored, and the result is not written back to
     * coreManager.
     */
    private void geUserInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userId", coreManager.getSelf().getUserId());
        HttpUtils.get()
                .url(coreManager.getConfig().USER_GET_URL)
                .params(params)
                .build()
                .execute(new BaseCallback<User>(User.class) {

                    @Override
                    public void onResponse(ObjectResult<User> result) {

                        Logger.d(result.getData());
                        if (result.getData() == null) {
                            return;
                        }
                        if (result.getData().getApproveStatus() == 1) {
                            tvVertify.setText("已认证");
                        } else {
                            tvVertify.setText("未认证");
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
    }

    /**
     * 刷新个人头像和基础信息
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.d("setUserVisibleHint");
        // Runs on every hint change, whether the fragment is becoming visible or hidden.
        updateUI();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d("onHiddenChanged");
        // Refreshes only when the fragment is shown again; hiding it triggers no requests.
        if (!hidden) {
            updateUI();
            getMyLevel();
        }
    }

    /**
     * Common refresh: the avatar and nickname come from a clone of the cached self user, then two
     * network requests update the verification label and the counts. Each call starts new
     * requests, so quick lifecycle events can overlap them; later responses simply overwrite the
     * views.
     */
    private void updateUI() {
        try {
            mTempData = (User) mUser.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // ivAvatar is only bound in initView, so it is checked before the avatar is drawn.
        if (ivAvatar != null) {
            AvatarHelper.getInstance().displayAvatar(mTempData.getUserId(), ivAvatar, false);
        }
        tvPhone.setText(mTempData.getNickName());
        geUserInfo();
        getFansAndPraiseCount();
    }

    /**
     * Loads the full-size avatar into ivAvatar. The Glide signature is the avatar's stored
     * update time, so the cached image is reused until that time changes.
     */
    public void displayAvatar(String loginUserId) {
        String mOriginalUrl = AvatarHelper.getAvatarUrl(loginUserId, false);
        // An empty URL only logs, and ivAvatar keeps whatever it already shows.
        if (!TextUtils.isEmpty(mOriginalUrl)) {
            String updateTime = UserAvatarDao.getInstance().getUpdateTime(loginUserId);
            Glide.with(MyApplication.getContext())
                    .load(mOriginalUrl)
                    .placeholder(R.drawable.avatar_normal)
                    .signature(new StringSignature(updateTime))
                    .dontAnimate()
                    .error(R.drawable.avatar_normal)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource,
                                                    GlideAnimation<? super GlideDrawable> glideAnimation) {
                            // The progress dialog is dismissed on both success and failure, so a
                            // caller that opens one before calling this always gets it closed.
                            DialogHelper.dismissProgressDialog();
                            ivAvatar.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            DialogHelper.dismissProgressDialog();
                            Log.e("zq", "加载原图失败：" + mOriginalUrl);
                        }
                    });
        } else {
            Log.e("zq", "未获取到原图地址");
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click before the id switch runs.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivVip:
                if (!RepeatClick.isFastDoubleClick()) {
                    intent = new Intent(getActivity(), MyVipActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.head_area:
                if (!RepeatClick.isFastDoubleClick()) {
                    intent = new Intent(getActivity(), MineMessageActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.code_image:
                if (!RepeatClick.isFastDoubleClick()) {
                    intent = new Intent(getActivity(), QRcodeActivity.class);
                    // Opens the QR code screen for the user's own id; the false flag marks it as a
                    // personal code rather than a group one.
                    intent.putExtra("isgroup", false);
                    intent.putExtra("userid", loginUserId);
                    startActivity(intent);
                }
                break;
            case R.id.love_ll:
                // The follow and fans entries open the same activity with a different TAG extra.
                // Unlike most entries, they have no double-click guard.
                intent = new Intent(getActivity(), MyFocusOrFansActivity.class);
                intent.putExtra("TAG", "FOCUS");
                startActivity(intent);
                break;
            case R.id.fans_ll:
                intent = new Intent(getActivity(), MyFocusOrFansActivity.class);
                intent.putExtra("TAG", "FANS");
                startActivity(intent);
                break;
            case R.id.ivTask:
                if (!RepeatClick.isFastDoubleClick()) {
                    // Opens the in-app browser, with the TAG extra choosing the task page.
                    intent = new Intent(getActivity(), BrowserActivity.class);
                    intent.putExtra("TAG", "TASK");
                    startActivity(intent);
                }
                break;
            case R.id.tvTaskCenter:
                if (!RepeatClick.isFastDoubleClick()) {
                    intent = new Intent(getActivity(), TaskCenterActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tvCollectMoney:
                if (!RepeatClick.isFastDoubleClick()) {
                    intent = new Intent(getActivity(), CollectMoneyActivity.class);
                    // The collect screen gets a fixed coin name and an empty logo URL.
                    intent.putExtra("coinName", "note");
                    intent.putExtra("logoUrl", "");
                    startActivity(intent);
                }
                break;
            case R.id.tvTransfer:
                if (!RepeatClick.isFastDoubleClick()) {
                    // Transfer is allowed only when the cached approve status is 1; otherwise the
                    // not-verified dialog is shown. A successful face check in vertify sets this
                    // cached status, so transfer opens in the same session without a reload.
                    if (coreManager.getSelf().getApproveStatus() == 1) {
                        intent = new Intent(getActivity(), SingleSelectFriendActivity.class);
                        intent.putExtra("comeFrom", "WALLET");
                        startActivity(intent);
                    } else {
                        VerifyNameDialog.createDialog(context);
                    }
                }
                break;
            case R.id.tvRecharge:
                if (!RepeatClick.isFastDoubleClick()) {
                    intent = new Intent(getActivity(), RechargeActivity.class);
                    // Recharge and withdraw both pass a fixed coin name and an empty logo URL.
                    intent.putExtra("coinName", "USDT");
                    intent.putExtra("logoUrl", "");
                    startActivity(intent);
                }
                break;
            case R.id.tvWithdraw:
                if (!RepeatClick.isFastDoubleClick()) {
                    // Withdraw uses the same approve-status gate as transfer.
                    if (coreManager.getSelf().getApproveStatus() == 1) {
                        intent = new Intent(getActivity(), WithdrawActivity.class);
                        intent.putExtra("coinName", "USDT");
                        intent.putExtra("logoUrl", "");
                        startActivity(intent);
                    } else {
                        VerifyNameDialog.createDialog(context);
                    }
                }
                break;
            case R.id.llInvite:
                if (!RepeatClick.isFastDoubleClick()) {
                    intent = new Intent(getActivity(), MyInviteActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.llVerify:
            // The menu row and the header label share this branch. An already-verified user only
            // gets a toast; otherwise the SDK's device meta info starts the verify flow.
            case R.id.tvVertify:
                if (!RepeatClick.isFastDoubleClick()) {
                    if (coreManager.getSelf().getApproveStatus() == 1) {
                        ToastUtil.showToast(getActivity(), "您已实名认证");
                    } else {
                        String metaInfo = IdentityPlatform.getMetaInfo(getActivity());
                        vertify(metaInfo);
                    }
                }
                break;
            case R.id.llSecurity:
                if (!RepeatClick.isFastDoubleClick()) {
                    intent = new Intent(getActivity(), AccountSecurityActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.llReport:
                if (!RepeatClick.isFastDoubleClick()) {
                    intent = new Intent(getActivity(), SuggestActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.wallet_main_mine:
                if (!RepeatClick.isFastDoubleClick()) {
                    intent = new Intent(getActivity(), WalletActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.llPraiseNum:
                if (!RepeatClick.isFastDoubleClick()) {
                    intent = new Intent(getActivity(), MyPraiseActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Posts for the level list and sets the badge from myTalent.levelCode. For example,
     * {"myTalent":{"levelCode":"2001"}} selects the level-2 drawable, while a missing myTalent
     * gives "" and falls to the normal-user drawable. Network errors are ignored and keep the
     * current badge.
     */
    private void getMyLevel() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.post()
                .url(coreManager.getConfig().LEVEL_LIST)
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
                            // optJSONObject returns null when "myTalent" is absent; that shows the
                            // normal-user badge.
                            JSONObject jsonObject1 = jsonObject.optJSONObject("myTalent");
                            String code = jsonObject1 == null ? "" : jsonObject1.optString("levelCode");
                            // ivVip is bound only in initView, so a response that arrives earlier
                            // is dropped.
                            if (ivVip == null) {
                                return;
                            }
                            // Any code not listed, including "1100", shows the normal-user badge.
                            if ("1100".equals(code)) {
                                ivVip.setImageResource(R.drawable.pic_normal_user);
                            } else if ("1001".equals(code)) {
                                ivVip.setImageResource(R.drawable.pic_vip_level1);
                            } else if ("2001".equals(code)) {
                                ivVip.setImageResource(R.drawable.pic_vip_level2);
                            } else if ("3001".equals(code)) {
                                ivVip.setImageResource(R.drawable.pic_vip_level3);
                            } else if ("4001".equals(code)) {
                                ivVip.setImageResource(R.drawable.pic_vip_level4);
                            } else {
                                ivVip.setImageResource(R.drawable.pic_normal_user);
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
     * Loads the praise, fans and follow counts for loginUserId. Only resultCode 1 updates the
     * views. optString returns "" for an absent key, so a missing count blanks its view instead of
     * keeping the old number.
     */
    private void getFansAndPraiseCount() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userId", loginUserId);
        HttpUtils.get()
                .url(coreManager.getConfig().MY_PRAISE_TOTAL)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {

                        Logger.d("获赞数量" + result.getData());
                        if (result.getResultCode() != 1) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result.getData());
                            String adSum = jsonObject.optString("adPraiseSum");
                            String fansNum = jsonObject.optString("fansCount");
                            String followNum = jsonObject.optString("followCount");
                            // The three values go to the praise, fans and follow (gz) views in
                            // that order.
                            tvPraiseNum.setText(adSum);
                            mFans.setText(fansNum);
                            mLove.setText(followNum);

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
     * First step of verification. It posts the SDK meta info with a sign, the MD5 of metaInfo with
     * today's yyyy-MM-dd string appended, and branches on the returned isPay. It is also called
     * again from useVerified after a coupon is spent.
     */
    private void vertify(String metaInfo) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        str_data = sdf.format(new Date(System.currentTimeMillis()));
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("metaInfo", metaInfo);
        params.put("sign", Md5Util.toMD5(metaInfo + str_data));
        HttpUtils.post()
                .url(coreManager.getConfig().USER_GET_TOKEN)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {

                        Logger.d(result.getData());
                        // Any resultCode other than 1 shows the server's message, and none of the
                        // isPay branches run.
                        if (result.getResultCode() == 1) {
                            try {
                                JSONObject jsonObject = new JSONObject(result.getData());
                                isPay = jsonObject.optInt("isPay");
                                // Mode 3 hands the returned URL to whatever app handles
                                // ACTION_VIEW.
                                if (isPay == 3) {
                                    Intent i = new Intent();
                                    i.setAction(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(jsonObject.optString("url")));
                                    startActivity(i);
                                } else if (isPay == 1) {
                                    String token = jsonObject.optString("token");
                                    IdentityPlatform.getInstance().faceDetect(token, null, new IdentityCallback() {
                                        @Override
                                        public boolean response(IdentityResponse response) {
                                            if (1000 == response.code) {
                                                Toast.makeText(getContext(), "认证通过", Toast.LENGTH_LONG).show();
                                                coreManager.getSelf().setApproveStatus(1);
                                                Map<String, String> params = new HashMap<>();
                                                params.put("access_token", coreManager.getSelfStatus().accessToken);
                                                params.put("certifyId", token);
                                                HttpUtils.get()
                                                        .url(coreManager.getConfig().USER_AUTHID)
                                                        .params(params)
                                                        .build()
                                                        .execute(new BaseCallback<String>(String.class) {

                                                            @Override
                                                            public void onError(Call call, Exception e) {

                                                            }

                                                            @Override
                                                            public void onResponse(ObjectResult<String> result) {

                                                            }
                                                        });

                                            } else {
                                                Toast.makeText(getContext(), "认证失败([" + response.code + "]" + response.message + ")", Toast.LENGTH_LONG).show();
                                            }
                                            return true;
                                        }
                                    });
                                } else if (isPay == 2) {
                                    initDialog(jsonObject, metaInfo);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtil.showToast(getActivity(), result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d("==============", "onError: " + e.getMessage());
                    }
                });
    }

    /**
     * Builds a full-width bottom sheet from select_ver that offers up to two coupon sources, using
     * the counts in the token response. Cancel closes it; each source button spends that kind of
     * coupon through useVerified and then closes it.
     */
    private void initDialog(final JSONObject jsonObject, final String minfo) {
        bottomDialog = new Dialog(getActivity(), R.style.BottomDialog);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.select_ver, null);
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
        Button takePhotoButton = (Button) contentView.findViewById(R.id.btn_take_photo);
        Button pickPhotoButton = (Button) contentView.findViewById(R.id.btn_pick_photo);
        // optInt gives 0 for a missing key. For example, myResidue 0 with parentResidue 2 hides
        // the pick button and shows the take button; when both are 0, only a toast appears and the
        // sheet is never shown.
        int myResidue = jsonObject.optInt("myResidue");
        int parentResidue = jsonObject.optInt("parentResidue");
        if (myResidue == 0 && parentResidue == 0) {
            ToastUtil.showToast(getActivity(), "您没有实名认证卷，请先购买");
        } else {
            if (myResidue == 0) {
                pickPhotoButton.setVisibility(View.GONE);
            }
            if (parentResidue == 0) {
                takePhotoButton.setVisibility(View.GONE);
            }
            bottomDialog.show();
        }
        // The listeners are attached even when the sheet is not shown; they only matter once it is
        // visible. take sends userType "2" (tied to parentResidue) and pick sends "1" (tied to
        // myResidue).
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useVerified("2", minfo);
                bottomDialog.dismiss();
            }
        });
        pickPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useVerified("1", minfo);
                bottomDialog.dismiss();
            }
        });
    }

    /**
     * Posts the chosen coupon type to facePaySync; the meta info is not sent. On resultCode 1 it
     * calls vertify again with the same meta info, which asks for a new token and branches again,
     * possibly into another mode. Other codes show the server message, and network errors are
     * silent.
     */
    public void useVerified(String userType, String methinfo) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userType", userType);
        HttpUtils.post()
                .url(coreManager.getConfig().facePaySync)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {

                        Logger.d(result.getData());
                        if (result.getResultCode() == 1) {
                            vertify(methinfo);
                        } else {
                            ToastUtil.showToast(getActivity(), result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }
}
