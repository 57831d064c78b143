package com.lanretix.android.cheis.service.tp;

/**
 * Immutable result of one measurement, built by TPLog.resultTPLog(). Sizes, times and rates are -1
 * for a direction that was not measured or had no usable samples.
 */
public class TPData {

    /** 上り試験データサイズ(KB) */
    private long mTotalDataSizeUL;

    /** 下り試験データサイズ(KB) */
    private long mTotalDataSizeDL;

    /** 上り試験時間(sec) */
    private double mTotalTimeUL;

    /** 下り試験時間(sec) */
    private double mTotalTimeDL;

    /** 上り転送スループット(Kbps) */
    private double mTPAveUL;

    /** 下り転送スループット(Kbps) */
    private double mTPAveDL;

    /**
     * コンストラクタ
     * @param dataSizeUL 上り試験データサイズ(KB)
     * @param dataSizeDL 下り試験データサイズ(KB)
     * @param timeUL 上り試験時間(sec)
     * @param timeDL 下り試験時間(sec)
     * @param tpAveUL 上り転送スループット(Kbps)
     * @param tpAveDL 下り転送スループット(Kbps)
     */
    public TPData(long dataSizeUL, long dataSizeDL, double timeUL, double timeDL, double tpAveUL, double tpAveDL) {
        // Values are stored as given, with no unit conversion or range check, so callers must
        // already pass KB, seconds and Kbps.
        mTotalDataSizeUL = dataSizeUL;
        mTotalDataSizeDL = dataSizeDL;
        mTotalTimeUL = timeUL;
        mTotalTimeDL = timeDL;
        mTPAveUL = tpAveUL;
        mTPAveDL = tpAveDL;
    }

    /**
     * 上り試験データサイズ(KB)を取得します。
     * @return 上り試験データサイズ(KB)
     */
    public long getTotalDataSizeUL() {
        return mTotalDataSizeUL;
    }

    /**
     * 下り試験データサイズ(KB)を取得します。
     * @return 下り試験データサイズ(KB)
     */
    public long getTotalDataSizeDL() {
        return mTotalDataSizeDL;
    }

    /**
     * 上り試験時間(sec)を取得します。
     * @return 上り試験時間(sec)
     */
    public double getTotalTimeUL() {
        return mTotalTimeUL;
    }

    /**
     * 下り試験時間(sec)を取得します。
     * @return 下り試験時間(sec)
     */
    public double getTotalTimeDL() {
        return mTotalTimeDL;
    }

    /**
     * 上り転送スループット(Kbps)を取得します。
     * @return 上り転送スループット(Kbps)
     */
    public double getTPAveUL() {
        return mTPAveUL;
    }

    /**
     * 下り転送スループット(Kbps)を取得します。
     * @return 下り転送スループット(Kbps)
     */
    public double getTPAveDL() {
        return mTPAveDL;
    }
}
