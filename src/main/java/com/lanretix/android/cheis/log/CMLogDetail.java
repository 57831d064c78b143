/*
 * Holds one detail log line: a timestamp plus received and sent amounts, each kept as a delta and
 * as an uncorrected value.
 */
package com.lanretix.android.cheis.log;

/**
 * 無線情報収集の詳細ログ1行分（CMLog が一定間隔で記録する）。
 */
public class CMLogDetail implements Cloneable {

    /** 記録日時文字列 */
    public String mDateTime;
    /** 受信データ量（前回記録からの差分） */
    public long mDataSize;
    /** 受信データ量（補正前） */
    public long mUnalteredDataSize;
    /** 送信データ量（前回記録からの差分） */
    public long mTxDataSize;
    /** 送信データ量（補正前） */
    public long mUnalteredTxDataSize;

    /**
     * A shallow copy suffices because every field is a String or a primitive; implementing
     * Cloneable keeps the catch unreachable.
     */
    @Override
    public CMLogDetail clone() {
        try {
            return (CMLogDetail) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
