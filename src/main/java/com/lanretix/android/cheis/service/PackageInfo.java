/*
 * Records the starting state of one measurement target. setData fills in the roaming flag and the
 * network type from SystemServices.getCommSystem, MCC/MNC from the SIM, this app's uid and the
 * TrafficStats byte and packet counters. The counters are a baseline for later deltas, so setData
 * has to run before the measurement starts.
 */
package com.lanretix.android.cheis.service;

import android.content.Context;
import android.net.TrafficStats;

import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.telephony.TelephonyUtils;
import com.lanretix.android.cheis.utils.Log;

/**
 * 測定対象（ログ種別名）の情報：出力名、開始時の通信方式・ローミング状態・MCC/MNC、
 * 開始時点の通信量カウンタ。CMLog はこの値を基準に詳細ログの差分を取る。
 */
public class PackageInfo {
    private static final String TAG = "PackageInfo";

    /** setData の種別：音声通話（モバイル回線の通信量のみを数える） */
    private static final int DATA_KIND_VOICE = 2;

    public String mPackageName;
    public String mOutPutName;
    public int mNetworkRoaming;
    public int mBaseNetworkType;
    public int mUID;
    public String mMCC;
    public String mMNC;
    public long mRxBytes;
    public long mTxbytes;
    public long mRxPackets;
    public long mTxPackets;
    public boolean mInstalled;

    public PackageInfo(String packageName, String outPutName) {
        mPackageName = packageName;
        mOutPutName = outPutName;
    }

    /**
     * 開始時点の状態を設定する。
     *
     * @param context  Context
     * @param dataKind DATA_KIND_VOICE はモバイル回線の通信量、それ以外は全インタフェースの通信量
     *                 （CMLog の詳細ログと同じカウンタ）
     */
    public void setData(Context context, int dataKind) {
        // A null package name is passed as an empty string; element 0 of the result is read as
        // roaming and element 1 as network type.
        int[] commSystem = SystemServices.getCommSystem(context,
                mPackageName != null ? mPackageName : "", -1, true);
        mNetworkRoaming = commSystem[0];
        mBaseNetworkType = commSystem[1];

        String[] mccMnc = TelephonyUtils.getSimOperator(context);
        mMCC = mccMnc[0];
        mMNC = mccMnc[1];

        // The uid is this app's own, from getApplicationInfo, not one looked up for mPackageName.
        mUID = context.getApplicationInfo().uid;
        mInstalled = true;

        // Example: dataKind 2 reads only mobile-interface bytes, so Wi-Fi traffic stays out of the
        // baseline; any other value reads totals over all interfaces.
        if (dataKind == DATA_KIND_VOICE) {
            mRxBytes = TrafficStats.getMobileRxBytes();
            mTxbytes = TrafficStats.getMobileTxBytes();
        } else {
            mRxBytes = TrafficStats.getTotalRxBytes();
            mTxbytes = TrafficStats.getTotalTxBytes();
        }
        // Packet counters are always all-interface totals, whatever dataKind is.
        mRxPackets = TrafficStats.getTotalRxPackets();
        mTxPackets = TrafficStats.getTotalTxPackets();

        Log.d(TAG, "setData(): " + mPackageName + " roaming = " + mNetworkRoaming
                + " commSystem = " + mBaseNetworkType);
    }
}
