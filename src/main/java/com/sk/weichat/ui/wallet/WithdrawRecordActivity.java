/*
 * Lists withdrawal records page by page and opens a detail screen for a tapped record. onCreate
 * builds an ArrayAdapter of raw JSONObject records inside a SmartRefreshLayout used only for
 * loading more, adds it to the layout and loads the first page. loadData posts the current page
 * with a size of 10 and appends each returned record to the adapter. It moves to the next page
 * only after a full page, and a shorter page switches load-more off. The page field and the
 * adapter's contents are shared between loadData and the list callbacks.
 */
package com.sk.weichat.ui.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.NumUtils;
import com.sk.weichat.util.ToastUtil;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 提现记录，点击查看提现详情
 */
public class WithdrawRecordActivity extends BaseActivity {
    private ArrayAdapter<JSONObject> adapter;
    private SmartRefreshLayout smartRefresh;
    /**
     * The 1-based page number of the next request; loadData raises it only after a full page.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_record);
        ((TextView) findViewById(R.id.tv_title_center)).setText("提现记录");
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = new ListView(this);
        // Resource id 0 is never inflated, because getView is overridden and inflates the row
        // layout itself.
        adapter = new ArrayAdapter<JSONObject>(this, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A row is reused when the list supplies a convertView. All four texts are
                // rewritten each time, so no values from an earlier record remain.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_wallet_charge_layout, parent, false);
                }
                // optString does not throw on a missing key. The amount shows as a minus sign,
                // then the value formatted by NumUtils.big, then the coin name with no space.
                JSONObject record = getItem(position);
                ((TextView) convertView.findViewById(R.id.tvType)).setText("提现");
                ((TextView) convertView.findViewById(R.id.tvAmount)).setText("-" + NumUtils.big(record.optString("totalAmount")) + record.optString("coinName"));
                ((TextView) convertView.findViewById(R.id.tvTime)).setText(record.optString("createTime"));
                ((TextView) convertView.findViewById(R.id.tvStatus)).setText(status(record.optString("status")));
                return convertView;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject record = adapter.getItem(position);
                Intent intent = new Intent(mContext, WithDrawRecordDetailActivity.class);
                // Copies these seven fields as string extras. The detail screen receives status as
                // the raw code, not the label.
                for (String key : new String[]{"address", "coinName", "createTime", "fee", "remark", "status", "totalAmount"}) {
                    intent.putExtra(key, record.optString(key));
                }
                startActivity(intent);
            }
        });
        smartRefresh = new SmartRefreshLayout(this);
        // Pull-to-refresh is off, so the layout only loads more at the bottom of the list.
        smartRefresh.setEnableRefresh(false);
        smartRefresh.addView(listView);
        smartRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadData();
            }
        });
        ((ViewGroup) findViewById(R.id.linear_succeed)).addView(smartRefresh, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The first page loads at once; later pages load when the user reaches the end of the
        // list.
        loadData();
    }

    /**
     * Maps a status code to its label: "1" is finished, "2" is failed, and any other value,
     * including null, shows as under review.
     */
    private static String status(String status) {
        if ("1".equals(status)) {
            return "已完成";
        }
        return "2".equals(status) ? "失败" : "审核中";
    }

    private void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("page", page + "");
        params.put("size", "10");
        HttpUtils.post().url(coreManager.getConfig().WALLET_WITHDRAW_RECORE)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        // The loading placeholder is hidden on any response, whether or not it
                        // succeeded.
                        findViewById(R.id.linear_is_loading).setVisibility(View.GONE);
                        // The load-more spinner is ended before the result is checked, so it stops
                        // on every response.
                        smartRefresh.finishLoadMore();
                        if (result.getResultCode() != 1) {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                            return;
                        }
                        try {
                            // The data must be a JSON object string with a "records" array.
                            // Malformed JSON or a missing array goes to the catch, which shows a
                            // data error and leaves page unchanged.
                            JSONArray records = new JSONObject(result.getData()).getJSONArray("records");
                            for (int i = 0; i < records.length(); i++) {
                                adapter.add(records.getJSONObject(i));
                            }
                            // 满一页才翻到下一页
                            if (records.length() == 10) {
                                page++;
                            }
                            // Ten records move page from 1 to 2 and keep load-more on. Seven
                            // records leave page at 1 and turn load-more off, so the list stops
                            // asking for more.
                            smartRefresh.setEnableLoadMore(records.length() == 10);
                        } catch (JSONException e) {
                            ToastUtil.showErrorData(mContext);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // On a network error, page and the list stay as they were, so the next
                        // load-more asks for the same page again.
                        smartRefresh.finishLoadMore();
                        ToastUtil.showErrorNet(mContext);
                    }
                });
    }
}
