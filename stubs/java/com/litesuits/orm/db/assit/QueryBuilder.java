// Stands in for LiteOrm's QueryBuilder (com.litesuits.orm): the where clause and order of a query.
package com.litesuits.orm.db.assit;

public class QueryBuilder<T> {
    public final Class<T> clazz;
    public String where;
    public String[] whereArgs;
    public String orderBy;

    public QueryBuilder(Class<T> clazz) {
        this.clazz = clazz;
    }

    public QueryBuilder<T> where(String where, Object[] args) {
        this.where = where;
        whereArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            whereArgs[i] = String.valueOf(args[i]);
        }
        return this;
    }

    public QueryBuilder<T> appendOrderDescBy(String column) {
        orderBy = (orderBy == null ? "" : orderBy + ", ") + column + " DESC";
        return this;
    }
}
