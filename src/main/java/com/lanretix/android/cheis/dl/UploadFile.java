/*
 * Collects the app's CSV logs, decodes them through KSL, bundles them into one in-memory ZIP and
 * POSTs that ZIP to the log server. sendData drives the flow. decodeAndZip reads each file listed
 * in LOGFILE_PREFIX_MAP, keeps lines approved by checkLogVersion, and names each entry from the
 * device time, prefix, version number, model and an MD5 of the entry's contents. uploadLog then
 * streams the ZIP over HTTPS, but only when the current network type allows it. The send, IMSI and
 * ZIP directories are removed after every run that produced data, and class-loading errors become
 * LINK_ERROR after the app data is reset.
 */
package com.lanretix.android.cheis.dl;

import android.content.Context;
import android.os.Build;

import com.lanretix.android.checker_android.KSL;
import com.lanretix.android.checker_android.KSLException;
import com.lanretix.android.checker_android.KSLInputStream;
import com.lanretix.android.cheis.app.AppOption;
import com.lanretix.android.cheis.crypt.EncryptedDataUtils;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * ログ送信
 */
public class UploadFile {
	/* ログタグ */
	private static final String TAG = "UploadFile";

	/*
	 * 戻り値
	 */
	// 成功
	public static final int SUCCESS = 0;
	// 失敗 一般エラー
	public static final int ERROR = -1;
	// 失敗 制御情報解析リンクエラー例外
	public static final int LINK_ERROR = -2;
	// 失敗 送信対象データ無し
	public static final int NO_DATA = -3;
	
	// 送信対象ログファイル名 -> 送信ファイル名prefix
	private final HashMap<String, String> LOGFILE_PREFIX_MAP = new HashMap<String, String>() {{
		// Keys are file names under FileUtils.getLocalDir, and values become the middle part of
		// each entry name. HashMap iteration order is unspecified, so files are not read in the
		// order listed here.
		put("commList-data.csv", 		"_chk_");		// 通信リストログ
		put("wifi.csv", 		"_auWiFi_");	// WiFiスキャンログ
	}};
	
	/**
	 * Takes the slot in the LQC and debug copy names where the per-file prefix sits in CSV entry
	 * names.
	 */
	private static final String ZIP_FILE_NAME = "_all_";
	
	/**
	 * ログアップロードメイン
	 * @param context
	 * @return 戻り値(SUCCESS | ERROR | LINK_ERROR | NO_DATA)
	 */
	public int sendData(Context context, StringBuilder strb) {
		byte[] zipData = null;
		
		Log.d(TAG, "sendData()");
	    // The builder is cleared first so the caller only sees reason text from this call; it
	    // stays empty on SUCCESS and NO_DATA.
	    strb.delete(0, strb.length());
	    
		// decodeAndZip and uploadLog catch ordinary exceptions themselves, and decodeAndZip
		// rethrows link errors, so link errors are what this block expects to reach it.
		try {
			// デコード&ZIP
			zipData = decodeAndZip(context);
			
			// Null means no listed file had kept lines, or the ZIP could not be built; both cases
			// report NO_DATA.
			if (zipData != null && zipData.length > 0) {
				boolean ret = false;
				
				// 実通信Type取得
				int commTypeRealPre = SystemServices.getCommSystem(context, "", -1, true)[1];
				// Index 1 of the returned array is the network type tested below. Any other type
				// skips the upload and leaves ret false, so the call reports ERROR.
				Log.d(TAG, "sendData(): ログ送信直前通信システム = " + commTypeRealPre);
				// LTE/NR/WiFi の場合のみ送信
				if (4 == commTypeRealPre || 9 == commTypeRealPre || 2 == commTypeRealPre) {
					// ZIPデータをアップロード
					ret = uploadLog(context, zipData);
				} else {
					Log.d(TAG, "sendData(): 通信システムLTE/NR/WiFi 以外のためskip");
				}
				
				// Log送り用ディレクトリ削除
				FileUtils.removeDirectoryAndFile(FileUtils.getLocalSendDir(context));
				// IMSI格納ディレクトリ削除
				FileUtils.removeDirectoryAndFile(FileUtils.getLocalImsiDir(context));
				// ZIPディレクトリ削除
				FileUtils.removeDirectoryAndFile(FileUtils.getLocalZipDir(context));
				
				// The three directories above are removed whether the upload was skipped, failed
				// or succeeded, so nothing is left in them for a retry.
				if (ret) {
					Log.d(TAG, "無線ログ暗号化終了契機 - sendData 全通信リスト処理");
					
					Log.d(TAG, "sendData(): SUCCESS");
					return SUCCESS;
				} else {
					// The same ERROR and text are used both when the upload was skipped for
					// network type and when it failed.
					strb.append("state 3");
					Log.d(TAG, "sendData(): ERROR upload failed");
					return ERROR;
				}
			} else {
				Log.d(TAG, "sendData(): NO_DATA no zip data");
				return NO_DATA;
			}
		} catch (ExceptionInInitializerError e) {
			Log.e(TAG, "ExceptionInInitializerError", e);
			// Clears only the send directory and resets app data through MgrService; the IMSI and
			// ZIP directories are left in place on this path.
			linkErrorInitializeData(context);
			strb.append("ExceptionInInitializerError. No send.");
			Log.d(TAG, "sendData(): LINK_ERROR(ExceptionInInitializerError)");
			return LINK_ERROR;
		} catch (NoClassDefFoundError e) {
			Log.e(TAG, "NoClassDefFoundError", e);
			linkErrorInitializeData(context);
			strb.append("NoClassDefFoundError. No send.");
			Log.d(TAG, "sendData(): LINK_ERROR(NoClassDefFoundError)");
			return LINK_ERROR;
		}
	}
	
