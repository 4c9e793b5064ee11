/*
 * Shows the signed-in user's avatar and a formatted phone number, then loads a paged red-packet
 * record list from the server, filtered by month, coin and type. initView sets the month filter to
 * the current month and calls getRecord. The month picker, coin sheet and type sheet each set
 * their filter, reset page to 1 and call getRecord again. The first successful response inflates
 * the record layout and wires pull-to-refresh and load-more, which change page before fetching.
 * The coin sheet is filled by its own request in getCoinList. Tapping a record fetches its detail
 * and opens TransferDetailActivity with the raw response.
 */
package com.sk.weichat.ui.mine.redpacket;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sk.weichat.R;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.util.CustomDialog.ActionSheetDialog;
import com.sk.weichat.util.CustomDialog.OnOperItemClickL;
import com.sk.weichat.util.NumUtils;
import com.sk.weichat.util.PreferenceUtils;
import com.sk.weichat.util.SPUtil;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.util.UiUtils;
import com.sk.weichat.view.WrapContentLinearLayoutManager;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.JsonCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen listing red packets received (type "1") or sent (type "2") for one coin and one month.
 * The coin picker reads coinList and the record list reads list.
 */
public class RedpacketRecordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Labels of the type sheet. onClick fills them before setDialog reads them by the tapped
     * index, so index 0 must stay "received" and index 1 "sent" to match the type mapping.
     */
    private String[] title;
    private Context context;
    /**
     * The coin sheet that createDialog builds. The coin row's click listener dismisses it after a
     * choice.
     */
    private Dialog dialog;
    /**
     * Type action sheet, rebuilt on every tap of the type row.
     */
    private ActionSheetDialog aSdialog;
    private TextView tvTitle;
    private LinearLayout linearSucceed, linearNullContext, linearIsLoading, linearLoadingError;
    /**
     * Record layout with the recycler, refresh view and empty state. It stays null until the first
     * successful getRecord response, and the null check makes inflation and listener wiring happen
     * once.
     */
    private View inflate;
    private TextView textNullContext, textTitleLoading, textError;
    private ProgressBar progressLoading;
    /**
     * 1-based page number sent to the server. Filter changes and refresh set it to 1, load-more
     * adds one, and a failed later page takes it back by one.
     */
    private int page = 1;
    private MyRecycleAdapter myRecycleAdapter;
    /**
     * Records of the current filters. getRecord clears it on page 1 and adds each page to it, and
     * the record adapter reads it by position.
     */
    private List<JSONObject> list = new ArrayList<>();
    /**
     * Coins from the latest getCoinList response. It is cleared before each refill, and the coin
     * adapter and its row clicks read it by position.
     */
    private List<JSONObject> coinList = new ArrayList<>();
    /**
     * Records array of the latest record response. Load-more checks its length to decide whether
     * another page can exist.
     */
    private JSONArray jsonArray;
    /**
     * Coin filter sent as coinName. It starts from the Intent extra and is replaced by the coin
     * sheet choice, and the totals text appends it after each amount.
     */
    private String coinName;//名称
    private NestedScrollView nestedScroll;
    private String loginUserId;
    protected RecyclerView recycleView;
    protected SmartRefreshLayout smartRefresh;//刷新
    //收入总笔数	totalCountIn
    //支出总笔数	totalCountOut
    //收入总金额	totalMoneyIn
    //支出总金额	totalMoneyOut
    //dateTime 时间（筛选）
    //coinName 代币（筛选）
    //发送人名称	sendUsername
    //时间	createTime
    //type 筛选  1：领取（收到的）   2：发送（发出的）
    //领取金额	money
    protected View rootView;
    private TextView tvTime;      //时间
    private TextView tvCoinName; //代币名
    private TextView tvType;      //类型
    private LinearLayout llTime;   //时间布局
    private LinearLayout llCoin;   //代币布局
    private LinearLayout llType;   //类型布局
    /**
     * Last date parsed by setStartTime.
     */
    private Date startTime;
    private String dateTime;
    private TextView rr_TvShou; //收笔
    private TextView rr_TvFa;  //发笔
    private RelativeLayout rr_TvTvLinear; //笔布局
    private TextView tv_one; //总额度
    private TextView tv_two;
    private TextView tv_FaChu;
    private TextView tv_ShouDao;
    /**
     * The record adapter reads this at bind and click time, so rows take their fields from the
     * type that is current when they are drawn.
     */
    private String type = "1"; //默认收到的红包  发出的红包类型传2
    private MyRecordRecyclerAdapter recordAdapter;//显示的数据
    private int position = 0;
    /**
     * Month picker, rebuilt each time the time row is tapped.
     */
    private TimePickerView pvCustomTime;
    /**
     * Index highlighted when the type sheet opens. Choosing the index already stored does nothing.
     */
    private int whichUpsDowns = 0;//0为收到的红包  1为发出的红包

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView both fills the header and starts the first request, so the layout must be set
        // first.
        setContentView(R.layout.activity_read_record);
        initView();
    }

    private void initView() {
        // May be null if the launching Intent has no "coinName" extra, and getRecord then sends
        // that value as the coin filter.
        coinName = getIntent().getStringExtra("coinName");
        tvTitle = findViewById(R.id.tv_title_center);
        tvTitle.setText("红包记录");
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView ivAvatar = findViewById(R.id.ivAvatar);
        TextView tvPhone = findViewById(R.id.tvPhone);

        //红包数据
        //头像
        loginUserId = coreManager.getSelf().getUserId();
        AvatarHelper.getInstance().displayAvatar(loginUserId, ivAvatar, false);
        //手机号
        String phone = coreManager.getSelf().getTelephone();
        // Area code comes from preferences under the key "areCode", defaulting to 86. A leading
        // copy of its digits is cut from the phone, e.g. with 86, "86123456789" becomes
        // "123456789".
        int areaCode = PreferenceUtils.getInt(RedpacketRecordActivity.this, "areCode", 86);
        String areaCode1 = String.valueOf(areaCode);
        if (phone.startsWith(areaCode1)) {
            phone = phone.substring(areaCode1.length());
        }
        Logger.d("phoneNumber:" + phone + areaCode);
        String settingPhone = NumUtils.settingphone(phone);
        tvPhone.setText(settingPhone);

        //笔布局
        rr_TvTvLinear = findViewById(R.id.rr_TvTvLinear);
        //收笔 发笔
        rr_TvShou = findViewById(R.id.rr_TvShou);
        rr_TvFa = findViewById(R.id.rr_TvFa);
        //总金额
        tv_one = findViewById(R.id.tv_one);
        tv_two = findViewById(R.id.tv_two);
        //收到红包 发出红包
        tv_ShouDao = findViewById(R.id.tv_ShouDao);
        tv_FaChu = findViewById(R.id.tv_FaChu);
        //时间
        llTime = findViewById(R.id.llTime);//时间布局
        tvTime = findViewById(R.id.tvTime);//时间
        //代币
        llCoin = findViewById(R.id.llCoin);
        tvCoinName = findViewById(R.id.tvCoinName);//选择代币名
        //类型
        llType = findViewById(R.id.llType);//选择类型布局
        tvType = findViewById(R.id.tvType);//类型名

        //默认数据
        tvCoinName.setText(coinName);
        llTime.setOnClickListener(this);
        llCoin.setOnClickListener(this);
        llType.setOnClickListener(this);
        //初始化
        textTitleLoading = (TextView) findViewById(R.id.text_title_loading);
        progressLoading = (ProgressBar) findViewById(R.id.progress_loading);
        textError = (TextView) findViewById(R.id.text_error);
        linearIsLoading = (LinearLayout) findViewById(R.id.linear_is_loading);
        linearLoadingError = (LinearLayout) findViewById(R.id.linear_loading_error);
        linearSucceed = (LinearLayout) findViewById(R.id.linear_succeed);
        //设置时间
        Calendar calendar = Calendar.getInstance();
        //获取当前年份
        int year = calendar.get(Calendar.YEAR);
        //获取当前月份
        int month = calendar.get(Calendar.MONTH);
        //设置默认时间
        long timerMillisecond = System.currentTimeMillis();
        // The current month in "yyyy-MM" goes into tvTime, which getRecord sends as dateTime. The
        // same string is stored under "birthTime", which the month picker parses to preselect its
        // wheels.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
        Date time = new Date(timerMillisecond);
        String format = formatter.format(time);
        Log.e("msg", format);
        tvTime.setText(format);
        SPUtil.put("birthTime", format);
        //开始请求数据
        getRecord();

    }

    /**
     * Loads the totals and one page of records for the current type, coin and month shown in
     * tvTime. Page 1 replaces the list, and a later page is appended to it.
     */
    private void getRecord() {
        //dateTime=2020-07&coinName=&type=1
        HashMap<String, String> params = new HashMap<>();
        // dateTime is read from the tvTime text, so the request uses whatever month is visible on
        // screen.
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("dateTime", tvTime.getText().toString());
        params.put("coinName", coinName);
        params.put("type", type);
        params.put("page", page + "");
        HttpUtils.get().url(coreManager.getConfig().REDPACKET_RECORD)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        linearIsLoading.setVisibility(View.GONE);
                        linearLoadingError.setVisibility(View.GONE);
                        // On the first success the record layout is added to linearSucceed, and
                        // addView creates recordAdapter. The list-clearing and notify calls below
                        // depend on this having run.
                        if (inflate == null) {
                            inflate = LayoutInflater.from(mContext).inflate(R.layout.recycler_layout, null);
                            //加载布局
                            linearSucceed.addView(inflate, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            addView(inflate);
                        }

                        // The empty state is hidden first and shown again below only when the
                        // result holds no rows at all.
                        if (nestedScroll != null) {
                            nestedScroll.setVisibility(View.GONE);
                        }
                        // Page 1 clears the list before parsing, so a response without data
                        // leaves it empty.
                        if (list != null && page == 1) {
                            list.clear();
                            recordAdapter.notifyDataSetChanged();
                        }
                        // Without data the loading views are already hidden. After a page 1
                        // request the list stays cleared and the server message is toasted.
                        if (result.getData() != null) {
                            try {
                                JSONObject object = new JSONObject(result.getData());
                                JSONObject data = object.optJSONObject("data");
                                // optInt gives 0 when a count is missing, so the count labels show
                                // "0" instead of failing.
                                int totalCountIn = data.optInt("totalCountIn");//收入总笔数
                                int totalCountOut = data.optInt("totalCountOut");//支出总笔数
                                String totalMoneyIn = data.optString("totalMoneyIn");//收入总金额
                                String totalMoneyOut = data.optString("totalMoneyOut");//支出总金额
                                //笔数
                                rr_TvShou.setText(totalCountIn + "");
                                rr_TvFa.setText(totalCountOut + "");
                                //金额
                                tv_one.setText("(" + NumUtils.big(totalMoneyIn) + coinName + ")");
                                tv_two.setText("(" + NumUtils.big(totalMoneyOut) + coinName + ")");

                                // This local named page shadows the page field inside this block.
                                // The field keeps its number, and this object holds the records
                                // array.
                                JSONObject page = data.optJSONObject("page");//列表
                                jsonArray = page.optJSONArray("records");
                                // A non-empty page is appended. An empty page shows the empty
                                // state only when nothing is listed, so an empty later page keeps
                                // the rows already shown.
                                if (jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        list.add(jsonArray.optJSONObject(i));
                                    }
                                    recordAdapter.notifyDataSetChanged();
                                } else if (list.isEmpty()) {
                                    nestedScroll.setVisibility(View.VISIBLE);
                                    linearNullContext.setVisibility(View.VISIBLE);
                                    // Tapping the empty text shows the loading view and requests
                                    // again with the same page and filters.
                                    textNullContext.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            linearIsLoading.setVisibility(View.VISIBLE);
                                            nestedScroll.setVisibility(View.GONE);
                                            getRecord();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // A failed later page is asked for again on the next load-more, and the
                        // rows already shown stay; a failed first page offers a retry.
                        if (page > 1) {
                            page--;
                            ToastUtil.showErrorNet(mContext);
                            return;
                        }
                        UiUtils.showLoadError(linearIsLoading, linearLoadingError, textError, () -> getRecord());
                    }
                });
    }

    /**
     * Finds the views in the inflated record layout, attaches the record adapter and wires refresh
     * and load-more. It must run before any code touches recordAdapter or nestedScroll.
     */
    private void addView(View inflate) {
        textNullContext = inflate.findViewById(R.id.text_null_context);
        linearNullContext = inflate.findViewById(R.id.linear_null_context);
        nestedScroll = inflate.findViewById(R.id.nested_scroll);
        recycleView = inflate.findViewById(R.id.recycler);
        smartRefresh = inflate.findViewById(R.id.smart_refresh);
        recycleView.setHasFixedSize(true);//保证子布局大小不会变化
        setRecycleOtcBuy();//设置适配器
        recycleView.setItemAnimator(new DefaultItemAnimator());//使用默认动画
        smartRefresh.setOnRefreshListener(new OnRefreshListener() {//刷新
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Goes back to page 1, which reloads the current filters from the start.
                page = 1;
                getRecord();
                // The refresh indicator closes as soon as the request is sent, not when its
                // response arrives.
                refreshlayout.finishRefresh();
            }
        });
        smartRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                //根据返回参数长度判断
                if (jsonArray != null && jsonArray.length() >= 10) {
                    page += 1;
                    getRecord();
                    refreshlayout.finishLoadMore();
                }
                refreshlayout.finishLoadMore();
            }
        });
    }

    /**
     * Sets a new layout manager on each call, while the adapter is created only once.
     */
    private void setRecycleOtcBuy() {
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(context);
        recycleView.setLayoutManager(linearLayoutManager);
        // The adapter is created once and keeps reading list, so data changes only need
        // notifyDataSetChanged.
        if (recordAdapter == null) {
            recordAdapter = new MyRecordRecyclerAdapter();
            recycleView.setAdapter(recordAdapter);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.llTime://时间选择
                String title = "选择时间";
                initTimePicker(title);
                break;
            case R.id.llCoin://代币
                getCoinList();
                break;
            case R.id.llType://选择类型
                this.title = new String[]{"收到的红包", "发出的红包"};//默认收到的
                setDialog(this.title, whichUpsDowns);
                break;
        }
    }

    /**
     * Shows the sheet first and then sets its title, preselected index, cancel button and press
     * color. An exception from show is printed and the setup goes on.
     */
    private void setDialog(String[] title, int whichUpsDown) {
        aSdialog = new ActionSheetDialog(mContext, title, null);
        try {
            if (aSdialog != null && !aSdialog.isShowing()) {
                aSdialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        aSdialog.isTitleShow(false);
        aSdialog.title("红包记录类型");
        aSdialog.titleTextSize_SP(14.0f);
        aSdialog.NormalSelect(whichUpsDown);
        aSdialog.isCancelShow(true);
        aSdialog.itemPressColor(0x301A476D);
        aSdialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position1, long id) {
                // Only a choice that differs from whichUpsDowns maps the index to type ("1" for 0,
                // "2" otherwise), updates the label, dismisses the sheet and reloads from page 1.
                // The current choice is not dismissed here.
                if (whichUpsDowns != position1) {
                    whichUpsDowns = position1;
                    if (position1 == 0) {
                        type = "1";
                    } else {
                        type = "2";
                    }
                    tvType.setText(title[position1]);
                    aSdialog.dismiss();
                    page = 1;
                    getRecord();
                }
            }
        });
    }

    /**
     * 时间选择器
     *
     * @param title
     */
    private void initTimePicker(String title) {
        Calendar calendar = Calendar.getInstance();
        //获取当前年份
        int year = calendar.get(Calendar.YEAR);
        //获取当前月份
        int month = calendar.get(Calendar.MONTH);
        calendar.setTime(new Date());//这句代表当前手机系统时间

        // The selectable range runs from the month that setStartTime parses to the current time.
        final Calendar startDate = Calendar.getInstance();//开始时间
        startDate.setTime(setStartTime("2020-1"));

        final Calendar endDate = Calendar.getInstance();//结束时间
        endDate.setTime(new Date());//这句代表当前手机系统时间

        Calendar calendar1 = null;
        // Preselects the month stored under "birthTime". If nothing is stored, or parsing fails,
        // calendar1 stays at the current time because it was created before the parse.
        if (TextUtils.isEmpty(SPUtil.get("birthTime"))) {
            calendar1 = Calendar.getInstance();
        } else {
            try {
                calendar1 = Calendar.getInstance();
                String birthTime1 = SPUtil.get("birthTime");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
                Date date = simpleDateFormat.parse(birthTime1);
                calendar1.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        final Calendar finalCalendar = calendar1;
        //TimePickkerView 自定义布局
        pvCustomTime = new TimePickerBuilder(RedpacketRecordActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                String time = getTime(date);
                tvTime.setText(time);
                SPUtil.put("birthTime", time);
            }
        })
                .setTextColorOut(getResources().getColor(R.color.tab_text_color))//设置未选中项文字色
                .setTextColorCenter(getResources().getColor(R.color.tab_text_unselect_color))//设置选中项文字色
                .setDividerColor(getResources().getColor(R.color.chat_bg))//设置分割线的颜色
                .setBgColor(getResources().getColor(R.color.white))//设置背景颜色
                .setDate(finalCalendar)
                .setRangDate(startDate, endDate)//不设置默认是1900-2100年
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        TextView titleView = v.findViewById(R.id.tvTitle);
                        TextView select = v.findViewById(R.id.tv_select);
                        TextView confirm = v.findViewById(R.id.tvConfirm);
                        //绑定参数
                        titleView.setText(title);
                        select.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData makes the picker call onTimeSelect with the wheel
                                // value, so tvTime holds the new month before getRecord reads it.
                                pvCustomTime.returnData();
                                pvCustomTime.dismiss();
                                page = 1;
                                getRecord();
                            }
                        });
                    }
                })
                .setContentTextSize(18)//设置滚轮文字大小
                .setType(new boolean[]{true, true, false, false, false, false})// 只显示年月

                .setLabel("年", "月", "", "时", "分", "秒")//默认设置为年月日时分秒
                .setLineSpacingMultiplier(1.8f)//设置两横线之间的间隔倍数
                .setTextXOffset(0, 0, 0, 0, 0, 0)//设置文字的水平偏移
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .build();
        pvCustomTime.show();
    }

    /**
     * Parses a "yyyy-MM" string, stores the date in startTime and returns it. It returns null when
     * parsing fails.
     */
    public Date setStartTime(String startTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
        try {
            Date date = simpleDateFormat.parse(startTime);
            this.startTime = date;
            return this.startTime;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the same "yyyy-MM" format as initView, so the stored month can be parsed back by
     * initTimePicker.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        return format.format(date);
    }

    /**
     * 获取代币
     */
    private void getCoinList() {
        HashMap<String, String> params = new HashMap<>();
        // Only the access token is sent, so the coin list does not depend on the current filters.
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.get().url(coreManager.getConfig().REDPACKET_COIN_LIST)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        // A reply without data leaves coinList as it was and opens no sheet.
                        if (result.getData() == null) {
                            return;
                        }
                        if (coinList != null) {
                            coinList.clear();
                        }
                        try {
                            // The response data is expected to be a bare JSON array of coin
                            // objects. A reply without data, or a non-array value, shows no
                            // sheet.
                            JSONArray array = new JSONArray(result.getData());
                            for (int i = 0; i < array.length(); i++) {
                                coinList.add(array.optJSONObject(i));
                            }
                            // The sheet is built only after coinList is filled, so its adapter
                            // sees the new coins. Each tap of the coin row sends a new request and
                            // builds a new sheet.
                            initSelectDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
    }

    //查看红包详情
    public void clickRedpacket(String redPacketId, JSONObject object, String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", CoreManager.requireSelfStatus(this).accessToken);
        String detailUrl = CoreManager.requireConfig(this).CHAT_RED_PACKET_DETAIL + redPacketId;
        HttpUtils.get()
                .url(detailUrl)
                .params(params)
                .build()
                .execute(new JsonCallback() {
                    @Override
                    public void onResponse(String json) {
                        Logger.d(json);
                        try {
                            Bundle bundle = new Bundle();
                            Intent intent = new Intent(mContext, TransferDetailActivity.class);
                            JSONObject jsonObject = new JSONObject(json);
                            int resultCode = jsonObject.optInt("resultCode");
                            String resultMsg = jsonObject.optString("resultMsg");

                            if (resultMsg != null) {
                                bundle.putInt("timeOut", 1);
                            } else {
                                bundle.putInt("timeOut", 0);
                            }
                            bundle.putInt("redAction", 0);
                            bundle.putBoolean("isGroup", true);
                            bundle.putString("result", json);
                            // For a received packet the other party is the sender named in the
                            // record. For a sent one, the signed-in user's own id and nickname are
                            // passed.
                            if (type.equals("1")) {
                                bundle.putString("mToUserId", object.optString("sendMemberId"));
                                bundle.putString("nickName", object.optString("sendUsername"));
                            } else {
                                bundle.putString("mToUserId", coreManager.getSelf().getUserId());
                                bundle.putString("nickName", coreManager.getSelf().getNickName());
                            }
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }

    /*------------------------------------------------------搜索筛选信息-------------------------------------------*/

    private void initSelectDialog() {
        // Stores the shown sheet so the coin row's click listener can dismiss it.
        dialog = createDialog();
    }

    /**
     * Builds a full-width sheet pinned to the bottom that lists coins. Its view is its own, so the
     * inflate field keeps the record layout.
     */
    private Dialog createDialog() {
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_common_type_layout, null, false);
        dialog = new Dialog(mContext, R.style.BuyDialog);
        dialog.setCancelable(true);
        dialog.setContentView(inflate);
        //获取对话框所在的窗体
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        //宽度全屏
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(params);
        dialogWindow.setGravity(Gravity.BOTTOM);
        // The adapter is attached before show, so the sheet opens with the coins already loaded.
        initDialogView(inflate);
        dialog.show();
        return dialog;
    }

    /**
     * Each sheet gets a new adapter that reads coinList directly.
     */
    private void initDialogView(View inflate) {
        RecyclerView recyclerView = inflate.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        myRecycleAdapter = new MyRecycleAdapter();
        recyclerView.setAdapter(myRecycleAdapter);
    }

    /**
     * Lists the coins of coinList in the coin sheet, showing each logo and name. Tapping a row
     * makes that coin the filter.
     */
    private class MyRecycleAdapter extends RecyclerView.Adapter<MyRecycleAdapter.MyHolder> {

        @NonNull
        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_coin_layout, parent, false);
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            JSONObject jsonObject = coinList.get(position);
            String name = jsonObject.optString("name");
            String logo = jsonObject.optString("logo");
            Glide.with(mContext).load(logo).error(R.mipmap.pic_app_logo).into(holder.imageSelect);
            // Only the shown label changes. A tap still stores the raw name "CG" as coinName and
            // in tvCoinName, so the server filter uses the raw name.
            if (name.equals("CG")) {
                holder.tvContent.setText("LKS");
            } else {
                holder.tvContent.setText(name);
            }
        }

        @Override
        public int getItemCount() {
            return coinList == null ? 0 : coinList.size();
        }

        class MyHolder extends RecyclerView.ViewHolder {

            protected View rootView;
            private final TextView tvContent;
            private final ImageView imageSelect;

            public MyHolder(View itemView) {
                super(itemView);
                tvContent = itemView.findViewById(R.id.tvCoinName);
                imageSelect = itemView.findViewById(R.id.ivLogo);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition picks the tapped coin. Its name becomes both the label
                        // and the filter, and the list reloads from page 1.
                        tvCoinName.setText(coinList.get(getLayoutPosition()).optString("name"));
                        coinName = coinList.get(getLayoutPosition()).optString("name");
                        dialog.dismiss();
                        page = 1;
                        getRecord();
                    }
                });
            }
        }
    }

    /*-------------------------------------红包显示列表-----------------------------------------------*/
    public class MyRecordRecyclerAdapter extends RecyclerView.Adapter<MyRecordRecyclerAdapter.MainViewHolder> {
        /**
         * Scratch values overwritten on every bind. They hold only the last bound row and carry
         * nothing between rows.
         */
        private String createTime;
        private String sendUsername;

        @NonNull
        @Override
        public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_red_record_layout, parent, false);
            return new MainViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MainViewHolder holder, int position) {
            //  money  coinName createTime
            JSONObject jsonObject = list.get(position);
            String money = jsonObject.optString("money");
            String coinName1 = jsonObject.optString("coinName");

            if (type.equals("1")) {//收到
                createTime = jsonObject.optString("createTime");
                sendUsername = jsonObject.optString("sendUsername");
            } else {//发出
                createTime = jsonObject.optString("outTime");
                sendUsername = coreManager.getSelf().getNickName();
            }
            holder.tvPhone.setText(sendUsername);
            holder.tvTime.setText(createTime);
            // The amount string and the record's own coinName are joined with no separator.
            holder.tvAmount.setText(money + coinName1);

            // The listener keeps this bind's record. Received records open the detail by
            // redPacketId and sent ones by id, using the type current at click time.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type.equals("1")) {
                        clickRedpacket(jsonObject.optString("redPacketId"), jsonObject, type);
                    } else {
                        clickRedpacket(jsonObject.optString("id"), jsonObject, type);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // Counts list directly, so a notifyDataSetChanged after each change to list is enough
            // to redraw.
            return list == null ? 0 : list.size();
        }

        public class MainViewHolder extends RecyclerView.ViewHolder {

            private final TextView tvAmount;
            private final TextView tvTime;
            private final TextView tvPhone;

            /**
             * Holds the three text views of a record row so binding does not look them up again.
             */
            public MainViewHolder(@NonNull View itemView) {
                super(itemView);
                //手机号、时间、金额
                tvPhone = itemView.findViewById(R.id.tvPhone);
                tvTime = itemView.findViewById(R.id.tvTime);
                tvAmount = itemView.findViewById(R.id.tvAmount);
            }
        }
    }
}
