/*
 * Shows a vertically paged feed of ads, loaded page by page from AD_LIST with one ad per screen,
 * and handles the item actions that MainRecyclerViewAdapter reports back through
 * AdCommentListener: praise, follow, comments, sharing, gift rewards and avatar taps. The ads live
 * in mMessages, which backs the main adapter. Each action sends a request with the user's access
 * token and, on a result code of 1, edits the matching entry in place and refreshes the list. A
 * Handler countdown runs on each newly reached ad and releases the pager's scroll gate when it
 * ends, while a TimerCircle reveals a red packet once. A comment bottom sheet over commentList, a
 * gift dialog over giftList and a share dialog over friendsList each keep index fields that are
 * set when the dialog opens and read by its later callbacks.
 */
package com.sk.weichat.ui.find;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.Report;
import com.sk.weichat.bean.circle.AdComment;
import com.sk.weichat.bean.circle.PublicMessage;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.ui.base.EasyFragment;
import com.sk.weichat.ui.find.bean.FirstLevelBean;
import com.sk.weichat.ui.message.ChatActivity;
import com.sk.weichat.ui.mine.MineMessageActivity;
import com.sk.weichat.ui.mine.redpacket.PayPasswordVerifyDialog;
import com.sk.weichat.ui.wallet.RechargeActivity;
import com.sk.weichat.ui.wallet.WalletTransferActivity;
import com.sk.weichat.util.FileDownload;
import com.sk.weichat.util.KeyboardStateObserver;
import com.sk.weichat.util.RecyclerViewUtil;
import com.sk.weichat.util.SystemShareUtil;
import com.sk.weichat.util.TimeUtils;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.UiUtils;
import com.sk.weichat.view.ReportDialog;
import com.sk.weichat.view.RewardDialog;
import com.sk.weichat.view.SelectionFrame;
import com.sk.weichat.view.TimerCircle;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 找池子
 */
public class FindPoolFragment extends EasyFragment implements MainRecyclerViewAdapter.AdCommentListener {
    protected ProgressBar progressLoading;
    protected TextView textTitleLoading;
    protected LinearLayout linearLoadingError;
    protected LinearLayout linearIsLoading;
    protected LinearLayout linearSucceed;
    /**
     * linearNullContext and textNullContext, like nestedScroll, smartRefreshLayout and recycleView
     * below, are found in the inflated recycler_layout by addView, so they stay null until the
     * first AD_LIST response arrives.
     */
    protected LinearLayout linearNullContext;
    protected TextView textNullContext;
    protected TextView textError;
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recycleView;
    private NestedScrollView nestedScroll;

    /**
     * Built in setAdapter on the first AD_LIST response. The item callbacks below refresh it after
     * editing mMessages, and those callbacks come from this adapter, so it exists by the time they
     * run.
     */
    private MainRecyclerViewAdapter adapter;

    /**
     * Latest offset reported by the comment sheet's onSlide. BottomSheetBehavior reports -1 for
     * hidden, 0 for collapsed and 1 for expanded, and the settling check dismisses the sheet once
     * the drag reached -0.28 or lower.
     */
    private float slideOffset = 0;
    private long totalCount = 22;
    private int positionCount = 0;
    private List<MultiItemEntity> data = new ArrayList<>();
    private List<FirstLevelBean> datas = new ArrayList<>();

    private View inflate;
    /**
     * Vertical manager whose setCanScroll gate is fed from isCanVerticalScroll: false when
     * setAdapter runs, and true once the Handler countdown reaches its end message.
     */
    private RvLinearLayoutManager rvLinearLayoutManager = new RvLinearLayoutManager(this.mContext, RvLinearLayoutManager.VERTICAL, false);
    private boolean isCanVerticalScroll;

    private TimerCircle timerCircle;
    private TextView tvTime;
    /**
     * Seconds left on the visible countdown label. The Handler takes one off per second and sets
     * it back to 60 after the end message.
     */
    private int num = 60;
    private ImageView ivRedPacketGif;
    private RelativeLayout rlCountdown;
    /**
     * Index of the ad the pager last settled on. The scroll listener compares each new settle with
     * it so that a countdown starts only on forward moves, and sendSystemViewAdTime reads it to
     * choose which ad to report.
     */
    private int lastPosition = 0;
    /**
     * The ads shown in the feed. It is handed to MainRecyclerViewAdapter and then changed in place
     * (cleared for page 0, appended for later pages, entries edited by the callbacks), and each
     * change is followed by notifyDataSetChanged. The indexes kept in myPosition, giftPosition,
     * sharePosition and focusPosition all point into it.
     */
    private List<PublicMessage> mMessages = new ArrayList<>();

