/*
 * SQLite helper for a database file of sector id pairs, with a list table and a history table that
 * also stores a time. Both tables are created on first open through onCreate. The shared
 * mSQLiteDatabase handle is set only by openDataBase and cleared by closeDataBase, and
 * deleteDatabase calls them in that order to find the file and then remove it.
 */
package com.lanretix.android.cheis.sector;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanretix.android.cheis.utils.Log;

import java.io.File;

public class SectorOperation extends SQLiteOpenHelper {
    private SQLiteDatabase mSQLiteDatabase = null;

    /** TAG for SectorOperation */
    private static final String TAG = "SectorOperation";

    /** Database file name */
    private static final String DATABASE_NAME = "qchecker2.db";
    /**
     * onUpgrade only logs, so raising this version would call it without changing any table.
     */
    private static final int 		DB_VERSION = 1;

    public SectorOperation(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "start - onCreate(SQLiteDatabase db)");
        // Both tables are created in the same onCreate call, so a freshly created file has both.
        db.execSQL(SectorListTable.CREATE_TABLE);
        db.execSQL(SectorHistoryTable.CREATE_TABLE);
        Log.d(TAG, "end - onCreate(SQLiteDatabase db)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "start - onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)");

        Log.d(TAG, "end - onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)");
    }

    /**
     * isReadable chooses getReadableDatabase over getWritableDatabase; either call creates the
     * file and runs onCreate if the file does not exist yet.
     */
    private void openDataBase(boolean isReadable) {
        Log.d(TAG, "openDataBase()");
        if (isReadable) {
            mSQLiteDatabase = super.getReadableDatabase();
        } else {
            mSQLiteDatabase = super.getWritableDatabase();
        }
    }

    private void closeDataBase() {
        Log.d(TAG, "closeDataBase()");
        if (null != mSQLiteDatabase) {
            mSQLiteDatabase.close();
            mSQLiteDatabase = null;
        }
    }

    /**
     * Opens the database only to learn its file path and closes the handle before deleting.
     * SQLiteDatabase.deleteDatabase removes the file along with its journal side files. Any error
     * is logged and swallowed, so callers get no sign that deletion failed.
     */
    public void deleteDatabase() {
        Log.d(TAG, "deleteDatabase()");
        try {
            openDataBase(true);
            String dbPath = mSQLiteDatabase.getPath();
            closeDataBase();
            SQLiteDatabase.deleteDatabase(new File(dbPath));
        } catch(Exception e) {
            Log.e(TAG, "deleteDatabase()", e);
        }
    }

    /**
     * Sector List Table
     */
    private class SectorListTable {
        private static final String TABLE_NAME = "list";

        private static final String COLUMN_ID = "_id";
        private static final String COLUMN_ENB_ID = "id1";
        private static final String COLUMN_SECTOR_ID = "id2";

        /**
         * id1 and id2 are required integers; _id uses autoincrement, so ids of deleted rows are
         * not handed out again.
         */
        private static final String CREATE_TABLE =
            "create table " + TABLE_NAME + " (" +
            COLUMN_ID + " integer primary key autoincrement," +
            COLUMN_ENB_ID + " integer not null," +
            COLUMN_SECTOR_ID + " integer not null)";
    }

    /**
     * Sector History Table
     */
    private class SectorHistoryTable {
        private static final String TABLE_NAME = "history";

        private static final String COLUMN_ID = "_id";
        private static final String COLUMN_TIME = "time";
        private static final String COLUMN_ENB_ID = "id1";
        private static final String COLUMN_SECTOR_ID = "id2";

        private static final String CREATE_TABLE =
            "create table " + TABLE_NAME + " (" +
            COLUMN_ID + " integer primary key autoincrement," +
            COLUMN_TIME + " integer," +
            COLUMN_ENB_ID + " integer not null," +
            COLUMN_SECTOR_ID + " integer not null)";
    }
}
