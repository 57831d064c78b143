/*
 * Serves location history and registered client app records from a local database through content
 * URIs, and reports location-permission state through one-row cursors. onCreate builds the URI
 * matcher. Query, insert, update and delete each map a matched URI to a table and a where clause,
 * then call the Database helpers. Writes go through insertDb, updateDb or deleteDb, which rebuild
 * the URI with action, caller and result query parameters and hand it to ctrlNotifyChange.
 * applyBatch wraps operations in one transaction and sets the counters that ctrlNotifyChange
 * reads, so a batch sends a single change notification. Location reads depend on token validity
 * and the caller's client record, and location inserts trim the table to a configured maximum.
 */
package com.lanretix.android.klop;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

// =================================================================
/**
 * データの登録、参照、更新、削除のためのContentProvider
 */
public class KlopProvider extends ContentProvider {

	/**
	 * URI match codes returned by mUriMatcher; every data method and getType switches on them.
	 */
	private static final int LOC = 11;
	private static final int LOC_ID = 12;
	private static final int LOC_GETS = 13;
	private static final int LOC_ISACTIVE = 14;
	private static final int LOC_ISNEWAGREEMENT = 16;
	
	private static final int CLIENT = 21;
	private static final int CLIENT_PACKAGE = 22;
	private static final int CLIENT_PERMISSION = 24;
	
	private static final int POI = 31;
	
	/**
	 * Static, so it is shared by every instance of the provider; it guards client-table access and
	 * whole batches. Java locks are reentrant, so client operations run by applyBatch on the same
	 * thread do not block on it.
	 */
	private static Object sMonitor = new Object();
	/**
	 * Written by applyBatch and read by ctrlNotifyChange: the counter counts notifications
	 * requested inside the current batch, and the size is the batch's operation count. Outside a
	 * batch both are zero.
	 */
	private int mTransactionCounter = 0;
	private int mTransactionSize;

	// =================================================================
	final static String TYPE_LOCATION = "location";
	final static String TYPE_CLIENT = "client";
	final static String TYPE_POI = "poi";
	
	final static String PROVIDER = "klopprovider";
	final static String SCHEME = "content://";
    final static String KEY_ID = "_id";
	final static String PATH_LOC = TYPE_LOCATION;
	/**
	 * onCreate completes paths ending in a slash with a wildcard segment, so the value sits at
	 * path segment index 2, e.g. location/gets/5 gives segments location, gets, 5.
	 */
	final static String PATH_LOC_ID = TYPE_LOCATION + "/id" + "/";
	final static String PATH_LOC_GETS = TYPE_LOCATION + "/gets" + "/";
	final static String PATH_LOC_ISACTIVE = TYPE_LOCATION + "/isactive" + "/";
	final static String PATH_LOC_ISNEWAGREEMENT = TYPE_LOCATION + "/isnewagreement" + "/";
	
	final static String PATH_CLIENT = TYPE_CLIENT;
	final static String PATH_CLIENT_PACKAGE = TYPE_CLIENT + "/package" + "/";
	final static String PATH_CLIENT_PERMISSION = TYPE_CLIENT + "/permission" + "/";
	
	final static String PATH_POI = TYPE_POI + "/category" + "/";

	// =================================================================
	final static String ACTION_INSERT = "insert";
	final static String ACTION_UPDATE = "update";
	final static String ACTION_DELETE = "delete";

	final static String KEY_ACTION = "action";
	final static String KEY_COUNT = "count";
	final static String KEY_CALLER = "caller";

	// =================================================================
	final static String CONTENT_TYPE_LOCATION = "vnd.android.cursor.dir/vnd.kddi.location";
	final static String CONTENT_ITEM_TYPE_LOCATION = "vnd.android.cursor.item/vnd.kddi.location";
	
	final static String CONTENT_TYPE_CLIENT = "vnd.android.cursor.dir/vnd.kddi.client";
	final static String CONTENT_ITEM_TYPE_CLIENT = "vnd.android.cursor.item/vnd.kddi.client";
	