	/**
	 * リンクエラーログ時初期化
	 * @param context
	 */
	private void linkErrorInitializeData(Context context) {
		// Log送り用ディレクトリ削除
		FileUtils.removeDirectoryAndFile(FileUtils.getLocalSendDir(context));
		
		MgrService.initializeData(context);
	}
	
	/**
	 * 暗号化データ復号 + ZIP化
	 * @param context
	 * @return ZIPデータ(対象ログ無し、またはZIP化失敗時はnull)
	 */
	private byte[] decodeAndZip(Context context) {
		Log.d(TAG, "decodeAndZip()");
		
		// --- 正常
		FileOutputStream fos = null;
		FileOutputStream foszip = null;
		File infile = null;
		Map.Entry<String, String> keyValue;
		
		ZipOutputStream gout = null;
		byte[] zipData = null;
		
		BufferedReader br = null;
		ByteArrayOutputStream bStream = null;
		// One Calendar snapshot feeds every name built in this call. deviceDate is fourteen digits
		// of local time plus the first digit of the millisecond field, so 345 ms adds 3 and 7 ms
		// adds 7.
		Calendar cal = Calendar.getInstance();
		
		// 付加情報
		// 端末日時
		String deviceDate =  new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN).format(cal.getTime()) + Integer.toString(cal.get(Calendar.MILLISECOND)).substring(0, 1);
		// 端末名
		String modelName = Build.MODEL.replaceAll("\\s", "");
		// アプリバージョン, 送信データバージョン
		String appReversion = String.valueOf(5504);
		
		// ハッシュ
		String hashString, fileName;
		String zipHashString;
		MessageDigest md5;
		
		// 全log格納Map
		HashMap<String, byte[]> logMap = new HashMap<String, byte[]>();
		
		// LQC用
		String strOutLqcFileName = null;
		File fileOutLqcFileName = null;
	
		// ZIP(プライベート)用
		String strOutZipFileName = null;
		File fileOutZipFileName = null;
		KSLInputStream fileInput = null;
		
