/*
 * Shows the details of one transfer from a JSON string passed in the intent extras. It shows the
 * avatar, the name of the other party, the remark, the time, the amount and a status line.
 * onCreate reads the extras and finishes early when "result" is missing. It then binds views in
 * initView, which also looks up the friend record. showData parses the "data" object into the
 * views only when a result exists. The red-packet list and the record link are hidden because this
 * screen shows a single transfer.
 */
package com.sk.weichat.ui.mine.redpacket;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.CircleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferDetailActivity extends BaseActivity implements View.OnClickListener {
    LayoutInflater inflater;
    private ImageView red_head_iv;
    private TextView red_nickname_tv, red_words_tv, red_money_tv, red_money_bit_tv, red_resultmsg_tv, username_tv, opentime_tv, money_tv,
            type_tv;
    private ListView red_details_lsv;
    private String mToUserId;
    private Friend mFriend;
    private CircleImageView ivAVatar;
    /**
     * Always gives two decimals, for example 3.5 becomes "3.50" and 0 becomes "0.00".
     */
    DecimalFormat df = new DecimalFormat("######0.00");// 格式化
    private int redAction, timeOut;
    private boolean isGroup;
    private Map<String, String> mGroupNickNameMap = new HashMap<String, String>();
    private ArrayList<JSONObject> list = new ArrayList<>();
    private String result;
    private String nickName;
    private String redId;
    private String redMsg;
    private String resultMsg;
    private String coinName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        redAction = bundle.getInt("redAction");
        timeOut = bundle.getInt("timeOut");
        isGroup = bundle.getBoolean("isGroup", false);
        mToUserId = bundle.getString("mToUserId");
        result = bundle.getString("result");
        nickName = bundle.getString("nickName");
        // Without a result the screen toasts and finishes. The rest of onCreate still runs, and
        // the later null check keeps showData from being called.
        if (result == null) {
            ToastUtil.showToast(mContext, getString(R.string.get_red_packet_failed));
            finish();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_detail);
        inflater = LayoutInflater.from(this);
        initView();
        if (result != null) {
            showData();
        }
    }

    private void initView() {
        red_head_iv = (ImageView) findViewById(R.id.red_head_iv);
        red_nickname_tv = (TextView) findViewById(R.id.red_nickname_tv);
        red_words_tv = (TextView) findViewById(R.id.red_words_tv);
        red_money_tv = (TextView) findViewById(R.id.get_money_tv);
        red_money_bit_tv = (TextView) findViewById(R.id.get_money_bit_tv);
        red_resultmsg_tv = (TextView) findViewById(R.id.red_resultmsg_tv);
        red_details_lsv = (ListView) findViewById(R.id.red_details_lsv);
        red_details_lsv.setVisibility(View.GONE);
        // This uses the same view id as red_head_iv, so the sender avatar set later replaces the
        // recipient avatar on the same image.
        ivAVatar = (CircleImageView) findViewById(R.id.red_head_iv);
        username_tv = (TextView) findViewById(R.id.username_tv);
        opentime_tv = (TextView) findViewById(R.id.opentime_tv);
        money_tv = (TextView) findViewById(R.id.money_tv);
        type_tv = (TextView) findViewById(R.id.type_tv);
        // Looked up by the current user and mToUserId. It is null when the other user is not a
        // saved friend.
        mFriend = FriendDao.getInstance().getFriend(coreManager.getSelf().getUserId(), mToUserId);
        findViewById(R.id.red_back_tv).setOnClickListener(this);
        findViewById(R.id.get_redlist_tv).setVisibility(View.GONE);
    }

    private void showData() {
        Logger.d("转账返回内容" + result);
        JSONObject jsonObject = null;
        String senRemark = null;
        String sendId = null;
        String createTime = null;
        String sendUsername = null;
        String memberId = null;
        String toMemberId = null;
        String username = null;
        String money = null;
        int status = 0;
        try {
            jsonObject = new JSONObject(result);
            JSONObject data = jsonObject.optJSONObject("data");
            coinName = data.optString("coinName");
            sendId = data.optString("sendMemberId");
            createTime =data.optString("createTime");
            sendUsername = data.optString("sendUsername");
            memberId = data.optString("memberId");
            username = data.optString("username");
            money = data.optString("money");
            status = data.optInt("status");
            toMemberId = data.optString("toMemberId");

            AvatarHelper.getInstance().displayAvatar(toMemberId, red_head_iv, true);

            senRemark = data.optString("remark");
            red_nickname_tv.setText(nickName + "的转账");
            red_words_tv.setText(senRemark);

            AvatarHelper.getInstance().displayAvatar(sendId, ivAVatar, true);

            // The name is chosen in this order: the friend's remark name, then the friend's
            // nickname, then sendUsername from the response.
            if (mFriend != null) {
                if (TextUtils.isEmpty(mFriend.getRemarkName())) {
                    username_tv.setText(mFriend.getNickName());
                } else {
                    username_tv.setText(mFriend.getRemarkName());
                }
            } else {
                username_tv.setText(sendUsername);
            }

            opentime_tv.setText(createTime);
            money_tv.setText(money+coinName);
            // Status 1 and 2 get their own text. Any other value, including the 0 that optInt
            // returns for a missing key, uses the returned text.
            switch (status){
                case 1:
                    resultMsg="未领取";
                    break;
                case 2:
                    resultMsg="已领取";
                    break;
                default:
                    resultMsg="已退还";
                    break;

            }
            // The amount is read again as a double and formatted. For example, status 2 with money
            // 5 and coin "X" appends "5.00X" to the status text.
            resultMsg =resultMsg+ df.format(data.optDouble("money"))+coinName;
            red_resultmsg_tv.setText(resultMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Both the title back id and the back text close the screen.
        if (v.getId() == R.id.iv_title_left || v.getId() == R.id.red_back_tv) {
            finish();
        } else if (v.getId() == R.id.get_redlist_tv) {
            Intent intent = new Intent(TransferDetailActivity.this, RedpacketRecordActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

}
