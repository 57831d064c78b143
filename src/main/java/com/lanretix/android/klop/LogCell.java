/*
 * Extends Log with a second target for cell information: write stamps the message with FORMAT's
 * time and sends it to FILE_CELL when FILE_OUT is set, and deleteLogCell removes that file through
 * deleteLog.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.os.Build;

import java.util.Date;

/**
 * セル情報ログクラス.
 */
class LogCell extends Log {

	static final String FILE_CELL = DIR + Build.MODEL + PACKAGE_NAME
			+ "_cell.txt"; // ログファイル

	/**
	 * ログ出力
	 * 
	 * @param tag
	 * @param message
	 */
	static void write(String tag, String message) {
		if (FILE_OUT) {
			fileWrite(FILE_CELL, FORMAT.format(new Date())+'\t'+message+NEWLINE);
		}
	}

	/**
	 * CELLログ削除
	 * 
	 * @param context
	 */
	static void deleteLogCell(Context context) {
		deleteLog(context, FILE_CELL);
	}

}