		// For each listed file, missing paths and directories are skipped. The KSL stream is read
		// line by line, kept lines are joined with \n as UTF-8, and a non-empty result is stored
		// in logMap under its generated name.
		for (Iterator<Map.Entry<String, String>> it = LOGFILE_PREFIX_MAP.entrySet().iterator(); it.hasNext();) {
			// 複合化出力先
			infile = null;
			bStream = null;
			br = null;
			// Per-file references are reset so that the finally block never closes the streams of
			// the previous file again.
			fileInput = null;
			
			keyValue = it.next();
			
			// 複合化対象ファイル
			String strInFileName = FileUtils.getLocalDir(context) + "/" + keyValue.getKey();
			infile = new File(strInFileName);
			if (!infile.exists()) {
				continue;
			}
			
			// フォルダなら次へ
			if (infile.isDirectory()) {
				continue;
			}
			Log.d(TAG, "decodeAndZip(): file = " + infile.getName());

			try {
				// A KSLException from opening or reading skips only this file; the loop goes on
				// with the next one.
				fileInput = KSL.get(context).openFileReadOnly(infile.getPath());
				br = new BufferedReader(new InputStreamReader(fileInput));
		    	
				bStream = new ByteArrayOutputStream();
				String line = null;
				// readLine strips line endings, so each kept line gets exactly one \n, including a
				// last line that had none.
				while((line = br.readLine()) != null) {
					// 制御ログVersionチェック
					if (checkLogVersion(keyValue.getKey(), line)) {
						line = line + "\n";
					    bStream.write(line.getBytes("UTF-8"), 0, line.getBytes("UTF-8").length);
					}
				}
				
				// 中身があれば
				if (0 != bStream.size()) {
					// ファイル末尾出力
					
					hashString = CommonUtils.bytesToHexString(MessageDigest.getInstance("MD5").digest(bStream.toByteArray()));
					// Name layout: deviceDate + prefix + 5504 + "_" + model with all whitespace
					// removed (a model "AB 1" becomes "AB1") + "_" + MD5 hex of the kept bytes +
					// ".csv".
					fileName = new StringBuilder()
						.append(deviceDate) 			// 端末日時
						.append(keyValue.getValue()) 	// prefix
						.append(appReversion) 			// アプリバージョン
						.append("_")
						.append(modelName)				// 端末名
						.append("_")
						.append(hashString)				// ハッシュmd5文字列
						.append(".csv")					// 拡張子
						.toString();
					
					Log.d(TAG, "decodeAndZip(): fileName = " + fileName);

					// Each source has its own prefix, so each file adds at most one entry to
					// logMap.
					logMap.put(fileName, bStream.toByteArray());
				}
			} catch (KSLException e) {
				Log.e(TAG, "decodeAndZip(): KSLException msg : " + KSLException.getDescriptionByErrorCode(e.getErrorCode()));
				Log.e(TAG, "decodeAndZip(): KSLException val : " + e.getErrorCode());
				Log.e(TAG, "decodeAndZip(): KSLException", e);
			} catch (ExceptionInInitializerError e) {
				Log.e(TAG, "decodeAndZip(): decode", e);
				throw new ExceptionInInitializerError();
			} catch (NoClassDefFoundError e) {
				Log.e(TAG, "decodeAndZip(): decode", e);
				throw new NoClassDefFoundError();
			} catch (Exception e) {
				Log.e(TAG, "decodeAndZip(): decode", e);
			} finally {
				try {
					// Closing the BufferedReader also closes the KSL stream it wraps, so fileInput
					// is closed directly only when the reader was never built.
					if (br != null) {
						br.close();
					} else
					if (fileInput != null) {
						fileInput.close();
					}
					if (bStream != null) {
						bStream.close();
					}
				} catch (Exception e) {
					Log.w(TAG, "decodeAndZip(): decode close", e);
				}
			}
		}
		
		// Returning null here makes sendData report NO_DATA without deleting any directory.
		if (0 == logMap.size()) {
			Log.d(TAG, "decodeAndZip(): log file not found");
			return null;
		}
		
		// --- ZIP化
		bStream = new ByteArrayOutputStream();
		// Entries are written in logMap's HashMap iteration order.
		gout = new ZipOutputStream(bStream);
		
		Iterator<Entry<String, byte[]>> itr = logMap.entrySet().iterator();
		Map.Entry<String, byte[]> entry;
		String zipFileName = null;
		
