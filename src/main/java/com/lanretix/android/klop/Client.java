/*
 * Maps rows of a client table, reached through a content provider, to Client objects and back, and
 * reads, filters, saves and deletes them. Reads flow from gets(context, uri, ignoreList) through
 * getCursor into toList, and other read methods build a URI and end in that one. Writes turn a
 * Client into ContentValues with toContentValues, then go through replaceInto or a
 * ContentProviderOperation batch. The agreement field is a bit set read by canGetLocation,
 * canSendServer and canLocate, and changePartially merges new values over a stored row, so the
 * field-wise save reads the current row before it writes. Overloads without a provider package
 * name use the calling context's own package.
 */
package com.lanretix.android.klop;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 呼び出しアプリクライアント情報モデルクラス。
 * <p/>
 * クライアントアプリ、クライアント情報
 */
class Client {

	private static final String TAG = "Client";

	/****************************** クライアント情報(KLOP経由での追記情報として保存) ******************************/

	// 未確定
	static final int OPERATING_MODE_UNSOLVED = 0x00;

	// マスター
	static final int OPERATING_MODE_MASTER = 0x01;

	// スレーブ
	static final int OPERATING_MODE_SLAVE = 0x02;

	// 外部アプリ
	static final int OPERATING_MODE_EXTERNAL = 0x03;

	// クライアントアプリのデータベースのテーブル名とカラム名
	enum CLIENT_TABLE implements DbTable {
		/**
		 * The constant names are used as column names through name() in every read and write, so
		 * renaming a constant renames the column this code reads and writes.
		 */
		_id("INTEGER PRIMARY KEY AUTOINCREMENT"), // ID
		/**
		 * The UNIQUE constraint is what lets replaceInto turn a duplicate insert into an update
		 * when the insert fails with SQLiteConstraintException.
		 */
		PACKAGE_NAME("TEXT UNIQUE NOT NULL"), // パッケージ名
		/**
		 * Bit set: 1 is tested by canGetLocation, 2 by canSendServer and 4 by canLocate; for
		 * example 5 allows location and locate but not server sending.
		 */
		AGREEMENT("INTEGER"), // 同意情報
		OPERATING_MODE("INTEGER"), // OPERATING_MODE_*参照
		LIB_VERSION("TEXT"), // KLOPライブラリバージョン
		IPDB_TOKEN("TEXT"), // IPDBのトークン
		POI_CATEGORY("INTEGER"), // 周辺ビジネスカテゴリ取得条件
		INSERT_TIME("INTEGER"), // DBに登録された日時
		RESERVE01("TEXT"), // 予約１
		RESERVE02("TEXT"); // 予約２

		// データベース上のテーブル名
		static final String mTableName = "CLIENT_TABLE";
		/**
		 * SQL type and constraint text for the column, returned unchanged by getOption.
		 */
		private String mOption;

		CLIENT_TABLE(String option) {
			mOption = option;
		}

		/**
		 * NameでOptionを返す
		 * <p/>
		 * データベースのテーブルカラムを作成する時に使用します。
		 *
		 * @return String
		 */
		@Override
		public String getOption() {
			return mOption;
		}
	}

	// 無視するパッケージの一覧 KLOPアプリ自身を無視する設定が最低限必要
	static final List<String> IGNORE_PACKAGES_DEFAULT = new ArrayList<String>() {
		{
			// Double-brace initialization makes an anonymous mutable ArrayList subclass; the list
			// is shared, so adding to it changes what every default-ignore read skips.
			add("com.lanretix.android.klop");
		}
	};

	// パッケージ名
	String mPackageName = null;
	// 同意情報
	int mAgreement = 0;
	// OPERATING_MODE_*参照
	int mOperatingMode = Client.OPERATING_MODE_UNSOLVED;
	// KLOPライブラリバージョン
	String mLibVersion;
	// IPDBのトークン
	String mIpdbToken;
	// 周辺ビジネスカテゴリ取得条件
	int mPoiCategoryIds;
	// DBに登録された日時
	long mInsertTime;

	/**
	 * 位置情報取得が同意されているかのチェック
	 *
	 * @return Whether
	 */
	boolean canGetLocation() {
		// Tests bit 1; for example mAgreement 6 gives 6 & 1 = 0, so false.
		final boolean result = (mAgreement & 1) > 0;
		Log.v(TAG,
				"canGetLocation() return=" + result + " mAgreement=" + mAgreement + " package=" + mPackageName);
		return result;
	}

