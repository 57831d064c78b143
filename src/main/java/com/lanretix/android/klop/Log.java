/*
 * Package-level logger that mirrors the android.util.Log method names, so code here calls Log.d,
 * Log.e and the rest without importing the platform class. Error messages go to android.util.Log
 * with an "LK_" tag prefix, and a line from makeMessage goes to fileWrite for FILE. Instances
 * implement Printer and send each println to the static method for the level chosen at
 * construction. The file paths and FILE_OUT are fixed once when the class loads.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Printer;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Klopログクラス.
 */
class Log implements Printer {
	private static final String TAG = "Klop";
	private static final String TAG_PREFIX = "LK_";
	private static final int LEVEL = Log.ERROR;

	static final int VERBOSE = 2;
	static final int DEBUG = 3;
	static final int WARN = 4;
	static final int INFO = 5;
	static final int ERROR = 6;
	static final int ASSERT = 7;
	/**
	 * Indexed by level in makeMessage: VERBOSE (2) gives 'V' and ERROR (6) gives 'E'. Indices 0
	 * and 1 pad the array so level numbers index it directly.
	 */
	private static final char[] CHR = { '0', '0', 'V', 'D', 'W', 'I', 'E',
			'A' };

	static String sAppName = ""; // アプリ名
	/**
	 * This takes the last package segment, for example "com.lanretix.android.klop" gives "_klop", so
	 * FILE_NAME becomes model + "_klop.log".
	 */
	static final String PACKAGE_NAME = "_"
			+ Log.class.getPackage().getName().substring(
					Log.class.getPackage().getName().lastIndexOf('.') + 1); // PACKAGE名
	static final String DIR_NAME = "LocationTest"; // フォルダ名

	static final String FILE_NAME = Build.MODEL + PACKAGE_NAME + ".log"; // ファイル名
	static final String DIR = Environment.getDataDirectory().getPath(); // 出力先
	static final String FILE = DIR + "/" + FILE_NAME; // ログファイル

	/**
	 * Must stay below DIR, because static fields initialise in order and moving this line up would
	 * pass null to makeDir.
	 */
	static final boolean DIR_EXIST = makeDir(DIR);
	static final boolean FILE_OUT = DIR_EXIST;
	static final String NEWLINE = "\r\n";

	/**
	 * SimpleDateFormat is not thread-safe, so makeMessage formats inside a block synchronized on
	 * it.
	 */
	static final SimpleDateFormat FORMAT = new SimpleDateFormat(
			"yyyy/MM/dd HH:mm:ss.SSS", Locale.JAPAN);

	private String mTag;
	private int mLevel;

	Log() {
		mTag = TAG;
		mLevel = VERBOSE;
	}

	Log(String tag) {
		mTag = tag;
		mLevel = VERBOSE;
	}

	Log(String tag, int level) {
		mTag = tag;
		mLevel = level;
	}

	/**
	 * ASSERT and unknown levels fall back to v; the constructors that take no level use VERBOSE.
	 */
	@Override
	public void println(String x) {
		switch (mLevel) {
		case Log.DEBUG:
			d(mTag, x);
			break;
		case Log.WARN:
			w(mTag, x);
			break;
		case Log.INFO:
			i(mTag, x);
			break;
		case Log.ERROR:
			e(mTag, x);
			break;
		case Log.VERBOSE:
			v(mTag, x);
			break;
		default:
			v(mTag, x);
			break;
		}
	}

	static void v(String tag, String message) {
	}

	static void d(String tag, String message) {
	}

	/**
	 * The stack trace is turned into text and logged as one message.
	 */
	static void d(String tag, Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.flush();
		d(tag, sw.toString());
	}

	static void w(String tag, String message) {
	}

	static void i(String tag, String message) {
	}
	
	static void e(String tag, String message) {
		android.util.Log.e(TAG_PREFIX + tag, message);
		fileWrite(FILE, makeMessage(ERROR, TAG_PREFIX + tag, message));
	}

	static void e(String tag, Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.flush();
		e(tag, sw.toString());
	}

	static boolean makeDir(String dir) {
		return false;
	}

	static void fileWrite(String filename, String text) {
	}

	/**
	 * Builds one line of level letter, timestamp, sAppName, thread id, thread name, tag and
	 * message, separated by tabs and ending in CRLF.
	 */
	static String makeMessage(int level, String tag, String message) {
		String date;
		synchronized (FORMAT) {
			date = FORMAT.format(new Date());
		}
		String l = "" + CHR[level];
		return l + '\t' + date + '\t' + sAppName + '\t'
				+ Thread.currentThread().getId() + '\t'
				+ Thread.currentThread().getName() + '\t' + tag + '\t'
				+ message + NEWLINE;
	}

	/**
	 * デバックログ削除
	 * 
	 * @param context
	 */
	static void deleteLog(Context context) {
		deleteLog(context, FILE);
	}

	/**
	 * デバックログ削除
	 * 
	 * @param context
	 *            コンテキスト
	 * @param log
	 *            ログファイルのパス
	 */
	static void deleteLog(Context context, String log) {
	}

	/**
	 * ログオープン
	 * 
	 * @param context
	 */
	static void openLog(Context context) {
	}

	static void registUncaughtException() {
		// The previous handler is kept so the crash is still handled as before once the trace is
		// logged. Each call wraps the current handler again, so registering twice logs every crash
		// twice.
		final Thread.UncaughtExceptionHandler savedUncaughtExceptionHandler = Thread
				.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				pw.flush();
				e(TAG, sw.toString());
				
				savedUncaughtExceptionHandler.uncaughtException(thread, e);				
			}
		});
	}
	
	/**
	 * Constantに定義されている情報をログ出力する
	 */
	static void dumpConstants() {
		android.util.Log.d(TAG_PREFIX + "DUMP", "-------------dump start-------------");

		android.util.Log.d(TAG_PREFIX + "DUMP", "Constant.APP:");
		android.util.Log.d(TAG_PREFIX + "DUMP", "Constant.FLAG_DEBUG:false");
		android.util.Log.d(TAG_PREFIX + "DUMP", "Constant.FLAG_DEBUG_LOG_LEVEL:6");
		android.util.Log.d(TAG_PREFIX + "DUMP", "Constant.FLAG_DUMMY_RESPONSE:false");
		android.util.Log.d(TAG_PREFIX + "DUMP", "Constant.FLAG_TEST_SERVER:false");
		android.util.Log.d(TAG_PREFIX + "DUMP", "Constant.FLAG_DUMMY_SERVER:false");
		android.util.Log.d(TAG_PREFIX + "DUMP", "Constant.FLAG_UNSUPPORT_LPGF:false");
		android.util.Log.e(TAG_PREFIX + "DUMP", "Releaseモードで動作中.");

		android.util.Log.d(TAG_PREFIX + "DUMP", "-------------dump end-------------");
	}
}
