/*
 * Binds sorted Friend models to rows that show an avatar and display name, with a letter header on
 * the first row of each letter group. A row's section is the character code of its first letter.
 * getView finds the first row of a group by scanning with getPositionForSection, so it expects
 * rows with equal letters to be adjacent.
 */
package com.sk.weichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.sortlist.BaseSortModel;
import com.sk.weichat.util.CommonAdapter;
import com.sk.weichat.util.ViewHolder;

import java.util.List;

/**
 * 按首字母分组的好友列表，每组第一行显示字母
 */
public class FriendSortAdapter extends CommonAdapter<BaseSortModel<Friend>> implements SectionIndexer {

    public FriendSortAdapter(Context context, List<BaseSortModel<Friend>> sortFriends) {
        super(context, sortFriends);
    }

    public void setData(List<BaseSortModel<Friend>> sortFriends) {
        // Replaces the held list reference without copying it, then redraws.
        data = sortFriends;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_sort_friend, parent, false);
        }
        TextView categoryTitleTv = ViewHolder.get(convertView, R.id.catagory_title);
        ImageView avatarImg = ViewHolder.get(convertView, R.id.avatar_img);
        TextView nickNameTv = ViewHolder.get(convertView, R.id.nick_name_tv);

        BaseSortModel<Friend> sortModel = data.get(position);
        // 该组第一行才显示字母
        int section = getSectionForPosition(position);
        // With letters A, A, B: row 1 has section 65, and the first row with 65 is row 0, so row 1
        // hides its header. Row 2 is the first row with 66, so it shows B.
        if (position == getPositionForSection(section)) {
            categoryTitleTv.setVisibility(View.VISIBLE);
            categoryTitleTv.setText(sortModel.getFirstLetter());
        } else {
            categoryTitleTv.setVisibility(View.GONE);
        }
        Friend friend = sortModel.getBean();
        AvatarHelper.getInstance().displayAvatar(friend.getUserId(), avatarImg, true);
        nickNameTv.setText(friend.getShowName());
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        // This is a linear scan, so each row costs one pass over the list; it returns -1 when no
        // row has the section.
        for (int i = 0; i < getCount(); i++) {
            if (getSectionForPosition(i) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        String firstLetter = data.get(position).getFirstLetter();
        // A null or empty letter maps to '#' (35), so those rows group together with any row whose
        // letter starts with '#'.
        return firstLetter == null || firstLetter.isEmpty() ? '#' : firstLetter.charAt(0);
    }
}
