/*
 * Callback that receives a connectivity result code and returns an int.
 */
package com.lanretix.android.klop;

/**
 * 通信経路確保（Connectivity、ConnectivityRequestNetwork）の結果通知リスナー
 */
interface ConnectivityListener {
    int onConnectivityChanged(int result);
}
