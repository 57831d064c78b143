/*
 * Background task that applies traffic-behaviour database changes through TrafficBehaviorOperation
 * and then broadcasts the boolean result as a DB_UPDATE event inside the app's package. Which
 * constructor is used picks the mode: one takes TrafficBehaviorData and runs dataUpdate, the other
 * takes settings taken from the catalog and runs catalogFileUpdate. doInBackground ignores its
 * String arguments and sends the broadcast from the worker thread rather than from onPostExecute.
 * As with any AsyncTask, each instance can be executed only once.
 */
package com.lanretix.android.cheis.catalog;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.lanretix.android.cheis.data.TrafficBehaviorData;
import com.lanretix.android.cheis.data.TrafficBehaviorOperation;
import com.lanretix.android.cheis.service.PackageInfo;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;

public class TrafficBehaviorService extends AsyncTask<String, Void, Void> {

    private static final String TAG = "TrafficBehaviorService";

    private Context mContext;
    private TrafficBehaviorData mTrafficBehaviorData;
    private boolean mIsLeaningEndJudgeTimeChange;
    private boolean mIsTtrafficRecordCountChange;
    private boolean mIsDeteriorationJudgePercentageChange;
    /**
     * Package list passed to systemUpdateWhiteList in catalog mode; it is null in data mode.
     */
    private PackageInfo[] mWhiteList;
    private int mTrafficRecordCount;
    private int mLeaningEndJudgeTime;
    private int mDeteriorationJudgePercentage;
    private DbAction mAction;

    public TrafficBehaviorService(
            Context context, TrafficBehaviorData trafficBehaviorData) {
        // Every field is reset to its default first, so fields this constructor does not set stay
        // null, false or -1.
        mContext = null;
        mTrafficBehaviorData = null;
        mIsLeaningEndJudgeTimeChange = false;
        mIsTtrafficRecordCountChange = false;
        mIsDeteriorationJudgePercentageChange = false;
        mWhiteList = null;
        mTrafficRecordCount = -1;
        mLeaningEndJudgeTime = -1;
        mDeteriorationJudgePercentage = -1;
        mAction = DbAction.dataUpdate;

        mContext = context;
        mTrafficBehaviorData = trafficBehaviorData;
        mAction = DbAction.dataUpdate;
    }

    public TrafficBehaviorService(
            Context context,
            boolean isLeaningEndJudgeTimeChange,
            boolean isTtrafficRecordCountChange,
            boolean isDeteriorationJudgePercentageChange,
            PackageInfo[] packageInfos,
            int trafficRecordCount,
            int leaningEndJudgeTime,
            int deteriorationJudgePercentage) {
        // Same reset as the other constructor; mAction is then changed to catalogFileUpdate so the
        // catalog branch runs.
        mContext = null;
        mTrafficBehaviorData = null;
        mIsLeaningEndJudgeTimeChange = false;
        mIsTtrafficRecordCountChange = false;
        mIsDeteriorationJudgePercentageChange = false;
        mWhiteList = null;
        mTrafficRecordCount = -1;
        mLeaningEndJudgeTime = -1;
        mDeteriorationJudgePercentage = -1;
        mAction = DbAction.dataUpdate;

        mContext = context;
        mAction = DbAction.catalogFileUpdate;
        mIsLeaningEndJudgeTimeChange = isLeaningEndJudgeTimeChange;
        mIsTtrafficRecordCountChange = isTtrafficRecordCountChange;
        mIsDeteriorationJudgePercentageChange = isDeteriorationJudgePercentageChange;
        mWhiteList = packageInfos;
        mTrafficRecordCount = trafficRecordCount;
        mLeaningEndJudgeTime = leaningEndJudgeTime;
        mDeteriorationJudgePercentage = deteriorationJudgePercentage;
    }

    @Override
    protected Void doInBackground(String... arg0) {
        Log.d(TAG, "start - doInBackground(String... arg0)");

        boolean responce = false;

        // In data mode with null data, responce stays false and a false result is still broadcast.
        if (mAction.equals(DbAction.dataUpdate)) {
            if (mTrafficBehaviorData != null) {
                TrafficBehaviorOperation trafficBehaviorOperation =
                        new TrafficBehaviorOperation(mContext, mTrafficBehaviorData);
                responce = trafficBehaviorOperation.dataUpdate();
                // The data object is cleared after the update whatever the result, so the caller's
                // shared instance ends up empty.
                mTrafficBehaviorData.clear();
            }

        } else if (mAction.equals(DbAction.catalogFileUpdate)) {
            TrafficBehaviorOperation trafficBehaviorOperation =
                    new TrafficBehaviorOperation(mContext);
            // A change to the learning-end time takes priority: all records are cleared, and the
            // result is reported as true without being checked. Every other flag and the package
            // list are ignored in this case.
            if (mIsLeaningEndJudgeTimeChange) {
                trafficBehaviorOperation.systemUpdateAllClear();
                responce = true;
            } else {
                // The package list is updated first, and the counts are changed only if that
                // succeeds. A record-count change wins over a percentage change: with both flags
                // set, only systemUpdateStudyCount runs, with all three values. With neither flag
                // set, the result of the package-list update is what gets broadcast.
                responce = trafficBehaviorOperation.systemUpdateWhiteList(mWhiteList);
                if (responce) {
                    if (mIsTtrafficRecordCountChange) {
                        responce = trafficBehaviorOperation.systemUpdateStudyCount(
                                mTrafficRecordCount,
                                mLeaningEndJudgeTime,
                                mDeteriorationJudgePercentage);
                    } else if (mIsDeteriorationJudgePercentageChange) {
                        responce = trafficBehaviorOperation.systemUpdatePercentile(
                                mLeaningEndJudgeTime, mDeteriorationJudgePercentage);
                    }
                }
            }
        }

        // Reached on every path, so listeners always receive exactly one result per execution.
        innerBroadcastEvent(mContext, responce);

        Log.d(TAG, "end - doInBackground(String... arg0)");
        return null;
    }

    /**
     * Receivers must read the boolean under the extra key spelled exactly "DbUpdateResponce".
     */
    private void innerBroadcastEvent(Context context, boolean flag) {
        Intent intent = new Intent("com.lanretix.android.checker_android.DB_UPDATE");
        intent.putExtra("DbUpdateResponce", flag);
        intent.setPackage(context.getPackageName());
        SendBroadcastWrapper.sendBroadcast(context, intent);
    }

    /**
     * dataUpdate applies collected traffic data; catalogFileUpdate applies settings taken from the
     * catalog.
     */
    public enum DbAction {dataUpdate, catalogFileUpdate};

}
