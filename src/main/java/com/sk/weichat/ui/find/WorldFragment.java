package com.sk.weichat.ui.find;

import com.sk.weichat.ui.newvideo.NewFindVideoFragment;

/**
 * 发现页的“推荐”页：上下滑动的短视频
 */
public class WorldFragment extends NewFindVideoFragment {
}
