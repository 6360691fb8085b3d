/*
 * Defines the SQLite table of pushed messages and maps its rows to and from PushObject, giving
 * each field of the nested content and extra objects its own column. Messages are read newest
 * first by stamp. They are written one at a time as an insert-or-update keyed on push id, or as a
 * batch inside one database transaction. Rows can be deleted by push id or all at once. Both
 * queries close their Cursor in a finally block.
 */
package com.lantefen.intellimd.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.lantefen.intellimd.AppConfig;
import com.lantefen.intellimd.model.vo.PushObject;
import com.lantefen.intellimd.spi.db.DbTableBase;
import com.lantefen.intellimd.utils.MDLog;

import java.util.ArrayList;
import java.util.List;

public class TableMessage extends DbTableBase {

    private static final String TABLE_NAME = "table_message";

    private static final String COLUMN_ID = "_ID";
    private static final String COLUMN_PUSH_ID = "_push_id";
    private static final String COLUMN_STAMP = "_stamp";
    private static final String COLUMN_SOURCE = "_source";
    private static final String COLUMN_EXPIRE = "_expire";
    private static final String COLUMN_APP_ID = "_app_id";
    private static final String COLUMN_VERSION = "_version";
    private static final String COLUMN_CONTENT_ICON = "_content_icon";
    private static final String COLUMN_CONTENT_ACTION = "_content_action";
    private static final String COLUMN_CONTENT_TITLE = "_content_title";
    private static final String COLUMN_CONTENT_BODY = "_content_body";
    private static final String COLUMN_CONTENT_SHOW_TYPE = "_content_show_type";
    private static final String COLUMN_CONTENT_EXTRA_POSITIVE = "_content_extra_positive";
    private static final String COLUMN_CONTENT_EXTRA_NEGATIVE = "_content_extra_negative";
    private static final String COLUMN_CONTENT_EXTRA_URL = "_content_extra_url";
    private static final String COLUMN_CONTENT_EXTRA_DEVICE_ID = "_content_extra_deviceId";

    /**
     * Column definitions passed to DbTableBase along with the table name; these names must match
     * the ones used in the queries and ContentValues below.
     */
    private static final Column[] columns = new Column[] {
            new Column(COLUMN_ID, "text"),
            new Column(COLUMN_PUSH_ID, "text"),
            new Column(COLUMN_STAMP, "long"),
            new Column(COLUMN_SOURCE, "text"),
            new Column(COLUMN_EXPIRE, "long"),
            new Column(COLUMN_CONTENT_ICON, "text"),
            new Column(COLUMN_CONTENT_ACTION, "integer"),
            new Column(COLUMN_CONTENT_TITLE, "text"),
            new Column(COLUMN_CONTENT_BODY, "text"),
            new Column(COLUMN_CONTENT_SHOW_TYPE, "integer"),
            new Column(COLUMN_VERSION, "text"),
            new Column(COLUMN_APP_ID, "text"),
            new Column(COLUMN_CONTENT_EXTRA_POSITIVE, "text"),
            new Column(COLUMN_CONTENT_EXTRA_NEGATIVE, "text"),
            new Column(COLUMN_CONTENT_EXTRA_URL, "text"),
            new Column(COLUMN_CONTENT_EXTRA_DEVICE_ID, "text")
    };

    public TableMessage() {
        super(TABLE_NAME, columns);
    }

