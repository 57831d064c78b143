package com.lanretix.android.klop;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * データベースアクセスユーティリティ
 */
class Database extends SQLiteOpenHelper {
	private static final String	TAG = "Database";

	static String FILE = Log.DIR + "klop.db";

	private static final String		DATABASE_NAME	= "klop.db";			// データベース名
	/**
	 * onUpgrade only logs, so raising this changes no existing tables.
	 */
	private static final int		DATABASE_VERSION	= 2;					// データベースバージョン

	private static SQLiteDatabase	sInstanceW = null;
	private static SQLiteDatabase	sInstanceR = null;

	private Database(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		Log.v(TAG, "Database()");
	}

	// DBを開きDBクラスを返す
	static SQLiteDatabase getInstance(final Context context, final boolean isWritable) {
		Log.v(TAG, "getInstance() isWritable=" + isWritable);
		if(isWritable){
			// The writable database is shared for the process until close(true).
			if(sInstanceW == null){
				Log.d(TAG, "create writable database.");
				sInstanceW = new Database(context).getWritableDatabase();
			}
			return sInstanceW;
		}else{
			// The readable database is shared for the process; close(false) does nothing.
			if(sInstanceR == null){
				Log.d(TAG, "create readable database.");
				sInstanceR = new Database(context).getReadableDatabase();
			}
			return sInstanceR;
		}
	}

	static void close(final boolean isWritable){
		Log.v(TAG, "close() isWritable=" + isWritable);
		if(isWritable){
			if(sInstanceW != null){
				// The field is cleared so the next getInstance(true) reopens the database.
				sInstanceW.close();
				// 閉じたインスタンスを再利用しない
				sInstanceW = null;
			}
		}
	}

	// テーブル新規作成
	@Override
	public void onCreate(final SQLiteDatabase sdb) {
		Log.v(TAG, "onCreate()");

		// テーブル作成
		sdb.execSQL(createTableSql(KlopLocation.LOCATION_TABLE.class, "LOCATION_TABLE"));
		sdb.execSQL(createTableSql(Client.CLIENT_TABLE.class, "CLIENT_TABLE"));
	}

	@Override
	public void onUpgrade(final SQLiteDatabase sdb, final int oldVersion, final int newVersion) {
		Log.v(TAG, "onUpgrade() version: " + oldVersion + " → " + newVersion);
	}

	// データベースのエクスポート
	static void exportDb(final Context context){
		Log.v(TAG, "exportDb()");
	}

	// データベースのインポート
	static void importDb(final Context context) {
		Log.v(TAG, "importDb()");
	}

	// データベースの削除
	static void deleteDb(final Context context) {
		Log.v(TAG, "deleteDb()");
	}

	/**
	 * テーブル作成SQLを作成する。
	 * DBクラスにDbTableインターフェースを継承した列挙型クラスが指定された場合に処理可能
	 * @param <T> DbTableインターフェースを継承する列挙型クラス
	 * @param table テーブルクラス
	 * @param tableName テーブル名
	 * @return テーブル作成SQL
	 */
	static <T extends Enum<T> & DbTable> String createTableSql(final Class<T> table, final String tableName) {
		Log.v(TAG, "createTableSql()");

		final StringBuffer buffer = new StringBuffer();

		for (final T type : table.getEnumConstants()) {
			// Columns follow enum declaration order, and substring(2) drops the leading ", ". For
			// example _id "integer primary key" and LAT "real" give "create table T (_id integer
			// primary key, LAT real);". An enum with no constants throws
			// StringIndexOutOfBoundsException.
			buffer.append(", " + type.name() + " " + type.getOption());
		}

		final StringBuffer sql = new StringBuffer();
				sql.append("create table " + tableName + " (");
				sql.append(buffer.substring(2) + ");");

		Log.v(TAG, sql.toString());

		return sql.toString();
	}

	/**
	 * SELECT文実行
	 * @param context コンテキスト
	 * @param table テーブルクラス
	 * @param selection SQL
	 * @param selectionArgs SQLパラメータ
	 * @param sortOrder ソート順
	 * @param limit 取得最大件数
	 * @return Cursor 抽出結果
	 */
	static Cursor select(final Context context, final String table, final String selection, final String[] selectionArgs,
			final String sortOrder, final String limit) {
		return select(context, table, selection, selectionArgs, sortOrder, limit, true);
	}

