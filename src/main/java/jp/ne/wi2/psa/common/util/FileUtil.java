/*
 * Writes data from an InputStream, a byte array or a content Uri into a file under the app's
 * internal files directory, overwriting any existing file and creating missing parent directories.
 * Each public writeToDataFile resolves the caller's relative path with getContentsFullPath and
 * hands the full path to a private writer of the same shape. It returns that full path, or null
 * when the writer returned null. The writer's own return value, a path relative to the files
 * directory, is checked only for null. isExisting resolves names the same way. I/O exceptions
 * during writing are logged and turned into null rather than thrown.
 */
package jp.ne.wi2.psa.common.util;

import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.common.log.Log;

/**
 * ファイルユーティリティクラス.
 *
 */
public final class FileUtil {

  public static final String PROFILE_PICTURE_COMMON_PATH = "profile";
  public static final String PROFILE_PICTURE = "profile/picture";

  private static final String TAG = FileUtil.class.getCanonicalName();

  private FileUtil() {}

  /**
   * データファイルの指定パスにInputStreamの値を書き込む.<br>
   * ファイルは上書き保存する.<br>
   * 指定パスのディレクトリが存在しない場合は作成する.<br>
   *
   * @param is    書き込むデータを格納したInputStream
   * @param path  書き込むパス(ファイルディレクトリ以下のパスを指定)
   * @return      書き込んだファイルのフルパス。失敗した場合はnull
   */
  public static String writeToDataFile(InputStream is, String path) {
    // With a files directory of "/d/files" and a path of "profile/picture", this gives
    // "/d/files/profile/picture".
    String writeFilePath = getContentsFullPath(path);
    String writeFilePathForDisplay = writeToDataFileForFullPath(is, writeFilePath);
    // The helper returns a relative path, possibly "", on success, so only null counts as failure
    // here.
    if (null == writeFilePathForDisplay) {
      return null;
    }
    return writeFilePath;
  }

  /**
   * データファイルの指定パスにInputStreamの値を書き込む.<br>
   * ファイルは上書き保存する.<br>
   * 指定パスのディレクトリが存在しない場合は作成する.<br>
   *
   * @param is    書き込むデータを格納したInputStream
   * @param path  書き込むフルパス
   * @return      ファイルディレクトリからの相対パス。失敗した場合はnull
   */
  private static String writeToDataFileForFullPath(InputStream is, String path) {
    File file = new File(path);
    OutputStream os = null;
    String dirPath = file.getParent();
    File dir = new File(dirPath);
    // A failed mkdirs returns null without logging anything.
    if (!dir.exists()) {
      if (!dir.mkdirs()) {
        return null;
      }
    }
    try {
      // Pre-creating is not needed for the write, since FileOutputStream with append=false creates
      // or truncates the file anyway.
      if (!file.exists()) {
        if (!file.createNewFile()) {
          return null;
        }
      }
    } catch (IOException e) {
      Log.e(TAG, "ファイルの作成に失敗しました。", e);
      return null;
    }

    byte[] buf = new byte[1024];
    try {
      os = new FileOutputStream(file, false);
      int len;
      // Copies in 1024-byte chunks and stops once read returns a value that is not positive, such
      // as -1 at end of stream. The caller's stream is left open.
      while (0 < (len = is.read(buf))) {
        os.write(buf, 0, len);
      }
    } catch (FileNotFoundException e) {
      Log.e(TAG, "ファイルが見つかりませんでした。", e);
      return null;
    } catch (IOException e) {
      Log.e(TAG, "ファイルが書き込めませんでした。", e);
      return null;
    } finally {
      // os stays null if the FileOutputStream constructor threw, so close is skipped. A failed
      // close is only warned and does not change the result.
      if (null != os) {
        try {
          os.close();
        } catch (IOException e) {
          Log.w(TAG, "ファイルをクローズできませんでした。", e);
        }
      }
    }
    String dataDir = PSAApp.getContext().getFilesDir().getAbsolutePath();
    // Strips the files directory and the separator after it: "/d/files/profile/picture" becomes
    // "profile/picture". A path no longer than the directory gives "".
    if (dataDir.length() < path.length()) {
      return path.substring(dataDir.length() + 1);
    }
    return "";
  }

  /**
   * データファイルの指定パスにbyte[]の値を書き込む.<br>
   * ファイルは上書き保存する.<br>
   * 指定パスのディレクトリが存在しない場合は作成する.<br>
   *
   * @param fileData  書き込むデータを格納したbyte[]
   * @param path      書き込むパス(ファイルディレクトリ以下のパスを指定)
   * @return          書き込んだファイルのフルパス。失敗した場合はnull
   */
  public static String writeToDataFile(byte[] fileData, String path) {
    String writeFilePath = getContentsFullPath(path);
    String writeFilePathForDisplay = writeToDataFileForFullPath(fileData, writeFilePath);
    if (null == writeFilePathForDisplay) {
      return null;
    }
    return writeFilePath;
  }

