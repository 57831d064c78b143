/*
 * KlopLocation holds one location fix together with its bookkeeping (send flag, condition,
 * agreeing apps, provider, location type and an extra-data map), and converts it between Location,
 * LocationData, provider rows and ContentValues. Storage goes through a content provider whose
 * URIs come from KlopProvider.getUri: save inserts, update addresses "location/id/<_id>", gets
 * reads "location/gets/<num>", and deleteAll clears "location". Every provider call first checks
 * PackageManagerUtil.isExistProvider and otherwise returns an empty, false or default result.
 * Runtime exceptions from the resolver are logged and swallowed. The extra-data map round-trips
 * through the RESERVE01 column as a string.
 */
package com.lanretix.android.klop;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 位置情報更新に必要なすべての情報を集めたクラス。
 */
class KlopLocation extends KLoPLib.LocationData {
	private final static String TAG = "KlopLocation"; // ログ用タグ
	/**
	 * 送信完了 LOCATION_TABLE.SERVER_SEND で使用
	 */
	static final int SERVER_SEND_DONE = 1;
	/**
	 * 未送信 LOCATION_TABLE.SERVER_SEND で使用
	 */
	static final int SERVER_SEND_NOT_YET = 0;
	/**
	 * 位置情報履歴関連から取得した位置通知 LOCATION_TABLE.CONDITION で使用
	 */
	static final int CONDITION_HISTORY = 1;
	/**
	 * 滞在判定から取得した位置通知 LOCATION_TABLE.CONDITION で使用
	 */
	static final int CONDITION_STAY_POINT = 2;
	/**
	 * パッシブ測位で取得した位置通知 LOCATION_TABLE.CONDITION で使用
	 */
	static final int CONDITION_PASSIVE = 3;

	/**
	 * 位置情報の絞り込み条件
	 */
	enum Condition {
		/**
		 * 未送信
		 */
		NOT_STORE,
	}

	/**
	 * 位置情報用テーブル。
	 */
	enum LOCATION_TABLE implements DbTable {
		/**
		 * 通し番号。
		 */
		_id("INTEGER PRIMARY KEY AUTOINCREMENT"),
		/**
		 * 送信完了フラグ。
		 */
		SERVER_SEND("INTEGER"),
		/**
		 * 状態。
		 */
		CONDITION("INTEGER"),
		/**
		 * ロップ連携同意したアプリ名。
		 */
		AGREED_APPS("TEXT"),
		/**
		 * 位置情報プロバイダ。
		 */
		PROVIDER("TEXT"),
		/**
		 * 位置情報種別。
		 */
		LOCATION_TYPE("TEXT"),
		/**
		 * 緯度。
		 */
		LATITUDE("REAL"),
		/**
		 * 経度。
		 */
		LONGITUDE("REAL"),
		/**
		 * 精度。
		 */
		ACCURACY("REAL"),
		/**
		 * 取得時刻。
		 */
		TIME("INTEGER"),
		/**
		 * 拡張用データ。
		 */
		RESERVE01("TEXT"),
		/** 拡張用データ。 */
		RESERVE02("TEXT"),
		;

		private String mOption;
		/**
		 * Table name shared by every column constant; as a static field it is not tied to any
		 * single constant.
		 */
		static final String mTableName = "LOCATION_TABLE";

		LOCATION_TABLE(String opts) {
			mOption = opts;
		}

		@Override
		public String getOption() {
			return mOption;
		}
	}

	/**
	 * Row id: -1 for a fix built from a Location that is not stored yet, or the database id once
	 * read by toList; update builds its URI from this value.
	 */
	int _id;
	/**
	 * SERVER_SEND_NOT_YET or SERVER_SEND_DONE; the NOT_STORE filter keeps only rows still at
	 * SERVER_SEND_NOT_YET.
	 */
	int mServerSend;
	/**
	 * Overwritten by save with its cond argument before the row is inserted.
	 */
	int mCondition;
	/**
	 * Package names of the clients that had agreed to server sending when save ran; stored as CSV
	 * in AGREED_APPS.
	 */
	List<String> mAgreedApps;
	String mProvider;
	String mLocType;
	/**
	 * Written to RESERVE01 as one string; the entries added here are meas_mode, speed, bearing and
	 * gps_ne_altitude.
	 */
	Map<String, String> mExtData;