    /**
     * Returns the distinct values of one column, optionally filtered. The where text is placed
     * into the SQL as given and args fill its ? placeholders in order, for example where
     * "_source=?" with args {"x"}. An empty or null where means no filter, and no matching rows
     * gives an empty list.
     */
    private List<String> getColumnValueList(String column, String where, String[] args) {
        List<String> list = new ArrayList<>();

        String sql;
        if (TextUtils.isEmpty(where)) {
            sql = String.format("select distinct %s from %s", column, tableName);
        } else {
            sql = String.format("select distinct %s from %s where %s", column, tableName, where);
        }

        Cursor c = null;
        try {
            c = db.rawQuery(sql, args);
            if (c != null) {
                while (c.moveToNext()) {
                    // The value is looked up by the column name, so column must also be the name
                    // of the result column.
                    String item = c.getString(c.getColumnIndex(column));
                    list.add(item);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return list;
    }

    /**
     * Returns every stored message, newest first.
     */
    public List<PushObject> getMessageList() {
        return innerGetMessageList(null, null);
    }

    /**
     * Builds one PushObject per row with fresh Content and Extra objects, so the caller gets a
     * complete object tree even when columns are null. Rows come sorted by _stamp descending, so a
     * row with stamp 200 comes before one with stamp 100.
     */
    private List<PushObject> innerGetMessageList(String where, String[] args) {
        List<PushObject> list = new ArrayList<>();

        String sql;
        if (TextUtils.isEmpty(where)) {
            sql = String.format("select * from %s order by \"_stamp\" DESC", tableName);
        } else {
            sql = String.format("select * from %s where %s order by \"_stamp\" DESC", tableName, where);
        }
        MDLog.i("stamp sql is " + sql);

        Cursor c = null;
        try {
            c = db.rawQuery(sql, args);
            // moveToFirst returns false for an empty result, so the do-while body runs only when
            // at least one row exists and the list stays empty otherwise.
            if (c != null && c.moveToFirst()) {
                do {
                    PushObject item = new PushObject();
                    item.pushId = c.getString(c.getColumnIndex(COLUMN_PUSH_ID));
                    item.stamp = c.getLong(c.getColumnIndex(COLUMN_STAMP));
                    item.source = c.getString(c.getColumnIndex(COLUMN_SOURCE));
                    item.expire = c.getLong(c.getColumnIndex(COLUMN_EXPIRE));
                    item.content = new PushObject.Content();
                    item.appId = c.getString(c.getColumnIndex(COLUMN_APP_ID));
                    item.version = c.getInt(c.getColumnIndex(COLUMN_VERSION));
                    item.content.icon = c.getString(c.getColumnIndex(COLUMN_CONTENT_ICON));
                    item.content.action = c.getInt(c.getColumnIndex(COLUMN_CONTENT_ACTION));
                    item.content.title = c.getString(c.getColumnIndex(COLUMN_CONTENT_TITLE));
                    item.content.body = c.getString(c.getColumnIndex(COLUMN_CONTENT_BODY));
                    item.content.showType = c.getInt(c.getColumnIndex(COLUMN_CONTENT_SHOW_TYPE));
                    item.content.extra = new PushObject.Extra();
                    item.content.extra.positiveBtnName = c.getString(c.getColumnIndex(COLUMN_CONTENT_EXTRA_POSITIVE));
                    item.content.extra.negativeBtnName = c.getString(c.getColumnIndex(COLUMN_CONTENT_EXTRA_NEGATIVE));
                    item.content.extra.url = c.getString(c.getColumnIndex(COLUMN_CONTENT_EXTRA_URL));
                    item.content.extra.deviceId = c.getString(c.getColumnIndex(COLUMN_CONTENT_EXTRA_DEVICE_ID));

                    list.add(item);
                } while (c.moveToNext());
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return list;
    }

    /**
     * Upserts by push id: a non-empty push id that already has a row updates that row, and
     * anything else inserts a new row. messageInformation.content and content.extra must be
     * non-null, since their fields are read unconditionally.
     */
    public void writeMessage(PushObject messageInformation) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STAMP, messageInformation.stamp);
        values.put(COLUMN_SOURCE, messageInformation.source);
        values.put(COLUMN_EXPIRE, messageInformation.expire);
        values.put(COLUMN_APP_ID, messageInformation.appId);
        values.put(COLUMN_VERSION, messageInformation.version);
        values.put(COLUMN_CONTENT_ICON, messageInformation.content.icon);
        values.put(COLUMN_CONTENT_ACTION, messageInformation.content.action);
        values.put(COLUMN_CONTENT_TITLE, messageInformation.content.title);
        values.put(COLUMN_CONTENT_BODY, messageInformation.content.body);
        values.put(COLUMN_CONTENT_SHOW_TYPE, messageInformation.content.showType);
        values.put(COLUMN_CONTENT_EXTRA_POSITIVE, messageInformation.content.extra.positiveBtnName);
        values.put(COLUMN_CONTENT_EXTRA_NEGATIVE, messageInformation.content.extra.negativeBtnName);
        values.put(COLUMN_CONTENT_EXTRA_URL, messageInformation.content.extra.url);
        values.put(COLUMN_CONTENT_EXTRA_DEVICE_ID, messageInformation.content.extra.deviceId);

        String clause = String.format("%s=?", COLUMN_PUSH_ID);
        // A null or empty push id leaves args null, which skips the existence check and always
        // inserts, so such messages are never merged with earlier ones.
        String[] args = !TextUtils.isEmpty(messageInformation.pushId) ? new String[] {messageInformation.pushId} : null;
        if (args != null && existRow(clause, args)) {
            // The push id column is not in values here, so an update keeps the existing push id
            // and overwrites every other written column.
            db.update(tableName, values, clause, args);
        } else {
            // The push id is added only on insert and is stored exactly as given, including null
            // or empty.
            values.put(COLUMN_PUSH_ID, messageInformation.pushId);
            db.insert(tableName, null, values);
        }
    }

    /**
     * All messages are written inside one database transaction. setTransactionSuccessful is
     * reached only if every writeMessage returns, so an exception on any item leaves the whole
     * batch uncommitted when endTransaction runs.
     */
    public void writeMessageList(List<PushObject> messageInformations) {
        MDLog.i(String.format("want to write %s message item(s).", messageInformations.size()));

        db.beginTransaction();
        try {

            // In debug builds the loop also counts the items written and logs that count next to
            // the requested size.
            if (AppConfig.DEBUG) {
                int count = 0;
                for (PushObject messageInformation : messageInformations) {
                    writeMessage(messageInformation);
                    count++;
                }
                MDLog.i(String.format("actual write %s message item(s).", count));

                int loss = count - messageInformations.size();
                if (loss > 0) {
                    MDLog.e(String.format("missing %s message item(s).", loss));
                }
            } else {
                for (PushObject messageInformation : messageInformations) {
                    writeMessage(messageInformation);
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes every row whose push id equals messageId.
     */
    public void deleteMessageInformation(String messageId) {
        String clause = String.format("%s=?", COLUMN_PUSH_ID);
        String[] args = new String[] {messageId};
        db.delete(tableName, clause, args);
    }

    public void cleanMessageList() {
        // A null where clause removes all rows of the table.
        db.delete(tableName, null, null);
    }

}
