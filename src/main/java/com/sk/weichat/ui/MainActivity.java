/*
 * Hosts the bottom-tab screen. After checking login it builds one Fragment per RadioGroup child
 * and hides tabs that have no page. It switches pages by hiding every other fragment and showing
 * the chosen one, starting the video tab when it is shown and pausing it when another tab is
 * picked. It also turns a downward swipe into opening a top panel. Scan results started through
 * requestQrCodeScan either open a user profile fetched from the server or start a transfer chat.
 */
package com.sk.weichat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.example.qrcode.ScannerActivity;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.User;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.find.DevelopmentFragment;
import com.sk.weichat.ui.find.FindVideoPoolFragment;
import com.sk.weichat.ui.iou.HomeCenterActivity;
import com.sk.weichat.ui.login.LoginActivity2;
import com.sk.weichat.ui.main.AddressBookFragment;
import com.sk.weichat.ui.main.MineFragment;
import com.sk.weichat.ui.message.ChatActivity;
import com.sk.weichat.ui.nearby.UserListActivity;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.ReleaseDialog;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 主界面，底部标签切换各个页面
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * onActivityResult matches on this code to recognise scan results.
     */
    private static final int REQUEST_SCAN_QR_CODE = 888;
    // 当前选中的底部标签 id
    public static int checkedTabId;
    private RadioGroup mRadioGroup;
    /**
     * Maps a tab RadioButton id to its page; it is filled once in onCreate and read on every tab
     * change.
     */
    private SparseArray<Fragment> mTabs = new SparseArray<>();

    public static void requestQrCodeScan(Activity ctx) {
        Intent intent = new Intent(ctx, ScannerActivity.class);
        // The result comes back to onActivityResult of the activity passed in, so a scan is
        // handled below only when a MainActivity started it.
        ctx.startActivityForResult(intent, REQUEST_SCAN_QR_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a stored user and token, the screen goes to login and closes before any layout
        // is set.
        if (!coreManager.isLogin()) {
            startActivity(new Intent(this, LoginActivity2.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        findViewById(R.id.main_release).setOnClickListener(v -> ReleaseDialog.createDialog(this));
        mRadioGroup = (RadioGroup) findViewById(R.id.main_rg);
        int first = View.NO_ID;
        for (int k = 0; k < mRadioGroup.getChildCount(); k++) {
            View tab = mRadioGroup.getChildAt(k);
            // After recreation the FragmentManager may already hold the page under the tab id's
            // tag, so that page is reused instead of a second copy being added.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(tab.getId()));
            if (fragment == null) {
                fragment = newTab(tab.getId());
            }
            // 还没有页面的标签先不显示
            if (fragment == null) {
                tab.setVisibility(View.GONE);
                continue;
            }
            mTabs.put(tab.getId(), fragment);
            // Remembers the first visible tab, which is checked on a fresh start.
            if (first == View.NO_ID) {
                first = tab.getId();
            }
        }
        mRadioGroup.setOnCheckedChangeListener(this);
        // On recreation the saved state is left to decide the checked tab; only a fresh start
        // checks the first visible tab.
        if (savedInstanceState == null && first != View.NO_ID) {
            mRadioGroup.check(first);
        }
    }

    /**
     * 各标签的页面，在这里加入：
     * rb_tab_1 AddressBookFragment，rb_tab_2 DevelopmentFragment，
     * rb_tab_3 FindVideoPoolFragment（切到该标签时 startVideo()，切走时 pauseVideo()），rb_tab_4 MineFragment
     */
    private Fragment newTab(int id) {
        // An unknown id gives null, and onCreate then hides that tab.
        switch (id) {
            case R.id.rb_tab_1:
                return new AddressBookFragment();
            case R.id.rb_tab_2:
                return new DevelopmentFragment();
            case R.id.rb_tab_3:
                return new FindVideoPoolFragment();
            case R.id.rb_tab_4:
                return new MineFragment();
            default:
                return null;
        }
    }

    /**
     * Y of the last ACTION_DOWN, compared against on ACTION_UP.
     */
    private float downY;

    /**
     * 向下滑动拉出首页面板 HomeCenterActivity，面板向上滑动收起
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && event.getY() - downY > 100) {
            // A release more than 100px below the press opens the panel, e.g. down at 300 and up
            // at 420. The Activity only sees touches that none of its views consumed.
            startActivity(new Intent(this, HomeCenterActivity.class));
            // The panel slides in with top_in; 0 means this screen gets no exit animation.
            overridePendingTransition(R.anim.top_in, 0);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int i) {
        // Static, so its value is shared across instances and outlives this activity.
        checkedTabId = i;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment fragment = mTabs.get(i);
        // Hides every fragment the manager holds, not only the tab pages, so only the chosen one
        // stays visible.
        for (Fragment other : manager.getFragments()) {
            if (other != fragment) {
                transaction.hide(other);
            }
        }
        // A page is added on its first selection, tagged with its tab id, so onCreate can find it
        // again after recreation.
        if (!fragment.isAdded()) {
            transaction.add(R.id.main_content, fragment, String.valueOf(i));
        }
        // commitNow applies the change at once, so the isAdded check below already sees a page
        // added in this call.
        transaction.show(fragment).commitNow();
        // A video page that was never added is left alone.
        Fragment video = mTabs.get(R.id.rb_tab_3);
        if (video != null && video.isAdded()) {
            if (video == fragment) {
                ((FindVideoPoolFragment) video).startVideo();
            } else {
                ((FindVideoPoolFragment) video).pauseVideo();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN_QR_CODE && resultCode == RESULT_OK && data != null) {
            String result = data.getStringExtra("result_content");
            if (result != null && result.startsWith("userId=")) {
                // 名片：userId=<id>
                openUser(result.substring("userId=".length()));
            } else if (result != null && result.startsWith("fromCollection&")) {
                // 收款码：fromCollection&<userId>&<nickName>&<coin>，向他转账
                String[] parts = result.split("&");
                // Uses the existing friend record if there is one; otherwise it builds a bare
                // Friend from the id and nickname in the code.
                Friend friend = FriendDao.getInstance().getFriend(coreManager.getSelf().getUserId(), parts[1]);
                if (friend == null) {
                    friend = new Friend();
                    friend.setUserId(parts[1]);
                    friend.setNickName(parts[2]);
                }
                // fromCollection&u1&nick&coin splits into four parts, giving userId u1, nickname
                // nick and coinName coin; the coin is always taken from the last part.
                startActivity(new Intent(mContext, ChatActivity.class)
                        .putExtra("userId", parts[1])
                        .putExtra("friend", friend)
                        .putExtra("coinName", parts[parts.length - 1])
                        .putExtra("comeFrom", "PersonalInfoActivity-TRANS"));
            } else if (result != null) {
                // Any other scanned text is just shown as a toast.
                ToastUtil.showToast(mContext, result);
            }
        }
    }

    private void openUser(String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userId", userId);
        // Looks up the scanned user on the server with the current token before opening their
        // page.
        HttpUtils.get().url(coreManager.getConfig().USER_GET_URL).params(params).build().execute(new BaseCallback<User>(User.class) {
            @Override
            public void onResponse(ObjectResult<User> result) {
                // Only result code 1 with data opens the page; anything else shows the server's
                // message.
                if (result.getResultCode() == 1 && result.getData() != null) {
                    startActivity(UserListActivity.userPage(mContext, coreManager.getSelf().getUserId(), result.getData()));
                } else {
                    ToastUtil.showToast(mContext, result.getResultMsg());
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // A failed request shows the generic network error.
                ToastUtil.showNetError(mContext);
            }
        });
    }
}
