/*
 * Fills list rows with a user's avatar, nickname and distance from the device's current location.
 * getView reuses or inflates row_user, then computes the distance with DistanceUtil when both the
 * user's last login position and the device position are known. Otherwise it shows a message that
 * the user has not shared a location.
 */
package com.sk.weichat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.bean.User;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.util.ViewHolder;

import java.text.DecimalFormat;
import java.util.List;

public class UserAdapter extends BaseAdapter {

    private List<User> mUsers;

    private Context mContext;

    public UserAdapter(List<User> users, Context context) {
        mUsers = users;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the User, so callers read the user from their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when the ListView offers no recycled row. Otherwise the row's views are
        // overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_user, parent, false);
        }
        ImageView avatarImg = ViewHolder.get(convertView, R.id.avatar_img);
        TextView nickNameTv = ViewHolder.get(convertView, R.id.nick_name_tv);
        TextView desTv = ViewHolder.get(convertView, R.id.des_tv);

        User user = mUsers.get(position);
        AvatarHelper.getInstance().displayAvatar(user.getUserId(), avatarImg, true);

        // Coordinates default to 0, and a latitude or longitude of 0 is treated as unknown, both
        // for the user's login log and for the device fix.
        double fLatitude=0.0;
        double fLongitude=0.0;
        if (user != null && user.getLoginLog() != null) {
            fLatitude = user.getLoginLog().getLatitude();
            fLongitude = user.getLoginLog().getLongitude();
        }
        LatLng llA = new LatLng(fLatitude, fLongitude);

        double eLatitude=0.0;
        double eLongitude=0.0;
        if (MyApplication.getInstance().getBdLocationHelper().getLatitude() != 0 && MyApplication.getInstance().getBdLocationHelper().getLongitude() != 0) {
            eLatitude = MyApplication.getInstance().getBdLocationHelper().getLatitude();
            eLongitude = MyApplication.getInstance().getBdLocationHelper().getLongitude();
        }
        LatLng llB = new LatLng(eLatitude, eLongitude);

        // A distance is shown only when all four coordinates are non-zero. A single zero falls
        // through to the not-shared message.
        if (fLatitude != 0 && fLongitude != 0 && eLatitude != 0 && eLongitude != 0) {
            double distance = DistanceUtil.getDistance(llA, llB);
            // The pattern needs no integer digit and allows at most two decimals, so 0.75 formats
            // as ".75" and 3 as "3". A ".0" result has its dot removed, which gives "0".
            DecimalFormat df = new DecimalFormat(".##");
            String temp = df.format(distance);
            // 结果为 ".0" 时去掉小数点
            if (temp.equals(".0")) {
                temp = temp.replaceAll("\\.", "");
            }
            // The row text is a label string resource, the number and a unit string resource,
            // joined by spaces.
            desTv.setText(mContext.getString(R.string.instance_person) + " " + temp + " " + mContext.getString(R.string.instance_));
        } else {
            desTv.setText(R.string.this_friend_not_open_position);
        }

        nickNameTv.setText(user.getNickName());

        return convertView;
    }
}
