/*
 * Shows a user's liked posts as a three-column grid, loaded from the server 50 at a time. The
 * screen starts on a loading layout. The first successful response inflates the recycler layout
 * once into the success container and wires pull-to-refresh and load-more. The page field is
 * shared state: refresh and onResume reset it to 0, load-more raises it, and a failed load-more
 * lowers it again. An empty first page shows an empty-state view, and tapping it reloads. A helper
 * extracts video frames on a background thread and posts them to the adapter through a Handler.
 */
package com.sk.weichat.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sk.weichat.R;
import com.sk.weichat.adapter.VideoItemAdapter;
import com.sk.weichat.bean.circle.PublicMessage;
import com.sk.weichat.ui.base.EasyFragment;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.UiUtils;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;

public class MyLikeFragment extends EasyFragment {
    protected RecyclerView recycleView;
    protected SmartRefreshLayout smartRefresh;
    protected View rootView;
    /**
     * Also acts as the flag that says the recycler layout has already been added.
     */
    private View inflate;
    private LinearLayout linearNullContext;
    private TextView textNullContext;
    private TextView tvTransfer, tvRecharge, tvWithdraw, tvCollectMoney;
    private Intent intent;

    private TextView textTitleLoading;
    private ProgressBar progressLoading;
    private TextView textError;
    private LinearLayout linearIsLoading, linearLoadingError, linearSucceed;

