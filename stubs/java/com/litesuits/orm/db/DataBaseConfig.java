// Stands in for LiteOrm's DataBaseConfig (com.litesuits.orm): which database to open.
package com.litesuits.orm.db;

import android.content.Context;

public class DataBaseConfig {
    public final Context context;
    public final String dbName;

    public DataBaseConfig(Context context, String dbName) {
        this.context = context.getApplicationContext();
        this.dbName = dbName;
    }
}
