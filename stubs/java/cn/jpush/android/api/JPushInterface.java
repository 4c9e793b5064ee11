// Stands in for the push service's JPushInterface (cn.jpush.android.api): a registration id kept for the installation.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

    public static String getRegistrationID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        String id = sp.getString("registrationId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            // The id is made up here and kept locally; the real service returns the id its server
            // assigned.
            sp.edit().putString("registrationId", id).apply();
        }
        return id;
    }
}