	/**
	 * 測位が同意されているかのチェック
	 *
	 * @return Whether
	 */
	boolean canLocate(Context context) {
		final boolean result;

		// Tests bit 4; mAgreement 6 gives 6 & 4 = 4, so true, but only if the permission check
		// below also passes.
		boolean settingAgreement = (mAgreement & 4) > 0;
		// A missing location permission for the client's package forces false whatever the
		// agreement bit says.
		if (PermissionUtil.isLocationPermission(context, mPackageName)) {
			result = settingAgreement;
		} else {
			Log.v(TAG, "「位置情報」の権限がOFF");
			result = false;
		}

		Log.v(TAG,
				"canLocate() return=" + result + " mAgreement=" + mAgreement + " package=" + mPackageName);
		return result;
	}

	/**
	 * 測位情報のサーバーへの送信が同意されているかのチェック
	 *
	 * @return Whether
	 */
	boolean canSendServer() {
		// Tests bit 2; mAgreement 6 gives 6 & 2 = 2, so true.
		final boolean result = (mAgreement & 2) > 0;
		Log.v(TAG,
				"canSendServer() return=" + result + " mAgreement=" + mAgreement + " package=" + mPackageName);
		return result;
	}

	/**
	 * クライアントアプリ情報のリストを取得
	 *
	 * @param cursor 元になるCursor
	 * @param ignoreList 無視するパッケージのリスト
	 * @return Clientのリスト
	 */
	static LinkedList<Client> toList(Cursor cursor, List<String> ignoreList) {
		Log.v(TAG, "toList()");

		// A null cursor or an empty table yields an empty list, never null, so callers can call
		// size() directly.
		LinkedList<Client> result = new LinkedList<Client>();
		if (cursor == null) {
			Log.d(TAG, "Cursor==null");
			return result;
		}

		if (!cursor.moveToFirst()) {
			Log.d(TAG, "DBに登録がない");
			return result;
		}
		do {
			// A continue inside this do-while jumps to the moveToNext() condition, so skipping an
			// ignored package still advances the cursor.
			String packageName = cursor.getString(cursor.getColumnIndex(CLIENT_TABLE.PACKAGE_NAME.name()));
			// 無視リストに載っている場合は無視する
			if (ignoreList != null) {
				if (ignoreList.contains(packageName)) {
					Log.d(TAG, packageName + "はクライアントアプリと見做さない");
					continue;
				}
			}
			// Only the mapped columns are read; _id and the reserve columns are left out of the
			// model.
			Client item = new Client();
			item.mPackageName = packageName;
			item.mAgreement = cursor.getInt(cursor.getColumnIndex(CLIENT_TABLE.AGREEMENT.name()));
			item.mOperatingMode = cursor.getInt(cursor.getColumnIndex(CLIENT_TABLE.OPERATING_MODE.name()));
			item.mLibVersion = cursor.getString(cursor.getColumnIndex(CLIENT_TABLE.LIB_VERSION.name()));
			item.mIpdbToken = cursor.getString(cursor.getColumnIndex(CLIENT_TABLE.IPDB_TOKEN.name()));
			item.mPoiCategoryIds = cursor.getInt(cursor.getColumnIndex(CLIENT_TABLE.POI_CATEGORY.name()));
			item.mInsertTime = cursor.getLong(cursor.getColumnIndex(CLIENT_TABLE.INSERT_TIME.name()));
			result.add(item);
		} while (cursor.moveToNext());
		return result;
	}

	/**
	 * Client情報を永続化するためのContentValuesを取得
	 *
	 * @param item
	 *            Client
	 * @return ContentValues
	 */
	static ContentValues toContentValues(Client item) {
		Log.v(TAG, "toContentValues()");

		if (item == null) {
			Log.d(TAG, "item == null");
			return null;
		}
		// _id is not put, so the table assigns it, and the reserve columns are left untouched.
		// mInsertTime is always written, so an update overwrites INSERT_TIME with whatever the
		// item carries.
		ContentValues result = new ContentValues();
		result.put(CLIENT_TABLE.PACKAGE_NAME.name(), item.mPackageName);
		result.put(CLIENT_TABLE.AGREEMENT.name(), item.mAgreement);
		result.put(CLIENT_TABLE.OPERATING_MODE.name(), item.mOperatingMode);
		result.put(CLIENT_TABLE.LIB_VERSION.name(), item.mLibVersion);
		result.put(CLIENT_TABLE.IPDB_TOKEN.name(), item.mIpdbToken);
		result.put(CLIENT_TABLE.POI_CATEGORY.name(), item.mPoiCategoryIds);
		result.put(CLIENT_TABLE.INSERT_TIME.name(), item.mInsertTime);
		return result;
	}

