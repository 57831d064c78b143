/*
 * Package-private single-method callback that delivers a result code, a location type string and a
 * KlopLocation.
 */
package com.lanretix.android.klop;

import android.content.Context;

/**
 * 測位（Positioning）の結果通知リスナー
 */
interface PositioningListener {
    void onLocationChanged(Context context, int result, String locType, KlopLocation location);
}