	final static String CONTENT_TYPE_POI = "vnd.android.cursor.dir/vnd.kddi.poi";
	final static String CONTENT_ITEM_TYPE_POI = "vnd.android.cursor.item/vnd.kddi.poi";

	// =================================================================
	private final static String TAG = "KlopProvider";
	private UriMatcher mUriMatcher;
	  

	// =================================================================
	static final Uri getUri(String packageName, String path) {
		return Uri.parse(SCHEME + getAuthority(packageName) + "/" + path);
	}

	// =================================================================
	static final Uri getUri(Context context, String path) {
		return getUri(context.getPackageName(), path);
	}

	// =================================================================
	static final String getAuthority(String packageName) {
		return packageName + "." + PROVIDER;
	}
	
	// =================================================================
	private Uri remakeUri(Uri uri, String caller, String action, String field, String count) {
		Uri.Builder builder = uri.buildUpon();
		builder.appendQueryParameter(KEY_ACTION, action);
		builder.appendQueryParameter(KEY_CALLER, caller);
		if ((field != null) && (count != null)) {
			builder.appendQueryParameter(field, count);
		}
		
		return builder.build();
	}

	@Override
	public final boolean onCreate() {

		// Set before the first Log call so every log line carries this app's package name.
		Log.sAppName = getContext().getPackageName();
		Log.v(TAG, "onCreate()");

		// The authority comes from this app's package name, so it matches URIs built by getUri
		// with this context. In the patterns, # matches one numeric segment and * matches any
		// single segment.
		String authority = getAuthority(getContext().getPackageName());
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI(authority, PATH_LOC, LOC);
		mUriMatcher.addURI(authority, PATH_LOC_ID + "#", LOC_ID);
		mUriMatcher.addURI(authority, PATH_LOC_GETS + "#", LOC_GETS);
		mUriMatcher.addURI(authority, PATH_LOC_ISACTIVE, LOC_ISACTIVE);
		mUriMatcher.addURI(authority, PATH_LOC_ISNEWAGREEMENT, LOC_ISNEWAGREEMENT);
		mUriMatcher.addURI(authority, PATH_CLIENT, CLIENT);
		mUriMatcher.addURI(authority, PATH_CLIENT_PACKAGE + "*", CLIENT_PACKAGE);
		mUriMatcher.addURI(authority, PATH_CLIENT_PERMISSION, CLIENT_PERMISSION);
		mUriMatcher.addURI(authority,  PATH_POI + "#" , POI);
		
		return true;
	}
	
	// =================================================================
	// 位置情報履歴を返していいかどうかチェック
	// =================================================================
	private boolean canReturnLocation(String caller) {
		// Checks run in order. An expired token refuses every caller, this app included. After
		// that, this app itself passes, and any other caller needs a client row whose
		// canGetLocation is true.
		Log.v(TAG, "canReturnLocation()");
		
		// 有効期限チェック
		Log.v(TAG, "トークンの有効期限チェック");
		if (!checkToken()) {
			Log.d(TAG, "トークンの有効期限が切れているので位置情報を返さない");
			return false;
		}

		// 自アプリからの問合せの場合はチェックしない
		if (getContext().getPackageName().equals(caller) == true) {
			Log.d(TAG, "自アプリからの問合せの場合はチェックしない");
			return true;
		}
		
		// クライアントアプリ認証ができているアプリかどうかチェック
		Log.v(TAG, "クライアントアプリ認証ができているアプリかどうかチェック");
		Client client = getClient(caller);
		if (client == null) {
			// CPリストに存在しない
			Log.d(TAG, "CPリストに存在しない");
			return false;
		} else {
			// CPリストに存在する
			if (client.canGetLocation() == false) {
				// クライアントアプリ認証ができていない
				Log.d(TAG, "クライアントアプリ認証ができていない");
				return false;
			} else {
				//CPリストに存在されていて、認証OK
				return true;
			}
		}
	}