	/**
	 * 位置情報プロバイダのみ指定の KlopLocation を作る。
	 *
	 * @param provider
	 *            provider
	 */
	KlopLocation(String provider) {
		// Used by toList, which fills the remaining fields from the row after this sets the
		// defaults; _id stays 0 until the caller assigns it.
		Log.v(TAG, "KlopLocation() provider=" + provider);
		mServerSend = SERVER_SEND_NOT_YET;
		mProvider = provider;
		mLocType = LocationUtil.getLocType(provider);
		mExtData = new HashMap<String, String>();
	}

	/**
	 * 指定 Location の KlopLocation を作る。
	 *
	 * @param context
	 *            コンテキスト
	 * @param loc
	 *            実際に取得してきた位置情報
	 */
	KlopLocation(Context context, Location loc) {
		Log.v(TAG, "KlopLocation() loc");
		// -1 marks a fix that has no database row yet.
		_id = -1;
		mServerSend = SERVER_SEND_NOT_YET;
		mProvider = loc.getProvider();
		mLocType = LocationUtil.getLocType(loc);
		latitude = loc.getLatitude();
		longitude = loc.getLongitude();
		accuracy = loc.getAccuracy();
		time = loc.getTime();
		// Starts from the default map, then adds measurement entries on top of it.
		mExtData = LocationUtil.createExtraData();

		mExtData.put("meas_mode",
				String.valueOf(LocationUtil.getProviderCode(loc)));
		// Only fixes from the gps provider or the "fused" provider carry usable speed and bearing.
		if (mProvider.equals(LocationManager.GPS_PROVIDER)
				|| mProvider.equals("fused")) {
			Log.v(TAG, "GPS/fusedで取得した位置情報の時は速度と方位を取得する");
			// The speed is truncated to an int and the sign dropped, and it is kept only if that
			// value has at most two digits. For example, 12.7 gives "12" and is stored, while
			// 150.3 gives "150" and no speed entry is added.
			if (String.valueOf(Math.abs((int) loc.getSpeed())).length() <= 2) {
				mExtData.put("speed",
						String.valueOf(loc.getSpeed()));
			}
			// Same digit-count test with a limit of three digits. For example, a bearing of 359.9
			// gives "359" and is stored.
			if (String.valueOf(Math.abs((int) loc.getBearing())).length() <= 3) {
				mExtData.put("bearing",
						String.valueOf(loc.getBearing()));
			}
		} else {
			Log.v(TAG, "GPS以外で取得した位置情報の時は速度と方位は空を設定する");
			// Other providers get blank values, so both keys are present but empty.
			mExtData.put("speed", "");
			mExtData.put("bearing", "");
		}
		// 高度の追加(CL用)
		if (!Util.canUseCommonLib()) {
			if (loc != null && loc.hasAltitude()) {
				// The cast to long drops the fraction, so 45.8 becomes 45. The value is stored
				// only when Util.checkLogParams accepts it against these bounds, but it is logged
				// either way.
				final long altitude = (long) loc.getAltitude();
				String altitude_str = String.valueOf(altitude);
				if (Util.checkLogParams(altitude, 0L,
						9999999999L, 10L)) {
					mExtData.put(
							"gps_ne_altitude",
							altitude_str);
				}
				Log.d(TAG, "KlopLocation(): altitude = " + altitude_str);
			}
		}
	}

