/*
 * Shows the add-friend screen: a search entry, a phone-contacts entry with an unread badge, and a
 * list of recommended users fetched from the server. initView wires the views, installs the
 * adapter and then requests the recommendation list. The response callback appends each JSON
 * object to the shared list field, which the adapter reads both for binding and for row clicks.
 * onResume recomputes the badge each time the screen returns, from a local friend record and a
 * per-user preference count. Tapping a row opens a stranger profile with that row's userId and
 * nickname.
 */
package com.sk.weichat.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.contacts.ContactsActivity;
import com.sk.weichat.ui.contacts.NewSearchFriendActivity;
import com.sk.weichat.ui.find.StrangerInfoActivity;
import com.sk.weichat.util.PreferenceUtils;
import com.sk.weichat.view.WrapContentLinearLayoutManager;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Backing data for MyRecycleAdapter. getList's callback appends entries in server order, and
     * nothing in this class removes them.
     */
    private List<JSONObject> list = new ArrayList<>();
    private MyRecycleAdapter myRecycleAdapter;
    private RecyclerView recyclerView;
    private LinearLayout llPhoneContract;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friends);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Looks up the friend record with id 10001 for the logged-in user. mLoginUserId is set in
        // initView, which onCreate runs before onResume.
        Friend friend = FriendDao.getInstance().getFriend(mLoginUserId, "10001");
        if (friend != null && friend.getUnReadNum() > 0) {
            tvContactFriendNum.setText(friend.getUnReadNum() + "");
            tvContactFriendNum.setVisibility(View.VISIBLE);
        }
        // The preference count is applied after the friend check, so it decides the final state. A
        // stored value of 3 shows "3", while 0 hides the badge even if the friend record had just
        // made it visible.
        int newContactsNum = PreferenceUtils.getInt(this, "new_contacts_number" + mLoginUserId, 0);
        if (newContactsNum > 0) {
            tvContactFriendNum.setText(newContactsNum + "");
            tvContactFriendNum.setVisibility(View.VISIBLE);
        } else {
            tvContactFriendNum.setVisibility(View.GONE);
        }
    }

    private TextView tvContactFriendNum;

    private String mLoginUserId;
    private String mLoginUserName;

    /**
     * mLoginUserId is read from coreManager first because onResume and the receiver use it.
     * setAdapter must run before getList so that myRecycleAdapter exists when the response
     * callback calls notifyDataSetChanged.
     */
    private void initView() {
        mLoginUserId = coreManager.getSelf().getUserId();
        mLoginUserName = coreManager.getSelf().getNickName();
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setText("添加好友");
        linearLayout = (LinearLayout) findViewById(R.id.llSearch);
        llPhoneContract = (LinearLayout) findViewById(R.id.llPhoneContract);
        // Both entry rows share this activity's onClick, which picks the target screen by view id.
        linearLayout.setOnClickListener(this);
        llPhoneContract.setOnClickListener(this);
        tvContactFriendNum = (TextView) findViewById(R.id.tvContactFriendNum);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        setAdapter();
        getList();
    }

    /**
     * The null check keeps an existing adapter, so only the first call attaches a new one. The
     * layout manager is still replaced on every call.
     */
    private void setAdapter() {
        WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(mContext);
        recyclerView.setLayoutManager(wrapContentLinearLayoutManager);
        if (null == myRecycleAdapter) {
            myRecycleAdapter = new MyRecycleAdapter();
            recyclerView.setAdapter(myRecycleAdapter);
        }
    }

    /**
     * Requests up to 10 recommended users (pageSize) for the current user, authenticated with its
     * access token.
     */
    private void getList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userId", coreManager.getSelf().getUserId());
        params.put("pageSize", "10");
        //调用接口
        HttpUtils.get().url(coreManager.getConfig().NEWFRIEND_RECO).params(params).build().execute(new BaseCallback<String>(String.class) {
            @Override
            public void onResponse(ObjectResult<String> result) {
                Logger.d(result.getData());
                try {
                    // The payload is a JSON array string. If it does not parse, the JSONException
                    // is caught and printed, and list is left as it was.
                    JSONArray jsonArray = new JSONArray(result.getData());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(jsonArray.optJSONObject(i));
                    }
                    // A single full refresh is done after all elements are added, not one insert
                    // per item.
                    myRecycleAdapter.notifyDataSetChanged();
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
     * Binds each JSON object in list to a row_new_friend row showing the nickname, the avatar
     * looked up by userId, and an optional description.
     */
    private class MyRecycleAdapter extends RecyclerView.Adapter<MyRecycleAdapter.MyHolder> {
        class MyHolder extends RecyclerView.ViewHolder {
            private final TextView tvContent;
            private final ImageView imageSelect;
            protected View rootView;
            private final LinearLayout action_ll;
            private final TextView des_tv;

            public MyHolder(View vi) {
                super(vi);
                this.tvContent = (TextView) vi.findViewById(R.id.nick_name_tv);
                this.imageSelect = (ImageView) vi.findViewById(R.id.avatar_img);
                this.action_ll = vi.findViewById(R.id.action_ll);
                this.des_tv = vi.findViewById(R.id.des_tv);
                // getLayoutPosition is read at click time, so the entry that opens matches the
                // row's current position rather than the position it was bound at.
                vi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, StrangerInfoActivity.class);
                        // The JSON field is read as "nickname" and passed on under the extra name
                        // "nickName", while userId keeps the same key in both places.
                        intent.putExtra("userId", (list.get(getLayoutPosition()).optString("userId")));
                        intent.putExtra("nickName", list.get(getLayoutPosition()).optString("nickname"));
                        startActivity(intent);
                    }
                });
            }

        }

        @NonNull
        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            View vi = mInflater.inflate(R.layout.row_new_friend, parent, false);
            return new MyHolder(vi);
        }

        @Override
        public void onBindViewHolder(MyHolder holder, final int position) {
            JSONObject jsonObject = list.get(position);
            String nick_name = jsonObject.optString("nickname");
            String user_id = jsonObject.optString("userId");
            String status = jsonObject.optString("status");
            holder.tvContent.setText(nick_name);

            AvatarHelper.getInstance().displayAvatar(user_id, holder.imageSelect, true);


            // The action area is hidden for every row.
            holder.action_ll.setVisibility(View.GONE);
            String des = jsonObject.optString("description");
            // An empty or missing description hides the text view. Visibility is set in both
            // branches because RecyclerView reuses holders, which would otherwise keep the
            // previous row's state.
            if (TextUtils.isEmpty(des)) {
                holder.des_tv.setVisibility(View.GONE);
            } else {
                holder.des_tv.setVisibility(View.VISIBLE);
                holder.des_tv.setText(des);
            }
        }

        @Override
        public int getItemCount() {
            return null == list ? 0 : list.size();
        }
    }

    /**
     * Handles the two entry rows registered in initView. Any other id falls through with no
     * action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llSearch:
                startActivity(new Intent(this, NewSearchFriendActivity.class));
                break;
            case R.id.llPhoneContract:
                startActivity(new Intent(this, ContactsActivity.class));
                break;
        }
    }


    /**
     * On the new-friend count action, this receiver re-reads friend 10001 and updates the badge.
     */
    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {

        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.client.kuaiyu.action.cardcast.update_ui")) {

            } else if (action.equals("com.client.kuaiyu.intent.action.msg_num_update_new_friend")) {
                // 新的朋友
                Friend friend = FriendDao.getInstance().getFriend(mLoginUserId, "10001");
                // Unlike onResume, this path only shows the badge. It never hides it and does not
                // consult the preference count.
                if (friend != null && friend.getUnReadNum() > 0) {
                    tvContactFriendNum.setText(friend.getUnReadNum() + "");
                    tvContactFriendNum.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    private LinearLayout linearLayout;
}
