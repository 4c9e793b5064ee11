/*
 * Shows the signed-in user's published messages as a paged list, each row comparing how often an
 * item has been shown against its total view figure. onCreate wires the back button, the list and
 * the refresh layout, then loadData fetches one page from the configured ad-list endpoint with the
 * session token and user id. The refresh and load-more listeners both drive loadData through the
 * shared page field. The response callback replaces mList1 on page 0 or appends to it, and the
 * adapter reads rows straight from that list. An empty first page reveals a placeholder text
 * instead.
 */
package com.sk.weichat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sk.weichat.R;
import com.sk.weichat.bean.circle.PublicMessage;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.GlideRoundTransform;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.video.VideoRecordActivity;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class TaskprogressActivity extends BaseActivity {

    /**
     * Backing list for the adapter. It is cleared only when a page-0 response arrives and is
     * appended to otherwise, so rows accumulate across pages.
     */
    private List<PublicMessage> mList1 = new ArrayList<>();

    private MyRecyclerAdapter myRecyclerAdapter;

    private TextView linearNullContext;

    /**
     * Zero-based page index sent as pageIndex. It goes up before a load-more request and back down
     * in onError.
     */
    private int page = 0;

    private SmartRefreshLayout smartRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taskprogress);

        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        linearNullContext = findViewById(R.id.text_null_context);
        RecyclerView taskRv = findViewById(R.id.recy_task);
        smartRefresh = findViewById(R.id.smart_refresh);
        myRecyclerAdapter = new MyRecyclerAdapter();
        taskRv.setLayoutManager(new LinearLayoutManager(this));
        taskRv.setAdapter(myRecyclerAdapter);
        // Pull-down refresh is switched off, so the refresh listener below runs only if refreshing
        // is enabled elsewhere; load-more stays active.
        smartRefresh.setEnableRefresh(false);
        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resetting to page 0 makes the next response clear mList1 before it adds rows.
                page = 0;
                loadData();
                refreshLayout.finishRefresh();
            }
        });
        smartRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Another page is requested only once at least 10 rows are held. With fewer rows
                // the footer is just closed and page stays unchanged.
                if (mList1.size() >= 10) {
                    page++;
                    loadData();
                    // The request is asynchronous, so the footer closes as soon as loadData
                    // returns, before any response arrives.
                    refreshLayout.finishLoadMore();
                }
                refreshLayout.finishLoadMore();
            }
        });
        // Initial load of page 0 when the screen opens.
        loadData();
    }

    private void loadData() {

        Map<String, String> params = new HashMap<>();
        // The token and user id come from coreManager, so a logged-in session must exist before
        // this runs.
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userId", coreManager.getSelf().getUserId());
        params.put("pageSize", "50");
        // The page index is sent as a decimal string, for example page 2 becomes "2".
        params.put("pageIndex", page + "");
        HttpUtils.get().url(coreManager.getConfig().MY_AD_LIST)
                .params(params)
                .build()
                .execute(new ListCallback<PublicMessage>(PublicMessage.class) {
                    @Override
                    public void onResponse(ArrayResult<PublicMessage> result) {
                        Logger.d(result.getData());
                        // Clearing happens before the data is checked, so any page-0 response,
                        // even one with no rows, drops the rows held before.
                        if (page == 0){
                            mList1.clear();
                        }
                        if (result.getData() != null) {
                            // Only non-empty pages are appended and trigger a full adapter
                            // refresh; an empty later page changes nothing.
                            if (result.getData().size() > 0) {
                                mList1.addAll(result.getData());
                                myRecyclerAdapter.notifyDataSetChanged();
                            } else {
                                // An empty first page shows the placeholder, but here its click
                                // listener does nothing.
                                if (page == 0) {
                                    linearNullContext.setVisibility(View.VISIBLE);
                                    linearNullContext.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });
                                }
                            }
                        } else {
                            if (page == 0) {
                                // Empty state: tapping it opens video recording
                                linearNullContext.setVisibility(View.VISIBLE);
                                linearNullContext.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(TaskprogressActivity.this, VideoRecordActivity.class));
                                        // Closing this screen after launching recording means
                                        // going back from the recorder does not return here.
                                        finish();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A failed load-more asks for the same page next time.
                        if (page > 0) {
                            page--;
                        }
                        // The network error toast appears for any failed request, including page
                        // 0, and the list keeps whatever rows it already had.
                        ToastUtil.showErrorNet(TaskprogressActivity.this);
                    }
                });
    }

    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MainViewHolder> {
        @NonNull
        @Override
        public MyRecyclerAdapter.MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_taskprogress, parent, false);
            return new MyRecyclerAdapter.MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyRecyclerAdapter.MainViewHolder holder, final int position) {
            // The row position indexes mList1 directly, so the list and getItemCount must stay in
            // step.
            PublicMessage publicMessage = mList1.get(position);
            int pingjun = publicMessage.getTotalViews();
            // The bar scales the shown count against total views; for example, totalViews 200 with
            // a count total of 50 fills a quarter of the bar.
            holder.progressbar_pingjun.setMax(pingjun);
            int display = publicMessage.getCount().getTotal();
            holder.progressbar_pingjun.setProgress(display);
            // Each bound message needs a body with at least one video, because the thumbnail comes
            // from the first one; it is center-cropped and then rounded.
            Glide.with(TaskprogressActivity.this)
                    .load(publicMessage.getBody().getVideos().get(0).getThumbnailUrl())
                    .transform(new CenterCrop(TaskprogressActivity.this), new GlideRoundTransform(TaskprogressActivity.this))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
                    .crossFade()
                    .into(holder.ivAvatar);
            // The Html markup renders the shown count in larger red text between the surrounding
            // label words.
            String progress = "已曝光<font color=\"#F7342E\"><big>" + display + "</big></font>次";
            holder.task_size.setText(Html.fromHtml(progress));
            holder.tvContent.setText("总曝光次数" + publicMessage.getTotalViews());
            holder.task_name_tv.setText(publicMessage.getBody().getText());
        }

        @Override
        public int getItemCount() {
            // Returns 0 when the list is null.
            return mList1 == null ? 0 : mList1.size();
        }

        /**
         * Looks up the row's views once per inflated item, so binding does not search the view
         * tree again for each row.
         */
        public class MainViewHolder extends RecyclerView.ViewHolder {
            private ImageView ivAvatar;
            private TextView task_name_tv;
            private TextView tvContent;
            private TextView task_size;
            private ProgressBar progressbar_pingjun;

            public MainViewHolder(@NonNull View itemView) {
                super(itemView);
                ivAvatar = (ImageView) itemView.findViewById(R.id.avatar_img);
                task_name_tv = itemView.findViewById(R.id.task_name_tv);
                tvContent = itemView.findViewById(R.id.des_tv);
                task_size = itemView.findViewById(R.id.task_size);
                progressbar_pingjun = itemView.findViewById(R.id.progressbar_pingjun);
            }
        }
    }
}
