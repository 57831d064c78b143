/*
 * Carries one control row for traffic behaviour learning: uid, commsys, the name of the table
 * holding its learned data, the store count and the traffic amount kind.
 */
package com.lanretix.android.cheis.data;

/**
 * トラフィック挙動の管理レコード（ctrl テーブルの1行）：uid と通信方式ごとの学習データのテーブル名、
 * 蓄積回数、通信量種別。
 */
public class TrafficBehaviorCtrlData {

    public int mUid;
    public int mCommsys;
    public String mTableName;
    public int mStoreCnt;
    public int mTrafficAmountKind;

    /**
     * Key-only form; leaves mTableName null and mStoreCnt and mTrafficAmountKind 0.
     */
    public TrafficBehaviorCtrlData(int uid, int commsys) {
        mUid = uid;
        mCommsys = commsys;
    }

    public TrafficBehaviorCtrlData(int uid, int commsys, String tableName, int storeCnt, int trafficAmountKind) {
        mUid = uid;
        mCommsys = commsys;
        mTableName = tableName;
        mStoreCnt = storeCnt;
        mTrafficAmountKind = trafficAmountKind;
    }
}
