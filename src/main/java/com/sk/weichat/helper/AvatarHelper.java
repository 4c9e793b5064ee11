/*
 * Builds avatar URLs from the configured download address and a user id, and loads them into image
 * views with Glide. Each load is keyed by the stored update time, so a changed avatar is fetched
 * again instead of being served from the cache.
 */
package com.sk.weichat.helper;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.db.dao.UserAvatarDao;
import com.sk.weichat.ui.base.CoreManager;

/**
 * 头像地址由用户 id 和配置里的下载地址拼成，用 Glide 加载
 */
public class AvatarHelper {
    private static AvatarHelper sInstance;

    public static synchronized AvatarHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AvatarHelper();
        }
        return sInstance;
    }

    /**
     * @param thumb true 取缩略图，false 取原图
     */
    public static String getAvatarUrl(String userId, boolean thumb) {
        if (TextUtils.isEmpty(userId)) {
            return "";
        }
        String base = CoreManager.requireConfig(MyApplication.getContext()).downloadAvatarUrl;
        // The config value is joined as it stands, so it must supply any trailing separator. For
        // example, user "10001" becomes base + "t/10001.jpg" for a thumbnail, or base +
        // "o/10001.jpg" for the original.
        return base + (thumb ? "t/" : "o/") + userId + ".jpg";
    }

    public void displayAvatar(String userId, ImageView imageView) {
        // Uses the thumbnail by default.
        displayAvatar(userId, imageView, true);
    }

    public void displayAvatar(String userId, ImageView imageView, boolean thumb) {
        String url = getAvatarUrl(userId, thumb);
        // An empty id skips Glide and shows the default avatar.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.avatar_normal);
            return;
        }
        Glide.with(MyApplication.getContext())
                .load(url)
                .placeholder(R.drawable.avatar_normal)
                .error(R.drawable.avatar_normal)
                .signature(new StringSignature(UserAvatarDao.getInstance().getUpdateTime(userId)))
                .dontAnimate()
                .into(imageView);
    }
}
