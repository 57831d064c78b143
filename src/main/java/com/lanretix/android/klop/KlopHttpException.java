/*
 * Checked exception without message or cause that signals an interrupted HTTP exchange.
 */
package com.lanretix.android.klop;

/**
 * HttpClientの通信中断（タイムアウト・レスポンス異常）を通知する例外
 */
class KlopHttpException extends Exception {
    KlopHttpException() {
        super();
    }
}
