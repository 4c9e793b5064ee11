/*
 * Lets the user pick one friend from the locally stored friend list and sends that choice on
 * according to the "comeFrom" extra read in onCreate. onCreate creates the lists, then initView
 * wires the list, search header and letter side bar, then loadData fills the list. loadData reads
 * friends on a worker thread and posts the rebuild back through mHandler. Typing in the search box
 * fills a second list and sets isSearch, which the item click handler checks to pick the list it
 * indexes. "CARD" hands the choice back with setResult, while the other handled modes open
 * ChatActivity and finish.
 */
package com.sk.weichat.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sk.weichat.R;
import com.sk.weichat.adapter.FriendSortAdapter;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.db.InternationalizationHelper;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.sortlist.BaseComparator;
import com.sk.weichat.sortlist.BaseSortModel;
import com.sk.weichat.sortlist.PingYinUtil;
import com.sk.weichat.sortlist.SideBar;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.message.ChatActivity;
import com.sk.weichat.ui.message.InstantMessageConfirm;
import com.sk.weichat.view.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SingleSelectFriendActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTextDialog;
    private PullToRefreshListView mPullToRefreshListView;
    private SideBar mSideBar;
    /**
     * Full sorted friend list. The adapter is built on this same list, and loadData clears and
     * refills it in place.
     */
    private List<BaseSortModel<Friend>> mSortFriends;
    /**
     * Subset of mSortFriends whose display name contains the search text. It is rebuilt on every
     * edit of the search box.
     */
    private List<BaseSortModel<Friend>> mSearchSortFriends;
    private FriendSortAdapter mAdapter;
    private BaseComparator<Friend> mBaseComparator;
    private String mLoginUserId;
    /**
     * Created while the activity is constructed, so its posts run on the main thread where
     * loadData touches views.
     */
    private Handler mHandler = new Handler();
    /**
     * True while the search box holds text. It decides whether clicks index mSearchSortFriends or
     * mSortFriends.
     */
    private boolean isSearch;
    /**
     * Set by showPopuWindow and dismissed first thing in ClickListener.onClick.
     */
    private InstantMessageConfirm menuWindow;
    /**
     * Click mode read from the intent: "WALLET", "SHARE", "QRCODE" or "CARD". Any other value,
     * including null, makes item clicks do nothing.
     */
    private String comeFrom;
    private String messageId;
    private String toUserId;


    /**
     * 分享链接内容
     */
    private String inviteUrl;
    /**
     * Forwarded to ChatActivity in QRCODE mode and to the group picker.
     */
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_select_friend);
        if (getIntent() != null) {
            comeFrom = getIntent().getStringExtra("comeFrom");
            inviteUrl = getIntent().getStringExtra("content");
            filePath = getIntent().getStringExtra("filePath");
        }
        // The lists must exist before initView, because the adapter is constructed on
        // mSortFriends. loadData runs last because it uses mSideBar and mAdapter.
        mSortFriends = new ArrayList<>();
        mBaseComparator = new BaseComparator<>();
        mLoginUserId = coreManager.getSelf().getUserId();
        mSearchSortFriends = new ArrayList<>();
        initActionBar();
        initView();
        loadData();
    }

    private void initActionBar() {
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.tv_title_center);
        title.setText(InternationalizationHelper.getString("SELECT_CONTANTS"));
    }

    private void initView() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // The search bar and the "group" entry are added as a list header row, so they scroll with
        // the list.
        View view = View.inflate(SingleSelectFriendActivity.this, R.layout.item_select_friend_search, null);
        TextView textView = view.findViewById(R.id.tvGroup);
        ClearEditText editSearch = view.findViewById(R.id.editSearch);
        mPullToRefreshListView.getRefreshableView().addHeaderView(view);
        textView.setOnClickListener(this);
        // The group entry only shows in QRCODE mode. Its click is handled by this activity's
        // onClick.
        if ("QRCODE".equals(comeFrom)) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
        // Pull-down only. A pull triggers loadData, which ends the refresh indicator when done.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mAdapter = new FriendSortAdapter(this, mSortFriends);
        mPullToRefreshListView.getRefreshableView().setAdapter(mAdapter);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private Friend friend;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index comes from id, not position, because position also counts the header
                // row added above.
                if (isSearch) {
                    friend = mSearchSortFriends.get((int) id).getBean();
                } else {
                    friend = mSortFriends.get((int) id).getBean();
                }
                // WALLET mode opens a chat with the chosen friend using the
                // "PersonalInfoActivity-TRANS" mode.
                if ("WALLET".equals(comeFrom)) {
                    Intent intent = new Intent(mContext, ChatActivity.class);
                    intent.putExtra("userId", friend.getUserId());
                    intent.putExtra("nickName", friend.getNickName());
                    intent.putExtra("comeFrom", "PersonalInfoActivity-TRANS");
                    intent.putExtra("friend", friend);
                    startActivity(intent);
                    finish();
                } else if ("SHARE".equals(comeFrom)) {
                    Intent intent = new Intent(mContext, ChatActivity.class);
                    intent.putExtra("userId", friend.getUserId());
                    intent.putExtra("nickName", friend.getNickName());
                    intent.putExtra("isserch", false);
                    intent.putExtra("inviteUrl", inviteUrl);
                    intent.putExtra("comeFrom", "SHARE");
                    intent.putExtra("friend", friend);
                    startActivity(intent);
                    finish();
                } else if ("QRCODE".equals(comeFrom)) {
                    Intent intent = new Intent(mContext, ChatActivity.class);
                    intent.putExtra("userId", friend.getUserId());
                    intent.putExtra("nickName", friend.getNickName());
                    intent.putExtra("isserch", false);
                    intent.putExtra("comeFrom", "FINDPOOL");
                    intent.putExtra("filePath", filePath);
                    intent.putExtra("friend", friend);
                    startActivity(intent);
                    finish();
                } else if ("CARD".equals(comeFrom)) {
                    // 名片分享
                    Intent intent = new Intent();
                    intent.putExtra("userId", friend.getUserId());
                    intent.putExtra("nickName", friend.getNickName());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        mTextDialog = (TextView) findViewById(R.id.text_dialog);
        mSideBar = (SideBar) findViewById(R.id.sidebar);
        mSideBar.setTextView(mTextDialog);
        // 设置onTouchingLetterChangedListener
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter gives -1 when no friend falls under the touched letter, and then the
                // list does not move.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mPullToRefreshListView.getRefreshableView().setSelection(position);
                }
            }
        });
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            /**
             * 输入文字后的状态
             * @param editable
             */
            @Override
            public void afterTextChanged(Editable editable) {
                // The search list is cleared before the empty check, so clearing the box also
                // empties the old matches and restores the full list.
                isSearch = true;
                mSearchSortFriends.clear();
                String searchKey = editSearch.getText().toString();
                if (TextUtils.isEmpty(searchKey)) {
                    isSearch = false;
                    mAdapter.setData(mSortFriends);
                    return;
                }
                // The match is a case-sensitive substring check on the remark name, or on the
                // nickname when there is no remark. For example, with remark "Tom" and nickname
                // "Tommy", the search "my" does not match, because only "Tom" is tested.
                for (int i = 0; i < mSortFriends.size(); i++) {
                    String remarkName = TextUtils.isEmpty(mSortFriends.get(i).getBean().getRemarkName()) ?
                            mSortFriends.get(i).getBean().getNickName() : mSortFriends.get(i).getBean().getRemarkName();
                    if (remarkName.contains(searchKey)) {
                        mSearchSortFriends.add(mSortFriends.get(i));
                    }
                }
                mAdapter.setData(mSearchSortFriends);
            }
        });
    }

    /**
     * Shows an InstantMessageConfirm dialog at the bottom centre for the given friend. Its buttons
     * are handled by ClickListener.
     */
    private void showPopuWindow(View anchor, Friend friend) {
        menuWindow = new InstantMessageConfirm(SingleSelectFriendActivity.this, new ClickListener(friend), friend);
        // 显示在底部居中
        menuWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Handles the confirm dialog's buttons for one friend. It always dismisses the dialog first.
     * Cancel does nothing more, and send repeats the WALLET and SHARE routes of the item click.
     * Any other mode only dismisses.
     */
    class ClickListener implements View.OnClickListener {
        private Friend friend;

        public ClickListener(Friend friend) {
            this.friend = friend;
        }


        @Override
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_cancle:

                    break;
                case R.id.btn_send:
                    if ("WALLET".equals(comeFrom)) {
                        Intent intent = new Intent(mContext, ChatActivity.class);
                        intent.putExtra("userId", friend.getUserId());
                        intent.putExtra("nickName", friend.getNickName());
                        intent.putExtra("comeFrom", "PersonalInfoActivity-TRANS");
                        intent.putExtra("friend", friend);
                        startActivity(intent);
                        finish();
                    } else if ("SHARE".equals(comeFrom)) {
                        Intent intent = new Intent(mContext, ChatActivity.class);
                        intent.putExtra("userId", friend.getUserId());
                        intent.putExtra("nickName", friend.getNickName());
                        intent.putExtra("isserch", false);
                        intent.putExtra("inviteUrl", inviteUrl);
                        intent.putExtra("comeFrom", "SHARE");
                        intent.putExtra("friend", friend);
                        startActivity(intent);
                        finish();
                    }
                    break;

            }
        }
    }

    /**
     * The friend query runs off the main thread. The list rebuild is posted to mHandler, because
     * it changes adapter data and the side bar.
     */
    private void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long spend = System.currentTimeMillis();
                final List<Friend> friends = FriendDao.getInstance().getAllFriends(mLoginUserId);

                // 让加载动画最少显示200毫秒
                long totalSpend = 200 - (System.currentTimeMillis() - spend);
                if (totalSpend < 0) {
                    totalSpend = 0;
                }
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mSortFriends.clear();
                        // The side bar's known letters are reset before setSortCondition adds them
                        // again for the new friends.
                        mSideBar.clearExist();

                        if (friends != null && friends.size() > 0) {
                            // 把好友按字母排序分类
                            for (int i = 0; i < friends.size(); i++) {
                                BaseSortModel<Friend> sortModel = new BaseSortModel<>();
                                sortModel.setBean(friends.get(i));
                                setSortCondition(sortModel);
                                mSortFriends.add(sortModel);
                            }
                            // Sorting has to follow setSortCondition, since the comparator works
                            // on the sort fields set there.
                            Collections.sort(mSortFriends, mBaseComparator);
                        }
                        // This runs even when no friends came back, so the list empties and the
                        // refresh spinner stops in every case.
                        mAdapter.notifyDataSetInvalidated();
                        mPullToRefreshListView.onRefreshComplete();
                    }
                }, totalSpend);
            }
        }).start();
    }

    // 根据好友名 排序
    private void setSortCondition(BaseSortModel<Friend> sortModel) {
        Friend friend = sortModel.getBean();
        if (friend == null) {
            return;
        }
        String name = friend.getShowName();
        // 汉字转换成拼音
        String pinyin = PingYinUtil.getPingYin(name);

        // Example: if the pinyin is "zhangsan", the section letter is "z", and "z" is marked as
        // present on the side bar.
        if (!TextUtils.isEmpty(pinyin)) {
            String sortString = Character.toString(pinyin.charAt(0));
            mSideBar.addExist(sortString);
            // 全拼
            sortModel.setWholeSpell(pinyin);
            // 取字母索引
            sortModel.setFirstLetter(sortString);
            // 简拼
            sortModel.setSimpleSpell(PingYinUtil.converterToFirstSpell(name));
        } else {
            // 全拼
            sortModel.setWholeSpell("#");
            // 取字母索引
            sortModel.setFirstLetter("#");
            // 简拼
            sortModel.setSimpleSpell("#");
        }
    }

    /**
     * Handles the header's group entry. It hands QRCODE mode, filePath and inviteUrl to
     * SingleSelectGroupActivity, then closes this picker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvGroup:
                Intent intent = new Intent(this, SingleSelectGroupActivity.class);
                intent.putExtra("comeFrom", "QRCODE");
                intent.putExtra("filePath", filePath);
                intent.putExtra("inviteUrl", inviteUrl);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Empty override. Pointer capture changes are ignored.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