	// =================================================================
	private Client getClient(String caller) {
		// Returns the first CLIENT_TABLE row whose package name equals caller. It returns null
		// when there is no such row or when the select or conversion throws a RuntimeException,
		// and it closes the cursor in every case.
		Log.v(TAG, "getClient() caller=" + caller);
		String select = Client.CLIENT_TABLE.PACKAGE_NAME + "='" + caller + "'";
		Cursor cursor = null;
		Client result = null;
		try {
			cursor = Database.select(getContext(), "CLIENT_TABLE", select, null, null, null);
			List<?> list = Client.toList(cursor, null);
			if (list.size() == 0) {
				result = null;
			} else {
				result = (Client) list.get(0);
			}
		} catch (RuntimeException e) {
			Log.d(TAG, e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		return result;
	}
	
	// =================================================================
	private boolean checkToken() {
		// Returns false at once when the token is not valid. The refresh is only posted to the
		// main thread, so the current call still fails, and a later call can succeed once
		// updateToken has run.
		Log.v(TAG, "checkToken()");

		boolean result = true;

		// トークン有効期限チェック

		if (!Parameter.isTokenEnabled(getContext())) {
			Log.d(TAG, "トークンが有効期限を超えているのでトークン再取得する");

			// トークンの有効期限切れの場合は再取得
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Core.getInstance().updateToken(KlopProvider.this.getContext());
				}
			});

			result = false;
		}

