/*
 * Checks the message store behind the model: the key-value rows holding the update time and the
 * new-message flag, an upgrade that fails partway, and the message list written through the model.
 * Two tests take the model's private messageDbHelper by reflection, so they act on the same
 * database the model uses. message builds a PushObject from JSON, and titles renders the model's
 * list as title@stamp so the order can be compared.
 */
package com.lantefen.intellimd.model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lantefen.intellimd.AppTestBase;
import com.lantefen.intellimd.model.db.MessageDbHelper;
import com.lantefen.intellimd.model.vo.PushObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class MessageDbTest extends AppTestBase {

    /**
     * The JSON is joined by hand, so the arguments must not contain quotes. The title is also
     * added to the end of the extra URL, which the last test reads back.
     */
    private static PushObject message(String pushId, long stamp, String title) throws Exception {
        return PushObject.resolveJsonObject(new JSONObject("{\"pushId\":\"" + pushId + "\",\"stamp\":" + stamp
                + ",\"version\":1,\"content\":{\"title\":\"" + title + "\",\"extra\":{\"url\":\"http://w.vendor.example/" + title + "\"}}}"));
    }

    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (PushObject message : model().getMessageList()) {
            titles.add(message.content.title + "@" + message.stamp);
        }
        return titles;
    }

    @Test
    public void keyValueTableReadsMissingAsEmptyUpdatesInPlaceAndDeletes() {
        MessageDbHelper db = ReflectionHelpers.getField(model(), "messageDbHelper");
        // On a fresh store both reads fall back to their empty values, 0 and false.
        assertEquals(0, db.readUpdateTime());
        assertFalse(db.readIsNewMessage());
        // The second argument is the new-message flag: 1 reads back as true and 0 as false.
        db.writeUpdateTime(1000, 1);
        assertEquals(1000, db.readUpdateTime());
        assertTrue(db.readIsNewMessage());
        // A second write replaces the value; a duplicate row would keep reading the first.
        db.writeUpdateTime(2000, 0);
        assertEquals(2000, db.readUpdateTime());
        assertFalse(db.readIsNewMessage());
        db.writeUpdateTime(3000, 1);
        // Cleaning the message list also clears these rows, so both reads return 0 and false
        // again.
        db.cleanMessageList();
        assertEquals(0, db.readUpdateTime());
        assertFalse(db.readIsNewMessage());
    }

    /** An upgrade that cannot create its tables again is undone: the old version and data stay for the next try. */
    @Test
    public void aFailedUpgradeKeepsTheOldVersionAndData() {
        MessageDbHelper db = ReflectionHelpers.getField(model(), "messageDbHelper");
        db.writeUpdateTime(1000, 1);
        // The helper is closed first so the file can be opened directly to add the colliding
        // index.
        db.close();
        SQLiteDatabase file = SQLiteDatabase.openDatabase(app().getDatabasePath("message.db").getPath(), null, 0);
        file.execSQL("create index table_message_tmp on table_message(_stamp)"); // the name the upgrade moves the table to
        file.close();
        // A helper at version 2 runs the upgrade when it opens. The index name is already taken,
        // so open throws SQLException.
        assertThrows(SQLException.class, new MessageDbHelper(app(), 2)::open);
        // The version-1 helper opens the same file again, and the value written before the failed
        // upgrade is still there.
        db.open();
        assertEquals(1000, db.readUpdateTime());
    }

    @Test
    public void messagesUpsertByPushIdComeNewestFirstAndClean() throws Exception {
        model().writeMessageList(Arrays.asList(message("p1", 100, "a"), message("p2", 300, "b"), message("", 200, "c")));
        // "p1" at stamp 400 replaces the row of "a", while the empty pushId of "c" matches
        // nothing. So "c" is stored a second time and the list holds four rows.
        model().writeMessageList(Arrays.asList(message("p1", 400, "a2"), message("", 200, "c")));
        // Sorted by stamp, highest first: 400, 300, 200, 200.
        assertEquals(Arrays.asList("a2@400", "b@300", "c@200", "c@200"), titles());
        PushObject newest = model().getMessageList().get(0);
        assertEquals("p1", newest.pushId);
        // The version is the 1 given in the JSON, and the URL is the one from the replacing
        // message.
        assertEquals(1, newest.version);
        assertEquals("http://w.vendor.example/a2", newest.content.extra.url);
        model().cleanMessageList();
        assertTrue(model().getMessageList().isEmpty());
    }
}