	/**
	 * 指定 KlopLocation の Location を作る。
	 *
	 * @return Location
	 */
	Location toLocation() {
		// Rebuilds a Location from the provider, the location type (placed in the extras under
		// "networkLocationType"), latitude, longitude, accuracy and time. Speed, bearing and
		// altitude from mExtData are not copied back.
		Log.v(TAG, "toLocation()");
		Location loc = new Location(mProvider);
		Bundle extras = new Bundle();
		extras.putString("networkLocationType", mLocType);
		loc.setExtras(extras);

		loc.setLatitude(latitude);
		loc.setLongitude(longitude);
		loc.setAccuracy(accuracy);
		loc.setTime(time);
		return loc;
	}
	/**
	 * 指定 KlopLocation の LocationData を作る。
	 *
	 * @return LocationData
	 */
	KLoPLib.LocationData toLocationData() {
		// Copies only the four base fields into a new plain LocationData and drops every
		// KlopLocation-specific field.
		Log.v(TAG, "toLocationData()");
		KLoPLib.LocationData ldata = new KLoPLib.LocationData();

		ldata.latitude = latitude;
		ldata.longitude = longitude;
		ldata.accuracy = accuracy;
		ldata.time = time;
		return ldata;
	}
	/**
	 * 指定 KlopLocation の List<LocationData> を作る。
	 *
	 * @return List<LocationData>
	 */
	static List<KLoPLib.LocationData> toListLocationData(List<KlopLocation> klocs) {
		// Converts element by element and keeps the input order.
		Log.v(TAG, "toListLocationData()");
		List<KLoPLib.LocationData> ldataList = new ArrayList<KLoPLib.LocationData>();
		for (KlopLocation kloc : klocs) {
			ldataList.add(kloc.toLocationData());
		}
		return ldataList;
	}


	/**
	 * DB一覧から KlopLocation のリストを取得する。
	 *
	 * @param c
	 *            Cursor
	 * @return KlopLocation リスト
	 */
	static LinkedList<KlopLocation> toList(Cursor c) {
		// A null cursor yields an empty list. An empty cursor is closed here. A non-empty cursor
		// is left open, so the caller must close it; gets does this in its finally block.
		Log.v(TAG, "toList()");
		LinkedList<KlopLocation> klocs = new LinkedList<KlopLocation>();

		if (c == null) {
			Log.d(TAG, "c == null");
			return klocs;
		}
		if (!c.moveToFirst()) {
			Log.d(TAG, "c.moveToFirst() == false");
			c.close();
			return klocs;
		}
		do {
			// Columns are looked up by enum constant name, so the stored column names must match
			// those names exactly.
			String provider = c.getString(c.getColumnIndex(LOCATION_TABLE.PROVIDER
					.name()));
			KlopLocation kloc = new KlopLocation(provider);
			kloc._id = c.getInt(c.getColumnIndex(LOCATION_TABLE._id.name()));
			kloc.mCondition = c.getInt(c.getColumnIndex(LOCATION_TABLE.CONDITION
					.name()));
			kloc.mAgreedApps = ConvertUtil.csvToList(c.getString(c.getColumnIndex(LOCATION_TABLE.AGREED_APPS.name())));
			kloc.mServerSend = c.getInt(c
					.getColumnIndex(LOCATION_TABLE.SERVER_SEND.name()));
			// Replaces the type the constructor derived from the provider with the value that was
			// stored.
			kloc.mLocType = c.getString(c
					.getColumnIndex(LOCATION_TABLE.LOCATION_TYPE.name()));
			kloc.latitude = c.getDouble(c.getColumnIndex(LOCATION_TABLE.LATITUDE
					.name()));
			kloc.longitude = c.getDouble(c
					.getColumnIndex(LOCATION_TABLE.LONGITUDE.name()));
			kloc.accuracy = c.getFloat(c
					.getColumnIndex(LOCATION_TABLE.ACCURACY.name()));
			kloc.time = c.getLong(c.getColumnIndex(LOCATION_TABLE.TIME.name()));
			String reserved = c.getString(c
					.getColumnIndex(LOCATION_TABLE.RESERVE01.name()));
			// A null or empty RESERVE01 falls back to a fresh default map, so mExtData is never
			// left null.
			if (reserved == null || reserved.isEmpty()) {
				kloc.mExtData = LocationUtil.createExtraData();
			} else {
				kloc.mExtData = ConvertUtil.StringToMap(reserved);
			}
			Log.d(TAG, "mExtData:" + kloc.mExtData.toString());
			klocs.add(kloc);
		} while (c.moveToNext());

		return klocs;
	}

