/*
 * Stores string values under string keys in a two-column text table, using the database
 * DBHelperBase attaches. writeValue does an upsert by checking for the key first, readValue
 * returns the first matching value, and the delete methods remove one key or every row.
 */
package com.lantefen.intellimd.spi.db;

import android.content.ContentValues;
import android.database.Cursor;

public class TableKeyValue extends DbTableBase {
    private static final String TABLE_NAME = "table_key_value";

    private static final String COLUMN_KEY = "_key";
    private static final String COLUMN_VALUE = "_value";

    private static final DbTableBase.Column[] COLUMNS = new DbTableBase.Column[]{
            new DbTableBase.Column(COLUMN_KEY, DATA_TYPE_TEXT),
            new DbTableBase.Column(COLUMN_VALUE, DATA_TYPE_TEXT)
    };

    public TableKeyValue() {
        super(TABLE_NAME, COLUMNS);
    }

    /**
     * A missing key returns an empty string, so an absent entry and a stored empty value read the
     * same; a stored null comes back as null.
     */
    public String readValue(String key) {
        String sql = String.format("select * from %s where %s=?", tableName, COLUMN_KEY);
        String[] selectionArgs = new String[]{key};

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, selectionArgs);
            if (null != cursor && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex(COLUMN_VALUE));
            }
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return "";
    }

    public void writeValue(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_VALUE, value);

        String selection = String.format("%s=?", COLUMN_KEY);
        String[] selectionArgs = new String[]{key};

        // The key column has no unique constraint, so this existence check picks update or insert;
        // update then rewrites every row with that key.
        if (existRow(selection, selectionArgs))
            db.update(tableName, values, selection, selectionArgs);
        else {
            values.put(COLUMN_KEY, key);
            db.insert(tableName, null, values);
        }
    }

    public void deleteValue(String key) {
        String selection = String.format("%s=?", COLUMN_KEY);
        String[] selectionArgs = new String[]{key};

        db.delete(tableName, selection, selectionArgs);
    }

    public void deleteValues() {
        db.delete(tableName, null, null);
    }
}
