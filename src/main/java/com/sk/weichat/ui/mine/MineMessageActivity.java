/*
 * Shows the signed-in user's own profile page: a header with avatar, description, account id and
 * nickname, counters for praise, fans and follows, and a three-tab pager of the user's own
 * content. onCreate checks the user and builds everything in initView, which wires the click
 * handlers, sets up the pager and starts two GET requests. loadData fills the three counters and
 * keeps the praise total for the praise dialog, while geUserInfo reads randomId and then calls
 * showUserInfo to fill the header. onResume calls updateUI, which re-reads avatar, nickname and
 * description from the core manager and reloads the counters each time the screen comes back to
 * the front.
 */
package com.sk.weichat.ui.mine;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.orhanobut.logger.Logger;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.User;
import com.sk.weichat.db.dao.UserAvatarDao;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.helper.LoginHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.tool.SingleImagePreviewActivity;
import com.sk.weichat.util.CustomDialog.LoveDialog;
import com.sk.weichat.util.PreferenceUtils;
import com.sk.weichat.util.RepeatClick;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One switch in onClick handles the avatar, fans, follows, my-ads and the three notice entries;
 * the back arrow, edit-info and praise panels use their own anonymous listeners instead.
 */
public class MineMessageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Reused by the fans and follow cases of onClick; the avatar case declares a local of the same
     * name instead.
     */
    private Intent intent;
    private LinearLayout llFans;
    private TextView tvFans;
    private TextView tvFocus;
    private LinearLayout llHeadLayout;
    private RelativeLayout rlUserMessage;
    private ImageView head_area;
    private TextView phone_main_mine;
    private RelativeLayout rl1;
    private TextView tvNickName;
    /**
     * Self user read once in onCreate; showUserInfo clones it, while updateUI reads
     * coreManager.getSelf() afresh each time.
     */
    private User mUser;
    /**
     * Clone of mUser made in showUserInfo, and the only source of the header values set there.
     */
    private User mTempData;
    /**
     * Praise total as text from the last successful counter response; it stays null until loadData
     * succeeds and is handed as is to the praise dialog.
     */
    private String adPraiseSum;
    private TextView tvEditInfo;
    private TextView tvUid;
    /**
     * Account id shown after the 账号: prefix; set only from the geUserInfo response, and optString
     * gives an empty string when the key is absent.
     */
    private String randomId;
    private LinearLayout advertisement_ll;
    private LinearLayout love_ll;
    private LinearLayout fans_ll;
    private TextView tvAds;
    /**
     * Tab titles in pager order; getPageTitle reads this field, so its order must match the
     * positions in TabVpAdapter.getItem.
     */
    private List<String> list = new ArrayList<>();
    private XTabLayout tab_layout_friend;
    private ViewPager vp_friend;
    private ArrayList<Object> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUser = coreManager.getSelf();
        // Without a valid user no layout is set and initView never runs, so every view field stays
        // null; onResume still calls updateUI, which is why it null-checks views and loads the
        // counts only when their views are there.
        if (!LoginHelper.isUserValidation(mUser)) return;
        setContentView(R.layout.activity_mine_message);
        initView();

    }

    private void initView() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        llHeadLayout = (LinearLayout) findViewById(R.id.llHeadLayout);
        rlUserMessage = (RelativeLayout) findViewById(R.id.rlUserMessage);
        head_area = (ImageView) findViewById(R.id.head_area);
        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        phone_main_mine = (TextView) findViewById(R.id.phone_main_mine);
        tvUid = (TextView) findViewById(R.id.tvUid);
        tvNickName = (TextView) findViewById(R.id.tvNickName);
        tvEditInfo = (TextView) findViewById(R.id.tvEditInfo);
        llFans = (LinearLayout) findViewById(R.id.llFans);
        advertisement_ll = (LinearLayout) findViewById(R.id.advertisement_ll);
        tvAds = (TextView) findViewById(R.id.tvAds);
        love_ll = (LinearLayout) findViewById(R.id.love_ll);
        tvFocus = (TextView) findViewById(R.id.tvFocus);
        fans_ll = (LinearLayout) findViewById(R.id.fans_ll);
        tvFans = (TextView) findViewById(R.id.tvFans);
        tab_layout_friend = (XTabLayout) findViewById(R.id.tab_layout_friend);
        vp_friend = (ViewPager) findViewById(R.id.vp_friend);
        // Editing info opens another screen; on return, onResume runs updateUI, which shows the
        // new nickname and description.
        tvEditInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, BasicInfoEditActivity.class));
            }
        });
        head_area.setOnClickListener(this);
        fans_ll.setOnClickListener(this);
        love_ll.setOnClickListener(this);
        findViewById(R.id.tvMyAd).setOnClickListener(this);
        findViewById(R.id.tvPraiseNotice).setOnClickListener(this);
        findViewById(R.id.tvCommentNotice).setOnClickListener(this);
        findViewById(R.id.tvGiftNotice).setOnClickListener(this);
        // Opens the praise dialog with the nickname and adPraiseSum; a tap before loadData has
        // answered passes null as the total.
        advertisement_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoveDialog.createDialog(MineMessageActivity.this, coreManager.getSelf().getNickName(), adPraiseSum);
            }
        });
        // Order matters: index 0, 1 and 2 must line up with the fragment types that getItem
        // returns for those positions.
        list = new ArrayList<>();
        list.add("朋友圈");
        list.add("动态");
        list.add("喜欢");
        fragments = new ArrayList<>();
        PersonPoolFragment personPoolFragment = new PersonPoolFragment().newInstance(coreManager.getSelf().getUserId(), coreManager.getSelf().getNickName(),"MINE");
        PersonShuoshuoFragment personShuoshuoFragment = new PersonShuoshuoFragment().newInstance(coreManager.getSelf().getUserId(), coreManager.getSelf().getNickName());
        MyLikeFragment myLikeFragment = new MyLikeFragment().newInstance(coreManager.getSelf().getUserId(), coreManager.getSelf().getNickName());
        fragments.add(personPoolFragment);
        fragments.add(personShuoshuoFragment);
        fragments.add(myLikeFragment);
        // With three pages, a limit of 3 keeps every page alive once created, so swiping between
        // tabs does not destroy and rebuild them.
        vp_friend.setOffscreenPageLimit(3);
        vp_friend.setAdapter(new TabVpAdapter(getSupportFragmentManager(), list));
        // The tab labels come from the adapter's getPageTitle, so the adapter must be set before
        // this call.
        tab_layout_friend.setupWithViewPager(vp_friend);
        // onResume follows onCreate and calls updateUI, which runs loadData again, so on first
        // start the counters are requested twice.
        loadData();
        geUserInfo();
    }

    /**
     * GETs USER_GET_URL with the access token and user id; only randomId is read from the JSON
     * reply, and the other header fields come from the locally held user. onError does nothing, so
     * a failed request leaves the account line unset.
     */
    private void geUserInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userId", coreManager.getSelf().getUserId());
        HttpUtils.get().url(coreManager.getConfig().USER_GET_URL)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        // No data means no JSON to parse, so the header is left as it is.
                        if (result.getData() == null) return;
                        try {
                            JSONObject object = new JSONObject(result.getData());
                            randomId = object.optString("randomId");
                            showUserInfo();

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
     * Fills the header from a clone of mUser plus randomId. tvNickName gets the description and
     * phone_main_mine the nickname, the same pairing updateUI uses.
     */
    private void showUserInfo() {
        try {
            mTempData = (User) mUser.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        tvNickName.setText(mTempData.getDescription());
        tvUid.setText("账号:" + randomId);
        int areaCode = PreferenceUtils.getInt(this, "areCode", 86);
        String s1 = String.valueOf(areaCode);
        String tel = mTempData.getTelephone();
        if (tel.startsWith(s1)) {
            String real = tel.substring(s1.length());
        }
        phone_main_mine.setText(mTempData.getNickName());
        // The cached avatar is shown first; displayAvatar then loads the original image and
        // replaces it once ready.
        AvatarHelper.getInstance().displayAvatar(mTempData.getUserId(), head_area, false);
        displayAvatar(mTempData.getUserId());
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUI();
    }

    /**
     * Each view is null-checked because initView may never have run; values come from
     * coreManager.getSelf(), so changes saved on other screens show here.
     */
    private void updateUI() {
        if (head_area != null) {// 显示头像，刷新头像
            AvatarHelper.getInstance().displayAvatar(coreManager.getSelf().getUserId(), head_area, true);
        }
        if (phone_main_mine != null) {
            phone_main_mine.setText(coreManager.getSelf().getNickName());
        }
        if (tvNickName != null) {
            tvNickName.setText(coreManager.getSelf().getDescription());
        }
        // initView sets tvAds together with tvFans and tvFocus, so this one check covers all three
        // views the counter response writes to.
        if (tvAds != null) {
            loadData();
        }
    }

    /**
     * Loads the full-size avatar (getAvatarUrl with false) into head_area through a SimpleTarget.
     * The cache signature is the stored avatar update time, so a newer time bypasses Glide's
     * cached copy. Both outcomes dismiss any progress dialog, and an empty URL only logs.
     */
    public void displayAvatar(String userId) {
        String url = AvatarHelper.getAvatarUrl(userId, false);
        if (!TextUtils.isEmpty(url)) {
            // 加载原图，以头像更新时间作为缓存签名
            String updateTime = UserAvatarDao.getInstance().getUpdateTime(userId);
            // Loading with the application context ties the request to the app's lifecycle rather
            // than this activity's.
            Glide.with(MyApplication.getContext())
                    .load(url)
                    .placeholder(R.drawable.avatar_normal)
                    .signature(new StringSignature(updateTime))
                    .dontAnimate()
                    .error(R.drawable.avatar_normal)
                    .into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            DialogHelper.dismissProgressDialog();
                            head_area.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            DialogHelper.dismissProgressDialog();
                            Log.e("zq", "加载原图失败：" + url);
                        }
                    });
        } else {
            Log.e("zq", "未获取到原图地址");
        }
    }

    /**
     * GETs MY_PRAISE_TOTAL with token and user id. Result code 1 counts as success and the three
     * counts are read with optString, so a missing key shows as empty text; any other code shows
     * the server message as a toast, and onError is silent.
     */
    private void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userId", coreManager.getSelf().getUserId());
        HttpUtils.get().url(coreManager.getConfig().MY_PRAISE_TOTAL)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d("获赞数量" + result.getData());
                        if (result.getResultCode() == 1) {
                            try {
                                JSONObject object = new JSONObject(result.getData());
                                adPraiseSum = object.optString("adPraiseSum");
                                String fansCount = object.optString("fansCount");
                                String followCount = object.optString("followCount");
                                tvAds.setText(adPraiseSum);
                                tvFans.setText(fansCount);
                                tvFocus.setText(followCount);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtil.showToast(mContext, result.getResultMsg());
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
            // Passes the user id, not an image address, as the image_uri extra.
            case R.id.head_area:
                Intent intent = new Intent(this,SingleImagePreviewActivity.class);
                intent.putExtra("image_uri", coreManager.getSelf().getUserId());
                startActivity(intent);
                break;
            case R.id.fans_ll:
                // 加一个防御性点击
                if (RepeatClick.isFastDoubleClick()) {
                    break;
                }
                //粉丝
                this.intent = new Intent(this, MyFocusOrFansActivity.class);
                this.intent.putExtra("TAG", "FANS");
                startActivity(this.intent);
                break;
            case R.id.love_ll:
                // Same double-tap guard as the fans entry.
                if (RepeatClick.isFastDoubleClick()) {
                    break;
                }
                //关注
                this.intent = new Intent(this, MyFocusOrFansActivity.class);
                this.intent.putExtra("TAG", "FOCUS");
                startActivity(this.intent);
                break;
            case R.id.tvMyAd:
                startActivity(new Intent(this, MyAdActivity.class));
                break;
            case R.id.tvPraiseNotice:
                // Each notice entry passes its own code string and title: 1, 2 and 3 pair with the
                // praise, comment and tip titles.
                UserNoticeActivity.open(this, "1", "赞");
                break;
            case R.id.tvCommentNotice:
                UserNoticeActivity.open(this, "2", "评论");
                break;
            case R.id.tvGiftNotice:
                UserNoticeActivity.open(this, "3", "打赏");
                break;
            default:
                break;
        }
    }

    /**
     * State pager that builds a fresh fragment in getItem each time the pager asks for a position;
     * the page count is the size of the titles list given to the constructor.
     */
    class TabVpAdapter extends FragmentStatePagerAdapter {
        List<String> titles;

        public TabVpAdapter(FragmentManager fm, List<String> titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 passes the extra MINE argument that the other two fragments do not take;
            // any position above 1 falls through to MyLikeFragment.
            if (position == 0) {
                return new PersonPoolFragment().newInstance(coreManager.getSelf().getUserId(),
                        coreManager.getSelf().getNickName(),"MINE");
            } else if (position == 1) {
                return new PersonShuoshuoFragment().newInstance(coreManager.getSelf().getUserId(),
                        coreManager.getSelf().getNickName());
            }
            return new MyLikeFragment().newInstance(coreManager.getSelf().getUserId(),
                    coreManager.getSelf().getNickName());
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Reads the activity's list field, which is the same list initView passed in as
            // titles, so indexes agree with getCount.
            return list.get(position);
        }

    }
}
