/*
 * Package-private single-method callback whose onMove carries a context and a KlopLocation.
 */
package com.lanretix.android.klop;

import android.content.Context;

/**
 * 移動検知（TrackingBase）の通知リスナー
 */
interface TrackingListener {
    void onMove(Context context, KlopLocation location);
}
