/*
 * Opens the separate "klopPoi.db" SQLite file through one helper per process. getInstance builds
 * the helper on its first call and returns that same helper afterwards, and open hands back a
 * writable or readable database from it. The onCreate and onUpgrade hooks run no SQL, so this
 * class creates no tables.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

class DatabasePoi extends SQLiteOpenHelper {
	private static final String	TAG = "DatabasePoi";

	static String FILE = Log.DIR + "klopPoi.db";
	private static final String		DATABASE_NAME	= "klopPoi.db";			// データベース名
	private static final int		DATABASE_VERSION	= 1;					// データベースバージョン

	private static DatabasePoi	sInstance = null;

	private DatabasePoi(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		Log.v(TAG, "DatabasePoi()");
	}

	// DBヘルパーのインスタンスを返す
	static DatabasePoi getInstance(final Context context){
		if(sInstance == null){
			// The helper keeps the context from the first call; contexts passed on later calls are
			// ignored.
			sInstance = new DatabasePoi(context);
		}
		return sInstance;
	}

	SQLiteDatabase open(final boolean isWritable){
		return isWritable ? getWritableDatabase() : getReadableDatabase();
	}

	// テーブル新規作成
	@Override
	public void onCreate(final SQLiteDatabase sdb) {
		Log.v(TAG, "onCreate()");

	}

	@Override
	public void onUpgrade(final SQLiteDatabase sdb, final int oldVersion, final int newVersion) {
		Log.v(TAG, "onUpgrade()");

	}

	// データベースファイルの存在チェック
	static boolean existsDb(final Context context) {
		// Checks the file in the app's database directory, not the FILE path.
		final File db = context.getDatabasePath(DATABASE_NAME);
		final boolean exists = db.exists();
		Log.v(TAG, "exixtsDb() return="+exists);
		return exists;
	}

	// データベースの削除
	static void deleteDb(final Context context) {
		Log.v(TAG, "deleteDb()");

	}
}