	/**
	 * Clientを1件取得する
	 *
	 * @param context
	 *            Context環境(アプリケーション環境)
	 * @param packageName
	 *            パッケージ
	 * @return 1件のClient
	 */
	static Client get(Context context, String packageName) {
		Log.v(TAG, "get() packageName=" + packageName);
		// Uses the caller's own package as the provider package.
		return get(context, packageName, context.getPackageName());
	}

	/**
	 * Clientを1件取得する
	 *
	 * @param context
	 *            Context環境(アプリケーション環境)
	 * @param packageName
	 *            パッケージ名
	 * @param providerPackageName
	 *            取得対象のProviderのパッケージ名
	 * @return 1件のClient
	 */
	static Client get(Context context, String packageName, String providerPackageName) {
		Log.v(TAG, "get()");

		// Addresses a single row by package name in the URI path rather than by a selection
		// argument.
		Uri uri = KlopProvider.getUri(providerPackageName, "client/package/" + packageName);
		// A null ignore list means even a package on the default ignore list can be fetched here;
		// only the first returned row is used.
		List<Client> items = gets(context, uri, null);
		if (items.size() == 0) {
			Log.d(TAG, "clients.size() == 0");
			return null;
		}
		Client client = items.get(0);
		return client;
	}

	/**
	 * きちんと権限が降りているか、何もしないAPIを叩きながらチェック
	 *
	 * @param context
	 *            Context環境(アプリケーション環境)
	 * @param packageName
	 *            パッケージ名
	 * @param providerPackageName
	 *            取得対象のProviderのパッケージ名
	 */
	static void checkPermission(Context context, String packageName, String providerPackageName) {
		Log.v(TAG, "checkPermission()");
		// Queries this path only to trigger the provider's permission handling; the result is
		// discarded.
		Uri uri = KlopProvider.getUri(providerPackageName, "client/permission/");
		checkPermission(context, uri);
	}

	/**
	 * Clientを取得する
	 *
	 * @param context
	 *            Context環境(アプリケーション環境)
	 * @return Clientのリスト
	 */
	static List<Client> gets(Context context) {
		// The default ignore list drops the library's own package from the result.
		return gets(context, IGNORE_PACKAGES_DEFAULT);
	}

	/**
	 * Clientを取得する
	 *
	 * @param context
	 *            Context環境(アプリケーション環境)
	 * @param ignoreList
	 *            無視するパッケージのリスト
	 * @return Clientのリスト
	 */
	static List<Client> gets(Context context, List<String> ignoreList) {
		Uri uri = KlopProvider.getUri(context.getPackageName(), "client");
		return gets(context, uri, ignoreList);
	}

	/**
	 * Clientを取得する
	 *
	 * @param context
	 *            Context環境(アプリケーション環境)
	 * @param providerPackageName
	 *            取得対象のProviderのパッケージ名
	 * @return Clientのリスト
	 */
	static List<Client> gets(Context context, String providerPackageName) {
		Uri uri = KlopProvider.getUri(providerPackageName, "client");
		return gets(context, uri, IGNORE_PACKAGES_DEFAULT);
	}

