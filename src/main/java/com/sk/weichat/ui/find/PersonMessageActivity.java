package com.sk.weichat.ui.find;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.orhanobut.logger.Logger;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.Label;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.LabelDao;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.message.single.SetLabelActivity;
import com.sk.weichat.ui.message.single.SetRemarkActivity;
import com.sk.weichat.ui.mine.MyAdActivity;
import com.sk.weichat.ui.mine.FriendFocusAndFansActivity;
import com.sk.weichat.ui.other.BasicInfoActivity;
import com.sk.weichat.ui.other.QRcodeActivity;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile page for another user. It shows follow state, counts and avatar from intent extras and
 * the server, and remark and labels from the local friend database.
 */
public class PersonMessageActivity extends BaseActivity implements View.OnClickListener {
    private Intent intent;
    private LinearLayout llMore, llFans, fans_ll, love_ll, advertisement_ll, llMark, llLabel, llCode, llDongtai;
    private TextView tvFocus, tvFans, phone_main_mine, tvNickName, tvAds, tvFocusOrCancel, tvAddFriend, tvChat, tvVideo,
            tvQrcode, tvWorks, tvLabel, tvMark;
    private RelativeLayout rlUserMessage, rlZuopin;

    private ImageView ivRight;

    private String userId;

    private ImageView head_area;
    private int isAttention;
    private String nickName;
    private Friend mFriend;
    private String mFriendName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_message);
        initView();
    }

    private void initView() {
        ImageView iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
        TextView tv_title_right = (TextView) findViewById(R.id.tv_title_right);
        iv_title_left.setOnClickListener(this);
        // The extras may be absent. isAttention then defaults to 0 (not followed), and userId and
        // nickName stay null.
        if (getIntent() != null) {
            userId = getIntent().getStringExtra("userId");
            isAttention = getIntent().getIntExtra("isAttention", 0);
            nickName = getIntent().getStringExtra("nickName");
        }
        Logger.d("isAttention:" + isAttention);

        rlUserMessage = (RelativeLayout) findViewById(R.id.rlUserMessage);
        head_area = (ImageView) findViewById(R.id.head_area);
        phone_main_mine = (TextView) findViewById(R.id.phone_main_mine);
        tvNickName = (TextView) findViewById(R.id.tvNickName);
        tvFocusOrCancel = (TextView) findViewById(R.id.tvFocusOrCancel);
        llFans = (LinearLayout) findViewById(R.id.llFans);
        fans_ll = (LinearLayout) findViewById(R.id.fans_ll);
        tvFans = (TextView) findViewById(R.id.tvFans);
        love_ll = (LinearLayout) findViewById(R.id.love_ll);
        tvFocus = (TextView) findViewById(R.id.tvFocus);
        advertisement_ll = (LinearLayout) findViewById(R.id.advertisement_ll);
        tvAds = (TextView) findViewById(R.id.tvAds);
        llMark = (LinearLayout) findViewById(R.id.llMark);
        tvMark = (TextView) findViewById(R.id.tvMark);
        llLabel = (LinearLayout) findViewById(R.id.llLabel);
        tvLabel = (TextView) findViewById(R.id.tvLabel);
        llCode = (LinearLayout) findViewById(R.id.llCode);
        tvQrcode = (TextView) findViewById(R.id.tvQrcode);
        rlZuopin = (RelativeLayout) findViewById(R.id.rlZuopin);
        tvWorks = (TextView) findViewById(R.id.tvWorks);
        ivRight = (ImageView) findViewById(R.id.ivRight);
        llDongtai = (LinearLayout) findViewById(R.id.llDongtai);
        llMore = (LinearLayout) findViewById(R.id.llMore);
        tvChat = (TextView) findViewById(R.id.tvChat);
        tvVideo = (TextView) findViewById(R.id.tvVideo);
        tvAddFriend = (TextView) findViewById(R.id.tvAddFriend);

        tvFocusOrCancel.setOnClickListener(this);
        head_area.setOnClickListener(this);
        llMore.setOnClickListener(this);
        llFans.setOnClickListener(this);
        love_ll.setOnClickListener(this);
        advertisement_ll.setOnClickListener(this);
        tvQrcode.setOnClickListener(this);
        llMark.setOnClickListener(this);
        llLabel.setOnClickListener(this);


        // The initial button state comes only from the intent extra. focusOrCancelFocus uses the
        // same field to choose follow or cancel.
        if (isAttention == 0) {
            tvFocusOrCancel.setText("关注");
            tvFocusOrCancel.setBackgroundResource(R.drawable.tv_release_shape);
        } else {
            tvFocusOrCancel.setText("已关注");
            tvFocusOrCancel.setBackgroundResource(R.drawable.focus_select_shape);
        }
        // This is a placeholder until onResume replaces it with the remark or nickname from the
        // friend database.
        tvNickName.setText("昵称:" + nickName);
        String url = AvatarHelper.getAvatarUrl(userId, false);
        Glide.with(mContext).load(url).asBitmap().centerCrop().into(new BitmapImageViewTarget(head_area) {
            @Override
            protected void setResource(Bitmap bitmap) {
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(mContext.getResources(), bitmap);
                circularBitmapDrawable.setCircular(true);
                head_area.setImageDrawable(circularBitmapDrawable);
            }
        });

        loadData();
    }

    /**
     * Fetches the praise, fans and follow counts. The data payload is itself a JSON string and is
     * parsed a second time here. Missing keys become empty strings through optString.
     */
    private void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userId", userId);

        HttpUtils.get().url(coreManager.getConfig().MY_PRAISE_TOTAL)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        String data = result.getData();
                        Logger.d("获赞数量" + data);
                        // Result code 1 means success; any other code shows the server message
                        // instead.
                        if (result.getResultCode() == 1) {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(result.getData());
                                String adPraiseSum = jsonObject.optString("adPraiseSum");
                                String fansCount = jsonObject.optString("fansCount");
                                String followCount = jsonObject.optString("followCount");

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

                    // Network errors are ignored, so the count views keep their previous text.
                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });


    }

    /**
     * Friend data is reloaded on each resume so edits made in SetRemarkActivity or
     * SetLabelActivity appear on return.
     */
    @Override
    protected void onResume() {
        super.onResume();

        mFriend = FriendDao.getInstance().getFriend(coreManager.getSelf().getUserId(), userId);
        // A user who is not in the local friend table (followed, or a stranger) keeps the page
        // without remark and labels.
        if (mFriend != null) {
            // The remark name takes priority over the nickname when it is non-empty.
            mFriendName = TextUtils.isEmpty(mFriend.getRemarkName()) ? mFriend.getNickName() : mFriend.getRemarkName();
            tvNickName.setText("昵称:" + mFriendName);


            // An empty remark leaves tvMark with whatever text it already had.
            if (!TextUtils.isEmpty(mFriend.getRemarkName())) {
                tvMark.setText(mFriend.getRemarkName());
            }

            String labels = "";

            List<Label> labelList = LabelDao.getInstance().getFriendLabelList(coreManager.getSelf().getUserId(), userId);
            // Label names are joined with a full-width comma and no trailing separator, e.g. three
            // labels give "A，B，C". An empty or null list gives "".
            if (labelList != null && labelList.size() > 0) {
                for (int i = 0; i < labelList.size(); i++) {
                    if (i == labelList.size() - 1) {
                        labels = labels + labelList.get(i).getGroupName();
                    } else {
                        labels = labels + labelList.get(i).getGroupName() + "，";
                    }
                }
            }

            tvLabel.setText(labels);

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;

            case R.id.love_ll:
                intent = new Intent(this, FriendFocusAndFansActivity.class);
                intent.putExtra("TAG", "FRIEND_FOCUS");
                intent.putExtra("userId", userId);
                startActivity(intent);
                break;
            case R.id.llFans:
                intent = new Intent(this, FriendFocusAndFansActivity.class);
                intent.putExtra("TAG", "FANS");
                intent.putExtra("userId", userId);
                startActivity(intent);
                break;
            case R.id.advertisement_ll:
                intent = new Intent(this, MyAdActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
                ToastUtil.showToast(mContext, "获赞数量");
                break;
            // Tapping the avatar falls through to the llMore case, so both open BasicInfoActivity
            // for this user.
            case R.id.head_area://查看用户个人资料
            case R.id.llMore:
                intent = new Intent(this, BasicInfoActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
                break;
            case R.id.tvQrcode:
                intent = new Intent(this, QRcodeActivity.class);
                intent.putExtra("userid", userId);
                startActivity(intent);

                break;
            case R.id.tvFocusOrCancel://关注或者取消关注
                focusOrCancelFocus();
                break;

            case R.id.llMark:
                Intent markIntent = new Intent(this, SetRemarkActivity.class);
                markIntent.putExtra("userId", userId);
                startActivity(markIntent);
                break;

            case R.id.llLabel:
                Intent labelIntent = new Intent(this, SetLabelActivity.class);
                labelIntent.putExtra("userId", userId);
                startActivity(labelIntent);

                break;
            default:
                break;
        }
    }

    /**
     * Chooses the follow or unfollow endpoint from the current isAttention. The state is flipped
     * only after the server reports success, so a failed request leaves the button unchanged.
     */
    private void focusOrCancelFocus() {
        String url;

        if (isAttention == 0) {
            url = coreManager.getConfig().AD_FOCUS;
        } else {
            url = coreManager.getConfig().AD_FOCUS_CANCEL;
        }

        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("toUserId", userId);

        HttpUtils.get().url(url)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        if (result.getResultCode() == 1) {
                            // 请求成功后切换关注状态
                            isAttention = isAttention == 0 ? 1 : 0;
                            if (isAttention == 0) {
                                // Only the text is updated here; the background set in initView
                                // stays as it was.
                                tvFocusOrCancel.setText("关注");
                            } else {
                                tvFocusOrCancel.setText("取消关注");

                            }
                            ToastUtil.showToast(mContext, result.getResultMsg());

                        } else {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });


    }
}
