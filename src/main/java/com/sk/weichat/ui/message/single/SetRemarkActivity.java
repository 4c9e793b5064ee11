/*
 * Edits a friend's remark name locally. It loads the friend for the login user and the "userId"
 * extra, pre-fills the field, and on save writes the trimmed text back through
 * createOrUpdateFriend.
 */
package com.sk.weichat.ui.message.single;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.Friend;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.ui.base.BaseActivity;

/**
 * 设置好友的备注名，存在本地
 */
public class SetRemarkActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_text);
        // The lookup can return null when no local record exists; the field then starts empty and
        // saving only closes the page.
        final Friend friend = FriendDao.getInstance().getFriend(coreManager.getSelf().getUserId(), getIntent().getStringExtra("userId"));
        final EditText etRemark = findViewById(R.id.et_text);
        etRemark.setHint("备注名");
        if (friend != null) {
            etRemark.setText(friend.getRemarkName());
        }
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText("设置备注");
        TextView tvSave = findViewById(R.id.tv_title_right);
        tvSave.setText("保存");
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (friend != null) {
                    // A cleared field saves an empty string as the remark.
                    friend.setRemarkName(etRemark.getText().toString().trim());
                    FriendDao.getInstance().createOrUpdateFriend(friend);
                }
                finish();
            }
        });
    }
}
