/*
 * Carries one percentile row: a time window with receive and transmit percentiles held as doubles,
 * unlike the long amounts of trdat rows.
 */
package com.lanretix.android.cheis.data;

/**
 * トラフィック挙動のパーセンタイルレコード（percentile テーブルの1行）：時間窓ごとの受信・送信量の
 * パーセンタイル値。
 */
public class TrafficBehaviorPercentileData {

    public int mTimewindow;
    public double mRx;
    public double mTx;

    public TrafficBehaviorPercentileData(int timewindow, double rx, double tx) {
        mTimewindow = timewindow;
        mRx = rx;
        mTx = tx;
    }
}
