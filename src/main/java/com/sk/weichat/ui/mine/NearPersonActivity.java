package com.sk.weichat.ui.mine;

import com.sk.weichat.ui.nearby.UserListActivity;

/**
 * 附近的人：不带关键字的用户列表
 */
public class NearPersonActivity extends UserListActivity {
}
