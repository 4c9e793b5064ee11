package com.sk.weichat.ui.mine;

import com.sk.weichat.ui.find.ComplaintActivity;

/**
 * 投诉建议：即投诉原因的选择页
 */
public class SuggestActivity extends ComplaintActivity {
}
