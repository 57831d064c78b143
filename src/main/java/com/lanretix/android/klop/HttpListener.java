/*
 * Callback that receives a request tag, HTTP status code and body text, and returns an int.
 */
package com.lanretix.android.klop;

import android.content.Context;

/**
 * HttpClientの応答通知リスナー
 */
interface HttpListener {
    int onResponseReceived(Context context, String tag, int statusCode, String data);
}