    private BottomSheetDialog bottomSheetDialog;
    private RecyclerView rv_dialog_lists;
    //评论
    private CommentDialogMutiAdapter bottomSheetAdapter;
    //打赏
    private Dialog rewardDialog;
    /**
     * Shows the pending reward amount and is kept in step with giftPrice by the gift grid, the
     * text watcher and getGiftList.
     */
    private TextView tvCastCount;
    //余额
    private TextView tvCoinName;
    private TextView tvBalance;
    private TextView tvRecharge;
    private TextView tvExchange;
    //礼物
    private RecyclerView recycler_gift;
    private TextView tvGiveAway;
    //发布帖子的id;
    private String messageId;
    private EditText editText;
    //当前评论点击位置
    private int currentPosition;
    private String mUserId;
    private String mUserName;
    private TextView tvCommentCount;
    //倒计时
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                isCanVerticalScroll = false;
                sendEmptyMessageDelayed(1, 1000);
            } else if (msg.what == 1) {
                num--;
                if (num <= 0) {
                    sendEmptyMessageDelayed(2, 1000);
                } else {
                    sendEmptyMessageDelayed(1, 1000);
                }
            } else if (msg.what == 2) {
                tvTime.setText(num + "");
                // The countdown is over, so the pager may move on to the next ad.
                isCanVerticalScroll = true;
                rvLinearLayoutManager.setCanScroll(isCanVerticalScroll);
                rlCountdown.setVisibility(View.GONE);
                num = 5;
                num = 60;
            }
            // Runs after each branch, so the label tracks num on every message; after the end
            // message it shows the reset value while the panel is already hidden.
            tvTime.setText(num + "");
        }
    };
    /**
     * Filled in inflateLayoutId, the earliest callback here that reads a Context. The dialogs,
     * adapters, toasts and Glide loads all use it.
     */
    private Context mContext;
    /**
     * Index in mMessages of the ad whose comment sheet is open. A successful comment adds one to
     * that ad's comment count, and both comments and deletes reload its comment list through this
     * index.
     */
    private int myPosition = 0;
    private List<AdComment> commentList = new ArrayList<>();
    private AdCommentAdapter adCommentAdapter;
    /**
     * Zero-based page sent as pageIndex. Load-more raises it before calling loadData, and page 0
     * is the only page that replaces mMessages instead of appending to it.
     */
    private int page = 0;
    private MyRecycleAdapter myRecycleAdapter;
    private Dialog shareDialog;
    /**
     * Index in mMessages of the ad the share dialog was opened for; the share-code and
     * friend-avatar clicks read that ad's first image.
     */
    private int sharePosition;
    /**
     * These share views are reassigned by initShareDialogView each time a share dialog is built,
     * so they refer to the most recently built one.
     */
    private static RecyclerView recyclerFriends;
    private List<Friend> friendsList = new ArrayList<>();
    private static Context context;
    private static TextView tvFriendsCircle;
    private static TextView tvWeChatFriends;
    private static TextView tvQQZone;
    private static TextView tvQQ;
    private static TextView tvWeibo;
    private static TextView tvCollection;
    private static TextView tvShareCode;
    private static TextView tvDownLoad;
    private static TextView tvReport;
    private static TextView tvCancel;
    private MyFriendAdapter friendAdapter;
    /**
     * Gift entries as raw JSON objects from GIFT_LIST. MyRecycleAdapter reads name, price and
     * photo from them, and a selection reads price and giftId.
     */
    private List<JSONObject> giftList = new ArrayList<>();
    /**
     * Index in mMessages of the ad being rewarded; a successful hitReward adds one to its gift
     * count.
     */
    private int giftPosition;
    /**
     * Selected gift in the grid. It is 0 after clickReward, matching the first gift that
     * getGiftList preselects, and a row index after a tap. It becomes -1 once a custom amount is
     * typed, which highlights no row and makes hitReward send the amount as other.
     */
    private int mPosition = 0;
    /**
     * Amount shown in tvCastCount and sent with the reward. It is taken from the chosen gift's
     * price or from the typed text, and is checked for emptiness before the password prompt.
     */
    private String giftPrice;
    private String currentMessageId;
    private String giftId;
    /**
     * Request code for PersonMessageActivity; onActivityResult acts only when that activity comes
     * back with result code 9.
     */
    private int CHANGEFOCUSCODE = 10;
    /**
     * Index in mMessages of the ad whose avatar was tapped, so onActivityResult knows which entry
     * to clear.
     */
    private int focusPosition;

    //是否完成任务
    private boolean taskFinish = false;
    /**
     * Rebuilt by each initInputTextMsgDialog call and cleared by dismissInputDialog; the keyboard
     * listener dismisses it when the keyboard hides.
     */
    private InputTextMsgDialog inputTextMsgDialog;
    /**
     * Only set when a view is passed to initInputTextMsgDialog. The comment list scrolls by it
     * when the input opens and back by its negative when the input closes.
     */
    private int offsetY;

    @Override
    protected int inflateLayoutId() {
        mContext = getContext();
        return R.layout.fragment_find_pool;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isVisibleToUser) {
        initView();
    }


    /**
     * Creates the comment sheet on first use. showSheetDialog returns at once when the sheet
     * already exists, so later taps reuse the same sheet, list and adapter.
     */
    private void initComment() {

        showSheetDialog();
    }

    /**
     * Reads the signed-in user's id and name, binds the loading and countdown views, and starts
     * loading page 0. It also builds the reward dialog ahead of time, so getGiftList only has to
     * show it and its buttons are already wired.
     */
    private void initView() {
        mUserId = coreManager.getSelf().getUserId();
        mUserName = coreManager.getSelf().getNickName();
        textTitleLoading = findViewById(R.id.text_title_loading);
        progressLoading = findViewById(R.id.progress_loading);
        textError = findViewById(R.id.text_error);
        linearIsLoading = findViewById(R.id.linear_is_loading);
        linearLoadingError = findViewById(R.id.linear_loading_error);
        linearSucceed = findViewById(R.id.linear_succeed);
        rlCountdown = findViewById(R.id.rlCountdown);
        tvTime = findViewById(R.id.tvTime);
        timerCircle = findViewById(R.id.timerCircle);
        ivRedPacketGif = findViewById(R.id.RedReceive);
        ivRedPacketGif.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // When the circle finishes, the task is marked done so later pages stop restarting it, and
        // the circle is swapped for the red packet image, loaded as a GIF.
        timerCircle.setFinishListenter(new TimerCircle.onFinishListener() {
            @Override
            public void onFinish() {
                taskFinish = true;
                timerCircle.setVisibility(View.GONE);
                ivRedPacketGif.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(R.drawable.pic_flash_redpacket).asGif().into(ivRedPacketGif);
            }
        });
        loadData();
        initRewardDialog();
    }

    /**
     * Reports one view of the ad at lastPosition to VIEW_AD_COUNT. The messageId field is only
     * logged; the id sent comes from mMessages, so lastPosition must be a valid index. A result
     * code other than 1 shows the server's message, and network errors are ignored.
     */
    private void sendSystemViewAdTime() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        Logger.d("messageId:" + messageId);

        params.put("messageId", mMessages.get(lastPosition).getMessageId());
        HttpUtils.get().url(coreManager.getConfig().VIEW_AD_COUNT)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        if (result.getResultCode() != 1) {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });

    }

    /**
     * 获取钱包信息
     */
    private void getBalance() {
        // Asks WALLET_INFO with the coin name appended to the path, then parses the returned data
        // as a JSON object and shows its balance with the same suffix. Missing data leaves the
        // label unchanged, and a missing balance field still sets the label, with only the suffix.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.get().url(coreManager.getConfig().WALLET_INFO + "note")
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        if (result.getData() == null) {
                            return;
                        }
                        try {
                            String balance = new JSONObject(result.getData()).optString("balance");
                            tvBalance.setText(balance + "note");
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
     * Replaces friendsList with the server's FRIENDS_LIST for the current user, using an empty
     * keyword. Null data keeps the old list and errors are ignored; clickShare fills the list from
     * the local FriendDao instead.
     */
    private void getFriendsList() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userId", coreManager.getSelf().getUserId());
        params.put("keyword", "");
        HttpUtils.get().url(coreManager.getConfig().FRIENDS_LIST)
                .params(params)
                .build()
                .execute(new ListCallback<Friend>(Friend.class) {

                    @Override
                    public void onResponse(ArrayResult<Friend> result) {
                        Logger.d(result.getData());
                        if (result.getData() == null) {
                            return;
                        }
                        friendsList = result.getData();
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }

    /**
     * 加载广告信息
     */
    private void loadData() {

        // Requests the current page of AD_LIST with up to 100 ads per page. The first response
        // builds the recycler layout. Page 0 replaces mMessages and later pages append, while the
        // empty and failure cases are handled per page.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("pageSize", "100");
        params.put("pageIndex", page + "");
        HttpUtils.get().url(coreManager.getConfig().AD_LIST)
                .params(params)
                .build()
                .execute(new ListCallback<PublicMessage>(PublicMessage.class) {

                    @Override
                    public void onResponse(ArrayResult<PublicMessage> result) {
                        Logger.d(result.getData());
                        //加载完成，隐藏加载动画
                        linearIsLoading.setVisibility(View.GONE);
                        //添加xml，添加RecyclerView
                        if (inflate == null) {
                            // Inflated only once: the inflate == null check keeps later pages from
                            // adding a second copy. addView binds the list views and builds the
                            // adapter before it is refreshed at the end of this callback.
                            inflate = LayoutInflater.from(mContext).inflate(R.layout.recycler_layout, null);
                            linearSucceed.addView(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            addView(inflate);
                        }
                        // Hides the empty-state panel that an earlier empty first page may have
                        // shown.
                        if (nestedScroll != null) {
                            nestedScroll.setVisibility(View.GONE);
                        }
                        List<PublicMessage> data = result.getData();
                        // Page 0 starts the list over, which also covers the retry from the empty
                        // panel; later pages are appended.
                        if (page == 0) {
                            mMessages.clear();
                        }
                        if (data != null && data.size() > 0) {
                            // Any non-empty page shows the countdown panel, and the 180000 ms
                            // circle is restarted on each such page until taskFinish turns true.
                            rlCountdown.setVisibility(View.VISIBLE);
                            mMessages.addAll(data);
                            if (!taskFinish) {
                                rlCountdown.setVisibility(View.VISIBLE);
                                // 3 * 60 * 1000 = 180000
                                timerCircle.setDuration(180000, 180000);
                            }
                        } else if (page > 0) {
                            // An empty later page keeps the ads shown and steps the page back, so
                            // the next load-more asks for it again.
                            page--;
                        } else {
                            // An empty first page hides the countdown and shows the empty panel.
                            // Tapping its text brings back the spinner and asks for page 0 again,
                            // since page was never raised.
                            rlCountdown.setVisibility(View.GONE);
                            nestedScroll.setVisibility(View.VISIBLE);
                            linearNullContext.setVisibility(View.VISIBLE);
                            textNullContext.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    linearIsLoading.setVisibility(View.VISIBLE);
                                    nestedScroll.setVisibility(View.GONE);
                                    loadData();
                                }
                            });
                        }
                        //更新RV
                        adapter.notifyDataSetChanged();
                    }

                    // A failed load-more keeps the ads shown and steps the page back; a failed first
                    // page shows the error view, whose tap loads again.
                    @Override
                    public void onError(Call call, Exception e) {
                        if (page > 0) {
                            page--;
                            ToastUtil.showErrorNet(mContext);
                        } else {
                            // The retry handed to UiUtils reloads with page still at 0.
                            UiUtils.showLoadError(linearIsLoading, linearLoadingError, textError, () -> loadData());
                        }
                    }
                });
    }


    /**
     * 添加RecycleView
     */
    private void addView(View inflate) {
        //获取下拉刷新
        textNullContext = inflate.findViewById(R.id.text_null_context);
        linearNullContext = inflate.findViewById(R.id.linear_null_context);
        nestedScroll = inflate.findViewById(R.id.nested_scroll);
        smartRefreshLayout = inflate.findViewById(R.id.smart_refresh);
        recycleView = inflate.findViewById(R.id.recycler);
        // setAdapter needs recycleView, which is bound just above.
        setAdapter();
        // Load-more asks for the next page. finishLoadMore is called as soon as loadData returns,
        // which is before the request's callback, so the footer closes without waiting for the
        // result.
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page++;
                loadData();
                refreshLayout.finishLoadMore();
            }
        });
    }

    private void setAdapter() {
        // Passes the starting value false to setCanScroll; the Handler's end message later passes
        // true.
        rvLinearLayoutManager.setCanScroll(isCanVerticalScroll);
        adapter = new MainRecyclerViewAdapter(mContext, mMessages);

        recycleView.setLayoutManager(rvLinearLayoutManager);
        recycleView.setAdapter(adapter);
        // Item taps come back to this fragment through the AdCommentListener methods below.
        adapter.setAdCommentListener(this);
        //一开始的倒计时
        handler.sendEmptyMessage(0);
        // PagerSnapHelper settles each fling on one whole ad, so the first visible position read
        // at idle is the ad on screen.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(recycleView);

        recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //静止的时候
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // On idle, the first visible position is the ad the snap settled on, and the
                    // adapter is told that this one is current.
                    int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    adapter.setCurrentVerticalIndex(position);
                    //滑动下一个的时候触发广告任务
                    if (lastPosition < position) {
                        // Only a forward move restarts the countdown. From lastPosition 2,
                        // settling on 3 sends message 0 and settling back on 2 does not;
                        // lastPosition then becomes 2, so reaching 3 again counts down once more.
                        rlCountdown.setVisibility(View.VISIBLE);
                        lastPosition = position;
                        //计时开始
                        handler.sendEmptyMessage(0);
                    }
                    // Also records backward moves, so the next forward settle is measured from the
                    // ad actually shown.
                    lastPosition = position;
                }
            }
        });
    }

    private void showSheetDialog() {
        // Built only once. Later calls just return, and clickComment shows the existing sheet.
        if (bottomSheetDialog != null) {
            return;
        }

        View view = View.inflate(getActivity(), R.layout.dialog_bottomsheet, null);
        ImageView iv_close = view.findViewById(R.id.dialog_bottomsheet_iv_close);
        rv_dialog_lists = view.findViewById(R.id.dialog_bottomsheet_rv_lists);
        RelativeLayout rl_comment = view.findViewById(R.id.rl_comment);

        tvCommentCount = view.findViewById(R.id.tvCommentCount);
        // Close only dismisses, so the sheet, its list and its adapter survive for the next ad.
        iv_close.setOnClickListener(v -> bottomSheetDialog.dismiss());

        rl_comment.setOnClickListener(v -> {

            // The bar opens input for a new top-level comment, with no reply flag and no row, so
            // addComment routes it to commitComment.
            initInputTextMsgDialog(null, false, null, -1);
        });

        // This adapter is given commentList itself, so getCommentList's clear and addAll show up
        // after notifyDataSetChanged.
        adCommentAdapter = new AdCommentAdapter(commentList);
        rv_dialog_lists.setHasFixedSize(true);
        rv_dialog_lists.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Item animations are switched off so the frequent full refreshes of the comment list do
        // not flash.
        closeDefaultAnimator(rv_dialog_lists);
        rv_dialog_lists.setAdapter(adCommentAdapter);


        bottomSheetDialog = new BottomSheetDialog(mContext, R.style.dialog);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        // SOFT_INPUT_ADJUST_NOTHING keeps the keyboard from resizing or panning the sheet's
        // window.
        bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        final BottomSheetBehavior<View> mDialogBehavior = BottomSheetBehavior.from((View) view.getParent());
        // A peek height equal to the whole display height makes the collapsed state show the full
        // sheet.
        mDialogBehavior.setPeekHeight(getWindowHeight());
        mDialogBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // A hidden sheet is put back to collapsed rather than left hidden. Closing by drag
                // goes through the settling check instead, which dismisses once the last
                // slideOffset was -0.28 or lower, that is, dragged more than 28 percent of the way
                // from collapsed toward hidden.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    mDialogBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else if (newState == BottomSheetBehavior.STATE_SETTLING) {
                    if (slideOffset <= -0.28) {
                        bottomSheetDialog.dismiss();
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                FindPoolFragment.this.slideOffset = slideOffset;
            }
        });
        // When the keyboard goes away, any input dialog that is showing is dismissed with it. The
        // listener is registered only once, because the sheet is built only once.
        KeyboardStateObserver.getKeyboardStateObserver(((Activity) mContext)).setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
            @Override
            public void onKeyboardShow() {
            }

            @Override
            public void onKeyboardHide() {
                if (inputTextMsgDialog != null && inputTextMsgDialog.isShowing()) {
                    inputTextMsgDialog.dismiss();
                }
            }
        });

    }

    /**
     * 给好友打赏dialog
     */
    private void initRewardDialog() {
        // Built once, from initView; getGiftList shows it after each clickReward.
        rewardDialog = createRewardDialog();
    }

    private Dialog createRewardDialog() {
        // The views are bound first because setRewardDialog, called at the end, attaches listeners
        // to them.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_find_pool_reword_layout, null, false);
        initRewardDialogView(view);
        rewardDialog = new Dialog(mContext, com.sk.weichat.R.style.BuyDialog);
        rewardDialog.setCancelable(true);
        rewardDialog.setContentView(view);
        Window window = rewardDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width and bottom gravity make the dialog a sheet along the screen's lower edge.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        setRewardDialog();
        return rewardDialog;
    }


    /**
     * 设置打赏对话框
     */
    private void setRewardDialog() {
        // Recharge and exchange leave for the wallet screens, passing the coin names those screens
        // expect, and close the dialog.
        tvRecharge.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, RechargeActivity.class).putExtra("coinName", "note"));
                rewardDialog.dismiss();
            }
        });
        tvExchange.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, WalletTransferActivity.class).putExtra("coinName", "notec"));
                rewardDialog.dismiss();
            }
        });
        tvRecharge.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, RechargeActivity.class).putExtra("coinName", "note"));
                rewardDialog.dismiss();

            }
        });
        tvExchange.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, WalletTransferActivity.class).putExtra("coinName", "notec"));
                rewardDialog.dismiss();
            }
        });

        // Sending needs a price, so an empty giftPrice keeps the dialog open with a prompt.
        // Otherwise the dialog closes, the payment password dialog shows the amount with the coin
        // suffix, and the entered password goes to hitReward.
        tvGiveAway.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(giftPrice)) {
                    ToastUtil.showToast(mContext, "请选择礼物");
                    return;
                }
                rewardDialog.dismiss();
                PayPasswordVerifyDialog dialog = new PayPasswordVerifyDialog(mContext);
                dialog.setMoney(giftPrice + "note");

                dialog.setOnInputFinishListener(new PayPasswordVerifyDialog.OnInputFinishListener() {
                    @Override
                    public void onInputFinish(String payPassword) {
                        hitReward(payPassword);
                    }
                });

                dialog.show();

            }
        });
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only a usable typed amount switches to custom mode; an empty field, a lone dot
                // or a lone zero leave the gift selection as it was. Typing 5 sets mPosition to
                // -1, which unhighlights every grid row on refresh, and makes both giftPrice and
                // the shown cost 5.
                String s = editText.getText().toString();
                if (TextUtils.isEmpty(s) || ".".equals(s) || "0".equals(s)) {
                } else {
                    mPosition = -1;
                    myRecycleAdapter.notifyDataSetChanged();
                    giftPrice = s;
                    tvCastCount.setText(giftPrice);
                }
            }
        });
    }

    /**
     * 给好友打赏
     *
     * @param payPassword
     */
    private void hitReward(String payPassword) {
        // Sends the reward for the ad in currentMessageId; the payment password goes to the
        // request through addSecret.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("messageId", currentMessageId);
        // A gift chosen in the grid sends one unit of it, by id. A typed custom amount (mPosition
        // -1) goes as "other" and no gift id is sent, also once its text is cleared, since that
        // amount is still the one shown.
        if (mPosition != -1) {
            params.put("count", "1");
            params.put("giftId", giftId);
        } else {
            params.put("other", giftPrice);
        }
        HttpUtils.get().url(coreManager.getConfig().GIFT_GIT)
                .addSecret(payPassword)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {


                        // On success, the ad kept in giftPosition when the dialog opened gets one
                        // more gift and RewardDialog is shown. A failure shows the server message,
                        // and network errors are silent.
                        if (result.getResultCode() == 1) {

                            //更新列表
                            int m = mMessages.get(giftPosition).getCount().getGift();
                            mMessages.get(giftPosition).getCount().setGift(m + 1);
                            adapter.notifyDataSetChanged();
                            RewardDialog.createDialog(mContext);
                        } else {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }

    /**
     * 获取视图
     *
     * @param view
     */
    private void initRewardDialogView(View view) {
        // Binds the reward dialog's views and sets up a four-column gift grid. The adapter is
        // created once and reads giftList, which stays empty until getGiftList fills it.
        tvCastCount = view.findViewById(R.id.tvCastCount);
        tvCoinName = view.findViewById(R.id.tvCoinName);
        tvBalance = view.findViewById(R.id.tvBalance);
        tvRecharge = view.findViewById(R.id.tvRecharge);
        tvExchange = view.findViewById(R.id.tvExchange);
        editText = view.findViewById(R.id.etOther);
        tvGiveAway = view.findViewById(R.id.tvGiveAway);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
        recycler_gift = view.findViewById(R.id.recycler_gift);
        recycler_gift.setLayoutManager(gridLayoutManager);
        if (myRecycleAdapter == null) {
            myRecycleAdapter = new MyRecycleAdapter();
            recycler_gift.setAdapter(myRecycleAdapter);
        }
        myRecycleAdapter.notifyDataSetChanged();
    }

    private void initInputTextMsgDialog(View view, boolean isReply, MultiItemEntity entity, int
            position) {
        // Any earlier input dialog is dismissed and dropped first. Since that leaves the field
        // null, a new dialog is built on every call, and its send listener captures this call's
        // reply flag and row.
        dismissInputDialog();
        if (view != null) {
            // When a view is given, its top is kept in offsetY and the comment list scrolls by it;
            // the listener's dismiss scrolls back by the negative.
            offsetY = view.getTop();
            scrollLocation(offsetY);
        }
        if (inputTextMsgDialog == null) {
            inputTextMsgDialog = new InputTextMsgDialog(mContext, R.style.dialog_center);
            inputTextMsgDialog.setmOnTextSendListener(new InputTextMsgDialog.OnTextSendListener() {
                @Override
                public void onTextSend(String msg) {
                    addComment(isReply, entity, position, msg);
                }

                @Override
                public void dismiss() {
                    scrollLocation(-offsetY);
                }
            });
        }
        showInputTextMsgDialog();
    }

    private void addComment(boolean isReply, MultiItemEntity entity, int position, String msg) {
        // Replies go to replyComment with the tapped row, and new comments go to commitComment,
        // which needs only the text.
        String nickName = coreManager.getSelf().getNickName();
        if (isReply) {//回复评论
            replyComment(position, msg);
        } else {
            commitComment(position, msg);
        }
    }

    /**
     * 回复评论
     *
     * @param position
     * @param msg
     */
    private void replyComment(int position, String msg) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("messageId", messageId);
        // The reply target is read from commentList at the tapped row. Its user id, nickname and
        // body are sent with the new text under the current messageId.
        AdComment adComment = commentList.get(position);
        Logger.d(adComment.toString());
        params.put("toUserId", adComment.getUserId() + "");
        params.put("toNickname", adComment.getNickName());
        params.put("toBody", adComment.getBody());
        params.put("body", msg);
        HttpUtils.get().url(coreManager.getConfig().AD_COMMENT)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getResultCode());
                        // Success adds one to the comment count of the ad at myPosition, refreshes
                        // both lists, then reloads the comments from the server.
                        if (result.getResultCode() == 1) {
                            ToastUtil.showToast(mContext, "评论成功");
                            int comment = mMessages.get(myPosition).getCount().getComment();
                            mMessages.get(myPosition).getCount().setComment(comment + 1);
                            adapter.notifyDataSetChanged();
                            adCommentAdapter.notifyDataSetChanged();
                            getCommentList(myPosition);
                        } else {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showErrorNet(getActivity());
                    }
                });
    }

    /**
     * 评论
     *
     * @param position
     * @param msg
     */
    private void commitComment(int position, String msg) {
        // Posts a top-level comment on the ad in messageId. The position is -1 from the comment
        // bar and is not read, and success is handled as in replyComment.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("messageId", messageId);
        params.put("body", msg);
        HttpUtils.get().url(coreManager.getConfig().AD_COMMENT)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getResultCode());
                        if (result.getResultCode() == 1) {
                            ToastUtil.showToast(mContext, "评论成功");
                            int comment = mMessages.get(myPosition).getCount().getComment();
                            mMessages.get(myPosition).getCount().setComment(comment + 1);
                            adapter.notifyDataSetChanged();
                            adCommentAdapter.notifyDataSetChanged();
                            getCommentList(myPosition);
                        } else {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtil.showErrorNet(getActivity());
                    }
                });
    }

    private void dismissInputDialog() {
        // Dismisses the dialog if it is showing, cancels it and clears the field, so the next
        // initInputTextMsgDialog call builds a fresh dialog.
        if (inputTextMsgDialog != null) {
            if (inputTextMsgDialog.isShowing()) {
                inputTextMsgDialog.dismiss();
            }
            inputTextMsgDialog.cancel();
            inputTextMsgDialog = null;
        }
    }

    private void showInputTextMsgDialog() {
        // Relies on initInputTextMsgDialog having just created the dialog.
        inputTextMsgDialog.show();
    }

    private int getWindowHeight() {
        // Full display height in pixels, used as the comment sheet's peek height.
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        return dm.heightPixels;
    }

    public void scrollLocation(int y) {
        // Scrolls the comment list by y pixels, where a negative y scrolls back. Any exception,
        // such as the list not existing yet, is only printed.
        try {
            rv_dialog_lists.smoothScrollBy(0, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeDefaultAnimator(RecyclerView recyclerView) {
        // Zeroes every item animation duration and turns off change animations. The cast expects
        // the list's animator to be a SimpleItemAnimator, which the default one is.
        if (recyclerView == null) {
            return;
        }
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

    }

    private RecyclerViewUtil mRecyclerViewUtil;

    @Override
    public void onDestroy() {
        // Releases the helper if one was set, then drops all pending Handler messages so no
        // countdown tick touches the views after the fragment is gone.
        if (mRecyclerViewUtil != null) {
            mRecyclerViewUtil.destroy();
            mRecyclerViewUtil = null;
        }
        bottomSheetAdapter = null;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * 点赞item
     *
     * @param position
     * @return void
     */
    @Override
    public void clickPraise(int position) {

        // The current flag picks the request: 0 means not yet praised, so AD_PRAISE; anything else
        // gives AD_PRAISE_CANCEL. Type 0 marks an ad, whereas addOrCancelPrise sends 1 for a
        // comment.
        String url = mMessages.get(position).getIsPraise() == 0 ? coreManager.getConfig().AD_PRAISE : coreManager.getConfig().AD_PRAISE_CANCEL;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("messageId", mMessages.get(position).getMessageId());
        params.put("type", "0");
        HttpUtils.get().url(url)
                .params(params)
                .build().execute(new BaseCallback<String>(String.class) {
            @Override
            public void onResponse(ObjectResult<String> result) {
                Logger.d(result.getData());
                if (result.getResultCode() == 1) {
                    // Local state changes only after the server agrees. An ad at isPraise 0 with 4
                    // praises becomes isPraise 1 with 5, and cancelling takes it back to 0 and 4.
                    int praise = mMessages.get(position).getCount().getPraise();
                    if (mMessages.get(position).getIsPraise() == 0) {
                        mMessages.get(position).setIsPraise(1);
                        mMessages.get(position).getCount().setPraise(praise + 1);
                        ToastUtil.showToast(mContext, "点赞成功");
                    } else {
                        mMessages.get(position).setIsPraise(0);
                        mMessages.get(position).getCount().setPraise(praise - 1);
                        ToastUtil.showToast(mContext, "取消点赞成功");
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(mContext, result.getResultMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }

    /**
     * 关注点击
     *
     * @param position
     * @return void
     */

    @Override
    public void clickFocus(int position) {
        // Follows the ad's author. Only success changes local state, by setting isAttention to 1;
        // failures and errors leave the ad as it was without a message.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("toUserId", mMessages.get(position).getUserId());
        HttpUtils.get().url(coreManager.getConfig().AD_FOCUS)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        if (result.getResultCode() == 1) {
                            mMessages.get(position).setIsAttention(1);
                            adapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }

    /**
     * 评论列表
     *
     * @param myPosition
     * @return void
     */
    @Override
    public void clickComment(int myPosition) {
        // Shows the shared sheet and asks for this ad's comments, then records the ad's index and
        // id. The comment calls read myPosition and messageId only after the user types, so they
        // see these new values.
        initComment();
        if (bottomSheetDialog != null) {
            bottomSheetDialog.show();
        }
        getCommentList(myPosition);
        this.myPosition = myPosition;
        messageId = mMessages.get(myPosition).getMessageId();
    }

    /**
     * 评论列表
     *
     * @param position
     * @return void
     */
    private void getCommentList(int position) {
        // Loads the comments of the ad at position into commentList; errors leave the previous
        // list on screen.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("messageId", mMessages.get(position).getMessageId());
        HttpUtils.get().url(coreManager.getConfig().AD_COMMENT_LIST)
                .params(params)
                .build()
                .execute(new ListCallback<AdComment>(AdComment.class) {
                    @Override
                    public void onResponse(ArrayResult<AdComment> result) {
                        // The shared list is cleared before new data is added, so an empty reply
                        // leaves the sheet empty.
                        if (commentList != null) {
                            commentList.clear();
                        }
                        List<AdComment> data = result.getData();
                        if (data != null) {
                            commentList.addAll(data);
                        }
                        if (adCommentAdapter != null) {
                            adCommentAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }

    /**
     * 分享
     */
    @Override
    public void clickShare(int position) {
        // Friends come from the local FriendDao for the signed-in user. The old list is emptied
        // before the field points at the new one, and a fresh share dialog is built and shown.
        // sharePosition is set right after, before any of the dialog's buttons can be tapped.
        if (friendsList != null) {
            friendsList.clear();
        }
        friendsList = FriendDao.getInstance().getAllFriends(coreManager.getSelf().getUserId());
        initShareDialog(position);
        sharePosition = position;
    }


    private void initShareDialog(int position) {
        // Builds and shows a new dialog on each call; the ad index is read from sharePosition when
        // a button is tapped.
        shareDialog = createShareDialog();
    }

    /**
     * 创建分享dialog
     *
     * @return android.app.Dialog
     */
    private Dialog createShareDialog() {
        // Binds the buttons first, then shows the dialog full width along the bottom, with its
        // height set by its content.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_find_pool_share_layout, null, false);
        initShareDialogView(view);
        shareDialog = new Dialog(mContext, com.sk.weichat.R.style.BuyDialog);
        shareDialog.setCancelable(true);
        shareDialog.setContentView(view);
        Window window = shareDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        shareDialog.show();
        return shareDialog;
    }

    /**
     * 获取分享对话框的控件对象
     *
     * @param view
     */
    private void initShareDialogView(View view) {
        // Of the views bound here, report, share code, download and cancel get click listeners,
        // and the friend avatars get theirs through MyFriendAdapter.
        recyclerFriends = view.findViewById(R.id.recyclerFriends);
        tvFriendsCircle = view.findViewById(R.id.tvFriendsCircle);
        tvWeChatFriends = view.findViewById(R.id.tvWeChatFriends);
        tvQQZone = view.findViewById(R.id.tvQQZone);
        tvQQ = view.findViewById(R.id.tvQQ);
        tvWeibo = view.findViewById(R.id.tvWeibo);
        tvCollection = view.findViewById(R.id.tvCollection);
        tvShareCode = view.findViewById(R.id.tvShareCode);
        tvDownLoad = view.findViewById(R.id.tvDownLoad);
        tvReport = view.findViewById(R.id.tvReport);
        tvCancel = view.findViewById(R.id.tvCancel);

        tvReport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Report closes the share dialog and opens ReportDialog; choosing a reason shows a
                // confirmation toast.
                shareDialog.dismiss();
                //弹出举报界面
                new ReportDialog(getActivity(), false, new ReportDialog.OnReportListItemClickListener() {
                    @Override
                    public void onReportItemClick(Report report) {
                        ToastUtil.showToast(getActivity(), "举报成功");
                    }
                }).show();
            }
        });
        tvShareCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the first image of the ad at sharePosition; an ad with no images has
                // none to share.
                if (mMessages.get(sharePosition).getBody().getImages().isEmpty()) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.tip_save_image_failed));
                    return;
                }
                Glide.with(getActivity())
                        .load(mMessages.get(sharePosition).getBody()
                                .getImages().get(0).getOriginalUrl())
                        .asBitmap()
                        .dontAnimate()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // 首先保存图片
                                shareImage(resource);
                                // Runs once the bitmap has arrived: the image is handed to
                                // shareImage, then the share dialog closes. A failed load only
                                // shows the failure toast and leaves the dialog open.
                                shareDialog.dismiss();
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                ToastUtil.showToast(mContext, mContext.getString(R.string
                                        .tip_save_image_failed));
                            }
                        });
            }
        });
        tvDownLoad.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saves a bitmap taken from recycleView through FileDownload, then confirms and
                // closes the dialog straight after the call.
                FileDownload.onSaveBitmap(FileDownload.getBitmap(mContext, recycleView), mContext);
                ToastUtil.showToast(mContext, "图片下载成功");
                shareDialog.dismiss();
            }
        });
        // The friend adapter is made once and reattached to each new dialog's list. It reads
        // friendsList at bind time, so the list set in clickShare is what appears, laid out
        // horizontally.
        if (friendAdapter == null) {
            friendAdapter = new MyFriendAdapter();
        }
        recyclerFriends.setAdapter(friendAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerFriends.setLayoutManager(linearLayoutManager);
        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });

    }

    /**
     * 保存并分享图片
     *
     * @param resource
     * @return void
     */
    private void shareImage(Bitmap resource) {
        File appDir = new File(Environment.getExternalStorageDirectory(), "image");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            resource.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 拿到Uri
        Uri uri = Uri.parse("file://" + file.getAbsolutePath());
        SystemShareUtil.shareImage(getActivity(), uri, "朋友圈分享");
    }

    @Override
    public void clickReward(int position) {
        //发布广告的id
        currentMessageId = mMessages.get(position).getMessageId();
        // Keeps the ad's id and index for hitReward and resets the grid choice to the first gift.
        // It then loads the gifts, whose response opens the dialog, and the balance shown in it.
        giftPosition = position;
        mPosition = 0;
        getGiftList();
        getBalance();

    }

    @Override
    public void clickAvatar(int position) {
        //打开用户资料界面
        focusPosition = position;
        // The index is kept for onActivityResult. The app then asks whether the ad's author is a
        // friend before choosing which profile screen to open.
        getFriendsRelationShip(mMessages.get(position).getUserId(), position);
    }

    /**
     * 判断是不是好友关系
     *
     * @param lastUserId
     * @param position
     */
    private void getFriendsRelationShip(String lastUserId, int position) {
        // Looks up the relationship with lastUserId. A status other than 0 opens the own-profile
        // screen for the user's own ad, or PersonMessageActivity with CHANGEFOCUSCODE for anyone
        // else's. Status 0, which is also what a missing field gives since optInt defaults to 0,
        // opens StrangerInfoActivity. Null data or a parse error opens nothing.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userId", lastUserId);
        HttpUtils.get().url(coreManager.getConfig().GETFRIENDSRELATIONSHIP)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        if (result.getData() == null) {
                            return;
                        }
                        Logger.d(result.getData());
                        try {
                            int status = new JSONObject(result.getData()).optInt("status");
                            if (status != 0) {
                                //打开当前用户的资料界面
                                if (mMessages.get(position).getUserId().equals(coreManager.getSelf().getUserId())) {
                                    mContext.startActivity(new Intent(mContext, MineMessageActivity.class));
                                } else {
                                    //打开PersonMessageActivity
                                    Intent detailsIntent = new Intent(mContext, PersonMessageActivity.class);

                                    detailsIntent.putExtra("userId", mMessages.get(position).getUserId());
                                    detailsIntent.putExtra("isAttention", mMessages.get(position).getIsAttention());
                                    detailsIntent.putExtra("nickName", mMessages.get(position)
                                            .getNickName());
                                    detailsIntent.putExtra("comeFrom", "FindPoolFragment");
                                    // Started for a result, so that an unfollow on that screen can
                                    // be written back by onActivityResult.
                                    startActivityForResult(detailsIntent, CHANGEFOCUSCODE);
                                }
                            } else {
                                //打开StrangerInfoActivity
                                mContext.startActivity(new Intent(mContext, StrangerInfoActivity.class)
                                        .putExtra("userId", mMessages.get(position).getUserId())
                                        .putExtra("isAttention", mMessages.get(position).getIsAttention())
                                        .putExtra("nickName", mMessages.get(position)
                                                .getNickName()));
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
     * 用于更新关注实体类
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 9 from PersonMessageActivity clears the follow flag of the ad at
        // focusPosition and refreshes the feed.
        if (requestCode == CHANGEFOCUSCODE && resultCode == 9) {
            //刷新列表
            Logger.d("刷新数据可以不");
            mMessages.get(focusPosition).setIsAttention(0);
            adapter.notifyDataSetChanged();
        }
    }


    private void getGiftList() {
        // Requests gifts of type 3. Null data returns before the dialog is shown, so such a reply
        // leaves the reward dialog closed.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("type", "3");

        HttpUtils.get().url(coreManager.getConfig().GIFT_LIST)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        if (result.getData() == null) {
                            return;
                        }
                        rewardDialog.show();
                        // The grid is rebuilt from the returned JSON array, and the first gift
                        // becomes the default price and id, matching the mPosition of 0 set by
                        // clickReward. An empty array leaves giftPrice and giftId as they were
                        // from the previous opening.
                        if (giftList != null) {
                            giftList.clear();
                        }
                        try {
                            JSONArray jsonArray = new JSONArray(result.getData());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                giftList.add(jsonArray.optJSONObject(i));
                            }
                            if (giftList.size() > 0) {
                                giftPrice = giftList.get(0).optString("price");
                                giftId = giftList.get(0).optString("giftId");
                                tvCastCount.setText(giftPrice);
                            }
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

    private void deleteComment(String commentId) {
        // Deletes commentId from the ad in messageId. The comment list is reloaded whatever the
        // result code, and errors are ignored.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("messageId", messageId);
        params.put("commentId", commentId);
        HttpUtils.get().url(coreManager.getConfig().DELETE_AD_COMMENT)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        if (result.getResultCode() == 1) {
                            ToastUtil.showToast(mContext, "删除成功");
                        } else {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                        getCommentList(myPosition);

                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }

    /**
     * Gift grid over giftList. The row whose index equals mPosition gets the chat_bg highlight and
     * all others are white, so an mPosition of -1 highlights none.
     */
    private class MyRecycleAdapter extends RecyclerView.Adapter<MyRecycleAdapter.MyHolder> {
        @NonNull
        @Override
        public MyHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_gift_layout,
                    viewGroup, false);
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(MyHolder myHolder, int i) {
            JSONObject jsonObject = giftList.get(i);
            String name = jsonObject.optString("name");
            String price = jsonObject.optString("price");
            String photo = jsonObject.optString("photo");


            myHolder.tvGiftName.setText(name);
            myHolder.tvGiftNum.setText(price);
            // The gift image loads by URL from the photo field and falls back to the launcher icon
            // on error.
            Glide.with(mContext).load(photo).error(R.mipmap.ic_launcher).into(myHolder.imageSelect);
            if (mPosition == i) {
                myHolder.llContent.setBackgroundResource(R.color.chat_bg);
            } else {
                myHolder.llContent.setBackgroundResource(R.color.white);
            }
        }

        @Override
        public int getItemCount() {
            return giftList == null ? 0 : giftList.size();
        }


        class MyHolder extends RecyclerView.ViewHolder {
            private final TextView tvGiftName;
            private final TextView tvGiftNum;
            private final ImageView imageSelect;
            private final LinearLayout llContent;
            protected View rootView;

            public MyHolder(View itemView) {
                super(itemView);
                tvGiftName = itemView.findViewById(R.id.tvGiftName);
                tvGiftNum = itemView.findViewById(R.id.tvGiftNum);
                imageSelect = itemView.findViewById(R.id.ivGiftLogo);
                llContent = itemView.findViewById(R.id.llContent);
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //有选中的时候
                        if (mPosition != 0) {
                            MyHolder viewHolderForLayoutPosition = (MyHolder) recycler_gift.findViewHolderForLayoutPosition(mPosition);
                            if (viewHolderForLayoutPosition != null) {
                                llContent.setBackgroundResource(R.color.white);
                            } else {
                                myRecycleAdapter.notifyItemChanged(mPosition);
                            }
                            mPosition = getLayoutPosition();
                            viewHolderForLayoutPosition = (MyHolder) recycler_gift.findViewHolderForLayoutPosition(mPosition);
                            llContent.setBackgroundResource(R.color.chat_bg);
                        }
                        //没有选中的时候,设置为选中
                        else if (mPosition == 0) {
                            MyHolder viewHolderForLayoutPosition = (MyHolder) recycler_gift.findViewHolderForLayoutPosition(getLayoutPosition());
                            mPosition = getLayoutPosition();
                            llContent.setBackgroundResource(R.color.chat_bg);
                        } else if (mPosition == getLayoutPosition()) {
                            mPosition = 0;
                            llContent.setBackgroundResource(R.color.chat_bg);
                        }
                        // Whichever branch ran above, the tapped row is now mPosition, its price
                        // and giftId become the pending reward, and the typed amount is cleared.
                        // Clearing fires the text watcher with an empty string, which leaves
                        // mPosition alone, and the full refresh repaints the highlight.
                        giftPrice = giftList.get(getLayoutPosition()).optString("price");
                        giftId = giftList.get(getLayoutPosition()).optString("giftId");
                        tvCastCount.setText(giftPrice);
                        editText.setText("");
                        myRecycleAdapter.notifyDataSetChanged();
                    }
                });


            }
        }


    }

    /**
     * Horizontal row of friends for sharing. Each avatar is drawn circular, and tapping it sends
     * the ad's first image to that friend in chat.
     */
    public class MyFriendAdapter extends RecyclerView.Adapter<MyFriendAdapter.MainViewHolder> {
        @NonNull
        @Override
        public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_friends_layout, parent, false);
            return new MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MainViewHolder holder, int position) {
            Friend friend = friendsList.get(position);
            String nickName = friend.getNickName();
            String userId = friend.getUserId();
            holder.tvNickName.setText(nickName);
            String avatarUrl = AvatarHelper.getAvatarUrl(userId, false);

            // Avatars load as bitmaps, are center-cropped and are wrapped in a circular
            // RoundedBitmapDrawable; load errors show the app logo.
            Glide.with(mContext).load(avatarUrl).asBitmap()
                    .error(R.mipmap.pic_app_logo)
                    .centerCrop().into(new BitmapImageViewTarget(holder.ivAvatar) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    holder.ivAvatar.setImageDrawable(circularBitmapDrawable);
                }
            });

        }

        @Override
        public int getItemCount() {
            return friendsList == null ? 0 : friendsList.size();
        }


        public class MainViewHolder extends RecyclerView.ViewHolder {
            private final ImageView ivAvatar;
            private final TextView tvNickName;

            public MainViewHolder(@NonNull View itemView) {
                super(itemView);
                tvNickName = itemView.findViewById(R.id.tvNickName);
                ivAvatar = itemView.findViewById(R.id.ivAvatar);
                ivAvatar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The share dialog closes first, and an ad with no images only shows the
                        // failure toast.
                        shareDialog.dismiss();
                        if (mMessages.get(sharePosition).getBody().getImages().isEmpty()) {
                            ToastUtil.showToast(mContext, mContext.getString(R.string.tip_save_image_failed));
                            return;
                        }
                        // The first image's original URL is fetched as a bitmap; once it is ready
                        // it is saved and sent to the friend in this row.
                        Glide.with(mContext)
                                .load(mMessages.get(sharePosition).getBody().
                                        getImages().get(0).getOriginalUrl())
                                .asBitmap()
                                .dontAnimate()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        //确认是哪一个用户
                                        saveImageToGallery(resource, getLayoutPosition());
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        super.onLoadFailed(e, errorDrawable);
                                        ToastUtil.showToast(mContext, mContext.getString(R.string
                                                .tip_save_image_failed));
                                    }
                                });
                    }
                });
            }
        }

        private void saveImageToGallery(Bitmap bmp, int position) {
            // Saves the bitmap as a time-named JPEG, registers it with MediaStore, opens
            // ChatActivity with the file path and the chosen Friend, then broadcasts a media scan
            // for the file. The position indexes friendsList, so that list must not have changed
            // since the row was bound.
            File appDir = new File(Environment.getExternalStorageDirectory(), "image");
            if (!appDir.exists()) {
                appDir.mkdir();
            }
            String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(appDir, fileName);
            try {
                FileOutputStream fos = new FileOutputStream(file);
                //通过io流的方式来压缩保存图片
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            //保存图片后发送广播通知更新数据库
            try {
                MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
                        file.getAbsolutePath(), fileName, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            Uri uri = Uri.parse("file://" + file.getAbsolutePath());
            //发送图片给好友
            Intent intent = new Intent(mContext, ChatActivity.class);
            intent.putExtra("filePath", file.getAbsolutePath());
            intent.putExtra("userId", friendsList.get(position).getUserId());
            intent.putExtra("friend", friendsList.get(position));
            intent.putExtra("isserch", false);
            intent.putExtra("comeFrom", "FINDPOOL");
            startActivity(intent);
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        }
    }

    /**
     * 评论
     */
    public class AdCommentAdapter extends RecyclerView.Adapter<AdCommentAdapter.MainViewHolder> {
        /**
         * Comment rows for the sheet. The one-argument constructor keeps the caller's list itself,
         * so changes to commentList show after a notify; the two-argument one copies the entries
         * into its own list.
         */
        private List<AdComment> mList = new ArrayList<>();
        private Context mContext;

        public AdCommentAdapter(Context mContext, List<AdComment> mList) {
            this.mContext = mContext;
            this.mList.clear();
            this.mList.addAll(mList);
        }

        public AdCommentAdapter(List<AdComment> mList) {
            this.mList = mList;
            this.mContext = getActivity();
        }

        @NonNull
        @Override
        public AdCommentAdapter.MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_comment_single_child_new, parent, false);
            return new AdCommentAdapter.MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MainViewHolder holder, int position) {
            AdComment adComment = mList.get(position);
            //评论者昵称
            String nickName = adComment.getNickName();

            // Replies show the target's nickname as a prefix before the body.
            if (adComment.isReplaySomeBody()) {
                String toBody = adComment.getToNickname();
                holder.tv_content.setText("回复" + toBody + ":" + adComment.getBody());
            } else {
                holder.tv_content.setText(adComment.getBody());
            }
            holder.tv_user_name.setText(nickName);
            holder.tv_time.setText(TimeUtils.getFriendlyTimeDesc(mContext, (int) adComment.getTime()));
            if (adComment.getIsPraise() == 1) {
                holder.iv_like.setImageResource(R.drawable.find_icon_praise_press);
            } else {
                holder.iv_like.setImageResource(R.mipmap.icon_topic_post_item_like);
            }
            // The like count comes from the comment's own counters, and the heart icon follows
            // isPraise.
            holder.tv_like_count.setText("" + adComment.getCount().getPraise());
            AvatarHelper.getInstance().displayAvatar(adComment.getUserId(), holder.iv_header, false);

        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        public class MainViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout rl_group;
            private RoundedImageView iv_header;
            private LinearLayout ll_like;
            private ImageView iv_like;
            private TextView tv_like_count;
            private TextView tv_user_name;
            private TextView tv_content;
            private TextView tv_time;

            public MainViewHolder(@NonNull View itemView) {
                super(itemView);
                rl_group = itemView.findViewById(R.id.rl_group);
                iv_header = itemView.findViewById(R.id.iv_header);
                ll_like = itemView.findViewById(R.id.ll_like);
                iv_like = itemView.findViewById(R.id.iv_like);
                tv_like_count = itemView.findViewById(R.id.tv_like_count);
                tv_user_name = itemView.findViewById(R.id.tv_user_name);
                tv_content = itemView.findViewById(R.id.tv_content);
                tv_time = itemView.findViewById(R.id.tv_time);
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a row opens the reply input for it. For the user's own comment,
                        // a confirmation dialog also asks about deleting it, and confirming sends
                        // deleteComment with that comment's id; for other comments, the reply
                        // input is built once more for the same row.
                        int layoutPosition = getLayoutPosition();
                        initInputTextMsgDialog(null, true, null, layoutPosition);
                        if (mList.get(getLayoutPosition()).getUserId().equals(coreManager.getSelf().getUserId())) {
                            SelectionFrame selectionFrame = new SelectionFrame(getActivity());
                            selectionFrame.setSomething(null, "确定要删除你的评论吗?", new SelectionFrame.OnSelectionFrameClickListener() {
                                @Override
                                public void cancelClick() {
                                }

                                @Override
                                public void confirmClick() {
                                    deleteComment(mList.get(getLayoutPosition()).getCommentId());
                                }
                            });
                            selectionFrame.show();
                        } else {
                            initInputTextMsgDialog(null, true, null, getLayoutPosition());
                        }
                    }
                });
                iv_like.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The heart toggles by the comment's current flag: ADD when it is not
                        // praised and CANCEL when it is. The row index is passed so the reply can
                        // update that entry.
                        if (mList.get(getLayoutPosition()).getIsPraise() == 1) {
                            addOrCancelPrise(getLayoutPosition(), mList.get(getLayoutPosition()).getCommentId(), "CANCEL");
                        } else {
                            addOrCancelPrise(getLayoutPosition(), mList.get(getLayoutPosition()).getCommentId(), "ADD");
                        }
                    }
                });
            }
        }
    }


    /**
     * 增加或者删除赞
     */
    private void addOrCancelPrise(int position, String
            messageId, String type) {
        // The messageId parameter carries the comment id here. Type 1 marks a comment for the same
        // praise endpoints that clickPraise uses for ads.
        String url = "ADD".equals
                (type) ? coreManager.getConfig().AD_PRAISE :
                coreManager.getConfig().AD_PRAISE_CANCEL;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("messageId", messageId);

        params.put("type", "1");
        HttpUtils.get().url(url)
                .params(params)
                .build().execute(new BaseCallback<String>(String.class) {
            @Override
            public void onResponse(ObjectResult<String> result) {
                Logger.d(result.getResultCode());
                if (result.getResultCode() == 1) {
                    // As with ads, local state changes only on success: isPraise 0 with 2 praises
                    // becomes 1 with 3. The main feed is refreshed as well.
                    int praise = commentList.get(position).getCount().getPraise();
                    if (commentList.get(position).getIsPraise() == 0) {
                        commentList.get(position).setIsPraise(1);
                        commentList.get(position).getCount().setPraise(praise + 1);
                        ToastUtil.showToast(mContext, "点赞成功");
                    } else {
                        commentList.get(position).setIsPraise(0);
                        commentList.get(position).getCount().setPraise(praise - 1);
                        ToastUtil.showToast(mContext, "取消点赞成功");
                    }
                    adCommentAdapter.notifyDataSetChanged();
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(mContext, result.getResultMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }


    private void saveImageToGallery(Bitmap bmp, int position) {
        // Same steps as the copy in MyFriendAdapter: a time-named JPEG, a MediaStore entry,
        // ChatActivity opened with friendsList at position, then a media scan broadcast.
        File appDir = new File(Environment.getExternalStorageDirectory(), "image");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            //通过io流的方式来压缩保存图片
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //保存图片后发送广播通知更新数据库
        try {
            MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Uri uri = Uri.parse("file://" + file.getAbsolutePath());
        //发送图片给好友
        Intent intent = new Intent(mContext, ChatActivity.class);
        intent.putExtra("filePath", file.getAbsolutePath());
        intent.putExtra("userId", friendsList.get(position).getUserId());
        intent.putExtra("friend", friendsList.get(position));
        intent.putExtra("isserch", false);
        intent.putExtra("comeFrom", "FINDPOOL");
        startActivity(intent);
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

}
