/*
 * Appends tab-separated location lines, each ending with the app name and CRLF, to a per-device
 * file when file output is enabled, and deletes that file on request.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.os.Build;

class LogLocation extends Log {
	/** ファイル名 */
	static final String FILE_LOCATION		= DIR + Build.MODEL + PACKAGE_NAME + "_location.txt";

	/** 位置情報ログ出力 */
	static void write(String tag, String write) {
		if (FILE_OUT) {
			fileWrite(FILE_LOCATION, write + "\t" + sAppName + "\r\n");
		}
	}

	static void deleteLogLocation(Context ctx) {
		deleteLog(ctx, FILE_LOCATION);
	}
}