	/**
	 * 指定 KlopLocation の ContentValues を作る。
	 *
	 * @param kloc
	 *            KlopLocation
	 * @return ContentValues
	 */
	static ContentValues toContentValues(KlopLocation kloc) {
		// _id is not written, so an insert lets AUTOINCREMENT assign it. RESERVE02 is never
		// written.
		Log.v(TAG, "toContentValues() KlopLocation");
		ContentValues values = new ContentValues();

		values.put(LOCATION_TABLE.PROVIDER.name(), kloc.mProvider);
		values.put(LOCATION_TABLE.CONDITION.name(), kloc.mCondition);
		values.put(LOCATION_TABLE.AGREED_APPS.name(), ConvertUtil.listToCsv(kloc.mAgreedApps));
		values.put(LOCATION_TABLE.SERVER_SEND.name(), kloc.mServerSend);
		values.put(LOCATION_TABLE.LOCATION_TYPE.name(), kloc.mLocType);
		values.put(LOCATION_TABLE.LATITUDE.name(), kloc.latitude);
		values.put(LOCATION_TABLE.LONGITUDE.name(), kloc.longitude);
		values.put(LOCATION_TABLE.ACCURACY.name(), kloc.accuracy);
		values.put(LOCATION_TABLE.TIME.name(), kloc.time);
		values.put(LOCATION_TABLE.RESERVE01.name(),
				ConvertUtil.MapToString(kloc.mExtData));

		return values;
	}

	/**
	 * KlopLocation をDBに保存する。 同意アプリはサーバ送信に同意したクライアント
	 *
	 * @param context
	 *            コンテキスト
	 * @param kloc
	 *            KlopLocation
	 * @param cond
	 *            KlopLocation の型
	 */
	static void save(Context context, KlopLocation kloc, int cond) {
		// Steps run in this order: null check, provider check, set the condition, collect agreeing
		// clients, then insert. A failed insert is only logged, so the caller gets no sign of it.
		Log.v(TAG, "save() kloc");

		List<Client> clients;
		if (kloc == null) {
			Log.d(TAG, "kloc == null");
			return;
		}

		Uri uri = KlopProvider.getUri(context, "location");
		if (PackageManagerUtil.isExistProvider(context, uri) == false) {
			Log.d(TAG, "プロバイダが存在しない provider=" + uri.getAuthority());
			return;
		}

		// kloc is changed here even when the app check below stops the save.
		kloc.mCondition = cond;

		List<String> apps = new ArrayList<String>();
		clients = Client.gets(context, Client.Condition.SEND_SERVER_AGREED);
		for (Client client : clients) {
			apps.add(client.mPackageName);
		}
		// A fix is stored only when at least one client has agreed to server sending; otherwise
		// nothing is written.
		if (apps.size() == 0) {
			Log.d(TAG, "apps.size() == 0");
			return;
		}
		kloc.mAgreedApps = apps;

		ContentResolver resolver = context.getContentResolver();
		try {
			resolver.insert(uri, toContentValues(kloc));
		} catch (RuntimeException e) {
			Log.d(TAG, "insertエラー");
			Log.d(TAG, e);
		}
		return;
	}

