/*
 * Base for one table: holds its name and column definitions, generates create and drop statements
 * from them, and offers row counts, existence checks and transaction calls on a database
 * reference. DBHelperBase injects that reference when the database is created or opened and clears
 * it on close, so the helper must be open before any method here runs. Subclasses add typed reads
 * and writes on the protected db.
 */
package com.lantefen.intellimd.spi.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public abstract class DbTableBase {
    public static final String DATA_TYPE_INTEGER = "integer";
    public static final String DATA_TYPE_TEXT = "text";
    public static final String DATA_TYPE_DOUBLE = "double";
    /**
     * These strings go verbatim into the create statement as column types; SQLite accepts the
     * names double and long and derives a type affinity from them.
     */
    public static final String DATA_TYPE_LONG = "long";

    public static class Column {
        public final String name;
        public final String type;

        public Column(String name, String type) {
            this.name = name;
            this.type = type;
        }
    }

    protected final String tableName;
    protected final Column[] columns;
    protected SQLiteDatabase db;

    public DbTableBase(String tableName, Column[] columns) {
        this.tableName = tableName;
        this.columns = columns;
    }

    /**
     * Package-private so that only DBHelperBase in this package can attach or detach the database.
     */
    void setSQLiteDatabase(SQLiteDatabase db) {
        this.db = db;
    }

    public String getTableName() {
        return tableName;
    }

    public Column[] getColumns() {
        return columns;
    }

    public void recreateTable() {
        dropTable();
        createTable();
    }

    public void createTable() {
        StringBuilder sb = new StringBuilder();
        Column[] columns = getColumns();

        // Joins columns as name-type pairs separated by commas; for example _key text and _value
        // text give create table t (_key text,_value text).
        for (Column column : columns) {
            if (sb.length() > 1)
                sb.append(",");
            sb.append(column.name).append(" ").append(column.type);
        }

        String sql = String.format("create table %s (%s)", getTableName(), sb.toString());
        db.execSQL(sql);
    }

    /**
     * Uses drop table without if exists, so the table must exist; recreateTable shares that
     * precondition.
     */
    public void dropTable() {
        String sql = String.format("drop table %s;", getTableName());
        db.execSQL(sql);
    }

    public int getRowCount() {
        return getRowCount(null, null);
    }

    public int getRowCount(String selection, String[] selectionArgs) {
        return getRowCount(db, tableName, selection, selectionArgs);
    }

    public boolean existData() {
        return existRow(null, null);
    }

    public boolean existRow(String selection, String[] selectionArgs) {
        return existRow(db, tableName, selection, selectionArgs);
    }

    /**
     * Pair these as begin, commitChanged on success, then endTransaction; ending without
     * commitChanged rolls the changes back.
     */
    public void beginTransaction() {
        db.beginTransaction();
    }

    public void commitChanged() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    /**
     * selection goes after where as raw SQL and its ? placeholders are bound from selectionArgs;
     * an empty selection counts every row, and a cursor with no row yields 0.
     */
    protected static int getRowCount(SQLiteDatabase db, String tableName, String selection, String[] selectionArgs) {
        String sql = null;
        if (TextUtils.isEmpty(selection)) {
            sql = String.format("select count(*) from %s", tableName);
        } else {
            sql = String.format("select count(*) from %s where %s", tableName, selection);
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, selectionArgs);
            // count(*) yields a single row holding the count
            if (null != cursor && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Selecting a constant with limit 1 lets SQLite stop at the first match, so the cursor count
     * is 0 or 1.
     */
    protected static boolean existRow(SQLiteDatabase db, String tableName, String selection, String[] selectionArgs) {
        String sql = null;
        if (TextUtils.isEmpty(selection)) {
            sql = String.format("select 1 from %s limit 1", tableName);
        } else {
            sql = String.format("select 1 from %s where %s limit 1", tableName, selection);
        }
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, selectionArgs);
            if (null != cursor) {
                int row = cursor.getCount();
                return row > 0;
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return false;
    }
}
