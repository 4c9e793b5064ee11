/*
 * Builds the contacts tab: a title bar whose right icon opens a popup menu, a search row, and a
 * three-page pager of friends, group chats and public accounts tied to an XTabLayout.
 * onActivityCreated sets up the title bar and then the pager. onHiddenChanged returns the pager to
 * its first page whenever visibility changes. The popup is built with this fragment as an
 * argument, and its item ids are handled in the same onClick as the title icon; each item
 * dismisses the popup before starting its screen. updateRoom fetches the room list, stores it
 * through FriendDao and then calls joinMucChat for each stored room while logged in.
 */
package com.sk.weichat.ui.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.orhanobut.logger.Logger;
import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.bean.message.MucRoom;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.OnCompleteListener;
import com.sk.weichat.ui.MainActivity;
import com.sk.weichat.ui.base.EasyFragment;
import com.sk.weichat.ui.contacts.NewSearchFriendActivity;
import com.sk.weichat.ui.groupchat.RoomFragment;
import com.sk.weichat.ui.groupchat.SelectContactsActivity;
import com.sk.weichat.ui.iou.IOUActivity;
import com.sk.weichat.ui.mine.NearPersonActivity;
import com.sk.weichat.ui.other.QRcodeActivity;
import com.sk.weichat.ui.wallet.CollectMoneyActivity;
import com.sk.weichat.util.ToastUtil;
import com.sk.weichat.view.MessagePopupWindow;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;
import com.xuan.xuanhttplibrary.okhttp.callback.ListCallback;
import com.xuan.xuanhttplibrary.okhttp.result.ArrayResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class AddressBookFragment extends EasyFragment {
    /**
     * initActionBar runs before initView. Both look up views in the layout named by
     * inflateLayoutId.
     */
    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean createView) {

        initActionBar();
        initView();
    }

    private TextView mTvTitle;
    private ImageView mIvTitleRight;
    private TextView mNotifyCountTv;
    private String mLoginUserId;
    private String mLoginUserName;
    private MessagePopupWindow mMessagePopupWindow;
    private LinearLayout llSearch;
    private XTabLayout mTab;
    private ViewPager mVp;
    private ArrayList<String> list;
    private List<Fragment> fragments;

    private void initActionBar() {
        findViewById(R.id.iv_title_left).setVisibility(View.GONE);
        mTvTitle = (TextView) findViewById(R.id.tv_title_center);
        mTvTitle.setText(getString(R.string.contacts));
        mTvTitle.setTextColor(Color.parseColor("#333333"));
        mIvTitleRight = (ImageView) findViewById(R.id.iv_title_right);
        mIvTitleRight.setImageResource(R.mipmap.add);
        // The title icon is passed to appendClick. Its id is handled in onClick under
        // R.id.iv_title_right, which creates the popup.
        appendClick(mIvTitleRight);
    }

    @Override
    protected int inflateLayoutId() {
        return R.layout.fragment_goodfriends;
    }

    /**
     * Every show or hide resets the pager to the friends page (index 0). This relies on mVp having
     * been set in initView.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        Logger.d("updateRoom1--onHiddenChanged" + hidden);
        mVp.setCurrentItem(0);
    }

    /**
     * Shared by the payment-code and bill cases of onClick, and holds the last intent built there.
     */
    private Intent intent;


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.add_friends:
                // Each menu case assumes mMessagePopupWindow was already created by an earlier
                // iv_title_right click, because that case is the only place it is assigned.
                mMessagePopupWindow.dismiss();
                startActivity(new Intent(getActivity(), NewSearchFriendActivity.class));
                break;
            case R.id.scanning:
                mMessagePopupWindow.dismiss();// 直接调用扫一扫
                MainActivity.requestQrCodeScan(getActivity());
                break;
            case R.id.near_person:
                mMessagePopupWindow.dismiss();
                startActivity(new Intent(getActivity(), NearPersonActivity.class));
                break;
            case R.id.llQrcode:// 我的二维码
                mMessagePopupWindow.dismiss();
                startActivity(new Intent(getActivity(), QRcodeActivity.class).putExtra("isgroup", false).putExtra("userid", coreManager.getSelf().getUserId()));
                break;
            case R.id.create_group:
                mMessagePopupWindow.dismiss();
                startActivity(new Intent(getActivity(), SelectContactsActivity.class).putExtra("mQuicklyCreate", true));
                break;
            case R.id.llPaymentCode:
                mMessagePopupWindow.dismiss();
                intent = new Intent(getActivity(), CollectMoneyActivity.class);
                intent.putExtra("coinName", "note");
                startActivity(intent);
                break;
            case R.id.llWriteBill:
                mMessagePopupWindow.dismiss();
                intent = new Intent(getActivity(), IOUActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_title_right:
                // A new popup is created on every tap, and the isHideSearchFriend flag from the
                // server config is passed into it.
                mMessagePopupWindow = new MessagePopupWindow(getActivity(), this, coreManager.getConfig().isHideSearchFriend);
                // The content view is measured first so its width is known before positioning.
                mMessagePopupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                // By Java precedence the x offset is -(width - v.getWidth()/2 - 40). For a 300 px
                // menu and a 60 px icon that gives -(300 - 30 - 40) = -230, which shifts the popup
                // left of the icon's start.
                mMessagePopupWindow.showAsDropDown(v, -(mMessagePopupWindow.getContentView().getMeasuredWidth() - (v.getWidth()) / 2 - 40), 0);
                break;
            default:
                break;

        }
    }

    private void initView() {
        mLoginUserId = coreManager.getSelf().getUserId();
        mLoginUserName = coreManager.getSelf().getNickName();
        llSearch = (LinearLayout) findViewById(R.id.llSearch);
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), NewSearchFriendActivity.class));
            }
        });
        mTab = (XTabLayout) findViewById(R.id.tab_layout_friend);
        mVp = (ViewPager) findViewById(R.id.vp_friend);
        // The tab titles are friends, group chats and public accounts. The adapter's page count
        // comes from this list's size, which is 3.
        list = new ArrayList<>();
        list.add("好友");
        list.add("群聊");
        list.add("公众号");
        fragments = new ArrayList<>();
        fragments.add(new GoodFriendsFragment());
        fragments.add(new RoomFragment());
        fragments.add(new PublicNumberFragment());
        // getChildFragmentManager is used because the pages live inside this fragment.
        // setupWithViewPager then builds one tab per page from getPageTitle.
        mVp.setAdapter(new TabVpAdapter(getChildFragmentManager(), list));
        mTab.setupWithViewPager(mVp);
    }

    /**
     * FragmentStatePagerAdapter can destroy off-screen pages and call getItem again. That is why
     * getItem builds a fresh fragment on each call: index 1 gives the room list, index 2 the
     * public accounts, and any other index, including 0, the friends list.
     */
    class TabVpAdapter extends FragmentStatePagerAdapter {
        List<String> list;

        public TabVpAdapter(FragmentManager fm, List<String> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 1) {
                return new RoomFragment();
            } else if (position == 2) {
                return new PublicNumberFragment();
            } else {
                return new GoodFriendsFragment();
            }

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return list.get(position);
        }
    }

    /**
     * Created on the thread that constructs the fragment, and handed to FriendDao.addRooms.
     */
    private Handler mHandler = new Handler();

    /**
     * Requests up to 200 rooms of type 0 starting from page 0, authenticated with the access
     * token.
     */
    private void updateRoom() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("type", "0");
        params.put("pageIndex", "0");
        params.put("pageSize", "200");

        HttpUtils.get().url(coreManager.getConfig().ROOM_LIST_HIS).params(params).build().execute(new ListCallback<MucRoom>(MucRoom.class) {
            @Override
            public void onResponse(ArrayResult<MucRoom> result) {
                // Only result code 1 is stored. Other codes are dropped without a message, while a
                // network error shows a toast.
                if (result.getResultCode() == 1) {
                    FriendDao.getInstance().addRooms(mHandler, mLoginUserId, result.getData(), new OnCompleteListener() {

                        @Override
                        public void onCompleted() {
                            // The login check runs when the asynchronous store completes, so no
                            // rooms are joined if the session ended in between. Each room is
                            // joined with its id and its timeSend value.
                            if (coreManager.isLogin()) {
                                List<Friend> rooms = FriendDao.getInstance().getAllRooms(mLoginUserId);
                                for (int i = 0; i < rooms.size(); i++) {
                                    coreManager.joinMucChat(rooms.get(i).getUserId(), rooms.get(i).getTimeSend());
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.showNetError(getActivity());
            }
        });
    }
}
