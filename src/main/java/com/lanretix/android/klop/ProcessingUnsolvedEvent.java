/*
 * Handles package events while Master and Slave are undecided. A removal or data clear goes to
 * dataClearProcess, a change goes to packageChange, and any other action is only logged.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.content.Intent;

/**
 * 未同意（Master/Slave未確定）状態にて処理するイベントを扱う。
 * アプリの削除・データ初期化・有効/無効切替でクライアント情報を更新するのみで、Master選出は行わない。
 */
class ProcessingUnsolvedEvent extends ProcessingEventBase {

    private final String TAG = "ProcessingUnsolvedEvent";

    ProcessingUnsolvedEvent(Context context) {
        super(context);
    }

    @Override
    boolean processEvent(Intent intent) {
        Log.d(TAG, "ProcessingUnsolvedEvent.processEvent() [IN]");
        String action = intent.getAction();
        Log.d(TAG, "### Action : " + action);

        // Removal and data clear take the same path; processEvent returns true for every action,
        // including ignored ones.
        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)
                || Intent.ACTION_PACKAGE_DATA_CLEARED.equals(action)) {
            dataClearProcess(intent);
        } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            packageChange(intent);
        } else {
            Log.d(TAG, "未同意状態なので処理しない");
        }

        Log.d(TAG, "ProcessingUnsolvedEvent.processEvent() [OUT]");
        return true;
    }
}