	/**
	 * Rewrites the row whose id is kloc._id with all values from toContentValues, using this app's
	 * own provider authority. A fix built from a Location still has _id -1, so kloc should come
	 * from toList. Errors are logged and swallowed.
	 */
	static void update(Context context, KlopLocation kloc) {
		Log.v(TAG, "update() kloc");
		if (kloc == null) {
			Log.d(TAG, "kloc == null");
			return;
		}
		Uri uri = KlopProvider.getUri(context, "location/id/"
				+ kloc._id);
		if (PackageManagerUtil.isExistProvider(context, uri) == false) {
			Log.d(TAG, "プロバイダが存在しない provider=" + uri.getAuthority());
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		try {
			resolver.update(uri, toContentValues(kloc), null, null);
		} catch (RuntimeException e) {
			Log.d(TAG, "updateエラー");
			Log.d(TAG, e);
		}
	}

	/**
	 * 最新 KlopLocation を取得する。
	 *
	 * @param context
	 *            コンテキスト
	 * @return KlopLocation
	 */
	static KlopLocation get(Context context) {
		return get(context, context.getPackageName());
	}
	/**
	 * 最新 KlopLocation を取得する。
	 *
	 * @param context
	 *            コンテキスト
	 * @param packageName
	 *            パッケージ名
	 * @return KlopLocation
	 */
	static KlopLocation get(Context context, String packageName) {
		Log.v(TAG, "get()");

		// Asks for a single row and returns it. Returns null when nothing comes back, which
		// includes a missing provider or a failed query.
		List<KlopLocation> klocs = KlopLocation.gets(context, packageName, 1);
		if (klocs.size() == 0) {
			Log.d(TAG, "klocs.size() == 0");
			return null;
		}
		return klocs.get(0);
	}

	/**
	 * 最新 KlopLocation を取得する。
	 *
	 * @param context
	 *            コンテキスト
	 * @return 最大96個のKlopLocation
	 */
	static LinkedList<KlopLocation> gets(Context context) {
		// 96 is also the cap that the overload below enforces.
		return gets(context, context.getPackageName(),
				96);
	}
	/**
	 * 最新 KlopLocation を指定件数分取得する。
	 *
	 * @param context
	 *            コンテキスト
	 * @param packageName
	 *            パッケージ名
	 * @param num
	 *            取得する件数
	 * @return 指定された件数のKlopLocation
	 */
	static LinkedList<KlopLocation> gets(Context context, String packageName,
			int num) {
		Log.v(TAG, "gets() num=" + num);

		// Larger requests are clamped, so 200 becomes 96. Zero or negative counts go into the URI
		// unchanged.
		if (num > 96) {
			Log.d(TAG, "指定件数が上限を超えているので上限まで取得する");
			num = 96;
		}
		String gets = "location/gets/" + num;
		// packageName selects which app's provider is queried.
		Uri uri = KlopProvider.getUri(packageName, gets);
		return KlopLocation.gets(context, uri);
	}
	/**
	 * 指定 URI の KlopLocation を取得する。
	 *
	 * @param context
	 *            コンテキスト
	 * @param uri
	 *            URI
	 * @return KlopLocation
	 */
	static LinkedList<KlopLocation> gets(Context context, Uri uri) {
		// Never returns null. If the query or conversion throws, the list is still the empty one
		// made above, so no partial result is returned.
		Log.v(TAG, "gets() uri=" + uri);
		Cursor cursor = null;
		LinkedList<KlopLocation> klocs = new LinkedList<KlopLocation>();

		if (PackageManagerUtil.isExistProvider(context, uri) == false) {
			Log.d(TAG, "プロバイダが存在しない provider=" + uri.getAuthority());
			return klocs;
		}
		ContentResolver resolver = context.getContentResolver();
		try {
			cursor = resolver.query(uri, null, null, // where
					null, null);
			klocs = toList(cursor);
		} catch (RuntimeException e) {
			Log.d(TAG, "queryエラー");
			Log.d(TAG, e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}

		return klocs;
	}

	/**
	 * アプリ側からの指定状態の KlopLocation を取得しする。
	 *
	 * @param context
	 *            コンテキスト
	 * @param condition
	 *            KlopLocation の型
	 * @return KlopLocation
	 */
	static LinkedList<KlopLocation> gets(Context context, Condition condition) {
		Log.v(TAG, "gets() condition=" + condition);
		// Reads up to 96 rows from this app's own provider and then filters them in memory.
		return gets(context, gets(context), condition);
	}

	/**
	 * 指定 List<KlopLocation> から Condition の LinkendList<KlopLocation> を取得する。
	 * LinkendList<KlopLocation> は新規に作成されるため引数klocsは変更されない
	 *
	 * @param context
	 *            コンテキスト
	 * @param klocs
	 *            KlopLocation
	 * @param condition
	 *            KlopLocation の型
	 * @return KlopLocation
	 */
	static LinkedList<KlopLocation> gets(Context context,
			List<KlopLocation> klocs, Condition condition) {
		Log.v(TAG, "gets() List condition=" + condition);
		LinkedList<KlopLocation> ret = new LinkedList<KlopLocation>();

		// The returned list is new, but it holds the same KlopLocation objects, so changing an
		// element also changes the one in klocs. Input order is kept.
		for (KlopLocation kloc : klocs) {
			switch (condition) {
				case NOT_STORE: { // ＜未送信＞送信かどうかで保存とみなす
					if (kloc.mServerSend != SERVER_SEND_NOT_YET) {
						Log.d(TAG, "送信済み");
						continue;
					}
					ret.add(kloc);
					break;
				}
				// Any Condition without a case here contributes nothing to the result.
				default: {
					continue;
				}
			}
		}

		return ret;
	}

	/**
	 * ＜未送信＞ 指定された KlopLocation をすべて削除する。
	 *
	 * @param context
	 *            コンテキスト
	 * @return true... 削除成功 false... 削除失敗
	 */
	static boolean deleteAll(Context context) {
		return deleteAll(context, context.getPackageName());
	}
	/**
	 * ＜未送信＞ 指定された KlopLocation をすべて削除する。
	 *
	 * @param context
	 *            コンテキスト
	 * @param packageName
	 *            パッケージ名
	 * @return true... 削除成功 false... 削除失敗
	 */
	static boolean deleteAll(Context context, String packageName) {
		// Deletes through the "location" path with no selection. A true result means only that no
		// exception was thrown, not how many rows were removed.
		Log.v(TAG, "deleteAll() providerPackageName=" + packageName);
		if (context == null) {
			Log.d(TAG, "context == null");
			return false;
		}
		if (PackageManagerUtil.isExistProvider(context, packageName) == false) {
			Log.d(TAG, "プロバイダが存在しない providerPackageName=" + packageName);
			return false;
		}
		ContentResolver resolver = context.getContentResolver();
		if (resolver == null) {
			Log.d(TAG, "resolver == null");
			return false;
		}
		Uri uri = KlopProvider.getUri(packageName, "location");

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
	 * ＜未送信＞ 指定位置情報更新状態の取得を行う。
	 *
	 * @param context
	 *            コンテキスト
	 * @return 位置情報更新状態
	 */
	static int getLocationUpdatableState(Context context, String packageName) {

		Log.v(TAG, "getLocationUpdatableState()");

		// Shares the generic reader below; only the path differs from getKlopAgreementState.
		Uri uri = KlopProvider.getUri(packageName, "location/isactive/");

		return getLocationUpdatableState(context, uri);
	}

	/**
	 * ＜未送信＞ 指定新規ロップ利用同意状態の取得を行う。
	 *
	 * @param context
	 *            コンテキスト
	 * @return 新規ロップ利用同意状態
	 */
	static int getKlopAgreementState(Context context, String packageName) {

		Log.v(TAG, "getKlopAgreementState()");

		Uri uri = KlopProvider.getUri(packageName, "location/isnewagreement/");

		return getLocationUpdatableState(context, uri);
	}


	/**
	 * ＜未送信＞ 位置情報更新状態の取得を行う。
	 *
	 * @param context
	 *            コンテキスト
	 * @param uri
	 *            Uri
	 * @return 位置情報更新状態
	 */
	static int getLocationUpdatableState(Context context, Uri uri) {
		// Returns 1 when the provider is missing, the cursor is null or empty, or the Permission
		// value is null or empty. Returns 0 when the query throws. Otherwise returns the parsed
		// integer; for example, "2" gives 2.
		Log.v(TAG, "getLocationUpdatableState() uri=" + uri);
		Cursor cursor = null;
		if (PackageManagerUtil.isExistProvider(context, uri) == false) {
			Log.d(TAG, "プロバイダが存在しない provider=" + uri.getAuthority());
			return 1;
		}
		ContentResolver resolver = context.getContentResolver();

		int return_ = 0; // SQLエラー時に更新条件を満たさない
		try {
			cursor = resolver.query(uri, null, null, // where
					null,
					null);
			if (cursor == null) {
				Log.d(TAG, "c == null");
				return 1;
			}
			if (!cursor.moveToFirst()) {
				Log.d(TAG, "c.moveToFirst() == false");
				cursor.close();
				return 1;
			}
			// Only the Permission column of the first row is read.
			String pValue = cursor.getString(cursor.getColumnIndex("Permission"));

			if (pValue == null || pValue.isEmpty()) {
				return 1;
			}
			else {
				// A non-numeric value makes Integer.valueOf throw NumberFormatException, which is
				// caught below, so the method returns 0.
				return_ = Integer.valueOf(pValue); // permission テーブルより値を取得
			}
		} catch (RuntimeException e) {
			Log.d(TAG, "queryエラー");
			Log.d(TAG, e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
			}
		}
		Log.d(TAG, "return=" + return_);
		return return_;
	}
}
