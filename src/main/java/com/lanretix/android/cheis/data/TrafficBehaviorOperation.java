/*
 * Stores per-app traffic samples in an SQLite database and derives percentile summaries from them.
 * A ctrl table holds one row per uid and comm system, with a running store count and the name of
 * that pair's sample table. Each sample table holds rx/tx rows per time window, tagged with the
 * store count of the save that wrote them. A companion percentile table keeps one rx/tx row per
 * time window once a pair reaches 30 saves. dataUpdate records one save for the constructor's
 * pair, while the systemUpdate methods walk every ctrl row to prune, recompute or drop tables; the
 * getters instead query whatever connection openDataBase left in mSQLiteDatabase.
 */
package com.lanretix.android.cheis.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.lanretix.android.cheis.service.PackageInfo;
import com.lanretix.android.cheis.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Table names and create statements are instance state set from one uid and comm system, so an
 * instance addresses one pair's tables at a time; the systemUpdate loops repoint them row by row.
 */
public class TrafficBehaviorOperation extends SQLiteOpenHelper{
	/******************Log Tag *************************/
	private static final String			TAG = "TrafficBehaviorOperation";
	/******************データベースに関する定義*************************/
	public static final String 		  	mCreateCtrlTable = "create table ctrl (_id integer primary key autoincrement,"+"uid integer not null," +"commsys integer,"+"tablename text not null,"+"storecnt integer,"+"trafficamountkind integer)";
	/**
	 * Create statements for the pair's sample and percentile tables, filled by
	 * setCreateTableQuery; they stay null with the context-only constructor.
	 */
	public String 		  				mCreateTrdatTable = null;
	public String 		  				mCreatePercentileTable = null;
	private static final String			DATABASE_NAME = "qchecker.db";
	private static final int			DB_VERSION = 1;
	private static final String		  	CTRL_TABLE = "ctrl";
	/**
	 * Sample table name for the current pair, e.g. uid 10123 and comm system 1 give trdat10123_1;
	 * systemUpdateStudyCount and systemUpdatePercentile overwrite it while looping, so afterwards
	 * it names the last ctrl row's table.
	 */
	public String						TRDAT_TABLE = null;
	/**
	 * Always the sample table name plus the suffix percentile, which mQueryDeleteTable relies on
	 * to recognise a percentile table that is still in use.
	 */
	public String						PERCENTILE_TABLE = null;
	/******************カラムに関する定義*************************/
	private static final String 		COLUMN_ID = "_id";
	private static final String 		COLUMN_UID = "uid";
	private static final String 		COLUMN_COMMSYS = "commsys";
	private static final String 		COLUMN_TABLE_NAME = "tablename";
	private static final String 		COLUMN_STORE_CNT = "storecnt";
	private static final String 		COLUMN_TRAFFIC_AMOUNT_KIND = "trafficamountkind";
	private static final String 		COLUMN_TIMEWINDOW = "timewindow";
	private static final String 		COLUMN_RX = "rx";
	private static final String 		COLUMN_TX = "tx";
	/******************SQL関連*************************/
	private static final String 		mQueryExistsTable = "select count(*) from sqlite_master where type='table' AND name=?";
	/**
	 * Lists tables named like trdat% that are neither a ctrl tablename nor such a name with
	 * percentile appended; e.g. with ctrl naming trdat10123_1, the tables trdat10123_1 and
	 * trdat10123_1percentile are kept and trdat10200_0 is returned.
	 */
	private static final String 		mQueryDeleteTable = ("select name from sqlite_master where type = 'table' and name not in (select "+COLUMN_TABLE_NAME+" from "+CTRL_TABLE+") and name not in (select "+COLUMN_TABLE_NAME+" || 'percentile' from "+CTRL_TABLE+") and name like 'trdat%'");
	/******************カーソル処理中の定数定義*************************/
	private static final int			TR_OPERATION_PHASE_COUNT = 30;
	/******************その他*************************/
	private SQLiteDatabase				mSQLiteDatabase = null;
	/**
	 * Set by checkExistsTable, and the percentile flag also by dataUpdate when it creates that
	 * table; within an instance they are only ever raised to true, never reset.
	 */
	private boolean						mExistsTrdatTable = false;
	private boolean						mExistsPercentileTable = false;
	/**
	 * Working set for the per-app methods: its mCtrl supplies uid, comm system, store count and
	 * table name, and its mTrdat and mPercentile lists are filled and written by dataUpdate and
	 * the getters.
	 */
	private TrafficBehaviorData			mTrafficBehaviorData = null;
	//*************************************************************************/
    // Constructor
    //*************************************************************************/
	public TrafficBehaviorOperation(Context context){
		// Leaves table names and mTrafficBehaviorData null, which is enough for the systemUpdate
		// methods and deleteDatabase since they set table names themselves or use none; the
		// per-app methods dereference mTrafficBehaviorData.
		super(context, DATABASE_NAME, null, DB_VERSION);
		mTrafficBehaviorData = null;
	}
	public TrafficBehaviorOperation(Context context, int aUid, int aCommsys){
		super(context, DATABASE_NAME, null, DB_VERSION);
		mTrafficBehaviorData = null;
		mTrafficBehaviorData = new TrafficBehaviorData(aUid, aCommsys);
		// setTableName must run before setCreateTableQuery because the create statements embed
		// TRDAT_TABLE and PERCENTILE_TABLE.
		setTableName(aUid, aCommsys);
		setCreateTableQuery();
	}
	public TrafficBehaviorOperation(Context context, TrafficBehaviorData aData){
		super(context, DATABASE_NAME, null, DB_VERSION);
		mTrafficBehaviorData = aData;
		setTableName(mTrafficBehaviorData.mCtrl.mUid, mTrafficBehaviorData.mCtrl.mCommsys);
		setCreateTableQuery();
		// Copies the sample table name into the ctrl data so insertCtrlTable stores it and
		// updateCtrlTable, whose where clause matches on tablename, finds that row on later saves.
		mTrafficBehaviorData.mCtrl.mTableName = TRDAT_TABLE;
	}
	private void setTableName(int aUid, int aCommsys){
		TRDAT_TABLE = "trdat" + String.valueOf(aUid) + "_" + String.valueOf(aCommsys);
		PERCENTILE_TABLE = "trdat" + String.valueOf(aUid) + "_" + String.valueOf(aCommsys) + "percentile";
	}
	private void setCreateTableQuery(){
		// The sample table carries storecnt so a whole save can be deleted at once; the percentile
		// table omits it because rows there are keyed by time window alone.
		mCreateTrdatTable = "create table " + TRDAT_TABLE + " ("+COLUMN_ID+" integer primary key autoincrement,"+COLUMN_TIMEWINDOW+" integer not null," +COLUMN_STORE_CNT+" integer,"+COLUMN_RX+" integer,"+COLUMN_TX+" integer)";
		mCreatePercentileTable = "create table " + PERCENTILE_TABLE + " ("+COLUMN_ID+" integer primary key autoincrement,"+COLUMN_TIMEWINDOW+" integer not null," +COLUMN_RX+" integer,"+COLUMN_TX+" integer"+")";
	}
	//*************************************************************************/
    // overriding
    //*************************************************************************/
	@Override
    public void onCreate(SQLiteDatabase db) {
		//******************Log*************************/
		Log.d(TAG, "start - onCreate(SQLiteDatabase db)");
		// Only ctrl is created with the database; the per-pair tables are created lazily by
		// dataUpdate.
		db.execSQL(mCreateCtrlTable);
		//******************Log*************************/
		Log.d(TAG, "end - onCreate(SQLiteDatabase db)");
	}

