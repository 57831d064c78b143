/*
 * Holds the results of one traffic measurement: a control record built from the constructor
 * arguments, plus two growing lists of per-sample counters and percentile rows that callers fill
 * through the add methods. clear() releases both lists by nulling them, so it must be the last
 * call on an instance.
 */
package com.lanretix.android.cheis.data;

import com.lanretix.android.cheis.log.CMLog;

import java.util.ArrayList;

public class TrafficBehaviorData {

    /**
     * Created in both constructors, so it is non-null until replaced; clear() does not touch it.
     */
    public TrafficBehaviorCtrlData mCtrl = null;
    public ArrayList<TrafficBehaviorTrdatData> mTrdat = null;
    public ArrayList<TrafficBehaviorPercentileData> mPercentile = null;
    /**
     * Never assigned here; it stays null until a caller sets it.
     */
    public CMLog.CMLogTrafficStudyParam mCMLogTrafficStudyParam = null;

    public TrafficBehaviorData(int id, int measuCount) {
        mCtrl = new TrafficBehaviorCtrlData(id, measuCount);
        mTrdat = new ArrayList<TrafficBehaviorTrdatData>();
        mPercentile = new ArrayList<TrafficBehaviorPercentileData>();
    }
    
    /**
     * Same as the short constructor but also records network name, type and cell id in the control
     * record.
     */
    public TrafficBehaviorData(int id, int measuCount, String networkName, int netType, int cId) {
        mCtrl = new TrafficBehaviorCtrlData(id, measuCount, networkName, netType, cId);
        mTrdat = new ArrayList<TrafficBehaviorTrdatData>();
        mPercentile = new ArrayList<TrafficBehaviorPercentileData>();
    }

    /**
     * Appends in call order; no sorting or duplicate check on seq, so the list order is the order
     * of calls.
     */
    public void addTrdatData(int seq, int stat, long rxCnt, long txCnt) {
        mTrdat.add(new TrafficBehaviorTrdatData(seq, stat, rxCnt, txCnt));
    }

    public void addPercentileData(int percentile, double rx, double tx) {
        mPercentile.add(new TrafficBehaviorPercentileData(percentile, rx, tx));
    }
    
    /**
     * Nulls the lists after emptying them; a later add call would then throw NullPointerException.
     */
    public void clear() {
        if (mTrdat != null) {
            mTrdat.clear();
            mTrdat = null;
        }
        
        if (mPercentile != null) {
            mPercentile.clear();
            mPercentile = null;
        }
    }
}
