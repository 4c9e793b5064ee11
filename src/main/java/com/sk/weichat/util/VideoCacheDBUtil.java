/*
 * Keeps video cache records in a LiteOrm database named VideoCache, reached only through these
 * static methods, which all share the one instance created when the class loads.
 */
package com.sk.weichat.util;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.sk.weichat.MyApplication;
import com.sk.weichat.bean.VideoCacheBean;

import java.util.ArrayList;

public class VideoCacheDBUtil {
    private static LiteOrm liteOrmDB = LiteOrm.newSingleInstance(new DataBaseConfig(MyApplication.getContext(),
            "VideoCache"));

    public static void save(VideoCacheBean cb) {
        liteOrmDB.save(cb);
    }

    public static void delete(VideoCacheBean cb) {
        liteOrmDB.delete(cb);
    }

    public static ArrayList<VideoCacheBean> query() {
        return liteOrmDB.query(new QueryBuilder<VideoCacheBean>(VideoCacheBean.class)
                .appendOrderDescBy("playTime")); // all cached videos, most recently played first
    }

    /**
     * Returns the first record whose key column equals the given key, or null when none matches;
     * the query sets no order, so with duplicate keys any one may come back.
     */
    public static VideoCacheBean query(String key) {
        ArrayList<VideoCacheBean> mList = liteOrmDB.query(new QueryBuilder(VideoCacheBean.class).where("key=?", new String[]{key}));
        if (mList.size() > 0) {
            return mList.get(0);
        } else {
            return null;
        }
    }
}
