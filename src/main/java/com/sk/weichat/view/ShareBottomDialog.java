/*
 * Builds and immediately shows a share sheet anchored to the bottom of the screen, with a
 * horizontal strip of friends taken from JSON objects. createDialog inflates the layout and passes
 * it to initDialogView, which binds the views into static fields and attaches the adapter;
 * createDialog then wraps the view in a full-width Dialog. All state lives in static fields, so
 * each call replaces the views, dialog, context and adapter set by the previous call. The adapter
 * and its view holders read the static context when they inflate rows, load avatars and show
 * toasts.
 */
package com.sk.weichat.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.sk.weichat.R;
import com.sk.weichat.helper.AvatarHelper;
import com.sk.weichat.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShareBottomDialog {

    private static TextView tvFriendsCircle, tvWeChatFriends, tvQQZone, tvQQ, tvWeibo;
    private static TextView tvShareCode, tvCollection, tvDownLoad, tvReport, tvCancel;
    private static RecyclerView recyclerFriends;
    private static List<JSONObject> friendsList = new ArrayList<>();
    private static Dialog shareBottomDialog;
    private static Context context;

    /**
     * Returns a dialog that is already showing, so callers do not need to call show() themselves.
     * The friendsList parameter hides the static field with the same name.
     */
    public static Dialog createDialog(Context context, List<JSONObject> friendsList) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_find_pool_share_layout, null, false);
        initDialogView(view, friendsList);

        shareBottomDialog = new Dialog(context, R.style.BuyDialog);
        shareBottomDialog.setCancelable(true);
        shareBottomDialog.setContentView(view);
        // The cancel listener is attached in initDialogView, before this dialog exists, so it
        // finds the dialog through this tag when it is clicked.
        tvCancel.setTag(shareBottomDialog);
        // Kept statically because the adapter reads it when rows are bound. Rows are built only
        // after show() below, by which time this field holds the current context.
        ShareBottomDialog.context = context;

        Window window = shareBottomDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A full-width, content-height window combined with bottom gravity makes the dialog act as
        // a sheet along the bottom edge.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);

        shareBottomDialog.show();

        return shareBottomDialog;
    }

    /**
     * Overwrites every static view reference from any earlier dialog with views from this inflated
     * layout, then wires the friend list and the cancel button.
     */
    private static void initDialogView(View view, List<JSONObject> friendsList) {
        recyclerFriends = view.findViewById(R.id.recyclerFriends);
        tvFriendsCircle = view.findViewById(R.id.tvFriendsCircle);
        tvWeChatFriends = view.findViewById(R.id.tvWeChatFriends);
        tvQQZone = view.findViewById(R.id.tvQQZone);
        tvQQ = view.findViewById(R.id.tvQQ);
        tvWeibo = view.findViewById(R.id.tvWeibo);
        tvCollection = view.findViewById(R.id.tvCollection);
        tvShareCode = view.findViewById(R.id.tvShareCode);
        tvDownLoad = view.findViewById(R.id.tvDownLoad);
        tvReport = view.findViewById(R.id.tvReport);
        tvCancel = view.findViewById(R.id.tvCancel);


        tvDownLoad.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });


        // Each call shows the friendsList it is given.
        adapter = new MyFriendAdapter(friendsList);
        recyclerFriends.setAdapter(adapter);
        // A horizontal manager lays the friends out in one row that scrolls sideways.
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerFriends.setLayoutManager(manager);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog this button belongs to.
                ((Dialog) v.getTag()).dismiss();
            }
        });
    }

    /**
     * Holds the adapter of the most recently created dialog.
     */
    private static MyFriendAdapter adapter;

    /**
     * Binds each JSON object to one row, reading its "toNickname" and "toUserId" keys. The adapter
     * keeps the list it is given rather than a copy.
     */
    public static class MyFriendAdapter extends RecyclerView.Adapter<MyFriendAdapter.MainViewHolder> {

        private final List<JSONObject> friendsList;

        public MyFriendAdapter(List<JSONObject> friendsList) {
            this.friendsList = friendsList;
        }

        @NonNull
        @Override
        public MainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.item_friends_layout, parent, false);

            return new MainViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(@NonNull MainViewHolder holder, int position) {

            JSONObject jsonObject = friendsList.get(position);

            // optString does not throw when a key is absent, so an incomplete entry still produces
            // a row.
            String toNickname = jsonObject.optString("toNickname");
            String toUserId = jsonObject.optString("toUserId");
            holder.tvNickName.setText(toNickname);
            // The avatar is not stored in the entry. Its URL is built from the user id.
            String avatarUrl = AvatarHelper.getAvatarUrl(toUserId, false);
            // Glide decodes the image as a bitmap and center-crops it. If loading fails, it shows
            // the app logo instead.
            Glide.with(context).load(avatarUrl).asBitmap()
                    .error(R.mipmap.pic_app_logo)
                    .centerCrop().into(new BitmapImageViewTarget(holder.ivAvatar) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    holder.ivAvatar.setImageDrawable(circularBitmapDrawable);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the strip shows no rows instead of throwing.
            return friendsList == null ? 0 : friendsList.size();
        }

        /**
         * This is an inner class, so each holder is tied to its adapter instance.
         */
        public class MainViewHolder extends RecyclerView.ViewHolder {

            private final TextView tvNickName;
            private final ImageView ivAvatar;

            public MainViewHolder(@NonNull View itemView) {
                super(itemView);
                tvNickName = itemView.findViewById(R.id.tvNickName);
                ivAvatar = itemView.findViewById(R.id.ivAvatar);

                // Only the avatar reacts to clicks. Tapping the nickname does nothing.
                ivAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.showToast(context, "...");
                    }
                });
            }
        }

    }

}
