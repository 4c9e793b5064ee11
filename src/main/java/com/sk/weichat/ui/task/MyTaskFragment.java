/*
 * Shows the my-tasks tab as a list of nine fixed rows. initView finds the loading, error and
 * success panels and calls loadData. loadData hides the first two panels, inflates the recycler
 * layout into the success panel once, wires it through addView, then redraws the adapter.
 * Pull-to-refresh resets page, clears list and runs loadData again.
 */
package com.sk.weichat.ui.task;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.EasyFragment;
import com.sk.weichat.view.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @name 我的任务
 */
public class MyTaskFragment extends EasyFragment {

    protected RecyclerView recycleView;
    private LinearLayout linearIsLoading, linearLoadingError, linearNullContext, linearSucceed;
    private TextView textTitleLoading, textError, textNullContext;
    private ProgressBar progressLoading;
    private NestedScrollView nestedScroll;
    protected SmartRefreshLayout smartRefresh;
    private Context mContext;
    private View inflate;
    protected View rootView;
    /**
     * Starts at 1 and is set back to 1 by pull-to-refresh.
     */
    private int page = 1;
    private MyRecyclerAdapter adapter;
    /**
     * Row data, cleared on refresh; the row count does not follow its size, so the adapter checks
     * the size before reading an entry.
     */
    private List<JSONObject> list = new ArrayList<>();

    @Override
    protected int inflateLayoutId() {
        // Stored here because loadData and the adapter both inflate views through mContext, and no
        // other line assigns it.
        mContext = getContext();
        return R.layout.fragment_my_task;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isCreate) {
        initView();
    }

    private void initView() {
        textTitleLoading = (TextView) findViewById(R.id.text_title_loading);
        progressLoading = (ProgressBar) findViewById(R.id.progress_loading);
        textError = (TextView) findViewById(R.id.text_error);

        linearIsLoading = (LinearLayout) findViewById(R.id.linear_is_loading);
        linearLoadingError = (LinearLayout) findViewById(R.id.linear_loading_error);
        linearSucceed = (LinearLayout) findViewById(R.id.linear_succeed);

        loadData();
    }

    private void loadData() {
        linearIsLoading.setVisibility(View.GONE);
        linearLoadingError.setVisibility(View.GONE);

        // Guarded so the recycler layout is inflated and added only once; each refresh calls
        // loadData again and would otherwise add a second copy to the success panel.
        if (inflate == null) {
            inflate = LayoutInflater.from(mContext).inflate(R.layout.recycler_layout, null);
            // The view is inflated with a null parent, so its size comes from these MATCH_PARENT
            // width and height arguments.
            linearSucceed.addView(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Must run before the notify below, because addView creates the adapter through
            // setRecycleOtcBuy.
            addView(inflate);
        }
        if (nestedScroll != null) {
            nestedScroll.setVisibility(View.GONE);
        }
        // With getItemCount fixed at 9, this redraws the same nine rows whatever list holds.
        adapter.notifyDataSetChanged();
    }

    private void addView(View inflate) {
        textNullContext = (TextView) inflate.findViewById(R.id.text_null_context);
        linearNullContext = (LinearLayout) inflate.findViewById(R.id.linear_null_context);
        nestedScroll = (NestedScrollView) inflate.findViewById(R.id.nested_scroll);
        recycleView = (RecyclerView) inflate.findViewById(R.id.recycler);
        smartRefresh = (SmartRefreshLayout) inflate.findViewById(R.id.smart_refresh);
        recycleView.setHasFixedSize(true);
        setRecycleOtcBuy();
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recycleView.setItemAnimator(itemAnimator);
    }

    private void setRecycleOtcBuy() {
        WrapContentLinearLayoutManager layoutManger = new WrapContentLinearLayoutManager(mContext);
        recycleView.setLayoutManager(layoutManger);
        // The null check keeps a single adapter, so the one loadData notifies is the one attached
        // to the recycler.
        if (adapter == null) {
            adapter = new MyRecyclerAdapter();
            recycleView.setAdapter(adapter);
        }
        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                if (list.size() > 0) {
                    list.clear();
                }
                loadData();
                // loadData does all its work inside the call, so the indicator closes right after
                // the rows are redrawn.
                refreshLayout.finishRefresh();
            }
        });
    }

    public class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MainViewHolder> {
        @NonNull
        @Override
        public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_my_task_layout, parent, false);
            return new MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MainViewHolder holder, int position) {
            // The item count is fixed, so the list may hold fewer entries than are shown
            JSONObject jsonObject = position < list.size() ? list.get(position) : null;
            // Positions 0 to 4 each get their own background shape; positions 5 to 8 match no
            // branch, so this method sets no background for them.
            if (position == 0) {
                holder.tvPicture.setBackgroundResource(R.drawable.task_mine_task_shape1);
            } else if (position == 1) {
                holder.tvPicture.setBackgroundResource(R.drawable.task_mine_task_shape2);
            } else if (position == 2) {
                holder.tvPicture.setBackgroundResource(R.drawable.task_mine_task_shape3);
            } else if (position == 3) {
                holder.tvPicture.setBackgroundResource(R.drawable.task_mine_task_shape4);
            } else if (position == 4) {
                holder.tvPicture.setBackgroundResource(R.drawable.task_mine_task_shape5);
            }
        }

        @Override
        public int getItemCount() {
            // A constant rather than list.size(), so nine rows show even when list is empty.
            return 9;
        }

        public class MainViewHolder extends RecyclerView.ViewHolder {
            private TextView tvPicture;

            public MainViewHolder(@NonNull View itemView) {
                super(itemView);
                tvPicture = (TextView) itemView.findViewById(R.id.tvPicture);
            }
        }
    }
}
