/*
 * Reads telephony state from TelephonyManager and Settings.Global and turns it into plain ints,
 * strings and cell lists, with fallback values instead of exceptions for most failures. Cell info
 * is fetched through two synchronized entry points that share a one-second throttle timestamp and
 * a single-thread executor: within the throttle window they return the platform's cached list,
 * otherwise they request a fresh update and wait briefly for it. SIM and network operator codes
 * are split into MCC and MNC to classify the SIM as Japanese and the serving network as au or not.
 */
package com.lanretix.android.cheis.telephony;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.lanretix.android.cheis.compat.ContextCompatUtils;
import com.lanretix.android.cheis.utils.IgnoreExceptionThreadFactory;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * テレフォニー関連
 */
public abstract class TelephonyUtils {
  private static final String LOG_TAG = "TelephonyUtils";

  // データRoamingの設定値
  public static final int DATA_ROAMING_OFF = 0;
  /**
   * Private, while the OFF value is public, so callers can compare getDataRoaming results against
   * OFF only.
   */
  private static final int DATA_ROAMING_ON = 1;

  /** ネットワーク種別判定の判定結果：au */
  public static final int AU_NETWORK_JUDGEMENT_RESULT_AU = 0;

  /** ネットワーク種別判定の判定結果：au以外 */
  public static final int AU_NETWORK_JUDGEMENT_RESULT_OTHER = 1;

  /** ネットワーク種別判定の判定結果：不明 */
  public static final int AU_NETWORK_JUDGEMENT_RESULT_UNKNOWN = 2;

  /** セル情報更新要求の応答待ち時間 */
  private static final long REQUEST_CELL_INFO_WAIT_TIME_MILLISECONDS = 50L;

  /** セル情報更新要求の最小間隔 */
  private static final long REQUEST_CELL_INFO_INTERVAL_MILLISECONDS = 1000L;

  // WCDMA優先
  private static final int NETWORK_MODE_WCDMA_PREF = 0;

  // LTE/GSM自動選択
  private static final int NETWORK_MODE_LTE_GSM_WCDMA = 9;

  // 5G/LTE/3G/2G自動選択
  private static final int NETWORK_MODE_NR_LTE_GSM_WCDMA = 26;

  /**
   * Time of the last requestCellInfoUpdate call, shared by both cell-info methods, so a request
   * from either one throttles the other; only written while holding the class lock.
   */
  private static long sLastRequestedCellInfoTime = 0L;

  /**
   * Hands the update result from the executor thread back to getAllCellInfoSync; null after an
   * error callback.
   */
  private static List<CellInfo> sAllCellInfoTemp;