    private String userId, nickName;
    private JSONArray jsonArray;
    private NestedScrollView nestedScroll;
    /**
     * The adapter is given this same list, so adding to it and notifying shows the new rows.
     */
    private ArrayList<PublicMessage> list = new ArrayList<>();
    /**
     * Zero-based page index, sent to the server as pageIndex.
     */
    private int page = 0;
    private VideoItemAdapter adapter;
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private Context context;

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean viewCreated) {
        initView();

    }

    @Override
    protected int inflateLayoutId() {
        // Keeps the context for the response callbacks and the layout manager to use later.
        context = getContext();
        return R.layout.loading_layout; // 显示loading布局
    }

    private void initView() {
        textTitleLoading = (TextView) findViewById(R.id.text_title_loading);
        progressLoading = (ProgressBar) findViewById(R.id.progress_loading);
        textError = (TextView) findViewById(R.id.text_error);
        linearIsLoading = (LinearLayout) findViewById(R.id.linear_is_loading);// 加载数据布局
        linearLoadingError = (LinearLayout) findViewById(R.id.linear_loading_error);// 加载失败布局
        linearSucceed = (LinearLayout) findViewById(R.id.linear_succeed);// 加载成功布局

        Bundle arguments = getArguments();
        // Arguments must be set, as newInstance does; if getArguments returns null, this line
        // throws.
        userId = arguments.getString("userId");
        nickName = arguments.getString("nickName");

        loadData();
    }

    private void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userId", userId);
        params.put("pageSize", "50");
        // For example, page 2 requests pageIndex "2" with pageSize "50".
        params.put("pageIndex", "" + page);

        HttpUtils.get().url(coreManager.getConfig().MY_LIKE_AD)
                .params(params)
                .build()
                .execute(new ListCallback<PublicMessage>(PublicMessage.class) {
                    @Override
                    public void onResponse(ArrayResult<PublicMessage> result) {

                        Logger.d(result.getData());
                        linearIsLoading.setVisibility(View.GONE);
                        linearLoadingError.setVisibility(View.GONE);

                        // Inflated only on the first response; later responses reuse the same
                        // views.
                        if (inflate == null) {

                            inflate = LayoutInflater.from(context).inflate(R.layout.recycler_layout, null);
                            linearSucceed.addView(inflate, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            addView(inflate);
                        }
                        // The empty state is hidden on every response and shown again below only
                        // if it is still needed.
                        if (nestedScroll != null) {
                            nestedScroll.setVisibility(View.GONE);
                        }
                        // Page 0 replaces the data instead of appending to it, so the old rows and
                        // bitmaps are dropped first.
                        if (page == 0) {
                            list.clear();
                            bitmaps.clear();
                            adapter.notifyDataSetChanged();
                        }

                        if (result.getData() != null) {
                            // A non-empty page is appended; an empty later page changes nothing
                            // and leaves the existing rows in place.
                            if (result.getData().size() > 0) {
                                list.addAll(result.getData());
                                adapter.notifyDataSetChanged();


                            } else if (page == 0) {
                                // An empty first page shows the empty view. Tapping it shows the
                                // loader again and reloads page 0.
                                nestedScroll.setVisibility(View.VISIBLE);
                                linearNullContext.setVisibility(View.VISIBLE);
                                textNullContext.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        linearIsLoading.setVisibility(View.VISIBLE);// 显示加载布局
                                        nestedScroll.setVisibility(View.GONE);
                                        loadData();
                                    }
                                });

                            }
                        } else {
                            // Null data is handled like an empty first page, whatever the page
                            // number.
                            nestedScroll.setVisibility(View.VISIBLE);
                            linearNullContext.setVisibility(View.VISIBLE);
                            textNullContext.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    linearIsLoading.setVisibility(View.VISIBLE);// 显示加载布局
                                    nestedScroll.setVisibility(View.GONE);
                                    loadData();

                                }
                            });

                        }

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        linearIsLoading.setVisibility(View.GONE);
                        // A failed load-more keeps the rows shown and asks for the same page again
                        // next time.
                        if (page > 0) {
                            page--;
                            ToastUtil.showErrorNet(context);
                            return;
                        }
                        // A failed first page shows the error layout, and its retry action calls
                        // loadData again.
                        UiUtils.showLoadError(linearIsLoading, linearLoadingError, textError, () -> loadData());
                    }
                });


    }

    /**
     * The two-argument setDataSource with a header map treats the path as a network URL. It
     * returns the frame the retriever picks, or null if opening or decoding fails. The retriever
     * is released in every case.
     */
    public Bitmap getVideoThumbnail(String videoPath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath, new HashMap<String, String>());
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        Log.v("bitmap", "bitmap=" + bitmap);
        return bitmap;
    }


    /**
     * bitmaps must already have a slot for each post, because set(i) replaces an entry rather than
     * adding one. Each post must also contain at least one video. The Handler is bound to the
     * calling thread's looper, so this should be called from the main thread. Every loop step
     * posts the same list, so the adapter sees it fill in gradually.
     */
    public void changeVideoPrcture(final ArrayList<PublicMessage> videoPrctures, final VideoItemAdapter adapter, final ArrayList<Bitmap> bitmaps) {
        // Handler在调用线程上处理消息，更新ui
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ArrayList<Bitmap> bitmaps = (ArrayList<Bitmap>) msg.obj;
                adapter.update(bitmaps);
            }
        };

        new Thread() { // 另开线程加载网络资源
            public void run() {
                for (int i = 0; i < videoPrctures.size(); i++) {
                    PublicMessage videoPrcture = videoPrctures.get(i);
                    Bitmap videoThumbnail = getVideoThumbnail(videoPrcture.getBody().getVideos().get(0).getOriginalUrl());
                    bitmaps.set(i, videoThumbnail);//添加图片
                    Message msg = new Message();
                    msg.obj = bitmaps;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    private void addView(View inflate) {
        textNullContext = (TextView) inflate.findViewById(R.id.text_null_context);
        linearNullContext = (LinearLayout) inflate.findViewById(R.id.linear_null_context);
        nestedScroll = (NestedScrollView) inflate.findViewById(R.id.nested_scroll);

        recycleView = (RecyclerView) inflate.findViewById(R.id.recycler);// 获取recycleView对象
        smartRefresh = (SmartRefreshLayout) inflate.findViewById(R.id.smart_refresh);

        recycleView.setHasFixedSize(true);
        setRecycleOtcBuy(); // 设置RecyclerView属性

        recycleView.setItemAnimator(new DefaultItemAnimator());

        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 0;
                loadData();
                // Ends the refresh animation right away, without waiting for the response.
                refreshLayout.finishRefresh();


            }
        });
        smartRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // More pages are requested only once at least 10 rows are loaded; with 8 rows, the
                // footer simply closes.
                if (list.size() >= 10) {
                    page++;
                    loadData();
                    refreshLayout.finishLoadMore();

                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });

    }

    private void setRecycleOtcBuy() {
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        recycleView.setLayoutManager(manager);// 给RecyclerView设置布局管理对象
        // Created once and reused if the recycler layout is inflated again.
        if (adapter == null) {
            adapter = new VideoItemAdapter(list, getActivity(),"LIKe");
            recycleView.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from page 0, which replaces the whole list.
        page = 0;
        loadData();
    }

    /**
     * Returns a new fragment whose arguments carry userId and nickName, which initView reads.
     */
    public MyLikeFragment newInstance(String mUserId, String nickName) {
        //可传参的初始化实例
        Bundle args = new Bundle();
        args.putString("userId", mUserId);
        args.putString("nickName", nickName);
        MyLikeFragment fragment = new MyLikeFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
