/*
 * Callback giving the location storing outcome: caller tag, result code and the LocationStore
 * instance.
 */
package com.lanretix.android.klop;

/**
 * 位置情報送信（LocationStore）の結果通知リスナー
 */
interface LocationStoreListener {
    void onStored(String tag, int result, LocationStore store);
}
