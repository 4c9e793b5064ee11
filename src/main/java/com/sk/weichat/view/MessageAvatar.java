/*
 * A CircleImageView whose image is filled by the shared AvatarHelper instance from a user id.
 */
package com.sk.weichat.view;

import android.content.Context;
import android.util.AttributeSet;

import com.sk.weichat.helper.AvatarHelper;

/**
 * 按用户 id 自己加载的圆形头像
 */
public class MessageAvatar extends CircleImageView {

    public MessageAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUserId(String userId) {
        AvatarHelper.getInstance().displayAvatar(userId, this);
    }
}
