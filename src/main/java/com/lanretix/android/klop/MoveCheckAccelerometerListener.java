/*
 * Callback that receives whether the accelerometer check judged the device to be moving.
 */
package com.lanretix.android.klop;

/**
 * 加速度センサーによる移動判定（MoveCheckAccelerometer）の結果通知リスナー
 */
interface MoveCheckAccelerometerListener {
    void onResult(boolean isMove);
}
