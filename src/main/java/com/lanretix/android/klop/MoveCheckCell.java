/*
 * Compares the registered LTE cell, as "ci/pci", with the string stored under PREFKEY_CELL_ID.
 * moveCheck refreshes the static mCell and returns the comparison. save writes mCell, so it has
 * something to store only after a moveCheck that found a cell. A missing permission,
 * TelephonyManager, cell list or registered LTE cell gives "not moved".
 */
package com.lanretix.android.klop;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Decides movement by comparing the serving LTE cell (cell identity and PCI) with the one stored
 * under PREFKEY_CELL_ID.
 */
class MoveCheckCell {
	private static final String TAG = "MoveCheckCell";
	/** 在圏LTEセル保存用キー */
	static final String PREFKEY_CELL_ID = "cellId";

	// 最後に取得した在圏LTEセル
	private static String mCell;

	/**
	 * 在圏LTEセルを「ci/pci」で返す。取得できなければnull
	 */
	private static String getServingCell(Context context) {
		if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			Log.d(TAG, "位置情報の権限がないのでCell情報を取得できない");
			return null;
		}
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (manager == null) {
			Log.d(TAG, "getServingCell() manager = null");
			return null;
		}
		List<CellInfo> cellInfos = manager.getAllCellInfo();
		if (cellInfos == null) {
			return null;
		}
		// Only the first registered LTE entry counts; with no registered LTE cell the result is
		// null.
		for (CellInfo info : cellInfos) {
			if (info instanceof CellInfoLte && info.isRegistered()) {
				CellIdentityLte identity = ((CellInfoLte) info).getCellIdentity();
				return identity.getCi() + "/" + identity.getPci();
			}
		}
		return null;
	}

	/**
	 * 在圏セルを保存する
	 */
	static boolean save(Context context) {
		Log.v(TAG, "save()");
		// mCell is null before any moveCheck and after one that found no cell; nothing is written
		// then, and the stored cell is kept.
		if (mCell == null) {
			Log.d(TAG, "mCell == null");
			return false;
		}
		Preference.putString(context, PREFKEY_CELL_ID, mCell);
		return true;
	}

	/**
	 * Cellで移動したかを判断する
	 * @param changeStore true : 判定後に在圏セルを保存する / false : 保存しない
	 * @return 移動したと判断した場合 true
	 */
	static boolean moveCheck(Context context, boolean changeStore) {
		Log.v(TAG, "moveCheck()");
		String oldCell = Preference.getString(context, PREFKEY_CELL_ID);
		mCell = getServingCell(context);
		if (mCell == null) {
			Log.d(TAG, "在圏LTEセルが取得できないのでCellでは移動してると判断できない");
			return false;
		}
		// On first use oldCell is null, so any found cell counts as a move. Example: stored
		// "100/5" and serving "100/7" differ only in PCI and still count as a move.
		boolean isMove = !mCell.equals(oldCell);
		Log.i(TAG, "Cell: " + oldCell + " → " + mCell + " isMove=" + isMove);
		// Without changeStore, repeated checks keep comparing against the same stored cell.
		if (changeStore) {
			save(context);
		}
		return isMove;
	}
}