	/**
	 * Empty: a version change leaves every table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//******************Log*************************/
		Log.d(TAG, "start - onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)");
		//******************Log*************************/
		Log.d(TAG, "end - onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)");
	}
	
	//*************************************************************************/
    // Class Function Method
    //*************************************************************************/
	public boolean dataUpdate(){
		//******************Log*************************/
		Log.d(TAG, "start - dataUpdate()");
		//******************変数定義*************************/
		int 				tmp_del_store_cnt[] = null;
		// Records one save in two phases: a read pass learns which tables exist and which old
		// saves to drop, then one write transaction bumps the ctrl store count, creates or trims
		// the sample table, inserts the new rows and, from 30 saves on, refreshes percentiles. Any
		// false return inside the transaction skips setTransactionSuccessful, so endTransaction in
		// finally rolls every step back. A negative uid or comm system returns false without
		// touching the database.
		if(0 <= mTrafficBehaviorData.mCtrl.mUid && 0 <= mTrafficBehaviorData.mCtrl.mCommsys){
			try{
				// true opens through getReadableDatabase; see openDataBase for the mapping.
				openDataBase(true);
				if(true == checkExistsTable(mTrafficBehaviorData)){
					//ストアカウントチェック
					if(true == mExistsTrdatTable){
						// Keeps the newest mStudyMaxCount-1 saves because this call adds one more;
						// e.g. a max of 5 with saves 1..6 stored returns 1 and 2, leaving 3..6
						// plus the new save, five in all.
						tmp_del_store_cnt = getDeleteTradatStoreCnt(mTrafficBehaviorData.mCMLogTrafficStudyParam.mStudyMaxCount-1);
					}
				}else{
					return false;
				}
			}catch (SQLiteDatabaseCorruptException ex){
				// A corrupt file is deleted outright, so the next open builds a fresh database
				// holding only ctrl.
				deleteDatabase();
				Log.d(TAG, ex.getMessage());
				return false;
			}catch (SQLException ex){
				//******************Log*************************/
				Log.d(TAG, ex.getMessage());
				return false;
			}finally{
				// Closed between phases because the write phase reopens through
				// getWritableDatabase.
				closeDataBase();
			}
			//******************DB更新*************************/
			try{
				openDataBase(false);
				//------------------Dataベース処理開始------------------
				mSQLiteDatabase.beginTransaction();
				///////////////////Ctrlテーブルの更新///////////////////
				if(0 == mTrafficBehaviorData.mCtrl.mStoreCnt){
					//Storeカウント増加
					mTrafficBehaviorData.mCtrl.mStoreCnt++;
					if(false == insertCtrlTable(mTrafficBehaviorData.mCtrl)){
						return false;
					}
				}else{
					//Storeカウント増加
					mTrafficBehaviorData.mCtrl.mStoreCnt++;
					if(false == updateCtrlTable(mTrafficBehaviorData.mCtrl)){
						return false;
					}
				}
				///////////////////データ一件用のテーブルの作成///////////////////
				if(false == mExistsTrdatTable){
					// Created on the first save; the deletion step below is skipped through the
					// same flag, as no old saves can exist yet.
					mSQLiteDatabase.execSQL(mCreateTrdatTable);
				}
				///////////////////不要Trdatテーブルデータ削除///////////////////
				if((true == mExistsTrdatTable) && (null != tmp_del_store_cnt)){
					int i_cnt = tmp_del_store_cnt.length;
					for(int ii=0;ii<i_cnt;ii++){
						if(false == deleteTrdatTable(tmp_del_store_cnt[ii])){
							return false;
						}
					}
				}
				///////////////////データ登録///////////////////
				{
					// insertTrdatTable stamps each row with the just-incremented ctrl store count,
					// tying every time window of this save to one store number.
					for(TrafficBehaviorTrdatData p_data : mTrafficBehaviorData.mTrdat){
						if(false == insertTrdatTable(p_data)){
							return false;
						}
					}
				}
				///////////////////パーセントテーブル作成///////////////////
				boolean p_inserflg = false;
				// The percentile table appears on the save that brings the store count to
				// TR_OPERATION_PHASE_COUNT (30); p_inserflg makes that first pass insert rows,
				// while later passes update them by time window.
				if(false == mExistsPercentileTable){
					//ストア回数が上限に到達
					if(TR_OPERATION_PHASE_COUNT <= mTrafficBehaviorData.mCtrl.mStoreCnt){
						mSQLiteDatabase.execSQL(mCreatePercentileTable);
						mExistsPercentileTable = true;
						p_inserflg = true;
					}
				}
				///////////////////パーセント登録///////////////////
				if((true == mExistsPercentileTable) && TR_OPERATION_PHASE_COUNT <= mTrafficBehaviorData.mCtrl.mStoreCnt){
					int tw=0;
					double[] tp = null;
					//計算
					for(tw=0;tw<mTrafficBehaviorData.mCMLogTrafficStudyParam.mTrafficStopTime;tw++){
						// Uses every stored save for window tw; a window with no samples yields -1
						// for both rx and tx, and that is what gets stored.
						tp = getPercentile(TRDAT_TABLE, tw, mTrafficBehaviorData.mCMLogTrafficStudyParam.mPercent);
						mTrafficBehaviorData.addPercentileData(tw, tp[0], tp[1]);
					}
					//Insert or Update
					for(TrafficBehaviorPercentileData p_data : mTrafficBehaviorData.mPercentile){
						if(p_inserflg){
							if(false == insertPercentileTable(p_data)){
								return false;
							}
						}else{
							if(false == updatePercentileTable(p_data)){
								return false;
							}
						}
					}
				}
				//------------------Dataベース処理終了------------------
				mSQLiteDatabase.setTransactionSuccessful();
				Log.d(TAG, "DataBase - Save Successful!!");
			}catch (SQLiteDatabaseCorruptException ex){
				deleteDatabase();
				Log.d(TAG, ex.getMessage());
				return false;
			}catch (SQLException ex){
				//******************Log*************************/
				Log.d(TAG, ex.getMessage());
				return false;
			}finally{
				// Guards the case where opening failed before any transaction began.
				if(null != mSQLiteDatabase){
					mSQLiteDatabase.endTransaction();
				}
				closeDataBase();
			}
		}else{
			return false;
		}
		//******************Log*************************/
		Log.d(TAG, "end - dataUpdate()");
		return true;
	}
	
	/**
	 * Deletes the whole database file, dropping ctrl and every per-pair table; the next open
	 * rebuilds ctrl through onCreate.
	 */
	public void systemUpdateAllClear(){
		//******************Log*************************/
		Log.d(TAG, "start - systemUpdateAllClear()");
		//******************テーブル削除*************************/
		deleteDatabase();
		//******************Log*************************/
		Log.d(TAG, "end - systemUpdateAllClear()");
	}
	
	/**
	 * Removes ctrl rows for uids not both listed and marked installed in aWhiteList, then drops
	 * every trdat table no longer named by ctrl, all in one transaction. aWhiteList must be
	 * non-null whenever ctrl holds rows.
	 */
	public boolean systemUpdateWhiteList(PackageInfo[] aWhiteList){
		//******************Log*************************/
		Log.d(TAG, "start - systemUpdateWhiteList(ArrayList<PackageInfo> mWhiteList)");
		//******************DB更新*************************/
		try{
			openDataBase(false);
			// Read before beginTransaction; it stays null when ctrl is empty, which skips the
			// delete loop.
			int[] tmp_delete_uid = null;
			//既存ステータステーブルからUidを取得
			tmp_delete_uid = getUidList();
			//------------------Dataベース処理開始------------------
			mSQLiteDatabase.beginTransaction();
			///////////////////不要なWhiteListデリート処理///////////////////
			if(null != tmp_delete_uid){
				for(int i_index = 0;i_index < tmp_delete_uid.length;i_index++){
					boolean installed = false;
					// A uid survives only if some entry matches it and is installed; a listed but
					// uninstalled package still loses its rows.
					for(PackageInfo p_data : aWhiteList){
						if(tmp_delete_uid[i_index] == p_data.mUID && true == p_data.mInstalled){
							installed = true;
							break;
						}
					}
					//データ削除
					if(false == installed){
						// Deletes every ctrl row of that uid, across all of its comm systems.
						if(false == deleteCtrlTable(tmp_delete_uid[i_index])){
							return false;
						}
					}
				}
			}
			//調査データ処理Table削除は別処理。過去の古いテーブルがある可能性がある為チェックを行う
			String[] del_table_list = getDeleteTableList();
			// Runs after the ctrl deletes on the same connection, so the sample and percentile
			// tables of the uids just removed are among those returned and dropped.
			if((null != del_table_list)&&(0 < del_table_list.length)){
				for(String p_table : del_table_list){
					dropTable(p_table);
				}
			}
			//------------------Dataベース処理終了------------------
			mSQLiteDatabase.setTransactionSuccessful();
			Log.d(TAG, "DataBase - Save Successful!!");
		}catch (SQLiteDatabaseCorruptException ex){
			deleteDatabase();
			Log.d(TAG, ex.getMessage());
			return false;
		}catch (SQLException ex){
			//******************Log*************************/
			Log.d(TAG, ex.getMessage());
			return false;
		}finally{
			if(null != mSQLiteDatabase){
				mSQLiteDatabase.endTransaction();
			}
			closeDataBase();
		}
		//******************Log*************************/
		Log.d(TAG, "end - systemUpdateWhiteList(ArrayList<PackageInfo> mWhiteList)");
		return true;
	}
	
	/**
	 * Applies a new study size to every pair: keeps only the newest StudyMaxcount saves in each
	 * sample table and, for pairs with at least 30 saves, recomputes and updates their percentile
	 * rows from what remains. Reading ctrl and writing use separate opens.
	 */
	public boolean systemUpdateStudyCount(int StudyMaxcount, int TrafficStopTime, int mPercent){
		//******************Log*************************/
		Log.d(TAG, "start - systemUpdateStudyCount(int storeCnt, int trafficStopTime, int percent)");
		//変数定義
		int 				tmp_del_store_cnt[] = null;
		ArrayList<TrafficBehaviorData> aTrBhData = null;
		try{
			openDataBase(true);
			aTrBhData = getTrafficBehaviorDataList();
		}catch (SQLiteDatabaseCorruptException ex){
			deleteDatabase();
			Log.d(TAG, ex.getMessage());
			return false;
		}catch (SQLException ex){
			//******************Log*************************/
			Log.d(TAG, ex.getMessage());
			return false;
		}finally{
			closeDataBase();
		}
		// A null list means ctrl had no rows or could not be read; both end in true with nothing
		// written.
		if(null != aTrBhData && 0 != aTrBhData.size()){
			try{
				openDataBase(false);
				//------------------Dataベース処理開始------------------
				mSQLiteDatabase.beginTransaction();
				///////////////////データ更新アプリ分処理///////////////////
				for(TrafficBehaviorData p_data : aTrBhData){
					// Repoints TRDAT_TABLE and PERCENTILE_TABLE at this row's tables; every helper
					// below reads those fields.
					setTableName(p_data.mCtrl.mUid, p_data.mCtrl.mCommsys);
					////////////////////////////////////////////////////
					//ストア回数以上のものを削除
					tmp_del_store_cnt = getDeleteTradatStoreCnt(StudyMaxcount);
					if(null != tmp_del_store_cnt){
						for(int del_stcnt :tmp_del_store_cnt){
							if(false == deleteTrdatTable(del_stcnt)){
								return false;
							}
						}
					}
					////////////////////////////////////////////////////
					//パーセント更新
					if(TR_OPERATION_PHASE_COUNT <= p_data.mCtrl.mStoreCnt){
						int tw = 0;
						double[] tp = null;
						//计算
						for(tw=0;tw<TrafficStopTime;tw++){
							tp = getPercentile(TRDAT_TABLE, tw, mPercent);
							p_data.addPercentileData(tw, tp[0], tp[1]);
						}
						//Update
						for(TrafficBehaviorPercentileData p_pdata : p_data.mPercentile){
							if(false == updatePercentileTable(p_pdata)){
								return false;
							}
						}
					}
				}
				//------------------Dataベース処理終了------------------
				mSQLiteDatabase.setTransactionSuccessful();
				Log.d(TAG, "DataBase - Save Successful!!");
			}catch (SQLiteDatabaseCorruptException ex){
				deleteDatabase();
				Log.d(TAG, ex.getMessage());
				return false;
			}catch (SQLException ex){
				//******************Log*************************/
				Log.d(TAG, ex.getMessage());
				return false;
			}finally{
				if(null != mSQLiteDatabase){
					mSQLiteDatabase.endTransaction();
				}
				closeDataBase();
				aTrBhData.clear();
			}
		}
		//******************Log*************************/
		Log.d(TAG, "end - systemUpdateStudyCount(int storeCnt, int trafficStopTime, int percent)");
		return true;
	}
	
	/**
	 * The same walk as systemUpdateStudyCount without pruning: recomputes percentiles for each
	 * pair with at least 30 saves using the given window count and percent, and updates only rows
	 * that already exist.
	 */
	public boolean systemUpdatePercentile(int TrafficStopTime, int mPercent){
		//******************Log*************************/
		Log.d(TAG, "start - systemUpdatePercentile(int trafficStopTime, int percent)");
		//変数定義
		ArrayList<TrafficBehaviorData> aTrBhData = null;
		try{
			openDataBase(true);
			aTrBhData = getTrafficBehaviorDataList();
		}catch (SQLiteDatabaseCorruptException ex){
			deleteDatabase();
			Log.d(TAG, ex.getMessage());
			return false;
		}catch (SQLException ex){
			//******************Log*************************/
			Log.d(TAG, ex.getMessage());
			return false;
		}finally{
			closeDataBase();
		}
		if(null != aTrBhData && 0 != aTrBhData.size()){
			try{
				openDataBase(false);
				//------------------Dataベース処理開始------------------
				mSQLiteDatabase.beginTransaction();
				///////////////////データ更新アプリ分処理///////////////////
				for(TrafficBehaviorData p_data : aTrBhData){
					setTableName(p_data.mCtrl.mUid, p_data.mCtrl.mCommsys);
					////////////////////////////////////////////////////
					//パーセント更新
					if(TR_OPERATION_PHASE_COUNT <= p_data.mCtrl.mStoreCnt){
						int tw = 0;
						double[] tp = null;
						//计算
						for(tw=0;tw<TrafficStopTime;tw++){
							tp = getPercentile(TRDAT_TABLE, tw, mPercent);
							p_data.addPercentileData(tw, tp[0], tp[1]);
						}
						//Update
						for(TrafficBehaviorPercentileData p_pdata : p_data.mPercentile){
							if(false == updatePercentileTable(p_pdata)){
								return false;
							}
						}
					}
				}
				//------------------Dataベース処理終了------------------
				mSQLiteDatabase.setTransactionSuccessful();
				Log.d(TAG, "DataBase - Save Successful!!");
			}catch (SQLiteDatabaseCorruptException ex){
				deleteDatabase();
				Log.d(TAG, ex.getMessage());
				return false;
			}catch (SQLException ex){
				//******************Log*************************/
				Log.d(TAG, ex.getMessage());
				return false;
			}finally{
				if(null != mSQLiteDatabase){
					mSQLiteDatabase.endTransaction();
				}
				closeDataBase();
				aTrBhData.clear();
			}
		}
		//******************Log*************************/
		Log.d(TAG, "end - systemUpdatePercentile(int trafficStopTime, int percent)");
		return true;
	}
	
	/**
	 * Reads the ctrl row for the current uid and comm system, or null when none matches. Like the
	 * other getters it queries mSQLiteDatabase directly, so the caller must call openDataBase
	 * first and closeDataBase afterwards.
	 */
	public TrafficBehaviorCtrlData getTrafficBehaviorCtrlData(){
		//******************Log*************************/
		Log.d(TAG, "start - getTrafficBehaviorCtrlData()");
		//Cursor生成
		String tmpDrtString = "select * from " + 
				CTRL_TABLE + " where uid = ? " +
				" and commsys = ?;";
		TrafficBehaviorCtrlData p_data = null;
		Cursor cur = getSelection(tmpDrtString, 
				new String[]{String.valueOf(mTrafficBehaviorData.mCtrl.mUid),String.valueOf(mTrafficBehaviorData.mCtrl.mCommsys)});
		if(checkCursor(cur)){
			int c_uid = 0;
			int c_commsys = 0;
			int c_tablename = 0;
			int c_storecnt = 0;
			int c_trafficamountkind = 0;
			//既存の設定値を取得
			cur.moveToFirst();
			//Doc項目に設定
			c_uid = cur.getColumnIndex(COLUMN_UID);
			c_commsys = cur.getColumnIndex(COLUMN_COMMSYS);
			c_tablename = cur.getColumnIndex(COLUMN_TABLE_NAME);
			c_storecnt = cur.getColumnIndex(COLUMN_STORE_CNT);
			c_trafficamountkind = cur.getColumnIndex(COLUMN_TRAFFIC_AMOUNT_KIND);
			// Only the first matching row is used; columns missing from the result read as -1 or
			// null through the Get helpers.
			p_data = new TrafficBehaviorCtrlData(	GetIntegerData(cur, c_uid),
													GetIntegerData(cur, c_commsys),
													GetStringData(cur, c_tablename),
													GetIntegerData(cur, c_storecnt),
													GetIntegerData(cur, c_trafficamountkind));
			cur.close();
		}
		//******************Log*************************/
		Log.d(TAG, "end - getTrafficBehaviorCtrlData()");
		return p_data;
	}
	
	/**
	 * Clears mTrdat, refills it with every stored sample of one time window (one row per save) and
	 * returns that same shared list, so a later call clears and refills what the caller holds. A
	 * missing table makes the query fail inside getSelection and reads as an empty list.
	 */
	public ArrayList<TrafficBehaviorTrdatData> getTrafficBehaviorTrdatData(int aTimeWindow){
		//******************Log*************************/
		Log.d(TAG, "start - getTrafficBehaviorTrdatData(int timewindow)");
		mTrafficBehaviorData.mTrdat.clear();
		//Cursor生成
		String tmpDrtString = "select * from " + TRDAT_TABLE + " where timewindow = ?;";
		//下記の条件でカーソルを取得
		Cursor cur = getSelection(tmpDrtString, String.valueOf(aTimeWindow));
		if(checkCursor(cur)){
			cur.moveToFirst();
			//Doc項目に設定
			int c_timewindow = cur.getColumnIndex(COLUMN_TIMEWINDOW);
			int c_storecnt = cur.getColumnIndex(COLUMN_STORE_CNT);
			int c_rx = cur.getColumnIndex(COLUMN_RX);
			int c_tx = cur.getColumnIndex(COLUMN_TX);
			do{
				mTrafficBehaviorData.addTrdatData(	GetIntegerData(cur, c_timewindow),
													GetIntegerData(cur, c_storecnt),
													GetIntegerData(cur, c_rx),
													GetIntegerData(cur, c_tx));
			}while(cur.moveToNext());
			cur.close();
		}
		//******************Log*************************/
		Log.d(TAG, "end - getTrafficBehaviorTrdatData(int timewindow)");
		return mTrafficBehaviorData.mTrdat;
	}
	
	/**
	 * Clears and refills mPercentile with the rows of one time window and returns the first; a
	 * missing percentile table makes the query fail inside getSelection and reads as no rows.
	 */
	public TrafficBehaviorPercentileData getTrafficBehaviorPercentileData(int aTimeWindow){
		//******************Log*************************/
		Log.d(TAG, "start - getTrafficBehaviorPercentileData(int timewindow)");
		mTrafficBehaviorData.mPercentile.clear();
		//Cursor生成
		String tmpDrtString = "select * from " + PERCENTILE_TABLE + " where timewindow = ?;";
		//下記の条件でカーソルを取得
		Cursor cur = getSelection(tmpDrtString, String.valueOf(aTimeWindow));
		if(checkCursor(cur)){
			cur.moveToFirst();
			//Doc項目に設定
			int c_timewindow = cur.getColumnIndex(COLUMN_TIMEWINDOW);
			int c_rx = cur.getColumnIndex(COLUMN_RX);
			int c_tx = cur.getColumnIndex(COLUMN_TX);
			do{
				mTrafficBehaviorData.addPercentileData(	GetIntegerData(cur, c_timewindow),
														GetIntegerData(cur, c_rx),
														GetIntegerData(cur, c_tx));
			}while(cur.moveToNext());
			cur.close();
		}
		//******************Log*************************/
		Log.d(TAG, "end - getTrafficBehaviorPercentileData(int timewindow)");
		// Null when no row matches the window, which the caller treats as no data.
		return mTrafficBehaviorData.mPercentile.isEmpty() ? null : mTrafficBehaviorData.mPercentile.get(0);
	}
	
	/**************************************************************************
	 * Cursor関連 Fuction
	 *************************************************************************/
	//SQLを実行してカーソルを取得する
	private Cursor get(String aSql) {
		//******************Log*************************/
		Log.d(TAG, "start - get(String aSql)");
		//******************Log*************************/
		Log.d(TAG, "SQL:"+aSql);
		// Runs a query without arguments; a null SQL string or an SQLException yields null, which
		// checkCursor treats as no rows.
		Cursor cur = null;
		if(aSql!= null){
			try{
				cur = this.mSQLiteDatabase.rawQuery(aSql, null);
			}catch (SQLException ex){
				//******************Log*************************/
				Log.d(TAG, ex.getMessage());
			}
		}else{
			//******************Log*************************/
			Log.d(TAG, "get : aSql is null.");
		}
		//******************Log*************************/
		Log.d(TAG, "end - get(String aSql)");
		return cur;
	}
	//特定のデータからカーソルの取得を行う
	private Cursor getSelection(String aSql, String aSelection){
		//******************Log*************************/
		Log.d(TAG, "start - getSelection(String aSql, String aSelection)");
		// A null or empty single argument returns null without querying.
		Cursor cur = null;
		if(aSelection != null && !aSelection.equals("")){
			cur = getSelection(aSql, new String []{aSelection});
		}
		//******************Log*************************/
		Log.d(TAG, "end - getSelection(String aSql, String aSelection)");
		return cur;
	}
	private Cursor getSelection(String aSql, String[] aSelection) {
		//******************Log*************************/
		Log.d(TAG, "start - getSelection(String aSql, String [] aSelection)");
		//******************Log*************************/
		Log.d(TAG, "SQL:"+aSql);
		// Any null or empty argument returns null before querying, so callers see an empty result
		// rather than an error.
		Cursor cur = null;
		if(aSql != null && aSelection != null){
			for(String s_data : aSelection){
				if(null==s_data || s_data.equals("")){
					return null;
				}
			}
			try{
				cur = this.mSQLiteDatabase.rawQuery(aSql, aSelection);
			}catch (SQLException ex){
				//******************Log*************************/
				Log.d(TAG, ex.getMessage());
			}
		}else{
			//******************Log*************************/
			Log.d(TAG, "getSelection : aSql or aSelection is null. aSelection is empty.");
		}
		//******************Log*************************/
		Log.d(TAG, "end - getSelection(String aSql, String [] aSelection)");
		return cur;
	}
	//カーソルチェック(カーソルが存在するかどうかのチェック)
	private boolean checkCursor(Cursor aCur){
		//******************Log*************************/
		Log.d(TAG, "start - checkCursor(Cursor aCur)");
		//******************変数定義*************************/
		boolean rb = false;
		//******************カーソルチェック部分*************************/
		if(aCur == null){
		    //******************Log*************************/
			Log.d(TAG, "CursorCheck : cur is null");
		}else{
			// Closes an empty cursor itself, so callers close only when this returns true.
			int i_getcount = aCur.getCount();
			if(i_getcount <= 0){
			    //******************Log*************************/
				Log.d(TAG, "CursorCheck : cur.getCount() is 0 or minus");
				aCur.close();
			}else{
				rb = true;
			}
		}
		//******************Log*************************/
		Log.d(TAG, "end - checkCursor(Cursor aCur)");
		//******************戻り値*************************/
		return rb;
	}
	/**************************************************************************
	 * Select関連 Fuction
	 *************************************************************************/
	//既存に存在するUid情報を取得
	private int[] getUidList(){
		//******************Log*************************/
		Log.d(TAG, "start - getUidList()");
		//Cursor生成
		String tmpDrtString = "select " + 
			COLUMN_UID + " from " + CTRL_TABLE + 
			" group by " + COLUMN_UID + ";";
		// group by uid collapses the several comm-system rows of one app; e.g. rows (10123,0),
		// (10123,1) and (10200,0) give the two uids 10123 and 10200.
		Cursor cur = get(tmpDrtString);
		int[] ret_array = null;
		if(checkCursor(cur)){
			cur.moveToFirst();
			//設定値に設定し戻り値として返す
			int i_cnt = cur.getCount();
			int i_uid = 0;
			i_uid = cur.getColumnIndex(COLUMN_UID);
			ret_array = new int[i_cnt];
			for(int i_index = 0 ; i_index < i_cnt; i_index++) {
				ret_array[i_index] = GetIntegerData(cur, i_uid);
				cur.moveToNext();
			}
			cur.close();
		}
		//******************Log*************************/
		Log.d(TAG, "end - getUidList()");
		return ret_array;
	}
	//既存に存在するCtrlデータを取得
	private ArrayList<TrafficBehaviorData> getTrafficBehaviorDataList(){
		//******************Log*************************/
		Log.d(TAG, "start - getTrafficBehaviorDataList()");
		//Cursor生成
		String tmpDrtString = "select * from " + CTRL_TABLE + ";";
		// Builds one TrafficBehaviorData per ctrl row; the list is null when ctrl is empty or the
		// query fails.
		Cursor cur = get(tmpDrtString);
		ArrayList<TrafficBehaviorData> aTrBhData = null;
		if(checkCursor(cur)){
			int c_uid = 0;
			int c_commsys = 0;
			int c_tablename = 0;
			int c_storecnt = 0;
			int c_trafficamountkind = 0;
			//既存の設定値を取得
			cur.moveToFirst();
			aTrBhData = new ArrayList<TrafficBehaviorData>();
			//Doc項目に設定
			c_uid = cur.getColumnIndex(COLUMN_UID);
			c_commsys = cur.getColumnIndex(COLUMN_COMMSYS);
			c_tablename = cur.getColumnIndex(COLUMN_TABLE_NAME);
			c_storecnt = cur.getColumnIndex(COLUMN_STORE_CNT);
			c_trafficamountkind = cur.getColumnIndex(COLUMN_TRAFFIC_AMOUNT_KIND);
			do{
				aTrBhData.add(
						new TrafficBehaviorData(	GetIntegerData(cur, c_uid),
													GetIntegerData(cur, c_commsys),
													GetStringData(cur, c_tablename),
													GetIntegerData(cur, c_storecnt),
													GetIntegerData(cur, c_trafficamountkind)));
			}while(cur.moveToNext());
			cur.close();
		}
		//******************Log*************************/
		Log.d(TAG, "end - getTrafficBehaviorDataList()");
		//******************戻り値*************************/
		return  aTrBhData;
	}
	//既存に存在するテーブルをチェック
	private boolean checkExistsTable(TrafficBehaviorData aData){
		// Counts sqlite_master entries named TRDAT_TABLE and PERCENTILE_TABLE and raises the
		// matching flag when a count is positive; it returns true in every case.
		Log.d(TAG, "end - existsTrdatTable(String checkTableName)");
		Cursor		cur = null;
		//カーソルの作成
			///////TrdatTable///////
		//Cursor生成
		cur = getSelection(mQueryExistsTable, TRDAT_TABLE);
		if(checkCursor(cur)){
			cur.moveToFirst();
			// Column 0 is the count(*) value, read by position.
			if(0 < GetIntegerData(cur, 0)){
				mExistsTrdatTable = true;
			}
			cur.close();
		}
			///////PercentileTable///////
		//Cursor生成
		cur = getSelection(mQueryExistsTable, PERCENTILE_TABLE);
		if(checkCursor(cur)){
			cur.moveToFirst();
			if(0 < GetIntegerData(cur, 0)){
				mExistsPercentileTable = true;
			}
			cur.close();
		}
		//******************Log*************************/
		Log.d(TAG, "end - existsTrdatTable(String checkTableName)");
		//******************戻り値*************************/
		return true;
	}
	//調査済みのストア回数分以上のtradatテーブルデータを取得
	private int[] getDeleteTradatStoreCnt(int aStudyCount){
		//******************Log*************************/
		Log.d(TAG, "start - getDeleteTradatTimeWindow(int studyCount)");
		//Cursor生成
		String tmpDrtString = 
				"select " + COLUMN_STORE_CNT + " from " + TRDAT_TABLE +
				" where " + COLUMN_STORE_CNT + " not in (" +
				" select " + COLUMN_STORE_CNT + " from " + TRDAT_TABLE +
				" where " + COLUMN_TIMEWINDOW + " = 0" +
				" order by " + COLUMN_STORE_CNT + " desc limit " + aStudyCount + ")" +
				" and " + COLUMN_TIMEWINDOW + " = 0;";
		// The inner query lists the aStudyCount highest store numbers seen at time window 0, and
		// the outer query returns every other store number at that window. A save without a
		// window-0 row is never listed. With aStudyCount 0 every save is returned; a negative
		// limit, as when dataUpdate passes a study max of 0, has no bound in SQLite and returns
		// none.
		Cursor cur = get(tmpDrtString);
		int[] ret_array = null;
		if(checkCursor(cur)){
			int i_getcount = cur.getCount();
			cur.moveToFirst();
			ret_array = new int[i_getcount];
			for(int ii=0 ; ii<i_getcount; ii++){
				ret_array[ii] = GetIntegerData(cur, 0);
				if(false == cur.moveToNext()){
					break;
				}
			}
			cur.close();
		}
		//******************Log*************************/
		Log.d(TAG, "end - getDeleteTradatTimeWindow(int studyCount)");
		//******************戻り値*************************/
		return ret_array;
	}
	//不要になったTrdatテーブルの取得
	private String[] getDeleteTableList(){
		//******************Cursorの処理*************************/
		String[] ret_array = null;
		//Cursor生成
		Cursor cur = get(mQueryDeleteTable);
		// Null when no orphan tables exist, which systemUpdateWhiteList checks before dropping.
		if(checkCursor(cur)){
			int i_getcount = cur.getCount();
			ret_array = new String[i_getcount];
			cur.moveToFirst();
			for(int ii=0 ; ii<i_getcount; ii++){
				ret_array[ii] = GetStringData(cur, 0);
				if(false == cur.moveToNext()){
					break;
				}
			}
			cur.close();
		}
		//******************戻り値*************************/
		return ret_array;
	}
	//情報取得
	private double[] getPercentile(String tbl, int timewindow, int percent){
		//******************Log*************************/
		Log.d(TAG, "start - getPercentile(String tableName, int timewindow)");
		// Starts at -1 for rx and tx, the result when the window has no rows.
		double[] tp = new double[]{-1,-1};
		//下記の条件でカーソルを取得
		Cursor cur = getSelection("select * from "+tbl+" where timewindow = ? order by "+
								COLUMN_RX+";", new String[]{String.valueOf(timewindow)});
		if(checkCursor(cur)){
			cur.moveToFirst();
			int c_rx = cur.getColumnIndex(COLUMN_RX);
			int c_tx = cur.getColumnIndex(COLUMN_TX);
			int datanum = cur.getCount();
			//取得結果としてlong型の配列を生成
			long[] tp_rx = new long[datanum];
			long[] tp_tx = new long[datanum];
			int tmp_i = 0;
			do{
				tp_rx[tmp_i] = GetLongData(cur, c_rx);
				tp_tx[tmp_i] = GetLongData(cur, c_tx);
				tmp_i++;
			}while(cur.moveToNext());
			cur.close();
			//tp_tx値をソート(tp_rxはSQLでソート済み)
			java.util.Arrays.sort(tp_tx);
			//rx・txそれぞれのパーセンタイル値を算出
			tp[0]=getTilePer(tp_rx, percent, 0, datanum);
			tp[1]=getTilePer(tp_tx, percent, 0, datanum);
		}
		//******************Log*************************/
		Log.d(TAG, "end - getPercentile(String tableName, int timewindow)");
		//******************戻り値*************************/
		return tp;
	}
	/**
	 * Linear-interpolation percentile over the sorted slice tp[top..top+recNum-1], at position
	 * (recNum-1)*tile_percent/100, interpolating between neighbours when that position is
	 * fractional. E.g. five values at 90 percent give position 3.6, so tp[3] + 0.6*(tp[4]-tp[3]);
	 * at 50 percent the position is exactly 2 and tp[2] is returned. Arguments out of range return
	 * -1.
	 */
	private double getTilePer(long tp[], int tile_percent, int top, int recNum) {
		//******************Log*************************/
		Log.d(TAG, "start - getTilePer(double tp[], int tile_percent, int top, int recNum)");
		double ret_value = -1;
		if((null != tp) && (0 <= tile_percent) && (100 >= tile_percent)
				&& (0 <= top) && (tp.length-1 >= top) && (1 <= recNum) && (tp.length >= recNum)
				&& (tp.length >= (top+recNum))){
			if(1 == recNum){
				ret_value =  tp[top];
			}else{
				double i_Per = ((double)100/(double)(recNum-1));
				// i_Per is the percent span between neighbouring ranks, 25 for five values; a zero
				// remainder means the position lands exactly on a rank.
				int	i_Mod = ((recNum-1)*tile_percent)%100;
				if(i_Mod != 0){
					int i_Val = (int)(((recNum-1)*tile_percent)/100);
					// Both branches compute the same interpolation, since i_Val*i_Per is zero when
					// i_Val is 0; e.g. three values at 30 percent give tp[0] + 0.6*(tp[1]-tp[0]).
					if(i_Val>0){
						ret_value = tp[i_Val+top] + (((tp[i_Val+1+top]-tp[i_Val+top])*(tile_percent-(i_Val*i_Per)))/i_Per);
					}else{
						ret_value = tp[i_Val+top] + (((tp[i_Val+1+top]-tp[i_Val+top])*tile_percent)/i_Per);
					}
					//******************Log*************************/
					Log.d(TAG, "end2 - getTilePer(double tp[], int tile_percent, int top, int recNum)");
				}else{
					//******************Log*************************/
					Log.d(TAG, "end1 - getTilePer(double tp[], int tile_percent, int top, int recNum)");
					ret_value = tp[top+(int)(((recNum-1)*tile_percent)/100)];
				}
			}
		}
		return ret_value;
	}
	/**************************************************************************
	 * Insert関連 Fuction
	 *************************************************************************/
	//Ctrlテーブルのデータ挿入
	private boolean insertCtrlTable(TrafficBehaviorCtrlData aData){
		//******************Log*************************/
		Log.d(TAG, "start - insertCtrlTable(TrafficBehaviorCtrlData aData)");
		// insertOrThrow raises on a constraint failure; the exception is logged and rethrown so
		// the caller's catch returns false and the transaction rolls back.
		boolean rb = true;
		ContentValues item = getCtrlValue(aData);
		try{
			long result = mSQLiteDatabase.insertOrThrow(CTRL_TABLE, null, item);
			if(result==-1){
				//******************Log*************************/
				Log.d(TAG, "insertWithOnConflict() ERROR");
				rb = false;
			}
		}catch (SQLException ex){
			//******************Log*************************/
			Log.d(TAG, ex.getMessage());
			throw ex;
		}
		//******************Log*************************/
		Log.d(TAG, "end - insertCtrlTable(TrafficBehaviorCtrlData aData)");
		return rb;
	}
	private boolean updateCtrlTable(TrafficBehaviorCtrlData aData){
		//******************Log*************************/
		Log.d(TAG, "start - updateCtrlTable(TrafficBehaviorCtrlData aData)");
		boolean rb = true;
		// Proceeds unless mTableName is the empty string; rows are matched by tablename, not by
		// uid and comm system, with the name quoted directly into the where clause.
		if(null==aData.mTableName || true != aData.mTableName.equals("")){
			ContentValues item = getCtrlValue(aData);
			StringBuilder up_builder = new StringBuilder(COLUMN_TABLE_NAME + " = ");
			up_builder.append("'"+aData.mTableName+"'");
			try{
				long result = mSQLiteDatabase.update(CTRL_TABLE, item, up_builder.toString(), null);
				if(result==-1){
					//******************Log*************************/
					Log.d(TAG, "updateWithOnConflict() ERROR");
					rb = false;
				}
			}catch (SQLException ex){
				//******************Log*************************/
				Log.d(TAG, ex.getMessage());
				throw ex;
			}
		}else{
			//******************Log*************************/
			Log.d(TAG, "updateCtrlTable:Key Error");
			rb = false;
		}
		//******************Log*************************/
		Log.d(TAG, "end - updateCtrlTable(TrafficBehaviorCtrlData aData)");
		return rb;
	}
	private boolean deleteCtrlTable(int Uid){
		//******************Log*************************/
		Log.d(TAG, "start - deleteCtrlTable(int uid)");
		//UIDが取得出来ない場合は更新不可の為falseを返す
		if(-1 == Uid){
			//******************Log*************************/
			Log.d(TAG, "deleteCtrlTable:Key Error");
			return false;
		}
		SQLiteStatement statement = null;
		try{
			//delete文の作成
			statement = mSQLiteDatabase.compileStatement("DELETE FROM " + CTRL_TABLE + " where " + COLUMN_UID + " = ?;");
			int index = 0;
			// The uid is bound as parameter 1 rather than concatenated into the statement.
			statement.bindLong(++index, Uid);
			statement.execute();
		}catch (SQLException ex){
			//******************Log*************************/
			Log.d(TAG, ex.getMessage());
			throw ex;
		}finally{
			if(null != statement){
				statement.close();
			}
		}
		//******************Log*************************/
		Log.d(TAG, "end - deleteCtrlTable()");
		return true;
	}
	//Trdatテーブルのデータ挿入
	private boolean insertTrdatTable(TrafficBehaviorTrdatData aData){
		//******************Log*************************/
		Log.d(TAG, "start - insertTrdatTable(TrafficBehaviorTrdatData aData)");
		boolean rb = true;
		//store count lead
		aData.mStoreCnt = mTrafficBehaviorData.mCtrl.mStoreCnt;
		ContentValues item = getTradatValue(aData);
		try{
			long result = mSQLiteDatabase.insertOrThrow(TRDAT_TABLE, null, item);
			if(result==-1){
				//******************Log*************************/
				Log.d(TAG, "insertWithOnConflict() ERROR");
				rb = false;
			}
		}catch (SQLException ex){
			//******************Log*************************/
			Log.d(TAG, ex.getMessage());
			throw ex;
		}
		//******************Log*************************/
		Log.d(TAG, "end - insertTrdatTable(TrafficBehaviorTrdatData aData)");
		return rb;
	}
	/**
	 * Deletes every time window of one save, since rows are matched by store count alone.
	 */
	private boolean deleteTrdatTable(int StoreCount){
		//******************Log*************************/
		Log.d(TAG, "start - deleteTrdatTable(int storeCnt)");
		//ストアカウントが不正な場合は削除不可の為falseを返す
		if(-1 == StoreCount){
			//******************Log*************************/
			Log.d(TAG, "deleteTrdatTable:Key Error");
			return false;
		}
		SQLiteStatement statement = null;
		try{
			//delete文の作成
			String tmpDrtString = "DELETE FROM " + TRDAT_TABLE + " where " + COLUMN_STORE_CNT + " = ?;";
			statement = mSQLiteDatabase.compileStatement(tmpDrtString);
			int index = 0;
			statement.bindLong(++index, StoreCount);
			statement.execute();
		}catch (SQLException ex){
			//******************Log*************************/
			Log.d(TAG, ex.getMessage());
			throw ex;
		}finally{
			if(null != statement){
				statement.close();
			}
		}
		//******************Log*************************/
		Log.d(TAG, "end - deleteTrdatTable(int storeCnt)");
		return true;
	}
	//パーセントテーブルのデータ挿入
	private boolean insertPercentileTable(TrafficBehaviorPercentileData aData){
		//******************Log*************************/
		Log.d(TAG, "start - insertPercentileTable(TrafficBehaviorPercentileData aData)");
		boolean rb = true;
		ContentValues item = getPercentileValue(aData);
		try{
			// Writes one time window's rx/tx percentile to PERCENTILE_TABLE; a rethrown
			// SQLException ends the caller's transaction without commit.
			long result = mSQLiteDatabase.insertOrThrow(PERCENTILE_TABLE, null, item);
			if(result==-1){
				//******************Log*************************/
				Log.d(TAG, "insertWithOnConflict() ERROR");
				rb = false;
			}
		}catch (SQLException ex){
			//******************Log*************************/
			Log.d(TAG, ex.getMessage());
			throw ex;
		}
		//******************Log*************************/
		Log.d(TAG, "end - insertPercentileTable(TrafficBehaviorPercentileData aData)");
		return rb;
	}
	private boolean updatePercentileTable(TrafficBehaviorPercentileData aData){
		//******************Log*************************/
		Log.d(TAG, "start - updatePercentileTable(TrafficBehaviorPercentileData aData)");
		boolean rb = true;
		// Matches on time window alone, so every row of that window is updated; a window of -1 is
		// refused.
		if(-1 != aData.mTimewindow){
			ContentValues item = getPercentileValue(aData);
			StringBuilder up_builder = new StringBuilder(COLUMN_TIMEWINDOW + " = ");
			up_builder.append(aData.mTimewindow);
			try{
				long result = mSQLiteDatabase.update(PERCENTILE_TABLE, item, up_builder.toString(), null);
				if(result==-1){
					//******************Log*************************/
					Log.d(TAG, "updateWithOnConflict() ERROR");
					rb = false;
				}
			}catch (SQLException ex){
				//******************Log*************************/
				Log.d(TAG, ex.getMessage());
				throw ex;
			}
		}else{
			//******************Log*************************/
			Log.d(TAG, "updatePercentileTable:Key Error");
			rb = false;
		}
		//******************Log*************************/
		Log.d(TAG, "end - updatePercentileTable(TrafficBehaviorPercentileData aData)");
		return rb;
	}
	private boolean dropTable(String TableName){
		//******************Log*************************/
		Log.d(TAG, "start - dropTable(String tableName)" + TableName);
		SQLiteStatement statement = null;
		try{
			//drop文の作成
			String tmpDrtString = "drop table " + TableName + ";";
			statement = mSQLiteDatabase.compileStatement(tmpDrtString);
			statement.execute();
		}catch (SQLException ex){
			//******************Log*************************/
			Log.d(TAG, ex.getMessage());
			throw ex;
		}finally{
			if(null != statement){
				statement.close();
			}
		}
		//******************Log*************************/
		Log.d(TAG, "end - dropTable(String tableName)");
		return true;
	}
	//*************************************************************************/
    // Inner Function Method
    //*************************************************************************/
	//Ctrlテーブル値変換
	private ContentValues getCtrlValue(TrafficBehaviorCtrlData aData){
		//******************Log*************************/
		Log.d(TAG, "start - getCtrlValue(TrafficBehaviorData aData)");
		//*************************Data要素設定*************************
		ContentValues item = new ContentValues();
		// All five ctrl columns are written, so an update rewrites uid, comm system and table name
		// as well as the counts.
		item.put(COLUMN_UID, aData.mUid);
		item.put(COLUMN_COMMSYS, aData.mCommsys);
		item.put(COLUMN_TABLE_NAME, aData.mTableName);
		item.put(COLUMN_STORE_CNT, aData.mStoreCnt);
		item.put(COLUMN_TRAFFIC_AMOUNT_KIND, aData.mTrafficAmountKind);
		//******************Log*************************/
		Log.d(TAG, "end - getCtrlValue(TrafficBehaviorData aData)");
		//******************戻り値*************************/
		return item;
	}
	//Trdatテーブル値変換
	private ContentValues getTradatValue(TrafficBehaviorTrdatData aData){
		//******************Log*************************/
		Log.d(TAG, "start - getTradatValue(TrafficBehaviorTrdatData aData)");
		//*************************Data要素設定*************************
		ContentValues item = new ContentValues();
		item.put(COLUMN_TIMEWINDOW, aData.mTimewindow);
		// This is the store count that insertTrdatTable copied from the ctrl data.
		item.put(COLUMN_STORE_CNT, aData.mStoreCnt);
		item.put(COLUMN_RX, aData.mRx);
		item.put(COLUMN_TX, aData.mTx);
		//******************Log*************************/
		Log.d(TAG, "end - getTradatValue(TrafficBehaviorTrdatData aData)");
		//******************戻り値*************************/
		return item;
	}
	//Percentileテーブル値変換
	private ContentValues getPercentileValue(TrafficBehaviorPercentileData aData){
		//******************Log*************************/
		Log.d(TAG, "start - getPercentileValue(TrafficBehaviorPercentileData aData)");
		//*************************Data要素設定*************************
		ContentValues item = new ContentValues();
		item.put(COLUMN_TIMEWINDOW, aData.mTimewindow);
		item.put(COLUMN_RX, aData.mRx);
		item.put(COLUMN_TX, aData.mTx);
		//******************Log*************************/
		Log.d(TAG, "end - getPercentileValue(TrafficBehaviorPercentileData aData)");
		//******************戻り値*************************/
		return item;
	}
	//データベースのオープン処理
	public void openDataBase(boolean aEdit){
		//******************Log*************************/
		Log.d(TAG, "start - openDataBase(boolean)");
		//読み込み権限の場合、読み込み権限で開く
		if(aEdit){
			// aEdit true opens through getReadableDatabase and false through getWritableDatabase;
			// the write phases in this class pass false.
			mSQLiteDatabase = super.getReadableDatabase();
		}
		//編集権限で開く
		else{
			mSQLiteDatabase = super.getWritableDatabase();
		}
		//******************Log*************************/
		Log.d(TAG, "end - openDataBase(boolean)");
	}
	public void closeDataBase(){
		//******************Log*************************/
		Log.d(TAG, "start - closeDataBase()");
		// The field is nulled after closing, so a second call does nothing and the callers' null
		// checks see the closed state.
		if(mSQLiteDatabase != null){
			mSQLiteDatabase.close();
			mSQLiteDatabase = null;
		}

		//******************Log*************************/
		Log.d(TAG, "end - closeDataBase()");
	}
	//Cursorから数字データの取得を行う
	private int GetIntegerData(Cursor aCur, int aDataIndex){
		//******************Log*************************/
		Log.d(TAG, "start - GetIntegerData(Cursor aCur, int dataIndex)");
		//カラムが存在しなければ-1を返す
		int rb = -1;
		//カラムが存在する場合は、データを取得する
		if(0<=aDataIndex){
			// A negative index, which getColumnIndex returns for a missing column, yields -1
			// instead of throwing.
			rb = aCur.getInt(aDataIndex);
		}
		//******************Log*************************/
		Log.d(TAG, "end - GetIntegerData(Cursor aCur, int dataIndex)");
		return rb;
	}
	//Cursorからlong数字データの取得を行う
	private long GetLongData(Cursor aCur, int aDataIndex){
		//******************Log*************************/
		Log.d(TAG, "start - GetLongData(Cursor aCur, int dataIndex)");
		//カラムが存在しなければ-1を返す
		long rb = -1;
		//カラムが存在する場合は、データを取得する
		if(0<=aDataIndex){
			// Same rule as GetIntegerData: a missing column reads as -1.
			rb = aCur.getLong(aDataIndex);
		}
		//******************Log*************************/
		Log.d(TAG, "end - GetLongData(Cursor aCur, int dataIndex)");
		return rb;
	}
	//Cursorから文字列データの取得を行う
	private String GetStringData(Cursor aCur, int aDataIndex){
		//******************Log*************************/
		Log.d(TAG, "start - GetStringData(Cursor aCur, int dataIndex)");
		//カラムが存在しなければnullを返す
		String rb = null;
		//カラムが存在する場合は、データを取得する
		if(0<=aDataIndex){
			// A missing column reads as null.
			rb = aCur.getString(aDataIndex);
		}
		//******************Log*************************/
		Log.d(TAG, "start - GetStringData(end aCur, int dataIndex)");
		return rb;
	}
	//データベースファイルの削除
	public void deleteDatabase(){
		// Opens only to learn the file path, closes again, then removes the file with
		// SQLiteDatabase.deleteDatabase. Any exception is logged and swallowed, so callers cannot
		// tell whether the file was removed.
		Log.d(TAG, "deleteDatabase()");
		try{
			openDataBase(true);
			String path = mSQLiteDatabase.getPath();
			closeDataBase();
			SQLiteDatabase.deleteDatabase(new File(path));
		}catch(Exception ex){
			Log.e(TAG, "deleteDatabase()", ex);
		}
	}
}