  /**
   * データファイルの指定パスにbyte[]の値を書き込む.<br>
   * ファイルは上書き保存する.<br>
   * 指定パスのディレクトリが存在しない場合は作成する.<br>
   *
   * @param fileData  書き込むデータを格納したbyte[]
   * @param path      書き込むフルパス
   * @return          ファイルディレクトリからの相対パス。失敗した場合はnull
   */
  private static String writeToDataFileForFullPath(byte[] fileData, String path) {
    // A null array is logged and reported as failure before any directory is created.
    if (null == fileData) {
      Log.e(TAG, "保存するファイル情報が存在しません");
      return null;
    }
    
    File file = new File(path);
    String dirPath = file.getParent();
    File dir = new File(dirPath);
    if (!dir.exists()) {
      if (!dir.mkdirs()) {
        return null;
      }
    }

    OutputStream out = null;
    try {
      // append=false overwrites the file. The buffered stream is flushed explicitly before close.
      out = new BufferedOutputStream(new FileOutputStream(file, false));
      out.write(fileData, 0, fileData.length);
      out.flush();
    } catch (IOException e) {
      Log.e(TAG, e.getMessage(), e);
      return null;
    } finally {
      try {
        if (null != out) {
          out.close();
        }
      } catch (IOException e) {
        Log.e(TAG, e.getMessage(), e);
        return null;
      }
    }

    String dataDir = PSAApp.getContext().getFilesDir().getAbsolutePath();
    // Drops the files-directory prefix plus one separator. This relies on path having been built
    // by getContentsFullPath.
    path = path.substring(dataDir.length() + 1);
    return path;
  }

  /**
   * データファイルの指定パスにUriの内容を書き込む.<br>
   * ファイルは上書き保存する.<br>
   * 指定パスのディレクトリが存在しない場合は作成する.<br>
   *
   * @param imageFileUri  書き込むデータのUri
   * @param path      書き込むパス(ファイルディレクトリ以下のパスを指定)
   * @return          書き込んだファイルのフルパス。失敗した場合はnull
   */
  public static String writeToDataFile(Uri imageFileUri, String path) {
    String writeFilePath = getContentsFullPath(path);
    String writeFilePathForDisplay = writeToDataFileForFullPath(imageFileUri, writeFilePath);
    if (null == writeFilePathForDisplay) {
      return null;
    }
    return writeFilePath;
  }

  /**
   * データファイルの指定パスにUriの内容を書き込む.<br>
   * ファイルは上書き保存する.<br>
   * 指定パスのディレクトリが存在しない場合は作成する.<br>
   *
   * @param imageFileUri  書き込むデータのUri
   * @param path      書き込むフルパス
   * @return          ファイルディレクトリからの相対パス。失敗した場合はnull
   */
  private static String writeToDataFileForFullPath(Uri imageFileUri, String path) {
    File desFile = new File(path);
    String dirPath = desFile.getParent();
    File dir = new File(dirPath);
    if (!dir.exists()) {
      if (!dir.mkdirs()) {
        return null;
      }
    }

    FileInputStream fin  = null;
    FileOutputStream fout = null;
    FileChannel desChannel;
    try {
      // The ContentResolver opens the Uri, and the stream is used as a FileInputStream so that its
      // channel can be taken.
      fin  = (FileInputStream) PSAApp.getContext().getContentResolver().openInputStream(imageFileUri);
      fout  = new FileOutputStream(desFile);
      FileChannel inChannel = fin.getChannel();
      desChannel = fout.getChannel();
      // Reads until end of stream, so a source of unknown size is copied whole.
      ByteBuffer buffer = ByteBuffer.allocate(8192);
      while (inChannel.read(buffer) != -1) {
        buffer.flip();
        // A channel write may take fewer bytes than remain, so it repeats until the buffer is
        // drained. flip switches the buffer from filling to draining, and clear resets it for the
        // next read.
        while (buffer.hasRemaining()) {
          desChannel.write(buffer);
        }
        buffer.clear();
      }
    } catch (FileNotFoundException e) {
      Log.e(TAG, e.getMessage(), e);
      return null;
    } catch (IOException e) {
      Log.e(TAG, e.getMessage(), e);
      return null;
    } finally {
      // Each stream is closed in its own try, so a failure closing the input still lets the output
      // be closed. Close failures are only warned.
      try {
        if (null != fin) {
          fin.close();
        }
      } catch (IOException e) {
        Log.w(TAG, e.getMessage(), e);
      }
      try {
        if (null != fout) {
          fout.close();
        }
      } catch (IOException e) {
        Log.w(TAG, e.getMessage(), e);
      }
    }

    String dataDir = PSAApp.getContext().getFilesDir().getAbsolutePath();
    path = path.substring(dataDir.length() + 1);
    return path;
  }

  /**
   * データファイルディレクトリ配下のフルパスを取得する.
   *
   * @param fileName
   *          ファイル名
   * @return データファイルディレクトリ配下のフルパスを返却する.
   */
  public static String getContentsFullPath(String fileName) {
    StringBuilder filePath = new StringBuilder(PSAApp.getContext().getFilesDir().getAbsolutePath());
    // A blank name yields the files directory itself.
    if (StringUtil.isBlank(fileName)) {
      return filePath.toString();
    }

    // Avoids a doubled separator, so "a.txt" and "/a.txt" both give "/d/files/a.txt".
    if (!fileName.startsWith(File.separator)) {
      filePath.append(File.separator);
    }
    filePath.append(fileName);

    return filePath.toString();
  }

  /**
   * 指定したファイル名が内部ストレージに存在するかを調べる.
   *
   * @param fileName ファイル名
   * @return ファイルが存在する場合は「true」、それ以外は「false」
   */
  public static boolean isExisting(String fileName) {
    // A blank name checks the files directory itself.
    String filePath = getContentsFullPath(fileName);
    File file = new File(filePath);
    return file.exists();
  }
}
