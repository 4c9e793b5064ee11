/*
 * Edits the local labels of one friend. It reads that friend's labels from LabelDao and joins
 * their names into a text field. On save it splits the text on either comma style, trims, drops
 * blanks and passes the names to setFriendLabels.
 */
package com.sk.weichat.ui.message.single;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sk.weichat.R;
import com.sk.weichat.bean.Label;
import com.sk.weichat.db.dao.LabelDao;
import com.sk.weichat.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置好友所在的标签，多个标签用逗号隔开，存在本地
 */
public class SetLabelActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_text);
        final String ownerId = coreManager.getSelf().getUserId();
        final String userId = getIntent().getStringExtra("userId");
        List<String> names = new ArrayList<>();
        for (Label label : LabelDao.getInstance().getFriendLabelList(ownerId, userId)) {
            names.add(label.getGroupName());
        }
        final EditText etLabels = findViewById(R.id.et_text);
        etLabels.setHint("标签，多个用逗号隔开");
        // Existing labels are joined with the full-width comma "，", which the save step also
        // accepts as a separator.
        etLabels.setText(TextUtils.join("，", names));
        findViewById(R.id.iv_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText("设置标签");
        TextView tvSave = findViewById(R.id.tv_title_right);
        tvSave.setText("保存");
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> groupNames = new ArrayList<>();
                // The regex matches both "," and "，"; for example "家人, 同事，，" becomes ["家人", "同事"].
                // Duplicates are kept, so "a,a" passes two entries.
                for (String name : etLabels.getText().toString().split("[,，]")) {
                    if (!TextUtils.isEmpty(name.trim())) {
                        groupNames.add(name.trim());
                    }
                }
                // An empty field gives an empty list, which is still passed on rather than
                // skipped.
                LabelDao.getInstance().setFriendLabels(ownerId, userId, groupNames);
                finish();
            }
        });
    }
}
