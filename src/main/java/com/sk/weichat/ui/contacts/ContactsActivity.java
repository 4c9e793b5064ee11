/*
 * Lists phone contacts as a name and a normalised number, and opens a user search for the number
 * of the tapped row. Contacts are read only once the READ_CONTACTS permission is held, either at
 * once or after the request is granted. They are appended to the list that backs a SimpleAdapter.
 */
package com.sk.weichat.ui.contacts;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.sk.weichat.R;
import com.sk.weichat.ui.base.TitleListActivity;
import com.sk.weichat.ui.nearby.UserListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机联系人，点一个按手机号找用户
 */
public class ContactsActivity extends TitleListActivity {
    /**
     * Each map has the keys name and phone, matching the adapter's from array.
     */
    private List<Map<String, String>> mContacts = new ArrayList<>();
    private SimpleAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListContentView("手机联系人");
        // name goes to text1 and phone to text2 of the built-in two-line row.
        mAdapter = new SimpleAdapter(this, mContacts, android.R.layout.simple_list_item_2,
                new String[]{"name", "phone"}, new int[]{android.R.id.text1, android.R.id.text2});
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the cleaned number to the search as key_word.
                startActivity(new Intent(mContext, UserListActivity.class).putExtra("key_word", mContacts.get(position).get("phone")));
            }
        });
        // The runtime check applies only from API 23; earlier systems grant the permission at
        // install.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
        } else {
            loadContacts();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial leaves the list empty, so the empty view shows.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        }
    }

    private void loadContacts() {
        // Returns one row per phone number, so a contact with two numbers appears twice; rows are
        // sorted by display name.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        // query can return null, and then nothing is listed.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            Map<String, String> contact = new HashMap<>();
            contact.put("name", cursor.getString(0));
            // 去掉空格和横线，再去掉 +86
            contact.put("phone", cursor.getString(1).replaceAll("[\\s-]", "").replaceFirst("^\\+86", ""));
            // e.g. "+86 138-0000-0000" is stored as "13800000000".
            mContacts.add(contact);
        }
        // The cursor is closed before the list refreshes.
        cursor.close();
        mAdapter.notifyDataSetChanged();
    }
}