	/**
	 * SELECT文実行
	 * @param context コンテキスト
	 * @param table テーブル
	 * @param selection SQL
	 * @param selectionArgs SQLパラメータ
	 * @param sortOrder ソート順
	 * @param limit 取得最大件数
	 * @param retry リトライ（再帰エラー防止用）
	 * @return Cursor 抽出結果
	 */
	static Cursor select(final Context context, final String table, final String selection, final String[] selectionArgs,
			final String sortOrder, final String limit, final boolean retry) {
		Log.v(TAG, "select() table=" + table + " selection=" + selection);

		// At most 10000 rows when no limit is given.
		final String _limit = limit != null ? limit : "10000";	// nullの場合1万件に

		try {
			// データ取得
			return getInstance(context, false).query(table, null, selection, selectionArgs, null, null, sortOrder, _limit);
		} catch (final SQLException e) {
			Log.d(TAG, e);
			return null;
		} catch(final RuntimeException e){
			Log.d(TAG, e);
			if(retry){
				// 1回だけリトライ
				Log.d(TAG, "queryでランタイムエラーが発生したのでもう1度だけ実行する");
				// Passing false stops the recursion after one retry.
				return select(context, table, selection, selectionArgs, sortOrder, limit, false);
			}else{
				return null;
			}
		}
	}

	/**
	 * INSERT文実行
	 * @param context コンテキスト
	 * @param table テーブル名
	 * @param values 値
	 * @return long
	 */
	static long insert(final Context context, final String table, final ContentValues values) {
		Log.v(TAG, "insert() table=" + table);
		// This throws SQLException on failure instead of returning -1; otherwise it returns the
		// new row ID.
		return getInstance(context, true).insertOrThrow(table, null, values);
	}

	/**
	 * UPDATE文実行
	 * @param context コンテキスト
	 * @param table テーブル名
	 * @param whereClause 更新条件
	 * @param whereArgs 更新パラメータ条件
	 * @param values 更新値
	 * @return int ステータス
	 */
	static int update(final Context context, final String table, final String whereClause, final String[] whereArgs, final ContentValues values) {
		Log.v(TAG, "update() table=" + table + " selection=" + whereClause);
		return getInstance(context, true).update(table, values, whereClause, whereArgs);
	}

	/**
	 * DELETE文実行
	 * @param context コンテキスト
	 * @param table テーブル名
	 * @param whereClause 削除条件
	 * @param whereArgs 削除パラメータ条件
	 * @return int ステータス
	 */
	static int delete(final Context context, final String table, final String whereClause, final String[] whereArgs) {
		Log.v(TAG, "delete() table=" + table + " selection=" + whereClause);
		return getInstance(context, true).delete(table, whereClause, whereArgs);
	}

	/**
	 * データ件数取得
	 * @param context コンテキスト
	 * @param table テーブル名
	 * @return 0以上：件数　0：0件
	 */
	static long count(final Context context, final String table){
		// The table must have an _id column.
		final String sql = "select count(_id) from " + table;
		Log.v(TAG, "count() sql="+sql);

		Cursor c = null;
		try{
			c= rowQuery(context, sql);
			// A count query yields one row. Any runtime failure returns 0, so 0 can also mean an
			// error.
			c.moveToLast();
			return c.getLong(0);
		}catch(final RuntimeException e){
			Log.d(TAG, e);
		}finally{
			if(c != null){
				try{
					c.close();
				}catch(final Exception e){}
			}
		}
		return 0;
	}

	/**
	 * SELECT文実行（直接SQLで指定）
	 * @param context コンテキスト
	 * @param sql SQL
	 * @return Cursor 抽出結果
	 */
	static Cursor rowQuery(final Context context, final String sql){
		Log.v(TAG, "rowQuery() sql="+sql);

		return getInstance(context, false).rawQuery(sql, null);
	}

	/**
	 * DBに直接SQLを実行
	 * @param context コンテキスト
	 * @param sql SQL
	 */
	static void exec(final Context context, final String sql, final boolean isWritable) {
		Log.v(TAG, "exec() sql=" + sql);
		// This always uses the shared writable database; isWritable is not read.
		getInstance(context, true).execSQL(sql);
	}
}
