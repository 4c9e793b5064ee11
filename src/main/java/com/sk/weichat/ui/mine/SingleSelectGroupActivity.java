/*
 * Lists every group chat the signed-in user belongs to, read from the local database, and opens
 * the chosen group's chat screen with the QR code image path and invite link this screen was
 * given. The group list and the name list are built in the same order, so the position of a tapped
 * row picks the matching Friend record. A back arrow closes the picker without sending anything.
 */
package com.sk.weichat.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.ui.base.BaseActivity;
import com.sk.weichat.ui.message.ChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择一个群，把二维码图片和链接发到群里
 */
public class SingleSelectGroupActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_select_group);
        // Both extras can be null if the caller did not set them, and they are passed on to the
        // chat screen unchanged.
        final String filePath = getIntent().getStringExtra("filePath");
        final String inviteUrl = getIntent().getStringExtra("inviteUrl");
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText("选择群组");
        // rooms is final so the click listener can index it; names is filled from it one to one,
        // so row n of the list view is rooms.get(n).
        final List<Friend> rooms = FriendDao.getInstance().getAllRooms(coreManager.getSelf().getUserId());
        List<String> names = new ArrayList<>();
        for (Friend room : rooms) {
            names.add(room.getShowName());
        }
        ListView listView = (ListView) findViewById(R.id.group_lv);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Friend room = rooms.get(position);
                Intent intent = new Intent(mContext, ChatActivity.class);
                intent.putExtra("userId", room.getUserId());
                intent.putExtra("nickName", room.getNickName());
                intent.putExtra("friend", room);
                // Marks the chat as opened from this picker, together with the file path and
                // invite link set below.
                intent.putExtra("comeFrom", "QRCODE");
                intent.putExtra("filePath", filePath);
                intent.putExtra("inviteUrl", inviteUrl);
                startActivity(intent);
                // Finishing here means Back from the chat screen does not return to the picker.
                finish();
            }
        });
    }
}