		try {
			while (itr.hasNext()) {
				entry = itr.next();
				zipFileName = entry.getKey();
				
				// ログファイルをzipEntryに追加
				gout.putNextEntry(new ZipEntry(zipFileName));
				gout.write(entry.getValue());
				gout.closeEntry();
			}
			
			// ストリーム閉じる(フラッシュ出力)
			gout.finish();
			// finish has already written the ZIP trailer. Closing a ByteArrayOutputStream keeps
			// its bytes, so toByteArray below still returns the full archive.
			gout.close();
			bStream.close();
			
			zipData = bStream.toByteArray();
			
			// The LQC and debug copies are written from these same bytes; a failure in either is
			// logged and does not change zipData.
			if (CommonUtils.isLqcAvailable()) {
				try {
					md5 = MessageDigest.getInstance("MD5");
					// Copies are named by the MD5 of the whole ZIP rather than of any CSV entry.
					zipHashString = CommonUtils.bytesToHexString(md5.digest(bStream.toByteArray()));
					// ZIPファイル名(LQC)
					zipFileName = new StringBuilder()
						.append(deviceDate)				// 端末日時
						.append(ZIP_FILE_NAME)			// zipサフィックス
						.append(appReversion)			// アプリバージョン
						.append("_")
						.append(modelName)				// 端末名
						.append("_")
						.append(zipHashString)			// ハッシュmd5文字列
						.append(".zip")					// 拡張子
						.toString();

					// zipファイル出力先(LQC)
					strOutLqcFileName = new StringBuilder()
						.append(FileUtils.getLqcOutputSendLogDir()) // lqc送信ディレクトリ
						.append("/NoEnc_") // プレフィクス(暗号化無し)
						.append(zipFileName)
						.toString();
					
					// The file goes in the LQC send directory with a NoEnc_ prefix.
					// FileOutputStream below creates or truncates the file either way, so the
					// createNewFile result only affects logging.
					fileOutLqcFileName = new File(strOutLqcFileName);
					// Lqc zipファイルを暗号化しない
					if (!fileOutLqcFileName.exists()) {
						if (!fileOutLqcFileName.createNewFile()) {
							Log.d(TAG, "decodeAndZip(): lqcOutZipFile already exists");
						}
					}
					
					// zipファイルを出力(LQC)
					fos = new FileOutputStream(fileOutLqcFileName);
					fos.write(bStream.toByteArray());
				} catch (Exception e) {
					Log.e(TAG, "decodeAndZip(): lqc zip", e);
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (Exception e) {
							Log.w(TAG, "decodeAndZip(): lqc zip close", e);
						}
					}
				}
			}
			
