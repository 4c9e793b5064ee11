/*
 * Shows one user's posts, fetched page by page from the MY_AD_LIST endpoint, in a three-column
 * grid backed by VideoItemAdapter, with separate loading, error, empty and content views. initView
 * reads the userId and type arguments and starts loadData, and onResume starts it again from page
 * 0. The first successful response inflates the recycler layout, and addView then binds the grid,
 * the empty-state views and the refresh callbacks. The page counter, the row list and the
 * thumbnail list are shared by the request callbacks, the pull-to-refresh and load-more listeners
 * and onResume. changeVideoPrcture fills thumbnails on a background thread and hands them back
 * through a Handler.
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
import android.view.ViewGroup;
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

public class PersonPoolFragment extends EasyFragment {
    protected View rootView;
    protected RecyclerView recycleView;
    protected SmartRefreshLayout smartRefresh;

    private LinearLayout linearIsLoading, linearSucceed, linearLoadingError, linearNullContext;
    private TextView tvRecharge = null;
    private TextView tvWithdraw = null;
    private TextView tvTransfer = null;
    private TextView tvCollectMoney = null;
    private VideoItemAdapter adapter;
    private View inflate;
    private ProgressBar progressLoading;
    private TextView textTitleLoading, textError, textNullContext;
    private Context context;
    private NestedScrollView nestedScroll;
    /**
     * Handed to VideoItemAdapter when the adapter is built; rows are cleared from it or appended
     * to it, each time followed by notifyDataSetChanged.
     */
    private ArrayList<PublicMessage> list = new ArrayList<>();
    /**
     * Zero-based page index sent as pageIndex. It is reset to 0 by refresh and onResume, raised by
     * load-more and lowered again by onError when a later page fails.
     */
    private int page = 0;
    private JSONArray jsonArray;
    private String nickName, userId, type;
    private Intent intent;
    /**
     * Cleared together with list on a first-page load; changeVideoPrcture writes thumbnails into a
     * list like this by index.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();

    @Override
    protected int inflateLayoutId() {
        // Cached for later use by the request callbacks, the layout inflater, the grid layout
        // manager and toasts.
        context = getContext();
        return R.layout.loading_layout;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean fromSavedInstance) {
        initView();
    }

    private void initView() {
        textTitleLoading = (TextView) findViewById(R.id.text_title_loading);
        progressLoading = (ProgressBar) findViewById(R.id.progress_loading);
        textError = (TextView) findViewById(R.id.text_error);
        linearIsLoading = (LinearLayout) findViewById(R.id.linear_is_loading);
        linearLoadingError = (LinearLayout) findViewById(R.id.linear_loading_error);
        linearSucceed = (LinearLayout) findViewById(R.id.linear_succeed);
        Bundle bundle = getArguments();
        // getArguments must be non-null here; newInstance supplies these three keys.
        userId = bundle.getString("userId");
        nickName = bundle.getString("nickName");
        type = bundle.getString("type");
        // The first request uses the default page 0.
        loadData();//获取数据
    }

    /**
     * 获取列表的数据
     */
    private void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userId", userId);
        // With pageSize 10, pageIndex 1 asks for the second block of ten rows.
        params.put("pageSize", "10");
        params.put("pageIndex", page + "");
        HttpUtils.get()
                .url(coreManager.getConfig().MY_AD_LIST)
                .params(params)
                .build()
                .execute(new ListCallback<PublicMessage>(PublicMessage.class) {
                    @Override
                    public void onResponse(ArrayResult<PublicMessage> result) {
                        Logger.d(result.getData());
                        linearIsLoading.setVisibility(View.GONE);
                        linearLoadingError.setVisibility(View.GONE);
                        // The recycler layout is inflated only on the first successful response.
                        // addView then binds nestedScroll, the empty views and the adapter, so
                        // these are set for every later response.
                        if (inflate == null) {
                            inflate = LayoutInflater.from(context)
                                    .inflate(R.layout.recycler_layout, null);
                            linearSucceed.addView(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            addView(inflate);
                        }
                        // nestedScroll holds the empty-state view; it is hidden on each response
                        // and shown again only when there is nothing to display.
                        if (nestedScroll != null) {
                            nestedScroll.setVisibility(View.GONE);
                        }

                        // A first-page load replaces the contents, so a refresh or resume does not
                        // append duplicates of rows already shown.
                        if (page == 0) {
                            list.clear();
                            bitmaps.clear();
                            adapter.notifyDataSetChanged();
                        }
                        // With null data the empty view is shown, and tapping it reloads the
                        // current page with the loading view visible.
                        if (result.getData() == null) {
                            nestedScroll.setVisibility(View.VISIBLE);
                            linearNullContext.setVisibility(View.VISIBLE);
                            textNullContext.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    linearIsLoading.setVisibility(View.VISIBLE);
                                    nestedScroll.setVisibility(View.GONE);
                                    loadData();
                                }
                            });
                            return;
                        }
                        // A non-empty page is appended. An empty page after page 0 leaves the
                        // existing rows untouched, while an empty first page shows the
                        // tap-to-retry empty view.
                        if (result.getData().size() > 0) {
                            list.addAll(result.getData());
                            adapter.notifyDataSetChanged();
                        } else {
                            if (page == 0) {
                                nestedScroll.setVisibility(View.VISIBLE);
                                linearNullContext.setVisibility(View.VISIBLE);
                                textNullContext.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        linearIsLoading.setVisibility(View.VISIBLE);
                                        nestedScroll.setVisibility(View.GONE);
                                        loadData();
                                    }
                                });
                            }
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
                        // On a first-page failure there are no rows to keep, so the error view is
                        // shown with a retry that calls loadData again.
                        UiUtils.showLoadError(linearIsLoading, linearLoadingError, textError, () -> loadData());
                    }
                });
    }

    /**
     * Reads a frame from the video at videoPath through MediaMetadataRetriever and returns null if
     * either setDataSource or getFrameAtTime throws. The retriever is released in finally on both
     * paths. The call blocks the calling thread; changeVideoPrcture runs it off the UI thread.
     */
    public Bitmap getVideoThumbnail(String videoPath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath, new HashMap());
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e1) {
            e1.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        Log.v("bitmap", "bitmap=" + bitmap);
        return bitmap;
    }

    /**
     * For each message, the first video's original URL is turned into a thumbnail, which is stored
     * at the same index in bitmaps. bitmaps must already hold at least as many entries as
     * videoPrctures, because set does not grow the list, and every message body needs at least one
     * video.
     */
    public void changeVideoPrcture(final ArrayList<PublicMessage> videoPrctures, final VideoItemAdapter adapter, final ArrayList<Bitmap>  bitmaps) {
        /**
         * Handler处理主程序UI的显示问题（改变图片的显示）
         */
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every message carries the same list object, so the adapter sees it partly
                // filled, and entries not yet reached keep their earlier values.
                ArrayList<Bitmap>  bitmaps = (ArrayList<Bitmap>) msg.obj;
                adapter.update(bitmaps);
            }
        };
        /**
         * 开启一个子线程，在里面解析数据并获取图片资源
         */
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < videoPrctures.size(); i++) {
                    // One Message is posted per item, e.g. three items give three adapter.update
                    // calls, each with one more thumbnail filled in.
                    Bitmap bitmap = getVideoThumbnail(videoPrctures.get(i).getBody().getVideos().get(0).getOriginalUrl());
                    bitmaps.set(i,bitmap);
                    Message msg = new Message();
                    msg.obj = bitmaps;
                    handler.sendMessage(msg);//发送消息
                }
            }
        }.start();
    }

    private void addView(View view) {
        textNullContext = (TextView) view.findViewById(R.id.text_null_context);
        linearNullContext = (LinearLayout) view.findViewById(R.id.linear_null_context);
        nestedScroll = (NestedScrollView) view.findViewById(R.id.nested_scroll);
        recycleView = (RecyclerView) view.findViewById(R.id.recycler);
        smartRefresh = (SmartRefreshLayout) view.findViewById(R.id.smart_refresh);

        recycleView.setHasFixedSize(true);
        setRecycleOtcBuy();

        recycleView.setItemAnimator(new DefaultItemAnimator());

        smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh restarts from the first page. finishRefresh is called right away instead
                // of waiting for the response.
                page = 0;
                loadData();
                refreshlayout.finishRefresh();
            }
        });

        smartRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more stops once 20 or more rows are held, e.g. after two full pages of 10.
                // finishLoadMore is still called so the footer stops spinning.
                if (list.size() >= 20) {
                    refreshlayout.finishLoadMore();
                } else {
                    // page is raised before the request, and onError lowers it again when the
                    // request fails.
                    page++;
                    loadData();
                    refreshlayout.finishLoadMore();
                }
            }
        });
    }

    private void setRecycleOtcBuy() {
        // The adapter is created only once and stays bound to the same list; the type argument is
        // passed through to it.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        recycleView.setLayoutManager(gridLayoutManager);
        if (adapter == null) {
            adapter = new VideoItemAdapter(list, getActivity(),type);
            recycleView.setAdapter(adapter);
        }
    }

    /**
     * 参数加入Bundle 再放到Fragment
     */
    public PersonPoolFragment newInstance(String userId, String userName, String type) {
        Bundle args = new Bundle();
        args.putString("userId", userId);
        args.putString("nickName", userName);
        args.putString("type", type);
        PersonPoolFragment fragment = new PersonPoolFragment();
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void onResume() {
        super.onResume();
        // On first display this runs after initView has already requested page 0, so two page-0
        // loads run; each response clears the list before appending its rows.
        page = 0;
        loadData();
    }
}
