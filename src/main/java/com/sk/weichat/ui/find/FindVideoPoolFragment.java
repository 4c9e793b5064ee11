/*
 * Shows a full-screen vertical pager of ad videos that it fetches from the server twenty at a
 * time. One shared looping VideoView is moved by startPlay into whichever page becomes current,
 * and the next page is requested when the last loaded one is selected. A Handler runs two
 * one-second loops on the same queue: a task countdown seeded by isComplateTask that only advances
 * during each ad's first five playing seconds, and a per-ad five-second timer that reports the
 * view. The click methods implement Tiktok2Adapter's listener and receive a page index into
 * mMessages, the list that the pager, the counters and every dialog read; from there the user can
 * praise, follow, comment, send a paid gift, or share, copy or download the video. Setup runs as
 * onActivityCreated, then initView, then loadData, whose first reply builds the pager before
 * anything can play.
 */
package com.sk.weichat.ui.find;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.handmark.pulltorefresh.library.internal.Utils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.orhanobut.logger.Logger;
import com.sk.weichat.R;
import com.sk.weichat.adapter.Tiktok2Adapter;
import com.sk.weichat.adapter.VideoPoolAdapter;
import com.sk.weichat.bean.Area;
import com.sk.weichat.bean.CircleRefresh;
import com.sk.weichat.bean.ComplateTaskBean;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.circle.AdComment;
import com.sk.weichat.bean.circle.PublicMessage;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.downloader.Downloader;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.base.EasyFragment;
import com.sk.weichat.ui.find.bean.FirstLevelBean;
import com.sk.weichat.ui.message.ChatActivity;
import com.sk.weichat.ui.mine.MineMessageActivity;
import com.sk.weichat.ui.mine.redpacket.PayPasswordVerifyDialog;
import com.sk.weichat.ui.tiktok.L;
import com.sk.weichat.ui.tiktok.TikTokController;
import com.sk.weichat.ui.tiktok.TikTokRenderViewFactory;
import com.sk.weichat.ui.tiktok.VideoView;
import com.sk.weichat.ui.tiktok.cache.PreloadManager;
import com.sk.weichat.ui.wallet.RechargeActivity;
import com.sk.weichat.ui.wallet.WalletTransferActivity;
import com.sk.weichat.util.Config;
import com.sk.weichat.util.DeviceInfoUtil;
import com.sk.weichat.util.FileUtil;
import com.sk.weichat.util.KeyboardStateObserver;
import com.sk.weichat.util.RecyclerViewUtil;
import com.sk.weichat.util.TimeUtils;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.UiUtils;
import com.sk.weichat.view.CountdownCircleProgressBar;
import com.sk.weichat.view.PoolTaskDialog;
import com.sk.weichat.view.RewardDialog;
import com.sk.weichat.view.SelectionFrame;
import com.sk.weichat.view.VerticalViewPager;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with Tiktok2Adapter through setAdCommentListener(this), so each click method gets the
 * adapter position of the tapped page, which indexes mMessages directly.
 */
public class FindVideoPoolFragment extends EasyFragment implements Tiktok2Adapter.AdCommentListener {

    private Context mContext;
    private Context context;
    protected LinearLayout linearIsLoading;
    protected ProgressBar progressLoading;
    protected TextView textTitleLoading;
    protected LinearLayout linearLoadingError;
    private TextView textError;
    protected LinearLayout linearSucceed;
    protected LinearLayout linearNullContext;
    protected TextView textNullContext;
    private TextView tvTime;


    private PreloadManager mPreloadManager;


    private String mUserName;
    private String mUserId;

    private RelativeLayout rlCountdown;
    private float slideOffset = 0;

    private long totalCount = 22;
    private int positionCount = 0;

    private List<MultiItemEntity> data = new ArrayList<>();
    private List<FirstLevelBean> datas = new ArrayList<>();

    /**
     * Created during construction; the only use here is handler case 2, which passes
     * isCanVerticalScroll to setCanScroll once the countdown ends.
     */
    private RvLinearLayoutManager rvLinearLayoutManager = new RvLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
    private LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
    private RecyclerViewUtil mRecyclerViewUtil;

    /**
     * Index in mMessages of the page whose container holds mVideoView; only startPlay changes it,
     * and only after it found a laid-out page with that position.
     */
    private int mCurPos;
    private Tiktok2Adapter mTiktok2Adapter;
    private CountdownCircleProgressBar countdownCircleProgressBar;
    private boolean isCanVerticalScroll = false;
    private Dialog shareDialog;

    /**
     * Task countdown in ticks of one second; -1 means it has not been seeded, which is the one
     * state in which an isComplateTask reply copies the server time into it and starts the loops.
     */
    private int num = -1;
    /**
     * Playing seconds still needed on the current ad before its view is reported; case 3 resets it
     * to 5 on each page change.
     */
    private int positionnum = 5;
    private int lastPosition = 0;
    /**
     * True while the current ad's five-second timer runs; handler case 1 only lowers num while
     * this is true, so the task countdown stalls between the report and the next page change.
     */
    private boolean iscalculation = true;

    /**
     * The message whose share dialog is open; download, copy-link and friend share act on it.
     */
    private int positionNow = 0;

    /**
     * Messages shown by the pager, shared by reference with Tiktok2Adapter; page 0 replaces its
     * contents and later pages append to it.
     */
    private List<PublicMessage> mMessages = new ArrayList<>();
    private VideoPoolAdapter.MainViewHolder vh;
    private Dialog rewardDialog;
    private String giftPrice;
    private TextView tvCastCount;
    private TextView tvCoinName;
    private TextView tvBalance;
    private TextView tvRecharge;
    private TextView tvExchange;
    private TextView tvGiveAway;
    private RecyclerView recycler_gift;
    private MyRecycleAdapter myRecycleAdapter;
    private EditText editText;


    private RecyclerView rv_dialog_lists;




    private ImageView redReceive;
    private String giftId;
    private RecyclerView recyclerFriends;
    private TextView tvFriendsCircle;
    private TextView tvWeChatFriends;
    private TextView tvQQZone;
    private TextView tvQQ;
    private TextView tvWeibo;
    private TextView tvCollection;
    private TextView tvShareCode;
    private TextView tvDownLoad;
    private TextView tvReport;
    private TextView tvCancel;
    private MyFriendAdapter friendAdapter;
    private String type;
    public boolean isComplateTask;
    private static Dialog shareBottomDialog;