			if (AppOption.isDebug()) {
				try {
					zipHashString = CommonUtils.bytesToHexString(MessageDigest.getInstance("MD5").digest(bStream.toByteArray()));
					// プライベートデバグ内ZIPファイル名
					strOutZipFileName = new StringBuilder()
					.append(deviceDate) 		// 端末日時
					.append(ZIP_FILE_NAME)		// zipサフィックス
					.append(appReversion) 		// アプリバージョン
					.append("_")
					.append(modelName)			// 端末名
					.append("_")
					.append(zipHashString)		// ハッシュmd5文字列
					.append(".zip")				// 拡張子
					.toString();
					
					// デバグ用に同じものを出力
					String wholeDebugOutputSendLogDir = FileUtils.getDebugOutputSendLogDir(context); 
					// The debug copy has the same name as the LQC copy without NoEnc_, in the
					// directory given by getDebugOutputSendLogDir.
					fileOutZipFileName = new File(wholeDebugOutputSendLogDir + "/" +strOutZipFileName);
					if (!fileOutZipFileName.exists()) {
						if (!fileOutZipFileName.createNewFile()) {
							Log.d(TAG, "decodeAndZip(): debugOutZipFile already exists");
						}
					}
					
					foszip = new FileOutputStream(fileOutZipFileName);
					foszip.write(bStream.toByteArray());
				} catch (Exception e) {
					Log.e(TAG, "decodeAndZip(): debug zip", e);
				} finally {
					if (foszip != null) {
						try {
							foszip.close();
						} catch (Exception e) {
							Log.w(TAG, "decodeAndZip(): debug zip close", e);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "decodeAndZip(): zip", e);
			// zipData is non-null here only if the failure came after it was assigned; otherwise
			// null reaches sendData as NO_DATA.
			return zipData;
		} finally {
			try {
				// On the normal path both streams are already closed; closing them again has no
				// effect for these stream types.
				if (gout != null)
					gout.close();
				if (bStream != null) 
					bStream.close();
			} catch (Exception e) {
				Log.w(TAG, "decodeAndZip(): zip close", e);
			}
		}
		
		return zipData;
	}
	
	/**
	 * Only commList-data.csv is filtered, keeping a line when its first comma-separated field
	 * equals 550410; lines from the other file always pass. An empty line splits into one empty
	 * field and is dropped.
	 */
	private boolean checkLogVersion(String fileName, String line) {		
		if (!fileName.equals("commList-data.csv")) {
			Log.d(TAG, "checkLogVersion(): no commList-data.csv");
			return true;
		}
		
		String[] oneDimensional = line.split(",");
		
		// ログバージョンコード
		boolean ret = String.valueOf(550410).equals(oneDimensional[0]);
		Log.d(TAG, "checkLogVersion(): ret = " + ret); 
		
		return ret;
	}
	
	/**
	 * ログアップロード実処理
	 * 
	 * @param context
	 * @param bytes
	 * 
	 * @return true:成功, false:失敗
	 */
	boolean uploadLog(Context context, byte[] bytes) {
		Log.d(TAG, "uploadLog(): size = " + bytes.length);

		// An empty array is refused before any connection is opened.
		if (0 == bytes.length) {
			Log.d(TAG, "uploadLog(): no send data");
			return false;
		}
		boolean ret = false;
		HttpsURLConnection conn = null;
		int status = 0;
		
	    OutputStream out = null;

		try {
			// The URL is built from the DownloadXml scheme, the EncryptedDataUtils host and the
			// path /log. A null connection is turned into an exception so it ends on the same
			// false result.
			String scheme = new DownloadXml(context).getServerProtocol();
	        String targetURL = EncryptedDataUtils.getLogServerDomain();
	        String logApiKey = EncryptedDataUtils.getLogServerApiKey();
			URL url = new URL(scheme, targetURL, "/log");
			URLConnection urlConn = CommonUtils.getCellularURLConnection(context, url);
			if (urlConn == null) {
				throw new Exception("URLConnection is null.");
			}
			conn = (HttpsURLConnection)urlConn;
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// The API key goes in x-api-key, and Host is set explicitly to the same domain used in
			// the URL.
			conn.setRequestProperty("x-api-key", logApiKey);
			conn.setRequestProperty("Translate", "f");
			conn.setRequestProperty("Host", targetURL);
			conn.setRequestProperty("User-Agent", "android_alc");
			conn.setRequestProperty("Content-Type", "application/zip");
			conn.setConnectTimeout(10000);
			
			// ヘッダ出力(APIキーは伏字)
			if (AppOption.isDebug()) {
				Log.d(TAG, "uploadLog(): debug output RequestProperties");
				Map<String, List<String>> m = conn.getRequestProperties();
				for (Iterator<Entry<String, List<String>>> itr = m.entrySet().iterator(); itr.hasNext();) {
					Entry<String, List<String>> ent = itr.next();
					// The debug dump masks x-api-key in any letter case and logs every other
					// header's value list as is.
					String value = "x-api-key".equalsIgnoreCase(ent.getKey()) ? "****" : String.valueOf(ent.getValue());
					Log.d(TAG, "key = " + ent.getKey() + ", value = " + value);
				}
			}
			
			conn.connect();

			// 4096バイト単位で送信
			out = conn.getOutputStream();
			int length = 4096;

	        // For 10000 bytes this writes 4096 at 0 and 4096 at 4096. At 8192, 10000-(8192+4096)
	        // is negative, so the last chunk is 1808 bytes. Exactly 8192 bytes gives two full
	        // chunks, because the check uses <= 0.
	        for (int i = 0; i < bytes.length; i += length) {
	        	if ((bytes.length - (i + length)) <= 0) {
	        		length = bytes.length - i;
	        	}
	        	out.write(bytes, i, length);
	        }
			out.flush();
			
			status = conn.getResponseCode();
			Log.d(TAG, "uploadLog(): responseCode = " + status);
			// Any code below 300 counts as success; redirects, errors and exceptions all return
			// false.
			if (status < 300) {
				ret = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "uploadLog()", e);
		} finally {
			try {
                // Closing and disconnecting run on every path; an IOException while closing is
                // logged and does not change ret.
                if (out != null) {
                	out.close();
                }
                if (conn != null) {
                	conn.disconnect();
                }
			} catch (IOException e) {
				Log.w(TAG, "IOException", e);
			}
		}
		Log.d(TAG, "uploadLog(): ret = " + ret);		
		return ret;
	}
}
