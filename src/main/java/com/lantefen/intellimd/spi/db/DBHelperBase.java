/*
 * Manages one SQLite database for a set of registered table objects and keeps each table's
 * database reference in step with the connection. Subclasses register tables with addTable before
 * open. open resolves the file path, lazily creates the inner SQLiteOpenHelper and gets a writable
 * database. That triggers onCreate or onUpgrade, then onOpen, which hands the database to every
 * table. close clears those references, and all connection changes run under dbLocker.
 */
package com.lantefen.intellimd.spi.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lantefen.intellimd.utils.MDLog;
import com.branoro.foundation.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class DBHelperBase {
    private static final String TmpSuffix = "_tmp";
    /**
     * Created on the first open and reused after close, so the path and version it was built with
     * stay fixed for this helper object.
     */
    private InnerSQLiteOpenHelper openHelper;
    private SQLiteDatabase db;
    private final List<DbTableBase> tables = new ArrayList<>();
    protected final Object dbLocker = new Object();
    protected Context context;
    protected String dbName;
    protected String dbPath;
    protected int version;

    public DBHelperBase(Context context, int version, String dbName) {
        this.context = context;
        this.version = version;
        this.dbName = dbName;
    }

    protected void addTable(DbTableBase table) {
        tables.add(table);
    }

    protected void removeTable(DbTableBase table) {
        tables.remove(table);
    }

    public void open() {
        synchronized (dbLocker) {
            // The path is resolved once; if the subclass returns nothing, the bare dbName goes to
            // SQLiteOpenHelper, which places it in the app's default database directory.
            if (TextUtils.isEmpty(dbPath)) {
                dbPath = getDatabasePath();
            }
            String path = null;
            if (!TextUtils.isEmpty(dbPath)) {
                FileUtils.createDirectory(dbPath);
                path = dbPath;
            } else {
                path = dbName;
            }
            if (null == openHelper) {
                openHelper = new InnerSQLiteOpenHelper(context, path, null, version);
            }
            // getWritableDatabase is where creation, upgrade and onOpen run, so tables get their
            // reference only through this call.
            if (null == db || !db.isOpen()) {
                db = openHelper.getWritableDatabase();
            }
        }
    }

    public void close() {
        synchronized (dbLocker) {
            if (db != null) {
                db.close();
            }
            if (openHelper != null) {
                openHelper.close();
            }
            // Tables are detached here, so any later query through them hits a null reference
            // instead of a closed database.
            for (DbTableBase table : tables) {
                table.setSQLiteDatabase(null);
            }
        }
    }

    /**
     * Subclasses override this to choose where the database file lives; null or empty falls back
     * to dbName.
     */
    protected String getDatabasePath() {
        return null;
    }

    private class InnerSQLiteOpenHelper extends SQLiteOpenHelper {

        public InnerSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            super.onConfigure(db);
            // Sets the collation locale to Chinese on every connection, before creation or upgrade
            // runs.
            db.setLocale(Locale.CHINA);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);

            for (DbTableBase table : tables) {
                table.setSQLiteDatabase(db);
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (DbTableBase table : tables) {
                table.setSQLiteDatabase(db);
                table.createTable();
            }
        }

        /**
         * No per-version scripts are used: every table is rebuilt from the current definitions,
         * and rows are copied back for the columns both versions share.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            MDLog.i(String.format("upgrade database(%s -> %s)", oldVersion, newVersion));

            try {
                shiftAllTables(db);
            } catch (Exception e) {
                MDLog.e(String.format("upgrade database failed"));
                e.printStackTrace();
                throw e; // the upgrade is rolled back, the old version kept and tried again at the next open
            }
        }


        /**
         * Runs in three passes: rename each existing table to name_tmp, create the current tables,
         * then copy matching columns from each temporary table into its new namesake. For example
         * old notes(a,b) becomes notes_tmp, onCreate builds notes(a,c), and only column a is
         * copied. A failure on one table is logged and skipped so the others still migrate, and
         * dropTable clears any stale _tmp table before each rename.
         */
        private void shiftAllTables(SQLiteDatabase db) throws SQLException {
            List<String> oldTables = DbUtils.getAllTables(db);

            for (String table : oldTables) {
                try {
                    String tmpTableName = table + TmpSuffix;
                    DbUtils.dropTable(db, tmpTableName);
                    DbUtils.renameTable(db, table, tmpTableName);
                } catch (SQLException e) {
                    MDLog.w(String.format("rename table[%s] failed", table));
                    e.printStackTrace();
                }
            }

            onCreate(db);

            for (String table : oldTables) {
                try {
                    DbUtils.recoverTable(db, table + TmpSuffix, table);
                } catch (SQLException e) {
                    MDLog.w(String.format("recover table[%s] failed", table));
                    e.printStackTrace();
                }
            }
        }
    }
}
