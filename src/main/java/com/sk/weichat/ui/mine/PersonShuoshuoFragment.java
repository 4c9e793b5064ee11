/*
 * Shows one user's text posts in a RecyclerView. loadData GETs the list for the "userId" argument
 * and parses the reply into JSON objects in the list the adapter reads. It then shows or hides an
 * empty-state view. Loading runs on first display, on pull-to-refresh and on tapping the
 * empty-state text.
 */
package com.sk.weichat.ui.mine;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.EasyFragment;
import com.sk.weichat.util.TimeUtils;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人主页的动态：该用户发布的文字动态，新的在前
 */
public class PersonShuoshuoFragment extends EasyFragment {
    /**
     * Read from the arguments, so the fragment must be created with a bundle containing "userId"
     * or getArguments() is null here.
     */
    private String userId;
    /**
     * Shared with the inline adapter; replaced in place on each successful load.
     */
    private List<JSONObject> list = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @Override
    protected int inflateLayoutId() {
        return R.layout.recycler_layout;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean createView) {
        userId = getArguments().getString("userId");
        RecyclerView recycler = findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Uses the platform two-line item layout, so the holder needs no subclass fields: views
        // are found by android.R ids on each bind.
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(getActivity())
                        .inflate(android.R.layout.simple_list_item_2, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                JSONObject post = list.get(position);
                ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(post.optString("text"));
                ((TextView) holder.itemView.findViewById(android.R.id.text2))
                        .setText(TimeUtils.getFriendlyTimeDesc(getActivity(), post.optInt("time")));
            }

            @Override
            public int getItemCount() {
                return list.size();
            }
        };
        recycler.setAdapter(adapter);
        ((SmartRefreshLayout) findViewById(R.id.smart_refresh)).setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData();
                // finishRefresh runs right after loadData starts the request, so the spinner stops
                // before the reply arrives.
                refreshLayout.finishRefresh();
            }
        });
        // Tapping the empty-state text retries the same request.
        findViewById(R.id.text_null_context).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        loadData();
    }

    private void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userId", userId);
        HttpUtils.get().url(coreManager.getConfig().MSG_USER_LIST)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        // A failed result code leaves the current list and empty view unchanged.
                        if (result.getResultCode() != 1) {
                            return;
                        }
                        // Cleared before parsing, so unparseable data yields an empty list and the
                        // empty view, not stale posts.
                        list.clear();
                        try {
                            JSONArray array = new JSONArray(result.getData());
                            for (int i = 0; i < array.length(); i++) {
                                list.add(array.optJSONObject(i));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The nested scroll view is the empty state: visible only when no posts
                        // were parsed.
                        findViewById(R.id.nested_scroll).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                        adapter.notifyDataSetChanged();
                    }

                    // Network errors are ignored, leaving whatever was shown before.
                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
    }

    /**
     * 参数加入Bundle 再放到Fragment
     */
    public PersonShuoshuoFragment newInstance(String userId, String nickName) {
        // Puts "userId", which onActivityCreated reads, and "nickName" into the arguments of a new
        // fragment.
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putString("nickName", nickName);
        PersonShuoshuoFragment fragment = new PersonShuoshuoFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
