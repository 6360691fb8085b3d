package com.lantefen.intellimd.spi.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DbUtils {
    public static final String TAG = DbUtils.class.getSimpleName();

    /**
     * Null, empty or whitespace-only names return false without querying; the name is trimmed
     * before binding, so " notes " matches notes.
     */
    public static boolean isTableExist(SQLiteDatabase db, String tableName) throws SQLException {
        if (null == tableName) {
            return false;
        }

        tableName = tableName.trim();
        if (TextUtils.isEmpty(tableName)) {
            return false;
        }

        String sql = "select count(*) from sqlite_master where type ='table' and name =?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{tableName});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    return true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Lists tables and views from both the main and temporary schemas, skipping SQLite's own
     * sqlite_ tables in the main schema, sorted by name.
     */
    public static List<String> getAllTables(SQLiteDatabase db) throws SQLException {
        final List<String> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT name FROM sqlite_master ");
            sb.append("WHERE type IN ('table','view') AND name NOT LIKE 'sqlite_%' ");
            sb.append("UNION ALL ");
            sb.append("SELECT name FROM sqlite_temp_master ");
            sb.append("WHERE type IN ('table','view') ");
            sb.append("ORDER BY 1");

            cursor = db.rawQuery(sb.toString(), null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    result.add(name);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public static List<String> getColumns(SQLiteDatabase db, String tableName) throws SQLException {
        List<String> columns = new ArrayList<>();
        if (!isTableExist(db, tableName))
            return columns;

        String sql = String.format("pragma table_info(%s)", tableName);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    String columnName = cursor.getString(1);
                    columns.add(columnName);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return columns;
    }

    public static void dropTable(SQLiteDatabase db, String tableName) {
        if (!isTableExist(db, tableName)) {
            return;
        }

        String sql = String.format("drop table %s", tableName);
        db.execSQL(sql);
    }

    /**
     * A missing source is skipped; an existing target name makes the alter statement throw.
     */
    public static void renameTable(SQLiteDatabase db, String oldTableName, String newTableName) throws SQLException {
        if (!isTableExist(db, oldTableName)) {
            return;
        }
        String sql = String.format("alter table %s rename to %s", oldTableName, newTableName);
        db.execSQL(sql);
    }

    /**
     * Copies rows from oldTableName into newTableName for the columns both have, in the new
     * table's column order. For example old (a,b,c) and new (c,a,d) give insert into new (c,a)
     * select c,a from old. Nothing happens when either table has no columns or none are shared;
     * columns only in the new table take their defaults.
     */
    public static void recoverTable(SQLiteDatabase db, String oldTableName, String newTableName) throws SQLException {
        List<String> oldColumns = getColumns(db, oldTableName);
        List<String> newColumns = getColumns(db, newTableName);
        if (oldColumns.isEmpty() || newColumns.isEmpty()) {
            return;
        }

        StringBuffer sb = new StringBuffer();
        for (String column : newColumns) {
            if (oldColumns.contains(column)) {
                sb.append(column + ",");
            }
        }

        if (sb.length() < 1) {
            return;
        }

        // Drops the trailing comma the loop leaves.
        String columns = sb.substring(0, sb.length() - 1);
        String sql = String.format("insert into %s (%s) select %s from %s", newTableName, columns, columns, oldTableName);
        db.execSQL(sql);
    }
}
