package com.sk.weichat.ui.find;

/**
 * 发现页的“关注”页：广告池，一次看一条广告，可以关注作者
 */
public class DiscoverFragment extends FindPoolFragment {
}
