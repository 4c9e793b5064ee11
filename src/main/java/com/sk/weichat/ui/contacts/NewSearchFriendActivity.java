/*
 * Search screen for finding users and groups by a typed keyword. Each edit of the search box is
 * stored in `content` and mirrored into four category rows. Tapping a row runs that category's
 * search using the stored keyword. User and group searches send a server request and open a list
 * screen only when at least one match comes back. The tapped row stays disabled until the response
 * or error callback turns it back on. The open-platform and official-account rows only show a
 * toast.
 */
package com.sk.weichat.ui.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.sk.weichat.R;
import com.sk.weichat.bean.User;
import com.sk.weichat.helper.DialogHelper;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.nearby.UserListActivity;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.ClearEditText;
import com.sk.weichat.view.MergerStatus;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;
import com.xuan.xuanhttplibrary.okhttp.result.ObjectResult;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Registers itself as both the click listener for the back icon and the four rows, and as the text
 * watcher on the search box, so every interaction goes through `onClick` and `afterTextChanged`.
 */
public class NewSearchFriendActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private LinearLayout rlToolbar;
    private ClearEditText etSearchAd;
    /**
     * 用户
     */
    private LinearLayout llSearchUser;
    private TextView tvUser;
    /**
     * 公众号
     */
    private LinearLayout llSearchPublicNumber;
    private TextView tvPublicNum;
    /**
     * 群组
     */
    private LinearLayout llSearchGroup;
    private TextView tvGroup;
    /**
     * 开放平台
     */
    private LinearLayout llSearchApp;
    private TextView tvApp;
    /**
     * 内容区域
     */
    private LinearLayout llSearchContent;
    private MergerStatus merger;
    private ImageView iv_title_left;
    /**
     * 搜索关键字
     */
    private String content;
    private String mKeyWord;

    /**
     * Sent as the `active` parameter on every user search, even when it is 0.
     */
    private int mShowTime;// 查找的活跃时间
    private int mSex; // 查找的性别
    private int mMinAge, mMaxAge; // 查找的年龄范围
    /**
     * Page number sent with the user search request.
     */
    private int mPageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_search_friend);
        initView();
    }

    private void initView() {
        merger = findViewById(R.id.merger);
        rlToolbar = findViewById(R.id.rlToolbar);
        iv_title_left = findViewById(R.id.iv_title_left);


        etSearchAd = findViewById(R.id.etSearchAd);
        llSearchUser = findViewById(R.id.llSearchUser);
        tvUser = findViewById(R.id.tvUser);
        llSearchPublicNumber = findViewById(R.id.llSearchPublicNumber);
        tvPublicNum = findViewById(R.id.tvPublicNum);
        llSearchGroup = findViewById(R.id.llSearchGroup);
        tvGroup = findViewById(R.id.tvGroup);
        llSearchApp = findViewById(R.id.llSearchApp);
        tvApp = findViewById(R.id.tvApp);
        llSearchContent = findViewById(R.id.llSearchContent);


        // Without this listener `content` would stay null, and every search branch in `onClick`
        // would silently do nothing.
        etSearchAd.addTextChangedListener(this);

        iv_title_left.setOnClickListener(this);
        llSearchUser.setOnClickListener(this);
        llSearchGroup.setOnClickListener(this);
        llSearchPublicNumber.setOnClickListener(this);
        llSearchApp.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each search branch runs only when `content` is non-empty, which can only happen after at
        // least one text change. The user, group and public-account rows are disabled before
        // searching so repeat taps are ignored until re-enabled. The app row is never disabled.
        switch (v.getId()) {
            case R.id.iv_title_left:
                finish();
                break;
            case R.id.llSearchUser:
                if (!TextUtils.isEmpty(content)) {
                    llSearchUser.setEnabled(false);
                    searchUser(content);
                }
                break;
            case R.id.llSearchPublicNumber:
                if (!TextUtils.isEmpty(content)) {
                    llSearchPublicNumber.setEnabled(false);
                    searchPublicNumber(content);
                }
                break;
            case R.id.llSearchGroup:
                if (!TextUtils.isEmpty(content)) {
                    llSearchGroup.setEnabled(false);
                    searchGroup(content);
                }
                break;
            case R.id.llSearchApp:
                if (!TextUtils.isEmpty(content)) {
                    searchApp(content);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 搜索开放平台
     */
    private void searchApp(String s) {
        // Makes no request; only tells the user the feature is unavailable.
        ToastUtil.showToast(mContext,"暂未开放");
    }

    /**
     * 搜索公众号
     */
    private void searchPublicNumber(String s) {
        ToastUtil.showToast(mContext,"暂未开放");
        // No request is made here, so the row must be re-enabled at once or it would stay disabled
        // after the click.
        llSearchPublicNumber.setEnabled(true);
    }

    /**
     * 搜索群组
     */
    private void searchGroup(String content) {
        // Queries only the first page of up to 10 rooms to check whether any room matches; the
        // keyword itself, not this result, is passed to the next screen.
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("roomName", content);
        params.put("pageIndex", "0");
        params.put("pageSize", "10");
        HttpUtils.get().url(coreManager.getConfig().GROUP_SEARCH)
                .params(params)
                .build()
                .execute(new BaseCallback<String>(String.class) {

                    @Override
                    public void onResponse(ObjectResult<String> result) {
                        Logger.d(result.getData());
                        // A result code of 1 counts as success. The data is a JSON array string: a
                        // non-empty array opens `SearchGroupListActivity` with the keyword, and an
                        // empty one shows a toast. Null data or a parse failure shows nothing to
                        // the user, though the row is already re-enabled.
                        if (result.getResultCode() == 1) {
                            llSearchGroup.setEnabled(true);
                            if (result.getData() != null) {
                                try {
                                    JSONArray dataJsonArrayObj = new JSONArray(result.getData());
                                    if (dataJsonArrayObj.length() > 0) {
                                        Intent intent = new Intent(mContext, SearchGroupListActivity.class);
                                        intent.putExtra("content", content);
                                        startActivity(intent);
                                    } else {
                                        ToastUtil.showToast(mContext, "该群不存在");
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            llSearchGroup.setEnabled(true);
                            ToastUtil.showToast(mContext, result.getResultMsg());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Re-enables the row on network failure so the user can retry; no message
                        // is shown.
                        llSearchGroup.setEnabled(true);
                    }
                });
    }

    /**
     * Asks the `USER_NEAR` endpoint for users whose nickname matches, 50 per page. The sex and age
     * filters are added only when non-zero, so 0 means no filter. For example, with `mSex` = 0 and
     * `mMinAge` = 18, the request carries `minAge=18` and no `sex` key.
     */
    private void searchUser(String content) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("pageIndex", String.valueOf(mPageIndex));
        params.put("pageSize", String.valueOf(50)); // 数据条数
        if (!TextUtils.isEmpty(content)) {
            params.put("nickname", content);
        }
        if (mSex != 0) {
            params.put("sex", String.valueOf(mSex));
        }
        if (mMinAge != 0) {
            params.put("minAge", String.valueOf(mMinAge));
        }
        if (mMaxAge != 0) {
            params.put("maxAge", String.valueOf(mMaxAge));
        }
        // Unlike the other filters, this is always sent, so a value of 0 still reaches the server.
        params.put("active", String.valueOf(mShowTime));

        HttpUtils.get().url(coreManager.getConfig().USER_NEAR)
                .params(params)
                .build()
                .execute(new ListCallback<User>(User.class) {
                    @Override
                    public void onResponse(ArrayResult<User> result) {
                        // The progress dialog is dismissed in both callbacks whether or not one
                        // was shown. Null and empty data give the same not-found toast. Otherwise
                        // only the keyword, under `key_word`, is handed to `UserListActivity`, not
                        // the users just fetched.
                        DialogHelper.dismissProgressDialog();
                        llSearchUser.setEnabled(true);
                        if (result.getData() == null) {
                            ToastUtil.showToast(mContext, "用户不存在");
                        } else if (result.getData().size() == 0) {
                            ToastUtil.showToast(mContext, "用户不存在");
                        } else {
                            Intent intent = new Intent(mContext, UserListActivity.class);
                            intent.putExtra("key_word", content);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        llSearchUser.setEnabled(true);
                        DialogHelper.dismissProgressDialog();
                    }
                });
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the whole box text instead of using `s`, so `content` always matches what is
        // displayed. Clearing the box hides the result rows, and a later row tap then finds empty
        // content and does nothing. Any other text is copied into all four rows, so each row shows
        // the same keyword.
        content = etSearchAd.getText().toString();
        if (TextUtils.isEmpty(content)) {
            llSearchContent.setVisibility(View.GONE);
        } else {
            llSearchContent.setVisibility(View.VISIBLE);
            tvUser.setText(content);
            tvGroup.setText(content);
            tvApp.setText(content);
            tvPublicNum.setText(content);
        }
    }

    /**
     * Required by `TextWatcher` but unused; all handling happens after the edit is applied.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Left empty for the same reason; reacting here as well would update the rows twice per
     * keystroke.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

}