    // 0 starts the task countdown, 1 ticks it while the video plays, 2 shows the reward button,
    // 3 and 4 count the seconds of the current ad before its view is reported
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Cases 0 and 1 form the task loop and cases 3 and 4 the per-ad loop; both reschedule
            // themselves a second at a time, and onDestroy removes every pending message.
            switch (msg.what) {
                case 0:
                    sendEmptyMessageDelayed(1, 1000);
                    break;
                case 1:
                    // Example: with num 30, the ad playing and its five seconds not yet used up,
                    // each tick takes num to 29, 28 and so on; while paused or after the ad was
                    // reported the value stays put and the tick only reschedules.
                    if (mVideoView.isPlaying() && iscalculation) {
                        num--;
                    }
                    // The report is sent on each tick that finds num at one of these three values,
                    // so a value held for several ticks, such as while playback is paused, sends
                    // it again each second.
                    if ((num == 121 || num == 61 || num == 0) && !isComplateTask) {
                        send1Minitus();
                    }

                    // Once num reaches zero the loop stops rescheduling itself; case 2 runs a
                    // second later and nothing restarts case 1 while num is not negative.
                    if (num <= 0) {
                        sendEmptyMessageDelayed(2, 1000);
                    } else {
                        sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
                case 2:
                    // Swaps the countdown ring for the reward button, the same switch an
                    // isComplateTask reply makes when the server says the task is done.
                    rvLinearLayoutManager.setCanScroll(isCanVerticalScroll);
                    rlCountdown.setVisibility(View.GONE);
                    redReceive.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    // A fresh five seconds for the page just selected; removing pending 4 messages
                    // first keeps a single per-ad loop alive even when pages change faster than
                    // once a second.
                    positionnum = 5;
                    iscalculation = true;
                    removeMessages(4);
                    sendEmptyMessageDelayed(4, 1000);
                    break;
                case 4:
                    // Like num, positionnum only falls while the video is really playing, so a
                    // paused ad is not reported.
                    if (mVideoView.isPlaying()) {
                        positionnum--;
                    }
                    if (positionnum <= 0) {
                        iscalculation = false;
                        // Stops the loop after reporting; iscalculation stays false until the next
                        // case 3, so each page visit is reported at most once.
                        sendSystemViewAdTime();
                    } else {
                        sendEmptyMessageDelayed(4, 1000);
                    }


                    break;

            }
            // Runs after every message, including 3 and 4, so the label follows num; the initial
            // -1 never shows because the first message only comes after num was seeded.
            if (num >= 0) {
                tvTime.setText(num + "");
            }

        }
    };
    /**
     * Page whose comment sheet is open; replyComment and commitComment raise its comment counter
     * and getCommentList reloads its comments.
     */
    private int myPosition = 0;
    /**
     * Page whose avatar opened a profile, so onActivityResult knows which author's follow flag to
     * change.
     */
    private int focusPosition;
    private List<AdComment> commentList = new ArrayList<>();
    private AdCommentAdapter adCommentAdapter;
    /**
     * Zero-based page index sent to the server; onPageSelected raises it when the last loaded item
     * is selected, and loadData lowers it again after an empty or failed later page.
     */
    private int page = 0;


    private List<Friend> friendsList = new ArrayList<>();
    private int sharePosition;
    /**
     * Raw gift objects from getGiftList, read by MyRecycleAdapter and by the gift-cell tap for
     * price and giftId.
     */
    private List<JSONObject> giftList = new ArrayList<>();
    /**
     * Selected cell in the gift grid, or -1 once a custom amount was typed; hitReward uses it to
     * choose between giftId and the typed amount.
     */
    private int mPosition = 0;
    private BottomSheetDialog bottomSheetDialog;
    private TextView tvCommentCount;
    private CommentDialogMutiAdapter bottomSheetAdapter;
    private TextView commentTextView;
    private int CHANGEFOCUSCODE = 10;
    /**
     * Message the reward dialog pays for, set by clickReward and sent by hitReward.
     */
    private String currentMessageId;
    /**
     * Message whose comments are shown in the sheet, used by replyComment, commitComment and
     * deleteComment.
     */
    private String messageId;
    /**
     * Message whose gift counter hitReward raises on success, recorded together with
     * currentMessageId.
     */
    private int giftPosition;
    /**
     * 1 after every start request in this class and -1 after every pause.
     */
    public int videoState = 1;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            videoState = 1;
            startPlay(mCurPos);
        } else if (!isVisibleToUser) {
            videoState = -1;
            onPause();
        }
    }

    @Override
    protected int inflateLayoutId() {
        mContext = getContext();
        return R.layout.fragment_find_pool;
    }

    /**
     * Resumes the current page and asks the server for the task state again, which starts the
     * countdown only if num is still -1.
     */
    public void isPlaying() {
        videoState = 1;
        startPlay(mCurPos);
        isComplateTask();
    }

    /**
     * Posts a fixed text message with device model, OS version and city; cityId falls back to "0"
     * without a default city, and serialNumber is only sent when a device id exists. Any reply
     * dismisses the progress dialog, shows the success toast and posts a CircleRefresh event on
     * EventBus so subscribers reload.
     */
    public void sendShuoshuo() {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", coreManager.getSelfStatus().accessToken);
        map.put("type", "1");
        map.put("flag", "3");
        map.put("text", "我已领取今日奖励，大家赶快行动起来吧！");
        Area area = Area.getDefaultCity();
        if (area != null) {
            map.put("cityId", String.valueOf(area.getId()));
        } else {
            map.put("cityId", "0");
        }
        map.put("model", DeviceInfoUtil.getModel());
        map.put("osVersion", DeviceInfoUtil.getOsVersion());
        if (!TextUtils.isEmpty(DeviceInfoUtil.getDeviceId(mContext))) {
            map.put("serialNumber", DeviceInfoUtil.getDeviceId(mContext));
        }
        DialogHelper.showDefaulteMessageProgressDialog(getActivity());
        HttpUtils.get().url(coreManager.getConfig().MSG_ADD_URL).params(map).build().execute(new BaseCallback<String>(String.class) {
            @Override
            public void onResponse(ObjectResult<String> result) {
                DialogHelper.dismissProgressDialog();
                ToastUtil.showToast(getContext(), "奖励领取成功");
                EventBus.getDefault().post(new CircleRefresh("circle_refresh"));
            }

            @Override
            public void onError(Call call, Exception e) {
                DialogHelper.dismissProgressDialog();
                ToastUtil.showErrorNet(getContext());
            }
        });
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isReused) {
        // initView has to come first because it builds the views and the video player that
        // loadData's reply uses.
        initView();
        Downloader.getInstance().init(Config.VIDEO_STORAGE_DIR);
    }



    /**
     * Reports watch time to the server unless the task is already done; the reward dialog only
     * opens when num is 0 as the reply arrives, which is the final report since the loop stops
     * there.
     */
    public void send1Minitus() {
        if (isComplateTask) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", coreManager.getSelfStatus().accessToken);
        map.put("userId", coreManager.getSelf().getUserId());
        HttpUtils.post().url(coreManager.getConfig().ONEMINUTE).params(map).build().execute(new BaseCallback<String>(String.class) {
            @Override
            public void onResponse(ObjectResult<String> result) {
                if (num == 0) {
                    // type is a shared field: the dialog's confirm reads it when tapped, so the
                    // last dialog opened decides whether sendShuoshuo runs.
                    type = "ONCE";
                    PoolTaskDialog.createDialog(mContext, new PoolTaskDialog.AdCommentListener() {
                        @Override
                        public void clickSure() {
                            if (type.equals("ONCE")) {
                                sendShuoshuo();
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(Call call, Exception e) {
            }
        });
    }

    /**
     * Finished task: the reward button replaces the countdown. Unfinished: num is seeded from the
     * server time only while still -1, and messages 0 and 3 start the task loop and the per-ad
     * loop together. Example: time 90 shows 90 at once, then counts down once a second while an
     * ad's first five seconds play.
     */
    public void isComplateTask() {
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.get().url(coreManager.getConfig().isComplateTask).params(map).build().execute(new BaseCallback<ComplateTaskBean>(ComplateTaskBean.class) {
            @Override
            public void onResponse(ObjectResult<ComplateTaskBean> result) {
                isComplateTask = result.getData().isComplateTask();
                if (isComplateTask) {
                    redReceive.setVisibility(View.VISIBLE);
                    rlCountdown.setVisibility(View.GONE);
                } else {
                    if (num < 0) {
                        num = result.getData().getTime();
                        handler.sendEmptyMessage(0);
                        handler.sendEmptyMessage(3);
                    }
                    redReceive.setVisibility(View.GONE);
                    rlCountdown.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
            }
        });

    }




    /**
     * The sheet is built on first use only; showSheetDialog returns at once afterwards.
     */
    private void initComment() {
        showSheetDialog();
    }

    private void initView() {

        // The user's id and nickname are cached before any request is built.
        mUserId = coreManager.getSelf().getUserId();
        mUserName = coreManager.getSelf().getNickName();

        textTitleLoading = (TextView) findViewById(R.id.text_title_loading);

        progressLoading = (ProgressBar) findViewById(R.id.progress_loading);

        textError = (TextView) findViewById(R.id.text_error);

        linearIsLoading = (LinearLayout) findViewById(R.id.linear_is_loading);

        linearLoadingError = (LinearLayout) findViewById(R.id.linear_loading_error);

        linearSucceed = (LinearLayout) findViewById(R.id.linear_succeed);

        rlCountdown = (RelativeLayout) findViewById(R.id.rlCountdown);
        redReceive = (ImageView) findViewById(R.id.RedReceive);

        // The player exists before loadData is sent, since its reply calls startPlay and the
        // handler loops call isPlaying on it.
        initVideoView();
        countdownCircleProgressBar = (CountdownCircleProgressBar) findViewById(R.id.countdownCircleProgressBar);

        tvTime = (TextView) findViewById(R.id.tvTime);

        mPreloadManager = PreloadManager.getInstance(getActivity());


        loadData();

        // One reward dialog is built here and reused by every clickReward; its views and listeners
        // are bound only once.
        initRewardDialog();
        redReceive.setOnClickListener(new View.OnClickListener() {
            private Intent intent;

            @Override
            public void onClick(View v) {
                // Opening the dialog from the reward button sets type to TWOCE, so confirming it
                // does not call sendShuoshuo; only the dialog opened by send1Minitus sets ONCE.
                type = "TWOCE";
                PoolTaskDialog.createDialog(mContext, new PoolTaskDialog.AdCommentListener() {
                    @Override
                    public void clickSure() {
                        if (type.equals("ONCE")) {
                            sendShuoshuo();
                        }
                    }
                });
            }
        });

    }


    /**
     * Reports that the ad on the current page was viewed.
     */
    private void sendSystemViewAdTime() {
        // Skipped once the task is done; the message reported is the one at mCurPos when the five
        // seconds run out.
        if (isComplateTask) return;
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", coreManager.getSelfStatus().accessToken);
        map.put("messageId", mMessages.get(mCurPos).getMessageId());
        HttpUtils.get().url(coreManager.getConfig().VIEW_AD_COUNT).params(map).build().execute(new BaseCallback<String>(String.class) {
            @Override
            public void onResponse(ObjectResult<String> result) {
                // Only a result code other than 1 is shown to the user, as the server's own
                // message.
                if (result.getResultCode() != 1) {
                    ToastUtil.showToast(mContext,result.getResultMsg());
                }

            }

            @Override
            public void onError(Call call, Exception e) {
            }
        });
    }

    /**
     * Fetches the wallet for the coin name appended to the URL and shows its balance with the same
     * name after it; a missing body or unparsable JSON leaves the old text.
     */
    private void getBalance() {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.get().url(coreManager.getConfig().WALLET_INFO + "note").params(map).build().execute(new BaseCallback<String>(String.class) {
            @Override
            public void onResponse(ObjectResult<String> result) {
                Logger.d(result.getData());
                if (result.getData() == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(result.getData());
                    String balance = jsonObject.optString("balance");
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


    private void loadData() {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", coreManager.getSelfStatus().accessToken);
        // Pages are 20 items each, with pageIndex taken from the page field at the time of the
        // call.
        map.put("pageSize", "20");
        map.put("pageIndex", "" + page);
        HttpUtils.get().url(coreManager.getConfig().AD_LIST).params(map).build().execute(new ListCallback<PublicMessage>(PublicMessage.class) {
            @Override
            public void onResponse(ArrayResult<PublicMessage> result) {
                Logger.d(result.getData());
                linearIsLoading.setVisibility(View.GONE);
                // The pager layout is inflated and wired by the first successful reply only; later
                // replies reuse it.
                if (inflate == null) {
                    inflate = LayoutInflater.from(mContext).inflate(R.layout.layout_video, null);
                    linearSucceed.addView(inflate, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    addView(inflate);
                }
                if (nestedScroll != null) {
                    nestedScroll.setVisibility(View.GONE);
                }
                List<PublicMessage> data = result.getData();
                // Page 0 replaces the list, so a reload after an empty first page does not keep
                // older items.
                if (page == 0) mMessages.clear();
                if (data != null && data.size() > 0) {
                    mMessages.addAll(data);
                    mTiktok2Adapter.notifyDataSetChanged();
                    Logger.d("mMessages" + mMessages.size());
                    // On page 0 the task state is checked and playback starts at 0 in a posted
                    // runnable, because startPlay only finds pages the pager has already laid out.
                    if (page == 0) {
                        videoState = 1;
                        isComplateTask();
                        recycleView.post(new Runnable() {
                            @Override
                            public void run() {
                                startPlay(0);
                            }
                        });
                    } else {

                        recycleView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Plays the page after the one playing. Example: 20 loaded, the
                                // user reaches index 19 while index 18 still plays; page 1 is
                                // fetched, appended, and startPlay(19) runs.
                                startPlay(mCurPos + 1);
                            }
                        });
                    }
                } else {
                    // The empty view is only shown when page 0 comes back empty; after an empty
                    // later page the selected last item plays, and page is rolled back so the next
                    // load asks for it again.
                    if (page == 0) {
                        // The empty view's tap shows the loading view and requests page 0 again.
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
                    } else {
                        page--;
                        startPlay(mCurPos + 1);
                    }
                }

                // Redraws the pager after every reply, including an empty one.
                mTiktok2Adapter.notifyDataSetChanged();
            }

            // A failed first page shows the error view, whose tap loads again; a failed later page
            // is rolled back and the selected last item plays.
            @Override
            public void onError(Call call, Exception e) {
                if (page > 0) {
                    page--;
                    startPlay(mCurPos + 1);
                    ToastUtil.showErrorNet(mContext);
                } else {
                    UiUtils.showLoadError(linearIsLoading, linearLoadingError, textError, () -> loadData());
                }
            }
        });
    }

    /**
     * Vertical pager holding one page per message; null until the first loadData reply inflates
     * it.
     */
    private VerticalViewPager recycleView;
    private NestedScrollView nestedScroll;
    private View inflate;


    /**
     * Finds the empty-state and pager views in the inflated layout; setAdapter needs recycleView,
     * so it comes last.
     */
    private void addView(View inflate) {
        textNullContext = (TextView) inflate.findViewById(R.id.text_null_context);
        linearNullContext = (LinearLayout) inflate.findViewById(R.id.linear_null_context);
        nestedScroll = inflate.findViewById(R.id.nested_scroll);
        recycleView = (VerticalViewPager) inflate.findViewById(R.id.recycler);

        setAdapter();
    }


    /**
     * Runs once; keeping four pages on each side attached gives startPlay and findPage, which only
     * search attached children, pages to find.
     */
    private void setAdapter() {
        if (mTiktok2Adapter != null)
            return;
        recycleView.setOffscreenPageLimit(4);
        mTiktok2Adapter = new Tiktok2Adapter(mMessages, getActivity());
        recycleView.setAdapter(mTiktok2Adapter);
        mTiktok2Adapter.setAdCommentListener(this);
        recycleView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recycleView.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            private boolean mIsReverseScroll;
            private int mCurItem;


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // Drag direction for preloading: pages left of the one captured when the drag
                // began mean a reverse scroll.
                if (position == mCurItem) {
                    return;
                }
                mIsReverseScroll = position < mCurItem;
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                Log.d("测试长度", position + "集合" + mMessages.size());
                // Ignores reselection of the page already playing so its video is not restarted.
                if (position == mCurPos) return;

                // Every newly selected page restarts the per-ad five-second timer, even before its
                // video starts.
                handler.sendEmptyMessage(3);

                // Selecting the last loaded item fetches the next page instead of playing;
                // loadData's reply then plays mCurPos + 1, which is that item.
                if (position == mMessages.size() - 1) {
                    page++;
                    Log.d("测试长度", "进来了");
                    loadData();
                } else {
                    startPlay(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // The page index is captured when the drag starts so onPageScrolled can compare
                // against it.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mCurItem = recycleView.getCurrentItem();
                }
                // Preloading around the playing page stops while the pager moves and resumes when
                // it rests, in the last drag direction.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mPreloadManager.resumePreload(mCurPos, mIsReverseScroll);
                } else {
                    mPreloadManager.pausePreload(mCurPos, mIsReverseScroll);
                }
            }
        });

    }


    private InputTextMsgDialog inputTextMsgDialog;

    /**
     * Builds the comment sheet once: the list view shares commentList through AdCommentAdapter,
     * and the bottom row opens the input for a new comment with position -1.
     */
    private void showSheetDialog() {
        if (bottomSheetDialog != null) return;
        View bottomSheetView = View.inflate(getActivity(), R.layout.dialog_bottomsheet, null);
        ImageView closeView = bottomSheetView.findViewById(R.id.dialog_bottomsheet_iv_close);
        rv_dialog_lists = bottomSheetView.findViewById(R.id.dialog_bottomsheet_rv_lists);

        RelativeLayout rlComment = bottomSheetView.findViewById(R.id.rl_comment);
        tvCommentCount = bottomSheetView.findViewById(R.id.tvCommentCount);
        closeView.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
        });
        rlComment.setOnClickListener(v -> {
            initInputTextMsgDialog(null, false, null, -1);
        });

        adCommentAdapter = new AdCommentAdapter(commentList);
        rv_dialog_lists.setHasFixedSize(true);
        rv_dialog_lists.setLayoutManager(new LinearLayoutManager(getActivity()));
        closeDefaultAnimator(rv_dialog_lists);
        rv_dialog_lists.setAdapter(adCommentAdapter);

        bottomSheetDialog = new BottomSheetDialog(mContext, R.style.dialog);
        bottomSheetDialog.setContentView(bottomSheetView);
        bottomSheetDialog.setCanceledOnTouchOutside(true);


        // The keyboard is not allowed to resize the sheet; typing happens in the separate input
        // dialog.
        bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        BottomSheetBehavior mDialogBehavior = BottomSheetBehavior.from((View) bottomSheetView.getParent());
        // A peek height of the full screen height makes the sheet open at full size rather than
        // half-way.
        mDialogBehavior.setPeekHeight(getWindowHeight());
        mDialogBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // A swipe can never hide the sheet; it falls back to collapsed, and the slide
                // offset decides instead.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    mDialogBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else if (newState == BottomSheetBehavior.STATE_SETTLING) {
                    // The offset is negative while dragged below collapsed: released at -0.3 the
                    // sheet is dismissed, at -0.1 it settles back.
                    if (slideOffset <= -0.28) {
                        bottomSheetDialog.dismiss();
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                FindVideoPoolFragment.this.slideOffset = slideOffset;
            }
        });
        // Closing the keyboard also closes the input dialog.
        KeyboardStateObserver.getKeyboardStateObserver(
                (Activity) mContext).setKeyboardVisibilityListener(new KeyboardStateObserver.OnKeyboardVisibilityListener() {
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

    private void initRewardDialog() {

        rewardDialog = createRewardDialog();
    }


    /**
     * Builds the gift dialog as a full-width sheet docked to the bottom; it is cancelable by back
     * or outside tap and shown later by getGiftList.
     */
    private Dialog createRewardDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_find_pool_reword_layout, null, false);
        initRewardDialogView(view);
        rewardDialog = new Dialog(getContext(), R.style.BuyDialog);
        rewardDialog.setCancelable(true);
        rewardDialog.setContentView(view);
        Window window = rewardDialog.getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);

        setRewardDialog();

        return rewardDialog;
    }

    private void setRewardDialog() {

        // Recharge and exchange each open their screen with a coin name and close the dialog.
        tvRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, RechargeActivity.class).putExtra("coinName", "note"));
                rewardDialog.dismiss();
            }
        });

        tvExchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, WalletTransferActivity.class).putExtra("coinName", "notec"));
                rewardDialog.dismiss();
            }
        });

        tvGiveAway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent without a price; otherwise the dialog closes and the pay
                // password dialog shows the price with the coin name.
                if (TextUtils.isEmpty(giftPrice)) {
                    ToastUtil.showToast(mContext, "请选择礼物");
                } else {
                    rewardDialog.dismiss();

                    PayPasswordVerifyDialog passwordVerifyDialog = new PayPasswordVerifyDialog(mContext);
                    passwordVerifyDialog.setMoney(giftPrice + "note");

                    // hitReward reads giftPrice and mPosition itself when the password is entered.
                    passwordVerifyDialog.setOnInputFinishListener(new PayPasswordVerifyDialog.OnInputFinishListener() {
                        @Override
                        public void onInputFinish(String payPassword) {
                            hitReward(payPassword);
                        }
                    });
                    passwordVerifyDialog.show();
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String s1 = editText.getText().toString();
                // Empty text, a lone "." and "0" are ignored, so clearing the field keeps whatever
                // was selected. Example: typing 12 sets mPosition to -1, unhighlights the grid and
                // makes 12 both giftPrice and the shown amount.
                if (TextUtils.isEmpty(s1) || ".".equals(s1) || "0".equals(s1)) {
                    return;
                } else {
                    mPosition = -1;
                    myRecycleAdapter.notifyDataSetChanged();
                    giftPrice = s1;
                    tvCastCount.setText(s1);
                }
            }
        });
    }

    /**
     * Sends the reward for currentMessageId with the pay password added as a secret; a failed
     * request shows nothing.
     */
    private void hitReward(String payPassword) {
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", coreManager.getSelfStatus().accessToken);
        map.put("messageId", currentMessageId);
        // A gift chosen in the grid sends its id with count 1; a typed custom amount (mPosition -1)
        // goes as "other" instead, also once its text is cleared, since that amount is still the
        // one shown.
        if (mPosition != -1) {
            map.put("count", "1");
            map.put("giftId", giftId);
        } else {
            map.put("other", giftPrice);
        }

        HttpUtils.get().url(coreManager.getConfig().GIFT_GIT).addSecret(payPassword).params(map).build().execute(new BaseCallback<String>(String.class) {
            @Override
            public void onResponse(ObjectResult<String> result) {
                if (result.getResultCode() == 1) {
                    // The gift counter is raised locally on giftPosition, the message that opened
                    // the dialog, and redrawn on the current page.
                    int gift = mMessages.get(giftPosition).getCount().getGift();
                    mMessages.get(giftPosition).getCount().setGift(++gift);
                    Tiktok2Adapter.ViewHolder holder = findPage(mCurPos);
                    if (holder != null) holder.tvReward.setText(gift + "");
                    // On success a thank-you dialog opens; any other result code shows the
                    // server's message.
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
     * Binds the dialog's views and a four-column gift grid whose adapter reads giftList and
     * mPosition; the adapter is created once.
     */
    private void initRewardDialogView(View view) {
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

    /**
     * Top of the view the input was opened for; the list scrolls down by it and back again when
     * the input closes.
     */
    private int offsetY;

    /**
     * Any open input dialog is thrown away and a new one created, so the listener below always
     * captures the current isReply and position.
     */
    private void initInputTextMsgDialog(View view, boolean isReply, MultiItemEntity bean, int position) {
        dismissInputDialog();
        // Only a non-null view scrolls the list; the value is kept for the scroll back in the
        // listener's dismiss.
        if (view != null) {
            offsetY = view.getTop();
            scrollLocation(offsetY);
        }
        if (inputTextMsgDialog == null) {
            inputTextMsgDialog = new InputTextMsgDialog(mContext, R.style.dialog_center);
            inputTextMsgDialog.setmOnTextSendListener(new InputTextMsgDialog.OnTextSendListener() {
                @Override
                public void onTextSend(String msg) {
                    addComment(isReply, bean, position, msg);
                }

                @Override
                public void dismiss() {
                    scrollLocation(-offsetY);
                }
            });
        }
        showInputTextMsgDialog();
    }


    /**
     * nickName and bean are unused; only isReply decides between a reply and a new comment.
     */
    private void addComment(boolean isReply, MultiItemEntity bean, int position, String text) {
        String nickName = coreManager.getSelf().getNickName();
        if (isReply) {
            replyComment(position, text);
        } else {
            commitComment(position, text);
        }
    }

    /**
     * position indexes commentList, and that comment's author, nickname and body go as the reply
     * target for the message of the open sheet. On success the counter of myPosition is raised and
     * redrawn, then the list reloads.
     */
    private void replyComment(int position, String text) {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", coreManager.getSelfStatus().accessToken);
        map.put("messageId", messageId);
        AdComment adComment = commentList.get(position);
        Logger.d(adComment.toString());
        map.put("toUserId", adComment.getUserId() + "");
        map.put("toNickname", adComment.getNickName());
        map.put("toBody", adComment.getBody());
        map.put("body", text);
        HttpUtils.get().url(coreManager.getConfig().AD_COMMENT).params(map).build().execute(new BaseCallback<String>(String.class) {
            @Override
            public void onResponse(ObjectResult<String> result) {
                Logger.d(result.getResultCode());
                if (result.getResultCode() == 1) {
                    ToastUtil.showToast(mContext, "评论成功");
                    int comment = mMessages.get(myPosition).getCount().getComment();
                    mMessages.get(myPosition).getCount().setComment(++comment);

                    // commentTextView is the counter of the page whose comments were opened.
                    commentTextView.setText(mMessages.get(myPosition).getCount().getComment() + "");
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
     * A new comment sends only messageId and body; on success the stored count rises and
     * getCommentList reloads the list and sets the counter to its size.
     */
    private void commitComment(int position, String text) {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", coreManager.getSelfStatus().accessToken);
        map.put("messageId", messageId);
        map.put("body", text);
        HttpUtils.get().url(coreManager.getConfig().AD_COMMENT).params(map).build().execute(new BaseCallback<String>(String.class) {
            @Override
            public void onResponse(ObjectResult<String> result) {
                Logger.d(result.getResultCode());
                if (result.getResultCode() == 1) {
                    ToastUtil.showToast(mContext, "评论成功");
                    int comment = mMessages.get(myPosition).getCount().getComment();
                    mMessages.get(myPosition).getCount().setComment(++comment);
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
     * Dismisses the dialog if shown, cancels it and drops the reference, so the next
     * initInputTextMsgDialog builds a new one.
     */
    private void dismissInputDialog() {
        if (inputTextMsgDialog != null) {
            if (inputTextMsgDialog.isShowing())
                inputTextMsgDialog.dismiss();
            inputTextMsgDialog.cancel();
            inputTextMsgDialog = null;
        }
    }

    private void showInputTextMsgDialog() {
        inputTextMsgDialog.show();
    }

    /**
     * Full display height in pixels, used as the sheet's peek height.
     */
    private int getWindowHeight() {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * Any exception, including the one thrown before the sheet's list exists, is caught and
     * printed.
     */
    public void scrollLocation(int offsetY) {
        try {
            rv_dialog_lists.smoothScrollBy(0, offsetY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zero durations and no change animations make notifyDataSetChanged after each comment or
     * praise redraw without animating.
     */
    public void closeDefaultAnimator(RecyclerView recyclerView) {
        if (recyclerView == null){
            return;
        }
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

    }

    @Override
    public void onDestroy() {
        if (mRecyclerViewUtil != null) {
            mRecyclerViewUtil.destroy();
            mRecyclerViewUtil = null;
        }
        bottomSheetAdapter = null;
        // The countdown loops and the player end with the screen.
        handler.removeCallbacksAndMessages(null);
        if (mVideoView != null) {
            mVideoView.release();
        }
        super.onDestroy();
    }


    /**
     * The current isPraise picks the add or cancel URL; type 0 is used for messages, while
     * addOrCancelPrise sends 1 for comments.
     */
    @Override
    public void clickPraise(int position, TextView tvPraise) {
        String addPraise = mMessages.get(position).getIsPraise() == 0 ? coreManager.getConfig().AD_PRAISE : coreManager.getConfig().AD_PRAISE_CANCEL;
        Map<String, String> map = new HashMap<>();
        map.put("access_token", coreManager.getSelfStatus().accessToken);
        map.put("messageId", mMessages.get(position).getMessageId());
        map.put("type", "0");
        HttpUtils.get().url(addPraise).params(map).build().execute(new BaseCallback<String>(String.class) {
            @Override
            public void onResponse(ObjectResult<String> result) {
                Logger.d(result.getData());
                if (result.getResultCode() == 1) {
                    // The flag is read again as the reply arrives and flipped with the counter and
                    // icon. Example: 7 praises with isPraise 0 become 8 with the filled icon.
                    int praise = mMessages.get(position).getCount().getPraise();
                    if (mMessages.get(position).getIsPraise() == 0) {
                        mMessages.get(position).setIsPraise(1);
                        mMessages.get(position).getCount().setPraise(++praise);
                        ToastUtil.showToast(mContext, "点赞成功");
                        Drawable pic_pool_point = mContext.getResources().getDrawable(R.drawable.pic_pool_point);
                        tvPraise.setCompoundDrawablesWithIntrinsicBounds(null, pic_pool_point, null, null);
                    } else {
                        mMessages.get(position).setIsPraise(0);
                        mMessages.get(position).getCount().setPraise(--praise);
                        ToastUtil.showToast(mContext, "取消点赞成功");
                        Drawable icon_testlove = mContext.getResources().getDrawable(R.drawable.icon_testlove);
                        tvPraise.setCompoundDrawablesWithIntrinsicBounds(null, icon_testlove, null, null);
                    }
                    tvPraise.setText(mMessages.get(position).getCount().getPraise() + "");
                } else {
                    ToastUtil.showToast(mContext, result.getResultMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }

    @Override
    public void clickFocus(int position, ImageView ivFocus) {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", coreManager.getSelfStatus().accessToken);
        map.put("toUserId", mMessages.get(position).getUserId());
        HttpUtils.get().url(coreManager.getConfig().AD_FOCUS).params(map).build().execute(new BaseCallback<String>(String.class) {
            @Override
            public void onResponse(ObjectResult<String> result) {
                // Every loaded message by the same author is marked followed so other pages agree;
                // with the flag now 1 the follow icon is hidden.
                if (result.getResultCode() == 1) {
                    mMessages.get(position).setIsAttention(1);
                    for (int i = 0; i < mMessages.size(); i++) {
                        if (mMessages.get(position).getUserId().equals(mMessages.get(i).getUserId())) {
                            mMessages.get(i).setIsAttention(1);
                        }
                    }
                    if (mMessages.get(position).getIsAttention() == 0) {
                        ivFocus.setVisibility(View.VISIBLE);
                    } else {
                        ivFocus.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }


    /**
     * Shows the sheet, requests its comments and records the counter view, page and message id
     * used by later reply, comment and delete calls.
     */
    @Override
    public void clickComment(int position, TextView tvComment) {
        initComment();
        if (bottomSheetDialog != null) {
            bottomSheetDialog.show();
        }
        getCommentList(position);
        commentTextView = tvComment;
        myPosition = position;
        messageId = mMessages.get(position).getMessageId();
    }

    /**
     * Refills commentList in place, which the sheet's adapter holds, and sets the counter to the
     * number returned; with no data the list empties and the counter keeps its text.
     */
    private void getCommentList(int position) {
        Map<String, String> map = new HashMap<>();
        map.put("access_token", coreManager.getSelfStatus().accessToken);
        map.put("messageId", mMessages.get(position).getMessageId());
        HttpUtils.get().url(coreManager.getConfig().AD_COMMENT_LIST).params(map).build().execute(new ListCallback<AdComment>(AdComment.class) {
            @Override
            public void onResponse(ArrayResult<AdComment> result) {
                if (commentList != null) {
                    commentList.clear();
                }
                List<AdComment> data = result.getData();
                if (data != null) {
                    commentList.addAll(data);
                    commentTextView.setText("" + data.size());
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
     * Friends are reloaded from the local store on each share; MyFriendAdapter reads the field, so
     * the new list is picked up. positionNow is set before the dialog is built.
     */
    @Override
    public void clickShare(int position) {
        if (friendsList != null) {
            friendsList.clear();
        }
        friendsList = FriendDao.getInstance().getAllFriends(coreManager.getSelf().getUserId());
        positionNow = position;
        initShareDialog(position);
        sharePosition = position;
    }

    /**
     * Each share builds and shows a new dialog.
     */
    private void initShareDialog(int position) {
        shareDialog = createShareDialog();


    }


    /**
     * Full width, wrapped height and bottom gravity make it a bottom sheet; it is shown before
     * being returned.
     */
    private Dialog createShareDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_find_pool_share_layout, null, false);
        initShareDialogView(view);

        shareDialog = new Dialog(mContext, R.style.BuyDialog);
        shareDialog.setCancelable(true);
        shareDialog.setContentView(view);
        Window window = shareDialog.getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        shareDialog.show();
        return shareDialog;

    }

    private void initShareDialogView(View view) {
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
        tvDownLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String originalUrl = mMessages.get(positionNow).getBody().getVideos().get(0).getOriginalUrl();
                // The file name is the last URL segment, both for the existence check and the
                // download below.
                String fileName = originalUrl.substring(originalUrl.lastIndexOf("/") + 1);
                // An existing file only shows a toast; otherwise a cancelable progress dialog
                // shows while downLoad fetches it with type "down", which saves without opening a
                // chat.
                if (new FileUtil().createFile(fileName).exists()) {
                    ToastUtil.showToast(mContext, "视频已经下载过了");
                } else {
                    DialogHelper.showDefaulteMessageProgressDialogAddCancel(getActivity(), new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            ToastUtil.showToast(mContext, "视频已经保存到相册");
                        }
                    });
                    downLoad(originalUrl, fileName, "down", 0);
                }
                // The share dialog closes in both cases, while the download continues on its own
                // thread.
                shareDialog.dismiss();
            }
        });
        // One friend adapter is reused and attached to each new dialog's list.
        if (friendAdapter == null) {
            friendAdapter = new MyFriendAdapter();
        }
        tvShareCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the original video URL of the message the dialog was opened for.
                UiUtils.copy(mContext, mMessages.get(positionNow).getBody().getVideos().get(0).getOriginalUrl());
            }
        });
        recyclerFriends.setAdapter(friendAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerFriends.setLayoutManager(linearLayoutManager);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
    }

    /**
     * Records the target and preselects the first gift, then fetches the gift list, which shows
     * the dialog, and the balance.
     */
    @Override
    public void clickReward(int position) {
        currentMessageId = mMessages.get(position).getMessageId();
        giftPosition = position;
        mPosition = 0;
        getGiftList();
        getBalance();
    }

    /**
     * The user's own avatar opens their own page; others open a profile for a result, so a follow
     * change made there comes back to onActivityResult.
     */
    @Override
    public void clickAvatar(int position) {
        focusPosition = position;
        if (mMessages.get(position).getUserId().equals(coreManager.getSelf().getUserId())) {
            mContext.startActivity(new Intent(mContext, MineMessageActivity.class));
        } else {
            Intent intent = new Intent(mContext, PersonMessageActivity.class);
            intent.putExtra("userId", mMessages.get(position).getUserId());
            intent.putExtra("isAttention", mMessages.get(position).getIsAttention());
            intent.putExtra("nickName", mMessages.get(position).getNickName());
            intent.putExtra("comeFrom", "FindVideoPoolFragment");
            intent.putExtra("type", "noChat");
            startActivityForResult(intent, CHANGEFOCUSCODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The task state is checked again after any returning screen.
        isComplateTask();
        // Result 9 clears the follow flag on every loaded message by that author and 10 sets it;
        // the playing page's icon then follows focusPosition's flag, if that page is laid out.
        if (requestCode == CHANGEFOCUSCODE && resultCode == 9) {
            Logger.d("刷新数据可以不");
            mMessages.get(focusPosition).setIsAttention(0);
            for (int i = 0; i < mMessages.size(); i++) {
                if (mMessages.get(focusPosition).getUserId().equals(mMessages.get(i).getUserId())) {
                    mMessages.get(i).setIsAttention(0);
                }
            }
            Tiktok2Adapter.ViewHolder holder = findPage(mCurPos);
            if (holder == null) return;
            if (mMessages.get(focusPosition).getIsAttention() == 0) {
                holder.ivFocus.setVisibility(View.VISIBLE);
            } else {
                holder.ivFocus.setVisibility(View.INVISIBLE);
            }
        } else if (requestCode == CHANGEFOCUSCODE && resultCode == 10) {
            Logger.d("刷新数据可以不");
            mMessages.get(focusPosition).setIsAttention(1);
            for (int i = 0; i < mMessages.size(); i++) {
                if (mMessages.get(focusPosition).getUserId().equals(mMessages.get(i).getUserId())) {
                    mMessages.get(i).setIsAttention(1);
                }
            }
            if (recycleView == null) return;

            Tiktok2Adapter.ViewHolder holder = findPage(mCurPos);
            if (holder == null) return;
            if (mMessages.get(focusPosition).getIsAttention() == 0) {
                holder.ivFocus.setVisibility(View.VISIBLE);
            } else {
                holder.ivFocus.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * A missing body returns before the dialog is shown. Otherwise the dialog opens, giftList is
     * rebuilt and the first gift's price and id are preselected to match mPosition 0; a JSON error
     * leaves what was parsed so far.
     */
    private void getGiftList() {
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", coreManager.getSelfStatus().accessToken);
        map.put("type", "3");
        HttpUtils.get().url(coreManager.getConfig().GIFT_LIST).params(map).build().execute(new BaseCallback<String>(String.class) {
            @Override
            public void onResponse(ObjectResult<String> result) {
                Logger.d(result.getData());
                if (result.getData() == null) return;
                rewardDialog.show();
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

    /**
     * Deletes one comment of the open message; after any reply the list for myPosition reloads,
     * which also resets the counter to the new size.
     */
    private void deleteComment(String commentId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token", coreManager.getSelfStatus().accessToken);
        map.put("messageId", messageId);
        map.put("commentId", commentId);
        HttpUtils.get().url(coreManager.getConfig().DELETE_AD_COMMENT).params(map).build().execute(new BaseCallback<String>(String.class) {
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
     * position indexes commentList and messageId here receives the comment's id; type 1 marks a
     * comment praise. On success the flag and count flip, e.g. 3 unpraised becomes 4 praised.
     */
    private void addOrCancelPrise(int position, String messageId, String type) {
        String url;
        if ("ADD".equals(type)) {
            url = coreManager.getConfig().AD_PRAISE;
        } else {
            url = coreManager.getConfig().AD_PRAISE_CANCEL;
        }
        Map<String, String> map = new HashMap<>();
        map.put("access_token", coreManager.getSelfStatus().accessToken);
        map.put("messageId", messageId);
        map.put("type", "1");
        HttpUtils.get().url(url).params(map).build().execute(new BaseCallback<String>(String.class) {
            @Override
            public void onResponse(ObjectResult<String> result) {
                Logger.d(result.getResultCode());
                if (result.getResultCode() == 1) {
                    int praise = commentList.get(position).getCount().getPraise();
                    if (commentList.get(position).getIsPraise() == 0) {
                        commentList.get(position).setIsPraise(1);
                        commentList.get(position).getCount().setPraise(++praise);
                        ToastUtil.showToast(mContext, "点赞成功");
                    } else {
                        commentList.get(position).setIsPraise(0);
                        commentList.get(position).getCount().setPraise(--praise);
                        ToastUtil.showToast(mContext, "取消点赞成功");
                    }
                    adCommentAdapter.notifyDataSetChanged();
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
     * Grabs one frame with MediaMetadataRetriever and returns null when the source cannot be read;
     * the retriever is released in every case.
     */
    public Bitmap getVideoThumbnail(String videoPath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath, new HashMap());
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.v("bitmap", "bitmap=" + bitmap);

        return bitmap;
    }

    /**
     * position indexes friendsList: the chat with that friend opens with the video file path, and
     * a media scan broadcast adds the file to the gallery.
     */
    private void saveImageToGallery(File file, int position) {
        Uri uri = Uri.parse("file://" + file.getAbsolutePath());
        Intent intent = new Intent(mContext,
                ChatActivity.class);
        intent.putExtra("filePath", file.getAbsolutePath());
        intent.putExtra("userId", friendsList.get(position).getUserId());
        intent.putExtra("friend", friendsList.get(position));
        intent.putExtra("isserch", false);
        intent.putExtra("comeFrom", "VIDEO");
        startActivity(intent);
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + file.getAbsolutePath())));
    }

    /**
     * Runs on a new thread with five-second timeouts and only writes the file on HTTP 200, in 1 KB
     * chunks. After writing it dismisses the progress dialog, broadcasts a media scan and, for
     * type "share", opens the chat with the friend at position. A non-200 reply or an exception
     * runs nothing further.
     */
    public void downLoad(String path, String FileName, String type, int position) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(path);
                    HttpURLConnection httpURLCon = (HttpURLConnection) url
                            .openConnection();
                    httpURLCon.setReadTimeout(5 * 1000);
                    httpURLCon.setConnectTimeout(5 * 1000);
                    httpURLCon.setRequestProperty("Charset", "UTF-8");
                    httpURLCon.setRequestMethod("GET");
                    if (httpURLCon.getResponseCode() == 200) {
                        InputStream inputStream = httpURLCon.getInputStream();
                        FileOutputStream fileOutputStream = null;
                        if (inputStream != null) {
                            File file = new FileUtil().createFile(FileName);
                            fileOutputStream = new FileOutputStream(file);
                            byte[] buf = new byte[1024];
                            int ch = -1;
                            while ((ch = inputStream.read(buf)) != -1) {
                                fileOutputStream.write(buf, 0, ch);
                            }
                            DialogHelper.dismissProgressDialog();
                            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.parse("file://" + file.getAbsolutePath())));
                            if (type.equals("share")) {
                                saveImageToGallery(file, position);
                            }
                        }
                        if (fileOutputStream != null) {
                            fileOutputStream.flush();
                            fileOutputStream.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    private VideoView<TikTokController> mVideoView;
    private TikTokController mController;

    /**
     * Searches the attached pages for the one with this position. The single player is released
     * and detached from its old page, given the preload URL of the message's first video, bound to
     * the page's overlay and inserted beneath it before starting. If no attached page matches,
     * nothing changes, including mCurPos.
     */
    private void startPlay(int position) {
        if (recycleView == null) return;
        int count = recycleView.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = recycleView.getChildAt(i);
            Tiktok2Adapter.ViewHolder viewHolder = (Tiktok2Adapter.ViewHolder) itemView.getTag();
            if (viewHolder.mPosition == position) {
                mVideoView.release();
                Utils.removeViewFormParent(mVideoView);

                PublicMessage model = mMessages.get(position);
                String playUrl = mPreloadManager.getPlayUrl(model.getBody().getVideos().get(0).getOriginalUrl());
                L.i("startPlay: " + "position: " + position + "  url: " + playUrl);
                mVideoView.setUrl(playUrl);

                mController.addControlComponent(viewHolder.mTikTokView, true);

                viewHolder.mPlayerContainer.addView(mVideoView, 0);
                mVideoView.start();
                mCurPos = position;
                break;
            }
        }
    }

    /**
     * The loaded page whose holder carries position, or null when that page is not loaded or the
     * pager does not exist yet; child indexes do not follow positions once pages are reused.
     */
    private Tiktok2Adapter.ViewHolder findPage(int position) {
        if (recycleView == null) return null;
        for (int i = 0; i < recycleView.getChildCount(); i++) {
            Tiktok2Adapter.ViewHolder viewHolder = (Tiktok2Adapter.ViewHolder) recycleView.getChildAt(i).getTag();
            if (viewHolder.mPosition == position) {
                return viewHolder;
            }
        }
        return null;
    }

    /**
     * One looping player and controller are reused for every page; the posted runnable logs its
     * height once laid out.
     */
    private void initVideoView() {
        mVideoView = new VideoView<TikTokController>(getContext());
        mVideoView.setLooping(true);
        mVideoView.post(new Runnable() {
            @Override
            public void run() {
                Log.i("屏幕宽高", "Height=" + mVideoView.getHeight());
            }
        });
        mVideoView.setRenderViewFactory(TikTokRenderViewFactory.create());

        mController = new TikTokController(getContext());
        mVideoView.setVideoController(mController);

    }


    @Override
    public void onResume() {
        super.onResume();

        if (vh != null) {
            boolean userVisibleHint = this.getUserVisibleHint();
            // Replays the current page only while the host shows tab rb_tab_3 and this fragment is
            // the visible page.
            if (MainActivity.checkedTabId == R.id.rb_tab_3 && userVisibleHint) {
                videoState = 1;
                startPlay(mCurPos);
            }
        }
    }

    /**
     * Resumes the player where it stopped without moving it, and only once the pager exists and
     * nothing plays.
     */
    public void startVideo() {
        if (mVideoView != null) {
            if (!mVideoView.isPlaying() && recycleView != null){

                videoState = 1;
                mVideoView.start();
            }
        }
    }

    @Override
    public void onPause() {
        // Pausing rather than releasing keeps the position, and the handler loops keep ticking
        // without counting while playback stops.
        super.onPause();
        if (mVideoView != null) {
            videoState = -1;
            mVideoView.pause();
        }
    }

    /**
     * The same pause as onPause, for the host to call outside the lifecycle.
     */
    public void pauseVideo() {
        if (mVideoView != null) {
            videoState = -1;
            mVideoView.pause();
        }
    }


    public class AdCommentAdapter extends RecyclerView.Adapter<AdCommentAdapter.MainViewHolder> {

        private Context mContext;

        private List<AdComment> mList;

        /**
         * Copies the given list, so later changes to the source do not reach this adapter.
         */
        public AdCommentAdapter(Context context, List<AdComment> list) {
            this.mContext = context;
            mList = new ArrayList<>();
            mList.clear();
            mList.addAll(list);
        }

        /**
         * Holds the given list itself; showSheetDialog passes commentList, so getCommentList's
         * refills show after notify.
         */
        public AdCommentAdapter(List<AdComment> mList) {
            this.mList = mList;
            this.mContext = getActivity();
        }

        @NonNull
        @Override
        public FindVideoPoolFragment.AdCommentAdapter.MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_comment_single_child_new, parent, false);
            return new FindVideoPoolFragment.AdCommentAdapter.MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull FindVideoPoolFragment.AdCommentAdapter.MainViewHolder holder, int position) {

            AdComment adComment = mList.get(position);
            String nickName = adComment.getNickName();
            // A reply is prefixed with the nickname of the comment it answers.
            if (adComment.isReplaySomeBody()) {
                String toNickname = adComment.getToNickname();
                holder.tv_content.setText("回复" + toNickname + ":" + adComment.getBody());

            } else {
                holder.tv_content.setText(adComment.getBody());
            }
            holder.tv_user_name.setText(nickName);

            holder.tv_time.setText(TimeUtils.getFriendlyTimeDesc(mContext, (int) adComment.getTime()));

            // The like icon and count come from the comment's own praise data.
            if (adComment.getIsPraise() == 1) {
                holder.iv_like.setImageResource(R.drawable.find_icon_praise_press);
            } else {
                holder.iv_like.setImageResource(R.mipmap.icon_topic_post_item_like);
            }
            holder.tv_like_count.setText(adComment.getCount().getPraise() + "");


            AvatarHelper.getInstance().displayAvatar(adComment.getUserId(), holder.iv_header, false);
        }

        @Override
        public int getItemCount() {
            return mList == null ? 0 : mList.size();
        }

        public class MainViewHolder extends RecyclerView.ViewHolder {
            private RoundedImageView iv_header;
            private TextView tv_user_name, tv_content, tv_time, tv_like_count;
            private ImageView iv_like;
            private LinearLayout ll_like;
            private RelativeLayout rl_group;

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
                // A tap opens the reply input for that comment; on the user's own comment a delete
                // confirmation is shown as well.
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int position = getLayoutPosition();
                        FindVideoPoolFragment.this.initInputTextMsgDialog(null, true, null, position);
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
                            FindVideoPoolFragment.this.initInputTextMsgDialog(null, true, null, getLayoutPosition());
                        }
                    }
                });
                iv_header.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks up the relationship, then opens the commenter's page.
                        getFriendsRelationShip(mList.get(getLayoutPosition()).getUserId(), mList.get(getLayoutPosition()).getNickName());

                    }
                });
                iv_like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The current flag picks cancel or add.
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
     * Horizontal row of friends from friendsList with round avatars, falling back to the app logo.
     */
    public class MyFriendAdapter extends RecyclerView.Adapter<MyFriendAdapter.MainViewHolder> {

        @NonNull
        @Override
        public MyFriendAdapter.MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_friends_layout, parent, false);
            return new MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyFriendAdapter.MainViewHolder holder, int position) {
            Friend friend = friendsList.get(position);
            String nickName = friend.getNickName();
            String userId = friend.getUserId();
            holder.tvNickName.setText(nickName);

            String url = AvatarHelper.getAvatarUrl(userId, false);
            // The loaded bitmap is wrapped in a circular drawable before being shown.
            Glide.with(mContext).load(url).asBitmap().error(R.mipmap.pic_app_logo).centerCrop().into(new BitmapImageViewTarget(holder.ivAvatar) {

                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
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

            private final TextView tvNickName;
            private final ImageView ivAvatar;

            public MainViewHolder(@NonNull View itemView) {
                super(itemView);
                tvNickName = itemView.findViewById(R.id.tvNickName);
                ivAvatar = itemView.findViewById(R.id.ivAvatar);
                // Sends the video of positionNow to the tapped friend: a file already saved opens
                // the chat at once, otherwise it is downloaded with type "share" and the chat
                // opens after the write.
                ivAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String originalUrl = mMessages.get(positionNow).getBody().getVideos().get(0).getOriginalUrl();
                        String fileName = originalUrl.substring(originalUrl.lastIndexOf("/") + 1);
                        if (new FileUtil().createFile(fileName).exists()) {
                            saveImageToGallery(new FileUtil().createFile(fileName), getLayoutPosition());
                        } else {
                            DialogHelper.showDefaulteMessageProgressDialogAddCancel(getActivity(), new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    ToastUtil.showToast(mContext, "视频已经保存到相册");
                                }
                            });
                            downLoad(originalUrl, fileName, "share", getLayoutPosition());
                        }
                    }
                });
            }
        }
    }

    /**
     * The status field is parsed but does not steer the result; the profile opens with isAttention
     * 1 and is not started for a result, so no follow change comes back.
     */
    private void getFriendsRelationShip(String userId, String nickName) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userId", userId);
        HttpUtils.get().url(coreManager.getConfig().GETFRIENDSRELATIONSHIP).params(params).build().execute(new BaseCallback<String>(String.class) {

            @Override
            public void onResponse(ObjectResult<String> result) {
                if (result.getData() == null) return;
                Logger.d(result.getData());
                try {
                    JSONObject jsonObject = new JSONObject(result.getData());
                    int status = jsonObject.optInt("status");

                    if (userId.equals(coreManager.getSelf().getUserId())) {
                        mContext.startActivity(new Intent(mContext, MineMessageActivity.class));
                    } else {
                        Intent intent = new Intent(mContext, PersonMessageActivity.class);
                        intent.putExtra("userId", userId);
                        intent.putExtra("isAttention", 1);
                        intent.putExtra("nickName", nickName);
                        intent.putExtra("type", "noChat");
                        intent.putExtra("comeFrom", "FindPoolFragment");
                        startActivity(intent);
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
     * Gift grid built from giftList; the cell at mPosition gets the highlighted background and all
     * others white.
     */
    private class MyRecycleAdapter extends RecyclerView.Adapter<MyRecycleAdapter.MyHolder> {

        @NonNull
        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_gift_layout, parent, false);
            return new MyHolder(inflate);
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            JSONObject jsonObject = giftList.get(position);
            String name = jsonObject.optString("name");
            String price = jsonObject.optString("price");
            String photo = jsonObject.optString("photo");
            holder.tvGiftName.setText(name);
            holder.tvGiftNum.setText(price);
            Glide.with(mContext).load(photo).error(R.mipmap.ic_launcher).into(holder.imageSelect);
            if (mPosition == position) {
                holder.llContent.setBackgroundResource(R.color.chat_bg);
            } else {
                holder.llContent.setBackgroundResource(R.color.white);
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
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Whatever the branches set on single cells, the notifyDataSetChanged
                        // below redraws every cell from mPosition, which both first branches set
                        // to the tapped index. Example: tapping cell 2 while 0 is selected
                        // highlights 2 and shows its price.
                        if (mPosition != 0) {
                            MyHolder myHolder = (MyHolder) recycler_gift.findViewHolderForLayoutPosition(mPosition);
                            if (myHolder != null) {
                                llContent.setBackgroundResource(R.color.white);
                            } else {
                                myRecycleAdapter.notifyItemChanged(mPosition);
                            }
                            mPosition = getLayoutPosition();
                            myHolder = (MyHolder) recycler_gift.findViewHolderForLayoutPosition(mPosition);
                            llContent.setBackgroundResource(R.color.chat_bg);
                        } else if (mPosition == 0) {
                            MyHolder myHolder = (MyHolder) recycler_gift.findViewHolderForLayoutPosition(getLayoutPosition());
                            mPosition = getLayoutPosition();
                            llContent.setBackgroundResource(R.color.chat_bg);

                        } else if (mPosition == getLayoutPosition()) {
                            mPosition = 0;
                            llContent.setBackgroundResource(R.color.chat_bg);
                        }
                        // The tapped gift's price and id become the pending reward, replacing a
                        // typed amount.
                        giftPrice = giftList.get(getLayoutPosition()).optString("price");
                        giftId = giftList.get(getLayoutPosition()).optString("giftId");
                        tvCastCount.setText(giftPrice);
                        // With a gift selected in mPosition, hitReward sends the gift id instead
                        // of the custom amount. afterTextChanged ignores the cleared text, so the
                        // selection stays.
                        editText.setText("");

                        myRecycleAdapter.notifyDataSetChanged();

                    }
                });
            }
        }
    }
}
