/*
 * Shows the flash-exchange fee table by user level, with the user's own level and experience above
 * it. onCreate builds the views first, because both request callbacks write into them. It then
 * sends two independent asynchronous requests: getUserInfo fills in the current level and
 * experience, and initData loads a JSON array of level rows into the shared list that
 * MyRecyclerAdapter binds. The coinName extra decides which fee field each row shows.
 * Pull-to-refresh and load-more are switched off, so reloading otherwise goes through the
 * empty-state text.
 */
package com.sk.weichat.ui.wallet;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sk.weichat.R;
import com.sk.weichat.bean.User;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.NumUtils;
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

/**
 * 手续费规则
 */
public class FeeRulerActivity extends BaseActivity {

    private RecyclerView recycleView;
    private SmartRefreshLayout smartRefresh;
    private LinearLayout linearNullContext;
    private TextView textNullContext;
    private NestedScrollView nestedScroll;
    private MyRecyclerAdapter adapter;
    /**
     * Shared between initData, which clears and refills it, and the adapter, which reads rows from
     * it by position.
     */
    private List<JSONObject> list = new ArrayList<>();

    private TextView tvCurrentLevel, tvCurrentExp;
    /**
     * Coin name passed in by the caller. The adapter compares it with "note" to choose the fee
     * column, and a null value falls to the other column.
     */
    private String coinName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_ruler);
        // The views must exist before either request is sent, since both callbacks write into
        // them; the two responses can arrive in either order.
        initView();
        getUserInfo();
        initData();
    }

    private void getUserInfo() {
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.get().url(coreManager.getConfig().USER_GET_URL)
                .params(map)
                .build().execute(new BaseCallback<User>(User.class) {
            @Override
            public void onResponse(ObjectResult<User> result) {
                Logger.d(result.getData());
                // Only result code 1 updates the header; on any other code the header keeps its
                // layout text.
                if (result.getResultCode() == 1) {
                    User user = result.getData();
                    int currentShowLevel = user.getLevel();
                    String currentShowExp = user.getEmpirical();
                    // The level gets a V prefix, so level 2 shows as "V2"; the experience string
                    // is shown exactly as the server sent it.
                    tvCurrentLevel.setText("V" + currentShowLevel);
                    tvCurrentExp.setText(currentShowExp);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
            }
        });
    }

    private void initView() {
        // Read before the adapter is created, so the first bind already sees the chosen coin.
        coinName = getIntent().getStringExtra("coinName");

        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText("闪兑说明");

        tvCurrentLevel = findViewById(R.id.tvCurrentLevel);
        tvCurrentExp = findViewById(R.id.tvCurrentExp);
        textNullContext = findViewById(R.id.text_null_context);
        linearNullContext = findViewById(R.id.linear_null_context);
        nestedScroll = findViewById(R.id.nested_scroll);
        recycleView = (RecyclerView) findViewById(R.id.recycler);
        smartRefresh = (SmartRefreshLayout) findViewById(R.id.smart_refresh);
        // Fixed size means changes to the items do not make the RecyclerView measure itself again.
        recycleView.setHasFixedSize(true);
        smartRefresh.setEnableLoadMore(false);
        setRecycleOtcBuy();
        recycleView.setItemAnimator(new DefaultItemAnimator());
        smartRefresh.setEnableRefresh(false);
        smartRefresh.setEnableLoadMore(false);
        // Reloads the table and ends the refresh animation straight away, without waiting for the
        // request to finish.
        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initData();
                refreshlayout.finishRefresh();
            }
        });

    }

    private void setRecycleOtcBuy() {
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mContext);
        recycleView.setLayoutManager(layoutManager);
        // The adapter is created only once; calling this again only installs a new layout manager.
        if (adapter == null) {
            adapter = new MyRecyclerAdapter();
            recycleView.setAdapter(adapter);
        }
    }

    private void initData() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.get().url(coreManager.getConfig().FLASH_EXCHANGE_FEE)
                .params(map)
                .build().execute(new BaseCallback<String>(String.class) {
            @Override
            public void onResponse(ObjectResult<String> result) {
                Logger.d(result.getData());

                // Old rows are dropped before parsing, so a reload replaces the table instead of
                // adding to it.
                if (list != null)
                    list.clear();
                if (result.getData() == null)
                    return;
                try {
                    // The data is a JSON string holding an array. If parsing fails, the error is
                    // only logged and the list stays cleared.
                    JSONArray array = new JSONArray(result.getData());
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            list.add(array.optJSONObject(i));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty array shows the empty-state views. Tapping the text hides the
                        // scroll container again and sends the same request once more.
                        nestedScroll.setVisibility(View.VISIBLE);
                        linearNullContext.setVisibility(View.VISIBLE);
                        textNullContext.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                nestedScroll.setVisibility(View.GONE);
                                initData();
                            }
                        });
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
     * Uses one row layout at every position. Each row is one level from list, showing that level's
     * fee and its entry requirement.
     */
    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MainViewHolder> {

        private static final int TYPE_HEAD = 0;
        private static final int TYPE_CONTENT = 1;
        private static final int TYPE_FOOTER = 2;
        private static final int HEAD_COUNT = 1;
        private static final int FOOT_COUNT = 1;

        @NonNull
        @Override
        public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_level_fee_layout, parent, false);
            return new MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MainViewHolder holder, int i) {
            // Missing keys fall back to the opt defaults: 0 for level and an empty string for the
            // text fields.
            JSONObject object = list.get(i);
            int level = object.optInt("level");
            String lToUConvert = object.optString("lToUConvert");
            String convert = object.optString("convert");
            String empirical = object.optString("empirical");

            // For the coin "note" the row shows lToUConvert; for any other coin it shows convert.
            // Either value goes through NumUtils.big and is followed by "%".
            if ("note".equals(coinName)) {
                holder.tvLTL.setText(NumUtils.big(lToUConvert) + "%");
            } else {
                holder.tvLTL.setText(NumUtils.big(convert) + "%");
            }


            holder.tvLevel.setText("V" + level);
            // Level 1 shows the real-name verification label instead of an experience threshold.
            // Higher levels show ">=" plus the required experience, so an empirical value of 1000
            // gives ">=1000".
            if (level == 1) {
                holder.tvITU.setText("实名认证");
            } else {
                holder.tvITU.setText(">=" + empirical);
            }

        }

        @Override
        public int getItemCount() {
            // The count is the list size, so no rows appear until initData fills the list.
            return list == null ? 0 : list.size();
        }

        public class MainViewHolder extends RecyclerView.ViewHolder {
            private final TextView tvLevel;
            private final TextView tvITU;
            private final TextView tvLTL;

            public MainViewHolder(@NonNull View itemView) {
                super(itemView);
                tvLevel = itemView.findViewById(R.id.tvLevel);
                tvITU = itemView.findViewById(R.id.tvITU);
                tvLTL = itemView.findViewById(R.id.tvLTL);
            }
        }
    }
}
