/*
 * Provides static helpers for the app's files: fixed directory paths on internal and external
 * storage, listing, sorting and deleting files, and reading and writing files through KSL streams.
 * Writes go through FileUtilByRandomAccessFileEncrypt, which on each call opens a KSL random
 * access file, appends to it or creates it, writes and closes. createEncryptData and removeRecord
 * wrap that writer and handle its SUCCESS, ERROR and OTHER_ERROR codes; checkEncryptReturnValue
 * deletes the file or resets service data on failure. When AppOption.isDebug() is true,
 * saveEncryptData and createEncryptData also copy what they wrote into a debug directory on
 * external storage through decodeAndCopy, which does nothing and reports success when debug is
 * off. getFileList filters, drops hidden entries and sorts directories first, and the deletion
 * helpers all use it.
 */
package com.lanretix.android.cheis.utils;

import android.content.Context;
import android.os.Environment;

import com.lanretix.android.checker_android.KSL;
import com.lanretix.android.checker_android.KSLException;
import com.lanretix.android.checker_android.KSLInputStream;
import com.lanretix.android.checker_android.KSLOutputStream;
import com.lanretix.android.checker_android.KSLRandomAccessFile;
import com.lanretix.android.cheis.app.AppOption;
import com.lanretix.android.cheis.service.MgrService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileUtils {
    private final static String TAG = "FileUtil";

    /**
     * Charset name for callers; the methods here encode and decode with the same "UTF-8" literal.
     */
    public final static String ENCODE = "UTF-8";
    /**
     * Return codes of createNormalDataToEncryptData and removeRecord; checkEncryptReturnValue
     * treats ERROR and OTHER_ERROR as failures and every other value as success.
     */
    public static final int ERROR = -1;
    public static final int OTHER_ERROR = -2;
    public static final int SUCCESS = 0;
    /**
     * Appended directly to the external storage root, so it carries its own leading slash, giving
     * "<root>/Cheis".
     */
    private final static String DIRECTORY_NAME = "/Cheis";
    /**
     * Used with String.matches, which must match the whole name; ".+" needs at least one character
     * before ".enc", so "a.enc" matches but ".enc" does not.
     */
    private static final String ENC_FILE_MATCH = ".+\\.enc$";
    /**
     * Same whole-name rule for ".csv"; the match is case sensitive, so "A.CSV" is not selected.
     */
    private static final String CSV_FILE_MATCH = ".+\\.csv$";
    /**
     * Compared with equals, not as a regex, in removeWiFiLogs.
     */
    public static final String WIFI_FILE_MATCH = "wifi.csv";

    /**
     * Whole-name regex for removeAllComLogs: "commList-1.csv" matches, "commList-.csv" does not
     * because ".+" needs one character.
     */
    private static final String ALLCOM_FILE_MATCH = "commList-.+\\.csv$";

    
    /**
     * ファイルリスト取得(サブディレクトリは3階層まで再帰的に取得)
     * 
     * @param		File dir : ファイルオブジェクト
     * @return      path : ファイルのリスト 全ファイルを取得（ディレクトリは含めない）
     * @exception   なし
     */
    public static String[] getAllFileList(File dir){

        // Starts the recursion at level 0 and turns the list into an array; a missing or
        // unreadable dir gives an empty array, not null.
        Log.d(TAG, "getAllFileList(): " + dir );
    	return getAllFileList(dir, 0).toArray(new String[]{});
    }

    /**
     * Collects regular files depth first in listFiles order and descends into directories only
     * while level is below 3, so dir/a/b/c/f.txt is included (c is listed at level 3) but
     * dir/a/b/c/d/f.txt is not. Directories themselves are never added.
     */
    private static ArrayList<String> getAllFileList(File dir, int level)
    {

        ArrayList<String> fList = new ArrayList<String>();

        try
        {
            // listFiles returns null when dir is not a directory or cannot be read; that case
            // leaves the list empty.
            File[] files = dir.listFiles();

            if(files==null)
            {
            }
            else
            {
                for(File file : files)
                {

                    if(file.isFile())
                    {
                        fList.add(file.toString());
                    }
                    else if(file.isDirectory() && level < 3)
                    {
                        // Each subdirectory's files are appended where that directory appeared in
                        // the listing, after the entries already gathered at this level.
                        fList.addAll(getAllFileList(file, level+1));
                    }
                }
            }
        }
        catch(Exception e)
        {
            // Any exception is logged and the files gathered so far at this level are still
            // returned.
            Log.e(TAG, "getAllFileList()", e);
        }

        return fList;
    }
    
    /**
     * 暗号化してファイルに保存
     * 
     * @param		Context context : コンテキスト
     * @param		String path : ファイルパス
     * @param		String writeStr : 書き込む文字列
     * @return      true : 成功 　false : 失敗
     * @exception   IllegalArgumentException : 引数が不正です
     */
    public static boolean saveEncryptData(Context context, String path, String writeStr)
	{
    	Log.d(TAG, "start - saveEncryptData(Context, String, String)");
		
    	// An empty writeStr is accepted and produces an empty file; only null is rejected.
    	if( (null == context) || null == path || "".equals(path) || null == writeStr)
		{
			throw new IllegalArgumentException("bad argument");
		}
		
		boolean isBlnRet = false;
		// A bare file name such as "a.csv" has no parent, so the method returns false without
		// writing.
		File parentFile = new File(path).getParentFile();

		if(parentFile == null)
		{
			Log.d(TAG, "saveEncryptData(): parentFile = null");
			return false;
		}
		
		// mkdir creates only the last directory; if its own parent is missing, creation fails and
		// the method returns false.
		if( (!parentFile.exists()) && (!parentFile.mkdir()))
		{
			Log.d(TAG, "end - saveEncryptData1");
			return false;
		}

		KSLOutputStream kslOutputStream = null;

		try
		{
			KSL ksl = KSL.get(context);
			Log.d(TAG,"外部定義ファイル保存開始");
			// An open failure arrives as KSLException and ends the method with false before
			// anything is written.
			kslOutputStream = ksl.openFile(path, 4, 0);
		}
		catch(KSLException kslException)
		{
			Log.e(TAG, "KSLException1 msg : " + KSLException.getDescriptionByErrorCode(kslException.getErrorCode()));
			Log.e(TAG, "KSLException1 val : " + kslException.getErrorCode());
			Log.e(TAG, "KSLException1", kslException);
			Log.d(TAG,"end1 - saveEncryptData(Context, String, String)");
			return false;
		}
		catch(ExceptionInInitializerError err)
		{
			Log.e(TAG, "ExceptionInInitializerError1", err);
			// Initialization failures of the KSL classes are rethrown as new errors instead of
			// becoming false, so callers see them.
			throw new ExceptionInInitializerError();
		}
		catch(NoClassDefFoundError err)
		{
			Log.e(TAG, "NoClassDefFoundError1", err);
			throw new NoClassDefFoundError();
		}
		catch(SecurityException securityException)
		{
			Log.e(TAG, "SecurityException", securityException);
			
			return false;
		}

		try
		{
			// The whole string is encoded as UTF-8 and written in one call; isBlnRet becomes true
			// only if this write returns normally.
			kslOutputStream.write(writeStr.getBytes("UTF-8"));
			
			isBlnRet = true;

			if(AppOption.isDebug())
			{
				// The debug copy is named after the last path segment plus ".enc": "/x/y/conf.csv"
				// becomes "<debug dir>conf.csv.enc". isPlain true copies the stored bytes without
				// reading through KSL.
				String[] strPieces = path.split("/");
				decodeAndCopy(context, path, FileUtils.getDebugOutputDir(context) + strPieces[strPieces.length-1] + ".enc", true);
			}
		}
		catch(IOException ex)
		{
			Log.e(TAG, "IOException2", ex);
		}
		finally
		{
			// Closed in finally so the KSL stream is released after success and after an
			// IOException alike; a close failure is only logged and leaves the result unchanged.
			if(null != kslOutputStream)
			{
				try
				{
					kslOutputStream.close();
				}
				catch(IOException ex)
				{
					Log.w(TAG, "IOException3", ex);
				}
			}

			Log.d(TAG,"外部定義ファイル保存終了");
		}

		Log.d(TAG, "saveEncryptData2 ret : " + Boolean.toString(isBlnRet));

		return isBlnRet;
	}
    
    /**
     * 暗号化ファイルの全データを読み込む
     * 
     * @param		Context context : コンテキスト
     * @param		String filePath : ファイルパス
     * @return      byte[] : 読み込んだデータ
     * @exception   Exception : 読み込みに失敗しました
     */
    public static byte[] readKslAllBytes(Context context, String filePath) throws Exception {
        // Reads the whole file into memory through KSL; nothing is caught, so KSLException and
        // IOException reach the caller.
        Log.d(TAG, "readKslAllBytes(): " + filePath);

        try (ByteArrayOutputStream bos = new ByteArrayOutputStream();
             KSLInputStream in = KSL.get(context).openFileReadOnly(filePath)) {
            int bytesRead;
            byte[] buffer = new byte[1024];
            // Reads 1024-byte chunks until read returns zero or less; try-with-resources closes
            // both streams on every exit.
            while ((bytesRead = in.read(buffer)) > 0) {
                bos.write(buffer, 0, bytesRead);
            }
            return bos.toByteArray();
        }
    }
    
    /**
     * 取扱説明書 コンフィグデバッグファイル格納ディレクトリ 取得用
     * 
     * @param		なし
     * @return      String : デバッグファイル格納ディレクトリ文字列
     * @exception   なし
     */
    public static String getDebugConfigDir()
	{
		// Only builds the path and does not create the directory, unlike getDebugOutputDir; the
		// result ends with "/".
		return Environment.getExternalStorageDirectory() + DIRECTORY_NAME + "/Config/";
	}
    
    /**
     * 取扱説明書 デバッグファイル格納ディレクトリ 取得用
     * 
     * @param		Context context : コンテキスト
     * @return      String : デバッグファイル格納ディレクトリ文字列
     * @exception   なし
     */
    public static String getDebugOutputDir(Context context)
	{
		// The package name keeps each app's debug output in its own folder,
		// "<root>/Cheis/<package>/"; the trailing slash lets callers append a file name directly.
		String path = Environment.getExternalStorageDirectory() + DIRECTORY_NAME + "/" + context.getPackageName() + "/";
		
		File dirFile = new File(path);

		try
		{
			if(!dirFile.exists())
			{
				// The mkdirs result is not checked, so the path is returned even when the
				// directory could not be created.
				dirFile.mkdirs();
			}
		}
		catch(Exception ex)
		{
			Log.d(TAG, "getDebugOutputDir()", ex);
		}

		return path;
    }
	
	/**
	 * 取扱説明書 送信ログ格納ディレクトリ 取得用
	 * 
	 * @param		Context context : コンテキスト
	 * @return      String : 送信ログ格納ディレクトリ文字列
	 * @exception   なし
	 */
	public static String getDebugOutputSendLogDir(Context context)
	{
		// getDebugOutputDir already creates the parent, so only the "send_log/" child may still
		// need creating here.
		String path = getDebugOutputDir(context) + "send_log/";
		
		File dirFile = new File(path);

		try
		{
			if(!dirFile.exists())
			{
				dirFile.mkdirs();
			}
		}
		catch(Exception ex)
		{
			Log.d(TAG, "getDebugOutputSendLogDir()", ex);
		}

		return path;
    }
	
	/**
	 * LQC用 デバッグファイル格納ディレクトリ 取得用
	 * 
	 * @param		なし
	 * @return      String : デバッグファイル格納ディレクトリ文字列
	 * @exception   なし
	 */
	public static String getLqcOutputDir()
	{
		// A separate "/LQC/" tree on the external root, outside DIRECTORY_NAME; no directory is
		// created here.
		return Environment.getExternalStorageDirectory() + "/LQC/";
    }
    
	  /**
	   * LQC用デバッグファイル格納ディレクトリ 送信ログ 取得用
	   * 
	   * @param		なし
	   * @return      String : デバッグファイル格納ディレクトリ文字列
	   * @exception   なし
	   */
	  public static String getLqcOutputSendLogDir()
	  {
	      // The folder here is "sendLog/", while the Cheis debug tree uses "send_log/".
	      String path = getLqcOutputDir() + "sendLog/";
	      
	      File dirFile = new File(path);
	
	      try
	      {
	          if(!dirFile.exists())
	          {
	              dirFile.mkdirs();
	          }
	      }
	      catch(Exception ex)
	      {
	          Log.d(TAG, "getLqcOutputSendLogDir()", ex);
	      }
	
	      return path;
	  }

	
	/**
     * 取扱説明書 暗号化しているファイルのコピー作成
     * 
     * @param		Context context : コンテキスト
     * @param		String src : 送信ファイル/コピー元のファイル名
     * @param		String dst : 保存ファイル/コピー先のファイル名
     * @return      true : 成功  false : 失敗
     * @exception   なし
     */
	public static boolean decodeAndCopy(Context context, String src, String dst)
	{
		Log.d(TAG, "start - decodeAndCopy(Context, String, String)");

		try
		{
			// Delegates with isPlain false, so src is read through KSL; the "end1" log is written
			// before the copy runs.
			Log.d(TAG, "end1 - decodeAndCopy(Context, String, String)");
			return decodeAndCopy(context, src, dst, false);
		}
		catch(ExceptionInInitializerError err)
		{
			Log.e(TAG, "ExceptionInInitializerError1", err);

			// Initialization errors are rethrown as new instances of the same type for the caller.
			throw new ExceptionInInitializerError();
		}
		catch(NoClassDefFoundError err)
		{
			Log.e(TAG, "NoClassDefFoundError1", err);

			throw new NoClassDefFoundError();
		}
    }

	
	/**
     * 取扱説明書 　暗号化しているファイルのコピー作成
     * 
     * @param		Context context : コンテキスト
     * @param		String src : 送信ファイル/コピー元のファイル名
     * @param		String dst : 保存ファイル/コピー先のファイル名
     * @param		boolean isPlain : true:非暗号化、 false:暗号化
     * @return      true : 成功  false : 失敗
     * @exception   なし
     */
    public static synchronized boolean decodeAndCopy(Context context, String src, String dst, boolean isPlain)
    {
    	Log.d(TAG, "start - decodeAndCopy(Context, String, String, boolean)");
    	// Outside debug mode nothing is copied and true is returned, so callers cannot tell a
    	// skipped copy from a completed one.
    	if(!AppOption.isDebug())
        {
        	Log.d(TAG, "end1 - decodeAndCopy(Context, String, String, boolean)");
    		return true;
        }
        
        Log.d(TAG,"-------- DAC src=" + src + " dst=" + dst);
        Log.d(TAG,"================ file=" + src);

        String extStr = Environment.getExternalStorageState();

        // The copy target is on external storage, so an unmounted state returns false before any
        // file is opened.
        if(extStr.equals(Environment.MEDIA_MOUNTED))
        {
            Log.d(TAG, "SD mounted");
        }
        else
        {
            Log.w(TAG, "SD unmounted");
            return false;
        }
		
		DataInputStream in = null;
		DataOutputStream out = null;
		File file = new File(dst);
		// A dst with no directory part, such as "out.enc", has no parent and returns false.
		File parentFile = file.getParentFile();

		if(parentFile == null)
		{
			Log.d(TAG, "decodeAndCopy(): parentFile = null");
			return false;
		}

		// mkdirs returns false both when the directories already exist and when creation fails;
		// either case is only logged and the copy is still tried.
		if(!parentFile.mkdirs())
        {
            Log.d(TAG, "mkdirs exist");
        }

		try
		{
			//バイナリーファイルからデータ読み込み用のストリーム生成
			byte[] buffer = new byte[1024];

			// isPlain true copies src byte for byte with a FileInputStream; false reads it through
			// KSL's read-only stream, as the three-argument overload does.
			if(isPlain)
			{
				in = new DataInputStream(new BufferedInputStream(new FileInputStream(src)));
			}
			else
			{
				KSL ksl = KSL.get(context);
				KSLInputStream fileCheisSDKIS = ksl.openFileReadOnly(src);
				in = new DataInputStream(new BufferedInputStream(fileCheisSDKIS));
			}

			// FileOutputStream truncates an existing dst, so each call replaces the previous copy
			// rather than appending to it.
			out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
			int readSize = 0;

			while(true)
			{
				// Copies 1024-byte chunks until read returns -1, the only value that ends the
				// loop.
				readSize = in.read(buffer);

				if(-1 == readSize)
				{
					break;
				}

				out.write(buffer, 0, readSize);
			}
			Log.d(TAG, "end2 - decodeAndCopy(Context, String, String, boolean)");
			// The finally block still runs after this return and closes both streams, which
			// flushes the buffered output.
			return true;
		}
		catch(IOException IOException)
		{
			Log.e(TAG, "IOException1", IOException);
		}
		catch(ExceptionInInitializerError err)
		{
			Log.e(TAG, "ExceptionInInitializerError1", err);

			throw new ExceptionInInitializerError();
		}
		catch(NoClassDefFoundError err)
		{
			Log.e(TAG, "NoClassDefFoundError1", err);

			throw new NoClassDefFoundError();
		}
		catch(KSLException kslException)
		{
			Log.e(TAG, "KSLException2 msg : " + KSLException.getDescriptionByErrorCode(kslException.getErrorCode()));
			Log.e(TAG, "KSLException2 val : " + kslException.getErrorCode());
			Log.e(TAG, "KSLException2", kslException);
		}
		catch(SecurityException securityException)
		{
			Log.e(TAG, "SecurityException", securityException);
		}
		finally
		{
			// The two streams are closed separately, so a failure closing the input does not stop
			// the output from being flushed and closed.
			if(in != null)
			{
				try
				{
					in.close();
				}
				catch(IOException IOException)
				{
					Log.w(TAG, "IOException3", IOException);
				}
			}

			if(out != null)
			{
				try
				{
					out.close();
				}
				catch(IOException IOException)
				{
					Log.w(TAG, "IOException4", IOException);
				}
			}
		}
        
        Log.d(TAG, "end3 - decodeAndCopy(Context, String, String, boolean)");
		// Reached only after an IOException, KSLException or SecurityException was logged.
		return false;
	}
    
    /**
     * ローカルデバイス処理 ディレクトリ取得
     * 
     * @param		Context context : アプリケーションコンテキスト
     * @return      String : ディレクトリ
     * @exception   IllegalArgumentException : 引数が不正です
     */
	public static String getLocalDir(Context context)
	{
		if(context == null)
        {
			
            throw new IllegalArgumentException("bad argument");
        }
        else
        {
            // Base of every local directory below; it has no trailing slash, so children are
            // appended as "/name", e.g. filesDir "/data/app/files" gives
            // "/data/app/files/checker". Nothing is created here.
            return context.getFilesDir().getPath() + "/checker";
        }
    }

	/**
     * ローカルデバイス処理 IMSIディレクトリ取得
     * 
     * @param		Context context : アプリケーションコンテキスト
     * @return      String : IMSIディレクトリ
     * @exception   IllegalArgumentException : 引数が不正です
     */
	public static String getLocalImsiDir(Context context)
	{
		if(context == null)
		{
			throw new IllegalArgumentException("bad argument");
		}
		else
		{
			// Path only; no helper here creates this directory.
			return getLocalDir(context) + "/identifyFile";
		}
	}

	/**
     * ローカルデバイス処理 送信用ファイルディレクトリ取得
     * 
     * @param		Context context : アプリケーションコンテキスト
     * @return      String : 送信用ファイルディレクトリ
     * @exception   IllegalArgumentException : 引数が不正です
     */
	public static String getLocalSendDir(Context context)
	{
		if(context == null)
		{
			throw new IllegalArgumentException("bad argument");
		}
		else
		{
			return getLocalDir(context) + "/send";
		}
	}

	/**
     * ローカルデバイス処理 送信zipファイルディレクトリ取得
     * 
     * @param		Context context : アプリケーションコンテキスト
     * @return      String : 送信zipファイルディレクトリ
     * @exception   IllegalArgumentException : 引数が不正です
     */
    public static String getLocalZipDir(Context context)
	{
		if(context == null)
		{
			throw new IllegalArgumentException("bad argument");
		}
		else
		{
			return getLocalDir(context) + "/zipFile";
		}
	}
	
	/**
     * ローカルデバイス処理 コンフィグファイルディレクトリ取得
     * 
     * @param		Context context : アプリケーションコンテキスト
     * @return      String : コンフィグファイルディレクトリ
     * @exception   IllegalArgumentException : 引数が不正です
     */
    public static String getLocalCatalogDir(Context context)
	{
		if(context == null)
		{
			throw new IllegalArgumentException("bad argument");
		}
		else
		{
			// Catalog files live directly in the local base directory, so this returns the same
			// path as getLocalDir.
			return getLocalDir(context);
		}
	}

    /**
     * ローカルデバイス処理 全キャリア用詳細ログファイル削除
     * 
     * @param		String path : ファイルパス(qualified path)
     * @return      なし
     * @exception   IllegalArgumentException : 引数が不正です
     */
    public static void removeDetailLog(String path)
	{
		Log.d(TAG, "removeDetailLog(): " + path);
		
		// Only a null or empty path throws; a missing file or a directory is just logged.
		if(null == path || "".equals(path))
		{
		    throw new IllegalArgumentException("bad argument");
		}
		
		File file = new File(path);

		// Only regular files are deleted; a directory at path is left in place.
		if(!file.exists() || !file.isFile())
		{
		     Log.d(TAG, "removeDetailLog(): File does not exist.");
		}
		else
		{
		     if(!file.delete())
		     {
		         Log.d(TAG, "removeDetailLog(): Could not delete.");
		     }
		}
    }
    
    /**
     * ローカルデバイス処理 全キャリア用サマリーログファイル削除
     * 
     * @param		Context context : アプリケーションコンテキスト
     * @return      なし
     * @exception   IllegalArgumentException : 引数が不正です
     */
     synchronized public static void removeAllComLogs(Context context)
	{
        // Static synchronized, like the four-argument decodeAndCopy, so the two lock the FileUtils
        // class and never run at the same time.
        Log.d(TAG, "removeAllComLogs()");

    	if(null == context)
        {
            throw new IllegalArgumentException("bad argument");
        }
    	
    	// Names in the local directory are tested against ALLCOM_FILE_MATCH; getFileList also
    	// drops hidden files.
    	FilenameFilter filenameFile = new FilenameFilter()
        {
    		@Override
			public boolean accept(File dir, String filename)
    		{
    			return filename.matches(ALLCOM_FILE_MATCH);
    		}
        };

        // getFileList returns null when nothing matches, so the null check also covers the empty
        // case.
        File[] files = getFileList(getLocalDir(context), filenameFile);
    	
        if(files != null)
        {
        	for(File file : files)
            {
                if(!file.delete())
                {
                    Log.d(TAG, "file delete false");
                }
            }
        }
    }
    /**
     * wifi.csv削除
     * @param		Context context : アプリケーションコンテキスト
     * @return      なし
     * @exception   IllegalArgumentException : 引数が不正です
     */
    public static void removeWiFiLogs(Context context)
	{
        Log.d(TAG, "removeWiFiLogs()");

        if(null == context)
        {
            throw new IllegalArgumentException("bad argument");
        }

        FilenameFilter filenameFile = new FilenameFilter()
        {
            @Override
			public boolean accept(File dir, String filename)
            {
                // Exact, case-sensitive match; only an entry named wifi.csv directly in the local
                // directory is removed.
                return filename.equals(WIFI_FILE_MATCH);
            }
        };

        File[] files = getFileList(getLocalDir(context), filenameFile);
        if(files != null)
        {
            for(File file : files)
            {
                if(!file.delete())
                {
                    Log.w(TAG, "not delete.");
                }
            }
        }
    }
    /**
     * ローカルデバイス処理 サイズ0のファイルを削除 Android版
     * 
     * @param		String path : ファイルパス
     * @return      なし
     * @exception   IllegalArgumentException : 引数が不正です
     */
    public static void removeSizeZeroFile(String path)
	{
        // 処理を開始します。
        Log.d(TAG, "start - removeSizeZeroFile(String)");
        
        if(null == path || "".equals(path))
        {
            throw new IllegalArgumentException("bad argument");
        }
        
        File dir = new File(path);

        // A path that does not exist returns without error.
        if(!dir.exists())
        {
            Log.d(TAG, "end1 - removeSizeZeroFile(String)");
            // 処理を終了します。
            return;
        }
        
        // A path naming a regular file is neither checked nor deleted, whatever its size; only
        // directory contents are examined.
        if(dir.isDirectory())
        {
            File[] files = dir.listFiles();
            
            if(files != null)
            {
                // Only zero-length regular files are removed; non-empty files and subdirectories
                // stay.
                for(File file : files)
                {
                    // サイズ0のファイルを削除します
                    if(file.isFile() && 0 == file.length())
                    {
                        if(!file.delete())
                        {
                            Log.d(TAG, "file delete false");
                        }
                    }
                }
            }
            
            // File.delete removes a directory only when it is empty, so this succeeds only if
            // every entry was a zero-length file that got deleted; otherwise the failure is
            // logged.
            if(!dir.delete())
            {
                // ディレクトリ削除
                Log.d(TAG, "end - removeSizeZeroFile2");
                // 処理を終了します。
                return;
            }
         
        }
        
        Log.d(TAG, "end2 - removeSizeZeroFile(String)");
    }
    
    /**
     * ローカルデバイス処理 ディレクトリ及びファイルの削除
     * 
     * @param		String path : ファイルパス
     * @return      なし
     * @exception   IllegalArgumentException : 引数が不正です
     */
    public static void removeDirectoryAndFile(String path)
	{
        // 処理を開始します。
        Log.d(TAG, "removeDirectoryAndFile(): " + path);
        
        if(null == path || "".equals(path))
        {
            throw new IllegalArgumentException("bad argument");
        }
        
        File dir = new File(path);

        if(!dir.exists())
        {
            // 処理を終了します。
            Log.d(TAG, "removeDirectoryAndFile(): directory not exist");
            return;
        }
        
        // Only direct regular files are deleted and subdirectories are not entered, so a directory
        // that contains one survives the delete below.
        if(dir.isDirectory())
        {
            // ファイル削除
            File[] files = dir.listFiles();
            if(files != null)
            {
                for(File file : files)
                {
                    // ファイルを削除します
                    if(file.isFile())
                    {
                        if(!file.delete())
                        {
                            Log.d(TAG, "removeDirectoryAndFile(): file delete failed");
                        }
                    }
                }
            }

            // ディレクトリ削除
            if(!dir.delete())
            {
                // Failure here, e.g. because a subdirectory remains, is logged and not reported to
                // the caller.
                Log.d(TAG, "removeDirectoryAndFile(): directory delete failed");
            }
        }
    }
    
    /**
     * ローカルデバイス処理 ディレクトリ配下の全ファイル・サブディレクトリ削除
     * 
     * @param		String path : ファイルパス
     * @return      なし
     * @exception   なし
     */
    public static void removeAll(String path)
	{
    	Log.d(TAG, "start - removeAll(String)");

        // Unlike the other remove helpers, path is not checked; a null path makes the File
        // constructor throw NullPointerException.
        File file = new File(path);
    	File[] files = file.listFiles();

    	if(files != null)
    	{
	    	for(File f : files)
	        {
	            if(f.isDirectory())
	            {
	            	// Children are emptied first because File.delete cannot remove a non-empty
	            	// directory. The directory named by path itself is kept; only its contents are
	            	// removed.
	            	FileUtils.removeAll(f.getAbsolutePath());
	            	
	            	if(!f.delete())
	                {
	                    Log.d(TAG, "file delete false");
	                }
	            }
	            else if(f.isFile())
	            {
	                if(!f.delete())
	                {
	                    Log.d(TAG, "file delete false");
	                }
	            }
	        }
    	}

        Log.d(TAG, "end1 - removeAll(String)");
    }

    /**
     * ローカルデバイス処理 ファイルリスト取得
     * 
     * @param		String path : ファイルパス
     * @param		FilenameFilter filter : フィルタ
     * @return      File[] : ファイルリスト
     * @exception   IllegalArgumentException : 引数が不正です
     */
    public static File[] getFileList(String path, FilenameFilter filter)
	{
        Log.d(TAG, "start - getFileList(String, FilenameFilter)");

        if(null == path || "".equals(path) || null == filter)
        {
            throw new IllegalArgumentException("bad argument");
        }
        
        File dir = new File(path);
        // A path naming a file lists its parent instead, so getFileList("/a/b.csv", f) returns the
        // filtered entries of "/a".
        if(true == dir.isFile())
        {
            dir = dir.getParentFile();
            if(dir == null)
            {
                Log.d(TAG, "end1 - getFileList(String, FilenameFilter)");
                return null;
            }
        }
        
        // The filter sees names only; listFiles returns null for a missing or unreadable
        // directory.
        File[] files = dir.listFiles(filter);
        
        // nullまたは0の場合は何もしません。
        // 0の場合は後続の処理が不要のため処理しません。
        if(files == null || files.length == 0)
        {
            Log.d(TAG, "end2 - getFileList(String, FilenameFilter)");
            // Callers get null, not an empty array, when nothing matches and must check for it.
            return null;
        }

        List<Data> lstData = new ArrayList<Data>();
        for(int i = 0; i < files.length; i++)
        {
            // Hidden entries are dropped after filtering, so when every match is hidden the result
            // is a zero-length array rather than null.
            if(!files[i].isHidden())
            {
                lstData.add(new Data(files[i]));
            }
        }
        Object[] arrData = lstData.toArray();

        // Order comes from Data.Compare: directories before files, then absolute path ignoring
        // case, so "/d/a.csv" precedes "/d/B.csv".
        Arrays.sort(arrData, new Comparator<Object>()
        {
            public int compare(Object a, Object b)
            {
                Log.d(TAG, "start - Comparator::compare(Object)");

                Log.d(TAG, "end1 - Comparator::compare(Object)");

                return ((Data)a).Compare((Data)b);
            }
        });

        File[] strings = new File[arrData.length];
        for(int i = 0; i < arrData.length; i++)
        {
            strings[i] = ((Data)arrData[i]).getFile();
        }

        Log.d(TAG, "end3 - getFileList(String, FilenameFilter)");

        return strings;
    }
    
	/**
	 * ファイルリストのソート用データ(ディレクトリ優先、パス名の大文字小文字を区別しない順)
	 */
	private final static class Data
    {
		/**
		 * The wrapped entry; getFile returns it unchanged once sorting is done.
		 */
		private File m_data;
	
		public Data(File data)
	    {
            m_data = data;
        }
	
	    public File getFile()
	    {
            Log.d(TAG, "start - Data::getFile()");

			Log.d(TAG, "end1 - Data::getFile()");

	        return m_data;
        }

        public int Compare(final Data data)
	    {
            Log.d(TAG, "start - Data::Compare(Data)");

            // A null on either side compares as equal, leaving that pair's order to the sort.
            if(data == null || data.m_data == null)
            {
                Log.d(TAG, "end1 - Data::Compare(Data)");

                return 0;
            }

            if(m_data == null)
            {
                Log.d(TAG, "end1 - Data::Compare(Data)");

                return 0;
            }

            String src = m_data.getAbsolutePath();
            String dst = data.m_data.getAbsolutePath();

            // Entries of the same kind are ordered by absolute path ignoring case; otherwise a
            // directory sorts before any file.
            if(m_data.isDirectory() == data.m_data.isDirectory())
            {
                Log.d(TAG, "end2 - Data::Compare(Data)");

                return src.compareToIgnoreCase(dst);
            }
            else if(m_data.isDirectory())
            {
                Log.d(TAG, "end3 - Data::Compare(Data)");

                return -1;
            }
            else
            {
                Log.d(TAG, "end4 - Data::Compare(Data)");

                return 1;
            }
        }
    }

    /**
     * ローカルデバイス処理 レコード削除
     * 
     * @param		Context context : アプリケーションコンテキスト
     * @param		String path : ファイルパス
     * @return      成功:FileUtils.SUCCESS 失敗:FileUtils.ERROR その他のエラー:FileUtils.OTHER_ERROR
     * @exception   IllegalArgumentException : 引数が不正です
     */
    public static int removeRecord(Context context, String path)
	{
        Log.d(TAG, "start - removeRecord(Context, String))");

        if(null == path || "".equals(path) || null == context)
        {
            throw new IllegalArgumentException("bad argument");
        }
        // Collects the kept lines; a file holding only its first line leaves this empty, and an
        // empty file is then written back.
        StringBuffer strBuff = new StringBuffer("");

        // A missing file returns ERROR before KSL is used.
        if(!new File(path).exists())
        {
            Log.d(TAG, "end2 - removeRecord(Context, String))");
            return FileUtils.ERROR;
        }

        KSLInputStream fileCheisSDKIS = null;
        BufferedReader buff = null;
        try
        {
        	// Drops exactly the first line read: content "head\nr1\nr2" is rewritten as
        	// "r1\nr2\n".
        	boolean isSkip = true;
            KSL ksl = KSL.get(context);            
            fileCheisSDKIS = ksl.openFileReadOnly(path);
            buff = new BufferedReader(new InputStreamReader(fileCheisSDKIS, "UTF-8"));

            String tmp;
            while((tmp = buff.readLine()) != null)
            {
            	// 先頭行は読み飛ばす
            	if(isSkip)
            	{
            		isSkip = false;
            		continue;
            	}
            	
            	strBuff.append(tmp);
                // readLine strips line endings, so every kept line, the last included, is
                // rewritten with a single "\n"; "\r\n" endings become "\n".
                strBuff.append("\n");
            }
        }
        catch(KSLException kslException)
        {
            Log.e(TAG, "KSLException1 msg : " + KSLException.getDescriptionByErrorCode(kslException.getErrorCode()));
            Log.e(TAG, "KSLException1 val : " + kslException.getErrorCode());
            Log.e(TAG, "KSLException1", kslException);
            Log.d(TAG, "end3 - removeRecord(Context, String))");
            return FileUtils.ERROR;
        }
        catch(ExceptionInInitializerError err)
        {
            // Here initialization errors become an ERROR return rather than being rethrown as in
            // saveEncryptData.
            Log.e(TAG, "ExceptionInInitializerError1", err);
            Log.d(TAG, "end4 - removeRecord(Context, String))");
            return FileUtils.ERROR;
        }
        catch(NoClassDefFoundError err)
        {
            Log.e(TAG, "NoClassDefFoundError1", err);
            Log.d(TAG, "end5 - removeRecord(Context, String))");
            return FileUtils.ERROR;
        }
        catch(IOException e)
        {
            Log.e(TAG, "IOException3", e);
            Log.d(TAG, "end6 - removeRecord(Context, String))");
            return FileUtils.ERROR;
        }
        catch(SecurityException securityException)
        {
            Log.e(TAG, "SecurityException", securityException);
            Log.d(TAG, "end12 - removeRecord(Context, String))");
            return FileUtils.ERROR;
        }
        finally
        {
        	// Closing the reader also closes the KSL stream beneath it; the stream is closed
        	// directly only when the reader was never created.
        	if(buff != null)
            {
        		try
        		{
        			buff.close();
        		}
        		catch(IOException e)
                {
                    Log.w(TAG, "IOException4", e);
                    Log.d(TAG, "end7 - margeFile(Context, String, String, int)");
                }
        	}
        	else if(fileCheisSDKIS != null)
            {
                try
                {
                	fileCheisSDKIS.close();
                }
                catch(IOException e)
                {
                    Log.w(TAG, "IOException4", e);
                    Log.d(TAG, "end7 - margeFile(Context, String, String, int)");
                }
            }
        }
        // 元ファイルを削除
        removeDetailLog(path);
        
        // The original was deleted just above so that createNormalDataToEncryptData finds no file
        // and creates a new one instead of appending the kept lines to the old content.
        FileUtilByRandomAccessFileEncrypt writeFile;
		try
		{
			writeFile = new FileUtilByRandomAccessFileEncrypt(context, path);
		}
		catch(ExceptionInInitializerError err)
		{
			Log.e(TAG, "ExceptionInInitializerError1", err);
			Log.d(TAG, "end8 - removeRecord(Context, String))");
			return FileUtils.ERROR;
		}
		catch(NoClassDefFoundError err)
		{
			Log.e(TAG, "NoClassDefFoundError1", err);
			Log.d(TAG, "end9 - removeRecord(Context, String))");
			return FileUtils.ERROR;
		}
		catch(SecurityException securityException)
		{
			Log.e(TAG, "SecurityException", securityException);
			Log.d(TAG,"end SecurityException - removeRecord(Context, String))");
			return FileUtils.ERROR;
		}
		
        byte [] data = null;
		try
		{
			data = strBuff.toString().getBytes("UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			Log.w(TAG, "UnsupportedEncodingException1", e);
			Log.d(TAG, "end10 - removeRecord(Context, String))");
			return FileUtils.ERROR;
		}
		
        // The kept lines are written in one call; SUCCESS, ERROR and OTHER_ERROR are returned
        // unchanged, and the two checks below only add a log line.
        int createNormalDataToEncryptData = writeFile.createNormalDataToEncryptData(data);
        if(FileUtils.ERROR == createNormalDataToEncryptData)
        {
        	Log.d(TAG, "end10 - removeRecord(Context, String))");
        	return createNormalDataToEncryptData;
        }
        if(FileUtils.OTHER_ERROR == createNormalDataToEncryptData)
        {
        	Log.d(TAG, "end11 - removeRecord(Context, String))");
        	return createNormalDataToEncryptData;
        }

        Log.d(TAG, "end1 - removeRecord(Context, String))");
        return createNormalDataToEncryptData;
    }
    
    /**
     * 取扱説明書 デバッグファイル削除
     * 
     * @param		Context context : アプリケーションコンテキスト
     * @return      なし
     * @exception   IllegalArgumentException : 引数が不正です
     */
    public static void removeLogDebugFile(Context context)
	{
        Log.d(TAG, "start - removelogDebugFile(Context)");
        
        if(null == context)
        {
            throw new IllegalArgumentException("bad argument");
        }
        
        // Debug files exist only in debug mode, so outside it nothing is deleted.
        if(!AppOption.isDebug())
        {
            Log.d(TAG, "end1 - removelogDebugFile(Context)");
            return;
        }

        String extStr = Environment.getExternalStorageState();
        if(extStr.equals(Environment.MEDIA_MOUNTED))
        {
            Log.d(TAG, "External Storage mounted");
        }
        else
        {
            Log.w(TAG, "External Storage unmounted");
            return;
        }
        
        String path = FileUtils.getDebugOutputDir(context);
        
        // getDebugOutputDir ends with "/", so this names "identifyFile" inside it; File.delete
        // cannot remove it if it is a non-empty directory, and that failure is only logged.
        String filePath = path + "identifyFile";
        File file = new File(filePath);
        if(file.exists() && (!file.delete()))
        {
            Log.w(TAG, "not delete.");
        }
        
        // 全ファイル削除(.csv)
        FilenameFilter filenameFileCsv = new FilenameFilter()
        {
        	@Override
			public boolean accept(File dir, String filename)
        	{
        		return filename.matches(CSV_FILE_MATCH);
        	}
        };
        
        // Only direct children matching each pattern are removed; subdirectories such as send_log
        // and hidden files stay, since getFileList neither recurses nor returns hidden entries.
        File[] filesCsv = getFileList(path, filenameFileCsv);
        if(filesCsv != null)
        {
            for(File f : filesCsv)
            {
                if(!f.delete())
                {
                    Log.w(TAG, "not delete.");
                }
            }
        }
        
        // 全ファイル削除(.enc)
        FilenameFilter filenameFileEnc = new FilenameFilter()
        {
        	@Override
        	public boolean accept(File dir, String filename)
        	{
        		return filename.matches(ENC_FILE_MATCH);
        	}
		};
		
		File[] filesEnc = getFileList(path, filenameFileEnc);
        if(filesEnc != null)
        {
            for(File f : filesEnc)
            {
                if(!f.delete())
                {
                    Log.w(TAG, "not delete.");
                }
            }
        }
        
        Log.d(TAG, "end2 - removelogDebugFile(Context)");
    }

    /**
     * 取扱説明書 ファイルの暗号化
     * 
     * @param		Context context : アプリケーションコンテキスト
     * @param		StringBuffer strBuff : ファイル書き込み文字列
     * @param		String path : ファイルパス
     * @param		String file : ファイル名
     * @return      true : 成功 false : 失敗
     * @exception   IllegalArgumentException : 引数が不正です
     */
    public static boolean createEncryptData(Context context, StringBuffer strBuff, String path, String file)
	{
        Log.d(TAG, "start - createEncryptData(Context, StringBuffer, String, String)");
 
        Log.d(TAG, "------------------------ start ------------------------");
        // The full text to be written goes to the debug log first.
        Log.d(TAG, new String(strBuff));
        Log.d(TAG, "------------------------ end ------------------------");

        FileUtilByRandomAccessFileEncrypt writeFileEnc;
		try
		{
			// Initialization errors from KSL stop the service through
			// MgrService.initializeDataAndStopService and make the method return false.
			writeFileEnc = new FileUtilByRandomAccessFileEncrypt(context, path);
		}
		catch(ExceptionInInitializerError err)
		{
			Log.e(TAG, "ExceptionInInitializerError3", err);
			MgrService.initializeDataAndStopService(context);
			Log.d(TAG, "end2 - createEncryptData(Context, StringBuffer, String, String)");
			return false;
		}
		catch(NoClassDefFoundError err)
		{
			Log.e(TAG, "NoClassDefFoundError3", err);
			MgrService.initializeDataAndStopService(context);
			Log.d(TAG, "end3 - createEncryptData(Context, StringBuffer, String, String)");
			return false;
		}
		catch(SecurityException securityException)
		{
			Log.e(TAG, "SecurityException", securityException);
			Log.d(TAG,"end SecurityException - createEncryptData(Context, StringBuffer, String, String)");
			return false;
		}

        byte [] data = null;
		try
		{
			data = strBuff.toString().getBytes("UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			Log.w(TAG, "UnsupportedEncodingException6", e);
			Log.d(TAG, "end4 - createEncryptData(Context, StringBuffer, String, String)");
			return false;
		}

        // Appends when path already exists and creates it otherwise; checkEncryptReturnValue
        // deletes path on ERROR and resets service data on OTHER_ERROR.
        int createNormalDataToEncryptData = writeFileEnc.createNormalDataToEncryptData(data);
        if(!checkEncryptReturnValue(context, createNormalDataToEncryptData, path))
        {
            Log.d(TAG, "end5 - createEncryptData(Context, StringBuffer, String, String)");
            return false;
        }
        
        if(AppOption.isDebug())
        {
            // Two debug copies: the stored bytes as file + ".enc", and the content read back
            // through KSL as file; the boolean results of both are ignored.
            try
            {
                // 暗号化データをデバッグ出力
                FileUtils.decodeAndCopy(context, path, FileUtils.getDebugOutputDir(context) + file + ".enc", true);
                FileUtils.decodeAndCopy(context, path, FileUtils.getDebugOutputDir(context) + file);
            }
            catch(ExceptionInInitializerError err)
            {
                Log.e(TAG, "ExceptionInInitializerError4", err);
                MgrService.initializeDataAndStopService(context);
                Log.d(TAG, "end6 - createEncryptData(Context, StringBuffer, String, String)");
                return false;
            }
            catch(NoClassDefFoundError err)
            {
                Log.e(TAG, "NoClassDefFoundError4", err);
                MgrService.initializeDataAndStopService(context);
                Log.d(TAG, "end7 - createEncryptData(Context, StringBuffer, String, String)");
                return false;
            }
        }
        
        Log.d(TAG, "end - createEncryptData(Context, StringBuffer, String, String)");
        return true;
    }
    

	/**
	 * ファイルリードライト処理 暗号化戻り値チェック
	 * 
	 * @param		Context context : アプリケーションコンテキスト
	 * @param		int rtn : 暗号化APIからの戻り値
	 * @param		String path : 暗号化処理の結果エラーだった場合の破棄対象ファイル。ない場合は"null"
	 * @return		true : 正常 false : エラー
	 * @exception   なし
	 */
    public static boolean checkEncryptReturnValue(Context context, int rtn, String path)
    {
    	Log.d(TAG,"start - checkEncryptReturnValue(Context, int, String)");
    	// On ERROR the given file is deleted; on OTHER_ERROR the file is kept and
    	// MgrService.initializeData runs instead.
    	if(FileUtils.ERROR == rtn)
    	{
    		if(path != null)
    		{
    			// 対象ファイルを削除
    			FileUtils.removeDetailLog(path);
    		}

    		Log.d(TAG,"end1 error - checkEncryptReturnValue(Context, int, String)");
			return false;
    	}
    	else if(FileUtils.OTHER_ERROR == rtn)
    	{
    		// その他のエラー
			MgrService.initializeData(context);
			Log.d(TAG,"end2 other_error - checkEncryptReturnValue(Context, int, String)");
			return false;
    	}

		Log.d(TAG,"end - checkEncryptReturnValue(Context, int, String)");
		// Any value other than ERROR and OTHER_ERROR, not only SUCCESS, counts as success.
		return true;
    }

    
	/**
	 * 暗号化ファイルへのデータ追加書き込みを提供します。
	 * 
	 */
	public static class FileUtilByRandomAccessFileEncrypt
	{
		private final static String TAG = "FileUtil.FileUtilByRandomAccessFileEncrypt";
		/**
		 * Set once in the constructor; mOut is reopened by every createNormalDataToEncryptData
		 * call and closed through finish, while mFilePath stays fixed.
		 */
		private KSL mKsl = null;
		private KSLRandomAccessFile mOut = null;
		private String mFilePath = null;
		
		/**
	    * 
	    * 暗号処理インスタンス取得
	    * 
	    * @param context アプリケーションコンテキスト
	    * @param filePath ファイルパス
	    */
		public FileUtilByRandomAccessFileEncrypt(Context context, String filePath)
		{
			Log.d(TAG, "start - FileUtilByRandomAccessFileEncrypt(Context, String)");
	        // Arguments are checked before KSL.get, so a bad path never reaches the library.
	        if((null == context) || null == filePath || "".equals(filePath))
	        {
	        	throw new IllegalArgumentException("bad argument");
	        }
	        mFilePath = filePath;
	        
	        try
	        {
				mKsl = KSL.get(context);
			}
	        catch(ExceptionInInitializerError err)
	        {
	        	Log.e(TAG, "ExceptionInInitializerError1", err);
	        	throw new ExceptionInInitializerError();
			}
	        catch(NoClassDefFoundError err)
	        {
				Log.e(TAG, "NoClassDefFoundError1", err);
				throw new NoClassDefFoundError();
			}
	        catch(SecurityException securityException)
			{
				Log.e(TAG, "SecurityException", securityException);
				// KSL.get failures are logged and rethrown as fresh instances of the same type for
				// the wrapping methods to catch.
				throw new SecurityException();
			}
	        
	        Log.d(TAG, "end1 - FileUtilByRandomAccessFileEncrypt(Context, String)");
	        
		}
		
		/**
	    * 
	    * データ書き込み. 暗号化後に書き込み
	    * 
	    * @param data 書き込みデータ
	    * @return 成功:SUCCESS 失敗:ERROR その他のエラー:OTHER_ERROR
	    */
		public int createNormalDataToEncryptData(byte[] data)
		{
			Log.d(TAG, "start - createNormalDataToEncryptData(byte[])");
			// Null data is rejected; an empty array still opens the file, or creates it, and
			// writes nothing.
			if(null == data)
	        {
	            throw new IllegalArgumentException("bad argument");
	        }
			
			int ret = 0;
			try
			{
				File f = new File(mFilePath);
		        // An existing file is opened and positioned at its end so new data follows the
		        // old; a missing one is opened in the other mode, which creates it.
		        if (f.exists())
		        {
		        	// 既存ファイルへの追記
		        	mOut = mKsl.openRandomAccessFile(mFilePath, 1, 0);
		        	// seek(0) followed by skipping length() bytes leaves the pointer at the end; a
		        	// 120-byte file ends up at offset 120.
		        	mOut.seek(0);
		        	// 既存ファイルの末尾に移動する
					mOut.skipBytes((int)mOut.length());
		        	
		        }
		        else
		        {
		        	// 最初に書き込む場合
		        	mOut = mKsl.openRandomAccessFile(mFilePath, 4, 0);
		        }
			}
			catch(KSLException kslException)
			{
				int errorCode = kslException.getErrorCode();
				// KSL error code 5 becomes OTHER_ERROR and every other code becomes ERROR, and
				// checkEncryptReturnValue handles the two differently.
				if(5 == errorCode)
				{
					ret = FileUtils.OTHER_ERROR;
				}
				else
				{
					ret = FileUtils.ERROR;
				}
				Log.e(TAG, "KSLException1 msg : " + KSLException.getDescriptionByErrorCode(errorCode));
				Log.e(TAG, "KSLException1 val : " + errorCode);
				Log.e(TAG, "KSLException1", kslException);
				Log.d(TAG, "end1 - createNormalDataToEncryptData(byte[])");
				return ret;
			}
			catch(IOException e)
	        {
	        	Log.e(TAG, "IOException1", e);
	        	// If the open succeeded but seek or skip failed, finish closes the handle before
	        	// ERROR is returned.
	        	finish();
	        	Log.d(TAG, "end4 - createNormalDataToEncryptData(byte[])");
	        	return FileUtils.ERROR;
			}

			try
			{
				// 暗号化し終わったデータをファイルに書き込み
				mOut.write(data);	
				// Closing right after the write makes each call a full open-write-close cycle, so
				// one instance can append several times in turn.
				finish();
				ret = SUCCESS;
			}
			catch(IOException e)
	        {
				finish();
	        	Log.e(TAG, "IOException3", e);
	        	Log.d(TAG, "end2 - createNormalDataToEncryptData(byte[])");
	        	return FileUtils.ERROR;
	        }
			
	    	Log.d(TAG, "createNormalDataToEncryptData ret : " + Integer.toString(ret));
	    	
	    	Log.d(TAG, "end3- createNormalDataToEncryptData(byte[])");
	    	
			return ret;
		}
		
		/**
	    * 
	    * 書き込み終了
	    * 
	    * @param なし
	    * @return なし
	    */
		private void finish()
		{
			Log.d(TAG, "start - FileUtilByRandomAccessFileEncrypt::finish()");
			// Closes the handle stored by the last open; close declares no checked exception, so
			// nothing is caught here.
			if(null != mOut)mOut.close();
			
			Log.d(TAG, "end1 - FileUtilByRandomAccessFileEncrypt::finish()");
		}
	}
}
