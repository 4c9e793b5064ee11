// Stands in for LiteOrm (com.litesuits.orm): beans kept in SQLite, one table per class, one column per field.
package com.litesuits.orm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.QueryBuilder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Columns are the class's own non-static, non-transient fields of type String, a number or boolean.
 * A field named "id" or "_id" is the primary key: a numeric key of 0 is assigned on saving, saving a
 * bean with a stored key replaces it, and deleting goes by the key. Without one, deleting removes the
 * rows equal to the bean in every column.
 */
public class LiteOrm {
    private static LiteOrm instance;
    private final SQLiteDatabase db;
    private final Set<Class<?>> tables = new HashSet<>();

    private LiteOrm(DataBaseConfig config) {
        db = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
    }

    public static synchronized LiteOrm newSingleInstance(DataBaseConfig config) {
        if (instance == null) {
            instance = new LiteOrm(config);
        }
        return instance;
    }

    public synchronized long save(Object bean) {
        List<Field> fields = table(bean.getClass());
        Field key = key(fields);
        ContentValues values = new ContentValues();
        for (Field f : fields) {
            Object v = get(f, bean);
            if (f == key && v instanceof Number && ((Number) v).longValue() == 0) {
                continue;
            } else if (v == null) {
                values.putNull(f.getName());
            } else if (v instanceof Boolean) {
                values.put(f.getName(), (Boolean) v ? 1 : 0);
            } else {
                values.put(f.getName(), v.toString());
            }
        }
        long row = db.insertWithOnConflict(name(bean.getClass()), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (key != null && !values.containsKey(key.getName())) {
            set(key, bean, key.getType() == int.class || key.getType() == Integer.class ? (Object) (int) row : row);
        }
        return row;
    }

    public synchronized int delete(Object bean) {
        List<Field> fields = table(bean.getClass());
        Field key = key(fields);
        List<Field> match = new ArrayList<>();
        if (key != null) {
            match.add(key);
        } else {
            match.addAll(fields);
        }
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        for (Field f : match) {
            Object v = get(f, bean);
            where.append(where.length() == 0 ? "" : " AND ").append('"').append(f.getName()).append('"');
            if (v == null) {
                where.append(" IS NULL");
            } else {
                where.append("=?");
                args.add(v instanceof Boolean ? ((Boolean) v ? "1" : "0") : v.toString());
            }
        }
        return db.delete(name(bean.getClass()), where.toString(), args.toArray(new String[0]));
    }

    public synchronized <T> ArrayList<T> query(QueryBuilder<T> qb) {
        List<Field> fields = table(qb.clazz);
        ArrayList<T> list = new ArrayList<>();
        try (Cursor c = db.query(name(qb.clazz), null, qb.where, qb.whereArgs, null, null, qb.orderBy)) {
            Constructor<T> constructor = qb.clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (c.moveToNext()) {
                T bean = constructor.newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (!c.isNull(i)) {
                        set(f, bean, read(c, i, f.getType()));
                    }
                }
                list.add(bean);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private static Object read(Cursor c, int i, Class<?> type) {
        if (type == String.class) {
            return c.getString(i);
        } else if (type == int.class || type == Integer.class) {
            return c.getInt(i);
        } else if (type == long.class || type == Long.class) {
            return c.getLong(i);
        } else if (type == float.class || type == Float.class) {
            return c.getFloat(i);
        } else if (type == double.class || type == Double.class) {
            return c.getDouble(i);
        } else if (type == short.class || type == Short.class) {
            return c.getShort(i);
        } else {
            return c.getInt(i) != 0;
        }
    }

    /** The class's columns; its table is made on first use. */
    private List<Field> table(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field f : clazz.getDeclaredFields()) {
            int mod = f.getModifiers();
            if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic() && isColumn(f.getType())) {
                f.setAccessible(true);
                fields.add(f);
            }
        }
        if (tables.add(clazz)) {
            Field key = key(fields);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name(clazz)).append(" (");
            for (Field f : fields) {
                sql.append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()))
                        .append(f == key ? " PRIMARY KEY" : "").append(", ");
            }
            sql.setLength(sql.length() - 2);
            // An existing table is left as it is, so a field added later gets no column; LiteOrm
            // itself adds missing columns.
            db.execSQL(sql.append(')').toString());
        }
        return fields;
    }

    /**
     * The key is found by field name here; LiteOrm itself uses the field marked with its
     * PrimaryKey annotation.
     */
    private static Field key(List<Field> fields) {
        for (Field f : fields) {
            if (f.getName().equals("id") || f.getName().equals("_id")) {
                return f;
            }
        }
        return null;
    }

    private static boolean isColumn(Class<?> type) {
        return type == String.class || type.isPrimitive() && type != char.class && type != void.class
                || Number.class.isAssignableFrom(type) || type == Boolean.class;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        return type == float.class || type == double.class || type == Float.class || type == Double.class
                ? "REAL" : "INTEGER";
    }

    private static String name(Class<?> clazz) {
        return '"' + clazz.getSimpleName() + '"';
    }

    private static void set(Field f, Object bean, Object value) {
        try {
            f.set(bean, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object get(Field f, Object bean) {
        try {
            return f.get(bean);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