  /**
   * One worker thread and a queue of one, so at most one cell-info callback runs at a time and one
   * more can wait.
   */
  private static final ThreadPoolExecutor sCellInfoExecutor =
      new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<>(1), new IgnoreExceptionThreadFactory());

  /**
   * auネットワークのMCC+MNC
   */
  private static final String[] MCC_MNC_AU = {
    "44050", "44051", "44054"
  };
  /**
   * Two MCC values accepted as Japan by isJpCode.
   */
  private static final String MCC_JP1 = "440";
  private static final String MCC_JP2 = "441";

  /**
   * Receives the cell list from getAllCellInfoCallback; the argument is null on permission denial
   * or update error.
   */
  public interface ICellInfoCallback {
    void onCellInfo(List<CellInfo> allCellInfo);
  }

  /**
   * 現在の回線の種類を取得します.
   *
   * @return {@link android.telephony.TelephonyManager#NETWORK_TYPE_GPRS TelephonyManager.NETWORK_TYPE_*} のいずれかの値。
   *     不明な場合やエラーが発生した場合は {@link android.telephony.TelephonyManager#NETWORK_TYPE_UNKNOWN TelephonyManager.NETWORK_TYPE_UNKNOWN} が返ります。
   */
  public static int getDataNetworkType(Context context) {
    // Stays UNKNOWN when there is no TelephonyManager, READ_PHONE_STATE is not granted or the
    // platform call throws.
    int dataNetworkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    if (telephonyManager != null) {
      int permission = context.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE);

      if (permission == PackageManager.PERMISSION_GRANTED) {
        try {
          dataNetworkType = telephonyManager.getDataNetworkType();
        } catch (Exception e){
          Log.d(LOG_TAG, "getDataNetworkType()", e);
        }
      } else {
        Log.d(LOG_TAG, "getDataNetworkType(): READ_PHONE_STATE permission deny");
      }
    }
    Log.d(LOG_TAG, "getDataNetworkType(): " + dataNetworkType);

    return dataNetworkType;
  }

  /**
   * 音声通信の接続形態を返します.
   *
   * @return {@link android.telephony.TelephonyManager#NETWORK_TYPE_GPRS TelephonyManager.NETWORK_TYPE_*} のいずれかの値。
   *     不明な場合やエラーが発生した場合は {@link android.telephony.TelephonyManager#NETWORK_TYPE_UNKNOWN TelephonyManager.NETWORK_TYPE_UNKNOWN} が返ります。
   */
  public static int getVoiceNetworkType(Context context) {
    int voiceNetworkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    if (telephonyManager != null) {
      int permission = context.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE);

      if (permission == PackageManager.PERMISSION_GRANTED) {
        try {
          voiceNetworkType = telephonyManager.getVoiceNetworkType();
        } catch (Exception e){
          Log.d(LOG_TAG, "getVoiceNetworkType()", e);
        }
      } else {
        Log.d(LOG_TAG, "getVoiceNetworkType(): READ_PHONE_STATE permission deny");
      }
    }
    Log.d(LOG_TAG, "getVoiceNetworkType(): " + voiceNetworkType);

    return voiceNetworkType;
  }

  /**
   * Retrieve the "preferred network type".
   * Returns -1 on API levels above 30 or when no setting is found.
   */
  @TargetApi(30)
  public static int getPreferredNetworkMode(Context context) {
    // Returned unchanged on API levels above 30, and when neither settings key exists.
    int preferredNetworkMode = -1; // Failed to get.

    final int sdkVersion = Build.VERSION.SDK_INT;
    if (sdkVersion <= Build.VERSION_CODES.R) {
      // The key carries the default subscription ID as a suffix, e.g. ID 1 gives
      // "preferred_network_mode1".
      final String settingsKeyForSubscriptionId =
          "preferred_network_mode" + SubscriptionManager.getDefaultSubscriptionId();
      try {
        // getInt without a default throws SettingNotFoundException when the key is absent, which
        // triggers the unsuffixed fallback below.
        preferredNetworkMode =
            Settings.Global.getInt(context.getContentResolver(), settingsKeyForSubscriptionId);
      } catch (Exception e) {
        Log.d(LOG_TAG, "getPreferredNetworkMode(): Fallback to get mode without subscription ID.");
        try {
          preferredNetworkMode =
              Settings.Global.getInt(context.getContentResolver(), "preferred_network_mode");
        } catch (Exception eInner) {
          Log.d(LOG_TAG, "getPreferredNetworkMode(): No settings found.");
        }
      }
    }

    Log.d(LOG_TAG, "getPreferredNetworkMode(): " + preferredNetworkMode);
    return preferredNetworkMode;
  }

  /**
   * ログ出力用に希望する通信システムの変換を行います。変換ルール：<br>
   * NETWORK_MODE_WCDMA_PREF → 3 (3G)<br>
   * NETWORK_MODE_LTE_GSM_WCDMA → 1 (4G)<br>
   * NETWORK_MODE_NR_LTE_GSM_WCDMA → 2 (5G)<br>
   * 上記以外 → 99 (Unknown)
   *
   * @param preferredNetworkMode 通信モード<br>
   *                             com.android.internal.telephony.RILConstants.NETWORK_MODE_XXXXX
   * @return 変換後の値。Unknownの場合は「99」
   */
  public static int convertPreferredNetworkModeForCheckerLog(int preferredNetworkMode) {
    int convertedNetworkMode;
    // Only the three listed modes map to a generation; anything else, including the -1 failure
    // value from getPreferredNetworkMode, becomes 99.
    switch (preferredNetworkMode) {
      case NETWORK_MODE_WCDMA_PREF:
        convertedNetworkMode = 3;
        break;
      case NETWORK_MODE_LTE_GSM_WCDMA:
        convertedNetworkMode = 1;
        break;
      case NETWORK_MODE_NR_LTE_GSM_WCDMA:
        convertedNetworkMode = 2;
        break;
      default:
        convertedNetworkMode = 99;
        break;
    }

    Log.d(LOG_TAG, "convertPreferredNetworkModeForCheckerLog(): " + preferredNetworkMode + " -> " + convertedNetworkMode);
    return convertedNetworkMode;
  }

  /**
   * 周囲のセル情報を要求する
   *
   * @param callback コールバック
   */
  public static synchronized void getAllCellInfoCallback(Context context, final ICellInfoCallback callback) {
    // Synchronized on the class, so this method and getAllCellInfoSync never interleave; a caller
    // can be blocked for up to the 50 ms wait of another call.
    Log.d(LOG_TAG, "getAllCellInfoCallback()");

    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    // With no TelephonyManager the callback is never invoked, unlike the permission-denied path,
    // which reports null.
    if (telephonyManager != null) {
      int permission = ContextCompatUtils.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
      if (permission == PackageManager.PERMISSION_GRANTED) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          long currentTime = System.currentTimeMillis();

          // 前回要求から指定時間経過していない場合は更新を要求せずにセル情報を返す
          if (currentTime - sLastRequestedCellInfoTime <= REQUEST_CELL_INFO_INTERVAL_MILLISECONDS && currentTime >= sLastRequestedCellInfoTime) {
            if (callback != null) {
              callback.onCellInfo(telephonyManager.getAllCellInfo());
            }
          } else {
            // Recorded before the request is sent, so a failed or slow update still suppresses
            // requests for the next second.
            sLastRequestedCellInfoTime = currentTime;

            CountDownLatch countDownLatch = new CountDownLatch(1);
            // The callback runs on sCellInfoExecutor, not on the calling thread; the latch lets
            // this thread wait for it.
            telephonyManager.requestCellInfoUpdate(sCellInfoExecutor, new TelephonyManager.CellInfoCallback() {
              @Override
              public void onCellInfo(List<CellInfo> allCellInfo) {
                Log.d(LOG_TAG, "getAllCellInfoCallback(): onCellInfo(): " + allCellInfo);
                if (callback != null) {
                  callback.onCellInfo(allCellInfo);
                }
                countDownLatch.countDown();
              }

              @Override
              public void onError(int errorCode, Throwable detail) {
                Log.e(LOG_TAG, "getAllCellInfoCallback(): onError(): errorCode = " + errorCode + ", detail = " + detail);
                if (callback != null) {
                  // An update error reaches the caller as null, the same as a permission denial.
                  callback.onCellInfo(null);
                }
                countDownLatch.countDown();
              }
            });
            try {
              // Waits only 50 ms; on timeout the method returns anyway and the callback can still
              // fire later from the executor thread.
              boolean waitResult = countDownLatch.await(REQUEST_CELL_INFO_WAIT_TIME_MILLISECONDS, TimeUnit.MILLISECONDS);
              if (!waitResult) {
                Log.d(LOG_TAG, "getAllCellInfoCallback(): Callback timeout.");
              }
            } catch (Exception e) {
              Log.e(LOG_TAG, "getAllCellInfoCallback()", e);
            }
          }
        } else {
          // Android 10 未満の場合はストレートに呼び出して返す
          if (callback != null) {
            callback.onCellInfo(telephonyManager.getAllCellInfo());
          }
        }
      } else {
        if (callback != null) {
          callback.onCellInfo(null);
        }
      }
    }
  }

  /**
   * 周囲のセル情報を要求する
   *
   * @return セル情報
   */
  public static synchronized List<CellInfo> getAllCellInfoSync(Context context) throws Exception {
    // Same throttle, executor and permission rules as getAllCellInfoCallback, but the result is
    // returned instead of delivered.
    Log.d(LOG_TAG, "getAllCellInfoSync()");

    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (telephonyManager != null) {
      int permission = ContextCompatUtils.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
      if (permission == PackageManager.PERMISSION_GRANTED) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          long currentTime = System.currentTimeMillis();

          // 前回要求から指定時間経過していない場合は更新を要求せずにセル情報を返す
          if (currentTime - sLastRequestedCellInfoTime <= REQUEST_CELL_INFO_INTERVAL_MILLISECONDS && currentTime >= sLastRequestedCellInfoTime) {
            // Inside the throttle window the cached list is returned without waiting.
            return telephonyManager.getAllCellInfo();
          } else {
            sLastRequestedCellInfoTime = currentTime;

            // Counted down by either callback, so the wait ends on success or error.
            CountDownLatch countDownLatch = new CountDownLatch(1);

            // 現在最新の周囲のセル情報を要求する
            telephonyManager.requestCellInfoUpdate(sCellInfoExecutor, new TelephonyManager.CellInfoCallback() {
              @Override
              public void onCellInfo(List<CellInfo> allCellInfo) {
                Log.d(LOG_TAG, "getAllCellInfoSync(): onCellInfo(): " + allCellInfo);
                sAllCellInfoTemp = allCellInfo;
                countDownLatch.countDown();
              }

              @Override
              public void onError(int errorCode, Throwable detail) {
                Log.e(LOG_TAG, "getAllCellInfoSync(): onError(): errorCode = " + errorCode + ", detail = " + detail);
                sAllCellInfoTemp = null;
                countDownLatch.countDown();
              }
            });

            // Interruption of this wait propagates to the caller through the throws clause.
            boolean waitResult = countDownLatch.await(REQUEST_CELL_INFO_WAIT_TIME_MILLISECONDS, TimeUnit.MILLISECONDS);
            if (!waitResult) {
              Log.d(LOG_TAG, "getAllCellInfoSync(): Callback timeout.");
              // Unlike the callback variant, a missed 50 ms deadline is reported as an exception
              // rather than a silent return.
              throw new TimeoutException();
            }
            // Reading the shared field after the latch: countDown happens-before a successful
            // await, so the callback's write is visible here.
            return sAllCellInfoTemp;
          }

        } else {
          // Android 10 未満の場合はストレートに呼び出して返す
          return telephonyManager.getAllCellInfo();
        }
      }
    }

    // Reached when there is no TelephonyManager or ACCESS_FINE_LOCATION is not granted.
    return null;
  }

  public static CellInfoLte getRegisteredCellInfoLte(List<CellInfo> allCellInfo) {
    CellInfoLte selectedCellInfo = null;

    if (allCellInfo != null) {
      // Returns the first registered LTE entry in list order; null for a null list or when none
      // matches.
      for (CellInfo cellInfo : allCellInfo) {
        if (cellInfo instanceof CellInfoLte && cellInfo.isRegistered()) {
          selectedCellInfo = (CellInfoLte) cellInfo;
          break;
        }
      }
    }

    Log.d(LOG_TAG, "getRegisteredCellInfoLte(): " + selectedCellInfo);
    return selectedCellInfo;
  }

  @TargetApi(29)
  public static CellInfoNr getRegisteredCellInfoNr(List<CellInfo> allCellInfo) {
    CellInfoNr selectedCellInfo = null;
    // Below API 29 the result is always null, since CellInfoNr is checked only from that level on.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      if (allCellInfo != null) {
        for (CellInfo cellInfo : allCellInfo) {
          if (cellInfo instanceof CellInfoNr && cellInfo.isRegistered()) {
            selectedCellInfo = (CellInfoNr) cellInfo;
            break;
          }
        }
      }
    }
    Log.d(LOG_TAG, "getRegisteredCellInfoNr(): " + selectedCellInfo);

    return selectedCellInfo;
  }

  /**
   * SIMカードが日本のものか判定する.
   */
  public static boolean isJpSim(Context context) {
    String[] mccMnc = getSimOperator(context);
    // getSimOperator leaves the MCC empty when unavailable, so this yields false rather than
    // failing.
    String mcc = mccMnc[0];

    boolean isJpSim = isJpCode(mcc);

    Log.d(LOG_TAG, "isJpSim(): " + isJpSim);
    return isJpSim;
  }

  /**
   * MCCが日本のものか判定する.
   */
  public static boolean isJpCode(String mcc) {
    // Exact string match, e.g. "440" gives true and "310" false; a null argument would throw, but
    // getSimOperator never supplies one.
    boolean isJp = (mcc.equals(MCC_JP1) || mcc.equals(MCC_JP2));
    Log.d(LOG_TAG, "isJpCode(): " + isJp);
    return isJp;
  }

  /**
   * 電話番号を取得する.
   */
  public static String getPhoneNumber(Context context) {
    String phoneNumber = null;
    int permission = context.checkSelfPermission(android.Manifest.permission.READ_PHONE_NUMBERS);
    // Returns null without a permission check on READ_PHONE_STATE; only READ_PHONE_NUMBERS is
    // tested.
    if (permission != PackageManager.PERMISSION_GRANTED) {
      Log.d(LOG_TAG, "getPhoneNumber(): permission denied READ_PHONE_NUMBERS");

    } else {
      // ファミリーポリシーにより値を切り替える
      if (SharedPreferencesUtils.getFamilyPolicy(context) == 0) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
          phoneNumber = tm.getLine1Number();
          Log.d(LOG_TAG, "getPhoneNumber(): getLine1Number");
        }
      } else {
        Log.d(LOG_TAG, "getPhoneNumber(): ファミリーポリシーが0以外の時は空文字を返す");
      }
    }
    Log.d(LOG_TAG, "getPhoneNumber(): " + phoneNumber);
    return phoneNumber;
  }

  /**
   * MCC, MNCを取得する.
   *
   * @return MCC, MNC <br>
   * 取得できない場合は "", "" が入る
   */
  public static String[] getSimOperator(Context context) {
    // Always a two-element array; both stay empty unless a usable operator code is found.
    String[] mccMnc = {
        "", ""
    };
    TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    if (telMgr == null) {
      Log.w(LOG_TAG, "getSimOperator(): TelephonyManager is null.");
    } else {
      String mccMnc1234 = telMgr.getSimOperator();

      if (mccMnc1234 == null) {
        Log.w(LOG_TAG, "getSimOperator(): MCC+MNC is null");
      } else if (mccMnc1234.length() >= 3) {
        // 先頭が「0」「1」「8」の場合は空のまま返す
        String mccMnc1FirstChar = mccMnc1234.substring(0, 1);
        // The first three characters become the MCC and the rest the MNC, e.g. "44051" gives
        // {"440", "51"}; a three-character code gives an empty MNC.
        if (!mccMnc1FirstChar.equals("0") && !mccMnc1FirstChar.equals("1") && !mccMnc1FirstChar.equals("8")) {
          mccMnc[0] = mccMnc1234.substring(0, 3);
          mccMnc[1] = mccMnc1234.substring(3);
        }
      }
    }

    Log.d(LOG_TAG, "getSimOperator() MCC = " + mccMnc[0] + ", MNC = " + mccMnc[1]);
    return mccMnc;
  }

  /**
   * ネットワーク事業者がauか判定する
   *
   * @return {@link #AU_NETWORK_JUDGEMENT_RESULT_AU}         : auのネットワーク {@link #AU_NETWORK_JUDGEMENT_RESULT_OTHER}  : au以外のネットワーク <br>
   * {@link #AU_NETWORK_JUDGEMENT_RESULT_UNKNOWN}: 判定のための情報が取得できなかった
   */
  public static int isAuNetwork(Context context) {
    // UNKNOWN is kept only when there is no TelephonyManager or the operator string is null or
    // empty.
    int isAuNw = AU_NETWORK_JUDGEMENT_RESULT_UNKNOWN;
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (tm != null) {
      // Uses the registered network's operator, not the SIM's, so a roaming SIM is judged by the
      // network it is on.
      String simCarrier = tm.getNetworkOperator();
      if (simCarrier != null && !simCarrier.isEmpty()) {
        isAuNw = AU_NETWORK_JUDGEMENT_RESULT_OTHER;
        // Whole-string match against the au list, e.g. "44051" gives AU, "44010" gives OTHER.
        for (String mccMnc : MCC_MNC_AU) {
          if (mccMnc.equals(simCarrier)) {
            isAuNw = AU_NETWORK_JUDGEMENT_RESULT_AU;
            break;
          }
        }
      }
    }

    Log.d(LOG_TAG, "isAuNetwork(): " + isAuNw);
    return isAuNw;
  }

  /**
   * データローミングの設定状態を取得する.
   */
  public static int getDataRoaming(Context context) {
    int dataRoaming = -1;

    // From API 33 the platform query is used and mapped to 1 or 0; earlier levels read the raw
    // global setting value.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

      if (tm != null) {
        try {
          // Inside the try, so a SecurityException or other runtime failure from the platform
          // leaves the result at -1.
          int permission = context.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE);
          if (permission == PackageManager.PERMISSION_GRANTED) {
            dataRoaming = tm.isDataRoamingEnabled() ? DATA_ROAMING_ON : DATA_ROAMING_OFF;
          } else {
            Log.d(LOG_TAG, "getDataRoaming(): READ_PHONE_STATE is not granted.");
          }
        } catch (Exception e) {
          Log.w(LOG_TAG, "getDataRoaming(): ", e);
        }
      } else {
        Log.d(LOG_TAG, "getDataRoaming(): TelephonyManager is null");
      }
    } else {
      try {
        // The raw setting value is returned as stored; a missing setting leaves -1.
        dataRoaming = Settings.Global.getInt(context.getContentResolver(), Settings.Global.DATA_ROAMING);
      } catch (Settings.SettingNotFoundException e) {
        Log.e(LOG_TAG, "getDataRoaming(): Setting could not be found.");
      }
    }

    Log.d(LOG_TAG, "getDataRoaming(): " + dataRoaming);
    return dataRoaming;
  }
}