	/**
	 * Clientを取得する
	 *
	 * @param context
	 *            Context環境(アプリケーション環境)
	 * @param uri
	 *            取得対象のUri
	 * @param ignoreList
	 *            無視するパッケージのリスト
	 * @return Clientのリスト
	 */
	static List<Client> gets(Context context, Uri uri, List<String> ignoreList) {
		Log.v(TAG, "gets() uri=" + uri);

		// If getCursor or toList throws, this empty list is returned and any partial result is
		// dropped.
		LinkedList<Client> result = new LinkedList<Client>();
		Cursor cursor = null;
		try {
			cursor = getCursor(context, uri);
			result = toList(cursor, ignoreList);
		} catch (RuntimeException e) {
			Log.d(TAG, "queryエラー");
			Log.d(TAG, e);
		} finally {
			// The cursor is closed on every path, and a failure while closing is swallowed.
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					// スルー
				}
			}
		}
		return result;
	}

	/**
	 * 専用Cursor取得
	 *
	 * @param context
	 *            Context環境(アプリケーション環境)
	 * @param uri
	 *            取得対象のUri
	 */
	static Cursor getCursor(Context context, Uri uri) {
		Log.v(TAG, "getCursor() uri=" + uri);

		// Returning null here is safe for callers because toList and checkPermission treat a null
		// cursor as no data.
		if (context == null) {
			Log.d(TAG, "context == null");
			return null;
		}

		// uriをもとにcontentProvider準備
		if (!PackageManagerUtil.isExistProvider(context, uri)) {
			Log.d(TAG, "プロバイダが存在しない provider=" + uri.getAuthority());
			return null;
		}

		ContentResolver resolver = context.getContentResolver();
		if (resolver == null) {
			Log.d(TAG, "resolver == null");
			return null;
		}

		Cursor cursor = null;
		try {
			// A null projection and selection return every column of every row the URI covers.
			cursor = resolver.query(uri, null, null, null, null);
		} catch (RuntimeException e) {
			Log.d(TAG, "queryエラー");
			Log.d(TAG, e);
		}
		return cursor;
	}

	/**
	 * Clientを取得する
	 *
	 * @param context
	 *            Context環境(アプリケーション環境)
	 * @param condition
	 *            取得条件
	 * @return Clientのリスト
	 */
	static List<Client> gets(Context context, Condition condition) {
		// Reads the own provider with the default ignore list, then filters the result by
		// condition.
		List<Client> clients = gets(context);
		return gets(context, clients, condition);
	}

	/**
	 * Clientを取得する
	 *
	 * @param context
	 *            Context環境(アプリケーション環境)
	 * @param clients
	 *            元になるClientのリスト
	 * @param condition
	 *            取得条件
	 * @return Clientのリスト
	 */
	static List<Client> gets(Context context, List<Client> clients, Condition condition) {
		Log.v(TAG, "gets() List condition=" + condition);

		// Builds a new list, so the source list is never modified.
		ArrayList<Client> clientList = new ArrayList<Client>();
		if (clients == null) {
			Log.v(TAG, "clients == null");
			return clientList;
		}
		for (Client client : clients) {
			// A switch on a null enum value throws NullPointerException, so condition must be
			// non-null when clients has entries.
			switch (condition) {
			case AUTHENTICITY:
				if (client.canGetLocation()) {
					Log.d(TAG, "位置情報取得可 package=" + client.mPackageName);
					clientList.add(client);
				}
				break;
			case SEND_SERVER_AGREED:
				if (client.canSendServer()) {
					Log.d(TAG, "サーバ送信可 package=" + client.mPackageName);
					clientList.add(client);
				}
				break;
			case POSITIONING_AGREED:
				// 同意状態で、呼び出し可能な状態のアプリのみ、リストを返す
				if (client.canLocate(context)) {
					Log.d(TAG, "測位可 package=" + client.mPackageName);
					clientList.add(client);
				}
				break;
			}
		}
		return clientList;
	}

	/**
	 * Client一覧の中から一件検索
	 *
	 * @param source
	 *            元になるClientのリスト
	 * @param packageName
	 *            パッケージ名
	 * @return 1件のClient
	 */
	static Client search(List<Client> source, String packageName) {
		if (source == null) {
			Log.d(TAG, "search() return=null clients == null");
			return null;
		}

		Client result = null;
		// The first match wins; entries with a null package name are skipped, and a null
		// packageName never matches.
		for (Client client : source) {
			if (client.mPackageName != null) {
				if (client.mPackageName.equals(packageName)) {
					result = client;
					break;
				}
			}
		}
		if (result == null) {
			Log.d(TAG, "search() return=null 見つからない target=" + packageName);
		}
		return result;
	}

	/**
	 * Client変更
	 *
	 * @param src
	 *            元のClient (src文の一部データを差し替える)
	 * @param packageName
	 *            パッケージ名
	 * @param agreement
	 *            同意情報
	 * @param operatingMode
	 *            動作モード
	 * @param libVersion
	 *            Klopライブラリのバージョン
	 * @param ipdbToken
	 *            IPDBのトークン
	 * @param poiCategoryIds
	 *            取得したい周辺ビジネスカテゴリ
	 * @return 新しいClient
	 */
	static Client changePartially(Client src, String packageName, int agreement, int operatingMode, String libVersion,
			String ipdbToken, int poiCategoryIds) {
		// A new object is returned so src is never modified.
		Client result = new Client();
		Client origin = src;
		if (origin == null) {
			origin = new Client();
		}
		// The package name always comes from the argument, never from origin.
		result.mPackageName = packageName;
		// The value -1 for an int and null for a String mean "keep origin's value", so -1 itself
		// can never be stored through this method. mInsertTime is always kept from origin, so it
		// is 0 when src is null.
		result.mInsertTime = origin.mInsertTime;
		// For example agreement -1 with a stored agreement 3 keeps 3, while agreement 0 stores 0.
		if (agreement != -1) {
			result.mAgreement = agreement;
		} else {
			result.mAgreement = origin.mAgreement;
		}
		if (operatingMode != -1) {
			result.mOperatingMode = operatingMode;
		} else {
			result.mOperatingMode = origin.mOperatingMode;
		}
		if (libVersion != null) {
			result.mLibVersion = libVersion;
		} else {
			result.mLibVersion = origin.mLibVersion;
		}
		if (ipdbToken != null) {
			result.mIpdbToken = ipdbToken;
		} else {
			result.mIpdbToken = origin.mIpdbToken;
		}
		if (poiCategoryIds != -1) {
			result.mPoiCategoryIds = poiCategoryIds;
		} else {
			result.mPoiCategoryIds = origin.mPoiCategoryIds;
		}
		return result;
	}

	/**
	 * Client保存
	 *
	 * @param context
	 *            Context環境(アプリケーション環境)
	 * @param providerPackageName
	 *            保存対象のProviderのパッケージ名
	 * @param packageName
	 *            パッケージ名
	 * @param agreement
	 *            同意情報
	 * @param operatingMode
	 *            動作モード
	 * @param libVersion
	 *            Klopライブラリのバージョン
	 * @param ipdbToken
	 *            IPDBのトークン
	 * @param poiCategoryIds
	 *            取得したい周辺ビジネスカテゴリ
	 * @return 成否
	 */
	static boolean save(Context context, String providerPackageName, String packageName, int agreement,
			int operatingMode, String libVersion, String ipdbToken, int poiCategoryIds) {
		Log.v(TAG, "save() packageName=" + packageName + " agreement=" + agreement + " operatingMode="
				+ operatingMode + " libVersion=" + libVersion + " token=" + ipdbToken + " poiCategory=" + poiCategoryIds);

		// The package name forms the row URI, so a null name is rejected before any lookup.
		if (packageName == null) {
			Log.d(TAG, "packageName == null");
			return false;
		}

		boolean isUpdate = false;
		// Reads the stored row so unspecified (-1 or null) values can be kept; finding a row
		// switches the write to update.
		Client origin = get(context, packageName, providerPackageName);
		if (origin == null) {
			// 元ネタとなるユーザ情報は新規作成
			Log.d(TAG, "登録がないのでInsertする");
			origin = new Client();
		} else {
			isUpdate = true;
		}
		// isThrowRuntime is true, so runtime errors from insert or update reach the caller instead
		// of a false result.
		return save(
				context,
				providerPackageName,
				changePartially(origin, packageName, agreement, operatingMode, libVersion, ipdbToken, poiCategoryIds),
				isUpdate,  true);
	}

	/**
	 * Client一括保存(未登録のパッケージのみ追加する)
	 *
	 * @param context
	 *            Context環境(アプリケーション環境)
	 * @param providerPackageName
	 *            保存対象のProviderのパッケージ名
	 * @param packagelist
	 *            パッケージ名リスト
	 * @return 成否
	 */
	static boolean save(Context context, String providerPackageName, List<String> packagelist) {
		Log.v(TAG, "save() packages");

		if (packagelist == null) {
			Log.d(TAG, "packages == null");
			return false;
		}

		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		Uri uri = KlopProvider.getUri(providerPackageName, "client");

		// Existing rows are read from the target provider. A null ignore list keeps every
		// row, so no listed package that already exists is inserted again.
		List<Client> src = gets(context, uri, null);
		boolean existOrigin = false;
		for (String packageName : packagelist) {
			// Reset for each package. The list entries must be non-null, since equals is called on
			// them.
			existOrigin = false;
			for (Client client : src) {
				if (packageName.equals(client.mPackageName)) {
					Log.d(TAG, "登録が既にあるので何もしない packageName=" + packageName);
					existOrigin = true;
					break;
				}
			}
			if (!existOrigin) {
				Log.d(TAG, "登録がないのでInsertする packageName=" + packageName);
				// Inserted rows carry only PACKAGE_NAME; other columns get the table's defaults.
				// Duplicate names within packagelist are not collapsed, so each one yields its own
				// insert.
				operations.add(ContentProviderOperation.newInsert(uri)
						.withValue(CLIENT_TABLE.PACKAGE_NAME.name(), packageName).build());
			}
		}
		// With nothing to insert, returns true without calling the resolver.
		if (operations.size() == 0) {
			return true;
		}
		try {
			context.getContentResolver().applyBatch(KlopProvider.getAuthority(providerPackageName), operations);
		} catch (Exception e) {
			Log.d(TAG, e);
			// Any failure, checked or unchecked, is logged and rethrown as SQLiteDiskIOException,
			// so callers see an unchecked exception rather than false.
			throw new SQLiteDiskIOException();
		}

		return true;
	}

	/**
	 * Client保存
	 *
	 * @param context
	 *            Context環境(アプリケーション環境)
	 * @param isUpdate
	 *            更新の可否
	 * @param client
	 *            Client
	 * @return 成否
	 */
	static boolean save(Context context, Client client, boolean isUpdate) {
		// Writes to the own provider, and runtime errors come back as false rather than
		// exceptions.
		return save(context, context.getPackageName(), client, isUpdate, false);
	}

	/**
	 * Client保存
	 *
	 * @param context
	 *            Context環境(アプリケーション環境)
	 * @param providerPackageName
	 *            保存対象のProviderのパッケージ名
	 * @param item
	 *            クライアント
	 * @param isUpdate
	 *            更新の可否
	 * @param isThrowRuntime
	 *            RuntimeException発生時に例外を投げるかどうか
	 * @return 成否
	 */
	static boolean save(Context context, String providerPackageName, Client item, boolean isUpdate, boolean isThrowRuntime) {
		Log.v(TAG, "save() client providerPackageName=" + providerPackageName);

		// 新しく作成する場合は保存時間をセット
		if (!isUpdate) {
			// Mutates the passed item; for updates the item's existing mInsertTime is written back
			// unchanged.
			item.mInsertTime = System.currentTimeMillis();
		}
		return replaceInto(context, providerPackageName, item, isUpdate, isThrowRuntime);
	}

	/**
	 * Client情報を保存(Insert、登録済みならUpdate)
	 *
	 * @param context
	 *            Context環境(アプリケーション環境)
	 * @param providerPackageName
	 *            書き込み対象にするContentProviderのパッケージ名
	 * @param item
	 *            Client
	 * @param isUpdate
	 *            更新の可否
	 * @param isThrowRuntime
	 *            RuntimeException発生時に例外を投げるかどうか
	 * @return 成否
	 */
	private static boolean replaceInto(Context context, String providerPackageName, Client item, boolean isUpdate, boolean isThrowRuntime) {
		Log.v(TAG, "replaceInto()");

		// uriをもとにcontentProvider準備
		if (!PackageManagerUtil.isExistProvider(context, providerPackageName)) {
			Log.d(TAG, "プロバイダが存在しない providerPackageName=" + providerPackageName);
			return false;
		}
		ContentValues values = toContentValues(item);
		if (values == null) {
			Log.d(TAG, "values == null");
			return false;
		}
		ContentResolver resolver = context.getContentResolver();
		if (resolver == null) {
			Log.d(TAG, "resolver == null");
			return false;
		}
		Uri uri = KlopProvider.getUri(providerPackageName, "client");

		if (!isUpdate) {
			// SQLiteConstraintException is itself a RuntimeException, so its catch must stay
			// before the general one or duplicates would be reported as errors instead of falling
			// through to update.
			try {
				resolver.insert(uri, values);
				Log.d(TAG, "Insert成功");
				return true;
			} catch (SQLiteConstraintException e) {
				// 登録済みの場合はUpdateに切り替える
				Log.d(TAG, "登録済みなのでUpdate");
			} catch (RuntimeException e) {
				// When isThrowRuntime is true the exception propagates and the update below is not
				// tried.
				if (isThrowRuntime) {
					throw e;
				}
				Log.d(TAG, "insertエラー");
				Log.d(TAG, e);
				return false;
			}
		}

		// Reached on updates and after a constraint failure on insert; the affected-row count is
		// ignored, so true is returned even when no row matched.
		uri = KlopProvider.getUri(providerPackageName, "client/package/" + item.mPackageName);
		try {
			resolver.update(uri, values, null, null);
		} catch (RuntimeException e) {
			if (isThrowRuntime) {
				throw e;
			}
			Log.d(TAG, "updateエラー");
			Log.d(TAG, e);
			return false;
		}
		return true;
	}

	/**
	 * Client削除
	 *
	 * @param context
	 *            Context環境(アプリケーション環境)
	 * @param packageName
	 *            パッケージ名
	 * @return 成否
	 */
	static boolean delete(Context context, String packageName) {
		// Deletes from the own provider.
		return delete(context, packageName, context.getPackageName());
	}

	/**
	 * Client削除
	 *
	 * @param context
	 *            Context環境(アプリケーション環境)
	 * @param packageName
	 *            パッケージ名
	 * @param providerPackageName
	 *            削除対象にするProviderのパッケージ名
	 * @return 成否
	 */
	static boolean delete(Context context, String packageName, String providerPackageName) {
		Log.v(TAG, "delete() packageName=" + packageName + " providerPackageName="
				+ providerPackageName);

		// uriをもとにcontentProvider準備
		if (!PackageManagerUtil.isExistProvider(context, providerPackageName)) {
			Log.d(TAG, "プロバイダが存在しない providerPackageName=" + providerPackageName);
			return false;
		}

		ContentResolver resolver = context.getContentResolver();
		if (resolver == null) {
			Log.d(TAG, "resolver == null");
			return false;
		}

		// Deletes by package path; the deleted-row count is ignored, so an absent package still
		// returns true.
		Uri uri = KlopProvider.getUri(providerPackageName, "client/package/" + packageName);
		try {
			resolver.delete(uri, null, null);
		} catch (RuntimeException e) {
			Log.d(TAG, "deleteエラー");
			Log.d(TAG, e);
			return false;
		}
		return true;
	}

	/**
	 * Client情報を一気に削除
	 *
	 * @param context
	 *            Context環境(アプリケーション環境)
	 * @return 成否
	 */
	static boolean deleteAll(Context context) {
		return deleteAll(context, context.getPackageName());
	}

	/**
	 * Client情報を一気に削除
	 *
	 * @param context
	 *            Context環境(アプリケーション環境)
	 * @param providerPackageName
	 *            削除対象のProviderのパッケージ名
	 * @return 成否
	 */
	static boolean deleteAll(Context context, String providerPackageName) {
		Log.v(TAG, "deleteAll() providerPackageName=" + providerPackageName);

		if (context == null) {
			Log.d(TAG, "context == null");
			return false;
		}

		// uriをもとにcontentProvider準備
		if (!PackageManagerUtil.isExistProvider(context, providerPackageName)) {
			Log.d(TAG, "プロバイダが存在しない providerPackageName=" + providerPackageName);
			return false;
		}

		ContentResolver resolver = context.getContentResolver();
		if (resolver == null) {
			Log.d(TAG, "resolver == null");
			return false;
		}

		// The bare "client" path addresses every row of the table.
		Uri uri = KlopProvider.getUri(providerPackageName, "client");
		try {
			resolver.delete(uri, null, null);
		} catch (RuntimeException e) {
			Log.d(TAG, "deleteエラー");
			Log.d(TAG, e);
			return false;
		}
		return true;
	}

	/**
	 * Client全情報の入れ替え
	 *
	 * @param context
	 *            Context環境(アプリケーション環境)
	 * @param providerPackageName
	 *            保存対象のProviderのパッケージ名
	 * @param clients
	 *            上書きで保存したいClientのリスト
	 * @param isAllDelete
	 *            元あるものを一旦全部削除して入れなおすかどうか
	 * @return 成否
	 */
	static boolean replaceAll(Context context, String providerPackageName, List<Client> clients, boolean isAllDelete) {
		Log.v(TAG, "replaceAll()");

		if (clients == null) {
			Log.d(TAG, "clients == null");
			return false;
		}

		// uriをもとにcontentProvider準備
		if (!PackageManagerUtil.isExistProvider(context, providerPackageName)) {
			Log.d(TAG, "プロバイダが存在しない providerPackageName=" + providerPackageName);
			return false;
		}

		// This delete runs outside the later batch, so if the batch fails the old rows stay
		// deleted.
		if (isAllDelete) {
			if (!deleteAll(context, providerPackageName)) {
				Log.d(TAG, "deleteエラーなので処理中断");
				return false;
			}
		}

		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		Client itemBefore;
		Client itemAfter;
		ContentProviderOperation.Builder builder;
		// Read after the optional wipe, so with isAllDelete the list is empty and each merge
		// starts from a fresh Client; the default ignore list means an ignored package is never
		// found as an origin.
		List<Client> origins = gets(context, providerPackageName);
		for (Client client : clients) {
			itemBefore = search(origins, client.mPackageName);
			// A -1 or null field in the incoming client keeps the stored value, as in
			// changePartially.
			itemAfter = changePartially(itemBefore, client.mPackageName, client.mAgreement, client.mOperatingMode,
					client.mLibVersion, client.mIpdbToken, client.mPoiCategoryIds);
			Uri uri = KlopProvider.getUri(providerPackageName, "client/package/" + client.mPackageName);
			// Inserts after a wipe, otherwise updates; an update for a package with no stored row
			// changes nothing.
			if (isAllDelete) {
				builder = ContentProviderOperation.newInsert(uri);
			} else {
				builder = ContentProviderOperation.newUpdate(uri);
			}
			// mInsertTime comes from the stored row, so it is 0 for a package that had no row or
			// when the table was wiped.
			builder.withValues(toContentValues(itemAfter));
			operations.add(builder.build());
		}

		// applyBatch can also throw checked RemoteException and OperationApplicationException;
		// every failure ends as false.
		try {
			context.getContentResolver().applyBatch(KlopProvider.getAuthority(providerPackageName), operations);
		} catch (RuntimeException e) {
			Log.d(TAG, e);
			return false;
		} catch (Exception e) {
			Log.d(TAG, e);
			return false;
		}
		return true;
	}

	/**
	 * きちんと権限が降りているか、何もしないAPIを叩きながらチェック
	 *
	 * @param context
	 *            Context環境(アプリケーション環境)
	 * @param uri
	 *            チェック対象のUri
	 */
	static void checkPermission(Context context, Uri uri) {
		Log.v(TAG, "checkPermission() uri=" + uri);
		Cursor cursor = null;
		try {
			// A null cursor means no provider, context or resolver; errors are only logged and the
			// method gives its caller no result.
			cursor = getCursor(context, uri);
			if (cursor == null) {
				return;
			}
		} catch (RuntimeException e) {
			Log.d(TAG, "queryエラー");
			Log.d(TAG, e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					// 握りつぶす
				}
			}
		}
	}

	/**
	 * IPDBトークン削除
	 *
	 * @param context
	 *            Context環境(アプリケーション環境)
	 */
	static void deleteKlopToken(Context context) {
		Log.d(TAG, "deleteKlopToken()");

		// Reads the own package's row from the own provider; nothing happens when there is no row.
		final Client client = get(context, context.getPackageName());
		if (client != null) {
			// Writes an empty string directly through save with isUpdate true, so the update path
			// is used and mInsertTime is kept.
			client.mIpdbToken = "";
			save(context, client, true);
		}
	}

	/**
	 * Client取得条件
	 */
	enum Condition {
		/**
		 * Each constant selects one predicate in gets(context, clients, condition).
		 */
		POSITIONING_AGREED, // 測位が許可されているかどうか
		SEND_SERVER_AGREED, // サーバーへの送信が許可されているかどうか
		AUTHENTICITY, // 位置情報取得が許可されているかどうか
	}
}