		return result;
	}

	// =================================================================
	@Override
	public final Cursor query(Uri uri, String[] projection, String select, String[] selectArgs, String order) {

		// The caller package feeds canReturnLocation and the caller parameter of change URIs.
		String caller = PackageManagerUtil.getCallerPackage(getContext());
		Log.v(TAG, "query() callerPackage=" + caller + " uri=" + uri);
		Cursor cursor = null;
		String table = null;
		String limit = null;
		// Single column of the one-row cursors returned for LOC_ISACTIVE and LOC_ISNEWAGREEMENT.
		String messageLoc = "Permission";
		String[] columnLoc = {messageLoc};

		switch (mUriMatcher.match(uri)) {
		case LOC:
			Log.d(TAG, "LOC");
			if (canReturnLocation(caller) == false) {
				Log.d(TAG, "位置情報を返さない");
				return null;
			}

			table = "LOCATION_TABLE";
			break;
		case LOC_GETS:
			Log.d(TAG, "LOC_GETS");
			if (canReturnLocation(caller) == false) {
				Log.d(TAG, "位置情報を返さない");
				return null;
			}
			table = "LOCATION_TABLE";
			// The caller's select, args and order are discarded here. Rows come newest first by
			// TIME, and the numeric segment becomes the limit, e.g. location/gets/5 returns at
			// most five rows.
			order = KlopLocation.LOCATION_TABLE.TIME.name() + " desc";
			select = null;
			selectArgs = null;
			// 新しい順に、URIで指定された件数だけ返す
			limit = uri.getPathSegments().get(2);
			break;
		case LOC_ISACTIVE:
			Log.d(TAG, "LOC_ISACTIVE");
			// One row holding "0" when location permission is held and "1" otherwise, as returned
			// by isLocationState.
			cursor = new MatrixCursor(columnLoc);
			((MatrixCursor) cursor).addRow(new String[]{String.valueOf(isLocationState())});
			return cursor;

		case LOC_ISNEWAGREEMENT:
			Log.d(TAG, "LOC_ISNEWAGREEMENT");
			cursor = new MatrixCursor(columnLoc);
			((MatrixCursor) cursor).addRow(new String[]{String.valueOf(isNewKlopAgreement())});
			return cursor;
		case CLIENT:
			Log.d(TAG, "CLIENT");
			table = "CLIENT_TABLE";
			// Whole-table client reads take sMonitor, so they wait while a batch or a client write
			// from another thread holds it.
			synchronized (sMonitor) {
				return Database.select(getContext(), table, select, selectArgs, order, null);
			}
		case CLIENT_PERMISSION:
			Log.d(TAG, "CLIENT_PERMISSION");
			// This may start a permission request, but the caller always gets null.
			isPermissions();
			return null;
		case CLIENT_PACKAGE:
			Log.d(TAG, "CLIENT_PACKAGE");
			select = Client.CLIENT_TABLE.PACKAGE_NAME + "=?";
			// Filters on the package name in the last path segment, passed as a bound argument.
			selectArgs = new String[]{uri.getPathSegments().get(2)};
			table = "CLIENT_TABLE";
			break;
		default:
			Log.d(TAG, "知らないURI uri=" + uri);
			return null;
		}

		// Shared tail for LOC, LOC_GETS and CLIENT_PACKAGE; limit stays null except for LOC_GETS.
		cursor = Database.select(getContext(), table, select, selectArgs, order, limit);
		
		return cursor;
	}

	// =================================================================
	@Override
	public final Uri insert(Uri uri, ContentValues values) {

		String caller = PackageManagerUtil.getCallerPackage(getContext());
		Log.v(TAG, "insert() callerPackage=" + caller + " uri=" + uri);
		String table = null;

		switch (mUriMatcher.match(uri)) {
		case LOC:
			Log.d(TAG, "LOC");
			table = "LOCATION_TABLE";
			break;
		case CLIENT:
			Log.d(TAG, "CLIENT");
			synchronized (sMonitor) {
				table = "CLIENT_TABLE";
				return insertDb(uri, caller, table, values);
			}
		case CLIENT_PACKAGE:
			Log.d(TAG, "CLIENT_PACKAGE");
			table = "CLIENT_TABLE";
			break;
		default:
			Log.d(TAG, "知らないURI uri=" + uri);
			return null;
		}

		// Reached only by LOC and CLIENT_PACKAGE, because CLIENT already returned inside the lock.
		Uri path = insertDb(uri, caller, table, values);

		// After each location insert, the table is trimmed to the mLocationsMax value loaded from
		// Parameter.
		if (mUriMatcher.match(uri) == LOC) {
			Log.d(TAG, "位置情報履歴登録成功時の処理開始");
			Parameter parameter = new Parameter();
			parameter.load(getContext());
			int locationsMax = parameter.mLocationsMax;
			
			cutRecord(table, locationsMax);
		}

		return path;
	}

	// =================================================================
	private Uri insertDb(Uri uri, String caller, String table, ContentValues values) {
		// The new row id is put into the change URI as _id, and that same URI is what insert
		// returns.
		long id = Database.insert(getContext(), table, values);
		String id_string = String.valueOf(id);
		
		Uri retUri = remakeUri(uri, caller, ACTION_INSERT, KEY_ID, id_string);
		ctrlNotifyChange(retUri);
	
		return retUri;
	}

	// =================================================================
	private void cutRecord(String table, int locationsMax) {
			// Keeps only the locationsMax rows with the highest _id. With locationsMax 100 and
			// count 103, OFFSET 100 selects the 101st highest _id, and that row and every lower
			// one are deleted, leaving 100. A failing delete is only logged, and the insert still
			// succeeds.
			long count = Database.count(getContext(), table);
			Log.v(TAG, "cutRecord() insert後count=" + count);
			if (count > locationsMax) {
				Log.d(TAG, "レコードが所定の件数を超えたので古いレコードを削除");
				String sql = "delete from " + table + " where _id <= (select _id from " + table
						+ " ORDER BY _id DESC LIMIT 1 OFFSET " + locationsMax + ")";
				try {
					Database.exec(getContext(), sql, true);
				} catch (RuntimeException e) {
					Log.d(TAG, "押し出し処理エラー");
					Log.d(TAG, e);
				}
			}
	}

	// =================================================================
	@Override
	public final int update(Uri uri, ContentValues values, String select, String[] selectArgs) {

		String caller = PackageManagerUtil.getCallerPackage(getContext());
		Log.v(TAG, "update() callerPackage=" + caller + " uri=" + uri);
		String table = null;

		switch (mUriMatcher.match(uri)) {
		case LOC_ID:
			Log.d(TAG, "LOC_ID");
			table = "LOCATION_TABLE";
			// The id comes from the numeric segment, which the # pattern limits to digits; the
			// caller's select and args are replaced.
			select = KlopLocation.LOCATION_TABLE._id + "=" + uri.getPathSegments().get(2);
			selectArgs = null;
			break;
		case CLIENT_PACKAGE:
			Log.d(TAG, "CLIENT_PACKAGE");
			synchronized (sMonitor) {
				table = "CLIENT_TABLE";
				select = Client.CLIENT_TABLE.PACKAGE_NAME + "=?";
				selectArgs = new String[]{uri.getPathSegments().get(2)};
				return updateDb(uri, caller, table, select, selectArgs, values);
			}
		default:
			Log.d(TAG, "知らないURI uri=" + uri);
			// Unknown URIs give -1 instead of an exception, as in delete.
			return -1;
		}
		return updateDb(uri, caller, table, select, selectArgs, values);
	}

	// =================================================================
	private int updateDb(Uri uri, String caller, String table, String select, String[] selectArgs,
			ContentValues values) {
		
		// The affected row count is returned and is also put in the change URI as count.
		int count = Database.update(getContext(), table, select, selectArgs, values);
		String count_string = String.valueOf(count);
		
		Uri retUri = remakeUri(uri, caller, ACTION_UPDATE, KEY_COUNT, count_string);
		ctrlNotifyChange(retUri);
		
		return count;
	}

	// =================================================================
	@Override
	public final int delete(Uri uri, String select, String[] selectArgs) {

		String caller = PackageManagerUtil.getCallerPackage(getContext());
		Log.v(TAG, "delete() callerPackage=" + caller + " uri=" + uri);
		String table = null;

		switch (mUriMatcher.match(uri)) {
		case LOC:
			Log.d(TAG, "LOC");
			table = "LOCATION_TABLE";
			break;
		case CLIENT:
			Log.d(TAG, "CLIENT");
			synchronized (sMonitor) {
				table = "CLIENT_TABLE";
				return deleteDb(uri, caller, table, select, selectArgs);
			}
		case CLIENT_PACKAGE:
			Log.d(TAG, "CLIENT_PACKAGE");
			synchronized (sMonitor) {
				table = "CLIENT_TABLE";
				select = Client.CLIENT_TABLE.PACKAGE_NAME + "=?";
				selectArgs = new String[]{uri.getPathSegments().get(2)};
				return deleteDb(uri, caller, table, select, selectArgs);
			}
		default:
			Log.d(TAG, "知らないURI uri=" + uri);
			return -1;
		}
		return deleteDb(uri, caller, table, select, selectArgs);
	}

	// =================================================================
	private int deleteDb(Uri uri, String caller, String table, String select, String[] selectArgs) {
		
		int count = Database.delete(getContext(), table, select, selectArgs);
		String count_string = String.valueOf(count);
		
		Uri retUri = remakeUri(uri, caller, ACTION_DELETE, KEY_COUNT, count_string);
		ctrlNotifyChange(retUri);
		
		return count;
	}

	// =================================================================
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
			Log.v(TAG, "applyBatch()");

		ContentProviderResult[] ret = null;
		SQLiteDatabase db = null;
		// Holding sMonitor for the whole batch keeps client reads and writes from other threads
		// out until the batch commits or rolls back.
		synchronized (sMonitor) {
			db = Database.getInstance(getContext(), true);
			db.beginTransaction();
			// These are set before super.applyBatch, which calls insert, update or delete for each
			// operation, so ctrlNotifyChange can tell when the last operation has reported.
			mTransactionCounter = 0;
			mTransactionSize = operations.size();
			try {
				ret = super.applyBatch(operations);
				// Reached only when no operation threw. Otherwise endTransaction rolls back, and
				// the exception propagates after the counters are reset.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				mTransactionCounter = 0;
				mTransactionSize = 0;
			}					
		}

		return ret;
	}
	
	private boolean ctrlNotifyChange(Uri retUri) {
		
		Log.v(TAG, "ctrlTransaction()");
		// Outside a transaction, every write notifies immediately.
		SQLiteDatabase db = Database.getInstance(getContext(), true);
		
		
		
		if (db.inTransaction() == false) {
			Log.v(TAG, "トランザクション中ではないのでnotifyChange()する");	
			getContext().getContentResolver().notifyChange(retUri, null);
			return true;
		}
		
		mTransactionCounter++;
		Log.v(TAG, "トランザクション中なのでカウントアップ mTransactionCounter=" + mTransactionCounter);	
		// May let other threads use the database between operations of the batch.
		db.yieldIfContendedSafely();
		
		// Within a batch, notification happens once, when the counter reaches the batch size, with
		// the URI of that call. For example, three operations give counts 1, 2 and 3, and only the
		// third notifies.
		if (mTransactionCounter < mTransactionSize) {
			Log.v(TAG, "トランザクションの最後に達していないのでnotifyChange()しない");
			return false;
		} else{
			Log.v(TAG, "トランザクションの最後に達したのでnotifyChange()する");
			getContext().getContentResolver().notifyChange(retUri, null);
			return true;
		}
	}

	// =================================================================
	@Override
	public final String getType(Uri uri) {

		Log.v(TAG, "getType()");

		// Unmatched URIs throw here, unlike the data methods, which return null or -1.
		switch (mUriMatcher.match(uri)) {
		case LOC:
		case LOC_GETS:
		case LOC_ISACTIVE:
		case LOC_ISNEWAGREEMENT:
			Log.d(TAG, "return CONTENT_TYPE_LOCATION");
			return CONTENT_TYPE_LOCATION;
		case LOC_ID:
			Log.d(TAG, "return CONTENT_ITEM_TYPE_LOCATION");
			return CONTENT_ITEM_TYPE_LOCATION;
		case POI:
			Log.d(TAG, "return CONTENT_TYPE_POI");
			return CONTENT_TYPE_POI;
		case CLIENT:
			Log.d(TAG, "return CONTENT_TYPE_CLIENT");
			return CONTENT_TYPE_CLIENT;
		case CLIENT_PERMISSION:
		case CLIENT_PACKAGE:
			Log.d(TAG, "return CONTENT_ITEM_TYPE_CLIENT");
			return CONTENT_ITEM_TYPE_CLIENT;
		default:
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	// =================================================================
	
	/**
	 * 測位状態を確認する。
	 *
	 * RESULT_SUCCESS：測位可能
	 *
	 * RESULT_GENERAL_ERROR：測位不可状態
	 *
	 * @return 測位可否
	 */
	private int isLocationState() {
		Log.d(TAG, "isLocationState");
		int resultStatus;
		// Returns 0 when location permission is held and 1 otherwise; query turns this into the
		// string in its one-row cursor.
		if (PermissionUtil.isLocatPermissionState(getContext())) {
			resultStatus = 0;//RESULT_SUCCESS;
			Log.d(TAG, "RESULT_SUCCESS");
			return resultStatus;
		}
		Log.d(TAG, "RESULT_GENERAL_ERROR");
		resultStatus = 1; //RESULT_GENERAL_ERROR;
		return resultStatus;
	}
	
	/**
	 * パーミッション状態を確認し、不足していれば要求する。
	 *
	 */
	private void isPermissions() {
			// When permissions are missing, sends the request action to this app's own package;
			// the method returns nothing either way.
			if (!PermissionUtil.isPermissions(getContext())) {
				Intent intent = new Intent("com.lanretix.android.klop.ACTION_REQUEST_PERMISSION_ONLY");
				intent.setPackage("com.lanretix.android.klop");
				IntentUtil.sendIntent(getContext(), intent);
			}
		}

	/**
	 * KLOP初回契約後か確認する。
	 *
	 * @return 常に0
	 */
	private int isNewKlopAgreement() {
		Log.d(TAG, "isNewKlopAgreement");
		// Constant result, so a LOC_ISNEWAGREEMENT query always reports "0".
		return 0;
	}


}
