/*
 * Keeps pushed messages in message.db: TableMessage holds the message rows and a key-value table
 * holds the last update time and an is-new flag. Message reads and writes are passed straight to
 * TableMessage. writeUpdateTime writes the two key-value entries together, and cleanMessageList
 * removes them together with the message rows.
 */
package com.lantefen.intellimd.model.db;

import android.content.Context;

import com.lantefen.intellimd.model.vo.PushObject;
import com.lantefen.intellimd.spi.db.DBHelperBase;
import com.lantefen.intellimd.spi.db.TableKeyValue;
import com.branoro.foundation.utils.NumericUtils;

import java.util.List;

public class MessageDbHelper extends DBHelperBase {

    private static final String DATABASE_NAME = "message.db";

    private static final String KEY_UPDATE_TIME = "update-time";
    private static final String KEY_IS_NEW = "is-new-message";

    private TableKeyValue tableKeyValue;

    private TableMessage tableMessage;

    public MessageDbHelper(Context context, int version) {
        super(context, version, DATABASE_NAME);
        tableKeyValue = new TableKeyValue();
        tableMessage = new TableMessage();
        addTable(tableKeyValue);
        addTable(tableMessage);
    }

    public boolean isMessageDataEmpty() {
        return !tableMessage.existData();
    }

    public List<PushObject> getMessageList() {
        return tableMessage.getMessageList();
    }

    public void writeMessage(PushObject messageInformation) {
        tableMessage.writeMessage(messageInformation);
    }

    public void writeMessageList(List<PushObject> messageInformations) {
        tableMessage.writeMessageList(messageInformations);
    }


    /**
     * Message rows are deleted first, then both key-value entries are removed in their own
     * transaction.
     */
    public void cleanMessageList() {
        tableMessage.cleanMessageList();
        tableKeyValue.beginTransaction();
        try {
            tableKeyValue.deleteValue(KEY_UPDATE_TIME);
            tableKeyValue.deleteValue(KEY_IS_NEW);
            tableKeyValue.commitChanged();
        } finally {
            tableKeyValue.endTransaction();
        }
    }

    public long readUpdateTime() {
        return NumericUtils.parseLong(tableKeyValue.readValue(KEY_UPDATE_TIME), 0);
    }

    /**
     * Both values are written in one transaction; is_new is stored as decimal text and only 1 is
     * later read back as true.
     */
    public void writeUpdateTime(long time, int is_new) {
        tableKeyValue.beginTransaction();
        try {
            tableKeyValue.writeValue(KEY_UPDATE_TIME, String.valueOf(time));
            tableKeyValue.writeValue(KEY_IS_NEW, String.valueOf(is_new));
            tableKeyValue.commitChanged();
        } finally {
            tableKeyValue.endTransaction();
        }
    }

    /**
     * Parses the stored flag with 0 as the default; "1" gives true, while "0" or a missing value
     * gives false.
     */
    public boolean readIsNewMessage() {
        String result = tableKeyValue.readValue(KEY_IS_NEW);
        return NumericUtils.parseInt(result, 0)==1;
    }

}
