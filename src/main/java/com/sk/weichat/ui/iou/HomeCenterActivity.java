/*
 * Shows a tabbed pager of listing pages whose tabs come from the server, plus a few buttons.
 * initView wires the clicks and an empty pager, then getType fetches the type list. Its response
 * fills the parallel title and type-id lists, and initFragment sets a new adapter so the tabs
 * match them. Each page is a RecommendOrMarketFragment for one type id with the "home" tag. The
 * activity also finishes on an upward swipe, passes every touch event to registered listeners, and
 * plays the top_in/top_out exit animation on finish.
 */
package com.sk.weichat.ui.iou;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.orhanobut.logger.Logger;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.AuthorizeDialog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;

public class HomeCenterActivity extends BaseActivity implements View.OnClickListener {

    private XTabLayout mTab;
    private ViewPager mVp;
    /**
     * Tab titles, held by reference as TabVpAdapter's titles; title i pairs with typeIdList entry
     * i.
     */
    private ArrayList<String> list = new ArrayList<>();
    private List<Fragment> fragments;
    private List<Integer> list1 = new ArrayList<>();
    private TextView mTvTitle;
    private ImageView mIvTitleRight;
    private ImageView ivBack;
    /**
     * Type id for each tab, filled in step with list so both have the same length.
     */
    private ArrayList<String> typeIdList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_center);
        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityCompat.finishAfterTransition(this);
    }

    /**
     * Y positions of the last down and up events of a touch that reached the activity's own
     * onTouchEvent.
     */
    private float y1, y2;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            y1 = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            y2 = event.getY();
            // A rise of more than 100 px from down to up counts as an upward swipe; down at 800
            // and up at 650 gives 150 and closes the screen, while 800 to 750 does not.
            if (y1 - y2 > 100) {   //向上滑动执行的代码
                finish();
            }
        }
        return super.onTouchEvent(event);
    }

    private TextView tvJoin;

    private void initView() {
        findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvJoin = (TextView) findViewById(R.id.tvJoin);
        tvJoin.setOnClickListener(this);
        findViewById(R.id.ivLoan).setOnClickListener(this);
        mTab = (XTabLayout) findViewById(R.id.tab_layout_friend);
        mVp = (ViewPager) findViewById(R.id.vp_friend);
        TextView msgFans = (TextView) findViewById(R.id.msg_fans);
        TextView msgLove = (TextView) findViewById(R.id.msg_love);
        TextView msgReward = (TextView) findViewById(R.id.msg_reward);
        TextView msgComment = (TextView) findViewById(R.id.msg_comment);
        msgFans.setOnClickListener(this);
        msgLove.setOnClickListener(this);
        msgReward.setOnClickListener(this);
        msgComment.setOnClickListener(this);
        // The pager starts with the empty title list, so no tabs show until getType answers.
        mVp.setAdapter(new TabVpAdapter(getSupportFragmentManager(), list));
        mTab.setupWithViewPager(mVp);
        getType();
    }

    /**
     * On a response, both lists are reset to a first tab 推荐 with id "0", followed by one tab per
     * array entry using dictValue as the title and dictKey as the id, so two entries give three
     * tabs. On an error the pager is left as it was.
     */
    private void getType() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        HttpUtils.get().url(coreManager.getConfig().APP_TYPE)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {
                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        if (list != null) {
                            list.clear();
                        }
                        if (typeIdList != null) {
                            typeIdList.clear();
                        }
                        list.add("推荐");
                        typeIdList.add("0");
                        try {
                            JSONArray jsonArray = new JSONArray(result.getData());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                list.add(jsonArray.optJSONObject(i).optString("dictValue"));
                                typeIdList.add(jsonArray.optJSONObject(i).optString("dictKey"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The tabs are rebuilt from the list as it now stands, parse error or not,
                        // so the pager never holds a list that changed under its adapter.
                        initFragment();
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }

    //在 Activity 中重写 dispatchTouchEvent 方法，监听 onTouch 事件，然后将事件分发到Fragment 做处理
    // dispatchTouchEvent 用于传递 一系列Event事件（down，down-up，down-move-up）
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every registered listener sees each event before normal dispatch; their return values
        // are ignored, so none can consume an event.
        for (MyOnTouchListener listener : onTouchListeners) {
            if (listener != null) {
                listener.onTouch(ev, this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Listeners registered by fragments through registerMyOnTouchListener; removal needs the same
     * listener object.
     */
    private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<>(10);

    /**
     * 提供给 Fragment 通过getActivity()方法来注册自己的触摸事件的方法
     * 注册监听
     *
     * @param listener
     */
    public void registerMyOnTouchListener(MyOnTouchListener listener) {
        onTouchListeners.add(listener);
    }

    /**
     * 取消监听
     *
     * @param listener
     */
    public void unregisterMyOnTouchListener(MyOnTouchListener listener) {
        onTouchListeners.remove(listener);
    }

    /**
     * 利用 Event 来分发事件，目的地是 Fragment，将事件分发到Fragment
     */
    public interface MyOnTouchListener {
        public boolean onTouch(MotionEvent ev, Activity activity);
    }

    /**
     * A new TabVpAdapter is set so the pager rereads the tab count, and the tab layout is linked
     * to it again. The adapter's getItem builds its own fragment for each position from
     * typeIdList.
     */
    private void initFragment() {
        fragments = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            RecommendOrMarketFragment fragment = new RecommendOrMarketFragment().newInstance(typeIdList.get(i), "home");
            fragments.add(fragment);
        }
        mVp.setAdapter(new TabVpAdapter(getSupportFragmentManager(), list));
        mTab.setupWithViewPager(mVp);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // ivLoan opens the authorization dialog with "IOU", the four msg buttons share one "coming
        // soon" toast, and tvJoin shows a "not yet open" toast.
        switch (view.getId()) {
            case R.id.ivLoan:
                AuthorizeDialog.createDialog(this,"IOU");
                break;
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.msg_fans:
            case R.id.msg_love:
            case R.id.msg_reward:
            case R.id.msg_comment:
                ToastUtil.showToast(mContext, "敬请期待");
                break;
            case R.id.tvJoin:
                ToastUtil.showToast(this, "暂未开放");
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        //退出动画
        overridePendingTransition(R.anim.top_in, R.anim.top_out);
    }

    /**
     * titles is the same object as list, so getCount follows the list as getType refills it, and
     * getItem creates a new page fragment from the type id at that position.
     */
    class TabVpAdapter extends FragmentStatePagerAdapter {
        List<String> titles;

        public TabVpAdapter(FragmentManager fm, List<String> titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return new RecommendOrMarketFragment().newInstance(typeIdList.get(position), "home");
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return list.get(position);
        }
    }
}
