/*
 * Carries one traffic-amount row: time window, store count, and received and transmitted amounts
 * as longs.
 */
package com.lanretix.android.cheis.data;

/**
 * トラフィック挙動の通信量レコード（trdat テーブルの1行）：時間窓ごとの受信・送信量。
 */
public class TrafficBehaviorTrdatData {

    public int mTimewindow;
    public int mStoreCnt;
    public long mRx;
    public long mTx;

    public TrafficBehaviorTrdatData(int timewindow, int storeCnt, long rx, long tx) {
        mTimewindow = timewindow;
        mStoreCnt = storeCnt;
        mRx = rx;
        mTx = tx;
    }
}
