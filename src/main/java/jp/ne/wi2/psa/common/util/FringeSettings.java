/*
 * Keeps network signal settings in the default SharedPreferences. User choices (a weak-signal
 * check, a selected RSSI level from 1 to 5, and a 5G priority switch) fall back to master defaults
 * under keys ending in _MST. Each level's connect and disconnect thresholds fall back to integer
 * resources. callFringeSettingsApi fetches a master record, and on a "200" response setMasterValue
 * stores it and stamps an update date. isUpdatable reads that date to limit fetches to one per
 * UPDATE_INTERVAL days unless forced. useFringeSettings decides whether the feature applies at
 * all.
 */
package jp.ne.wi2.psa.common.util;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Date;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.service.logic.api.MainThreadCallback;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;
import jp.ne.wi2.psa.service.logic.vo.api.FringeSettingVo;

import org.json.JSONObject;

public class FringeSettings {
  private static final String LOG_TAG = FringeSettings.class.getSimpleName();
  /**
   * Number of days added to the last update date in isUpdatable.
   */
  public static final int UPDATE_INTERVAL = 7;

  /**
   * The getters below map each level to its own threshold key; level 1 also serves as the
   * fallback.
   */
  public static final int RSSI_LEVEL1 = 1;
  public static final int RSSI_LEVEL2 = 2;
  public static final int RSSI_LEVEL3 = 3;
  public static final int RSSI_LEVEL4 = 4;
  public static final int RSSI_LEVEL5 = 5;

  /**
   * Built when the class loads, so PSAApp's context must already be available at first use.
   */
  private static final SharedPreferences sharedPreference =
      PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());

  /**
   * 以下の場合は、本機能を適用しない。
   * １．Android 10の場合
   * ２．セキュリティモードでない場合
   * ３．サジェストを無視するメーカーの端末の場合
   */
  public static boolean useFringeSettings() {
    // The feature is off on API 29 only. After the version, security-mode and manufacturer checks,
    // at least one of the two user switches must be on.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
      return false;
    }
    if (! MyStatus.getInstance().isSecurityMode()) {
      return false;
    }
    if (DeviceUtil.isIgnoringSuggestionManufacturer()) {
      return false;
    }
    return checkWeakNetworkConnect() || isPrioritize5G();
  }

  public static boolean checkWeakNetworkConnect() {
    // The user's value wins. Until it is set, the master default is used, and that is false if no
    // master record has been saved.
    return sharedPreference.getBoolean("SETTING_NETWORK_SIGNAL_CHECK", isWeakNetworkConnectDefault());
  }

  public static void setCheckWeakNetworkConnect(boolean isChecked) {
    SharedPreferences.Editor editor = sharedPreference.edit();
    editor.putBoolean("SETTING_NETWORK_SIGNAL_CHECK", isChecked);
    editor.apply();
  }

  private static boolean isWeakNetworkConnectDefault() {
    return sharedPreference.getBoolean("SETTING_NETWORK_SIGNAL_CHECK_MST", false);
  }

  public static int getRssiLevel() {
    return sharedPreference.getInt("SETTING_NETWORK_CONNECT_LEVEL", getRssiDefaultLevel());
  }

  public static void setRssiLevel(int id) {
    SharedPreferences.Editor editor = sharedPreference.edit();
    editor.putInt("SETTING_NETWORK_CONNECT_LEVEL", id);
    editor.apply();
  }

  private static int getRssiDefaultLevel() {
    // Level 3 applies when neither the user nor the master record has set a level.
    return sharedPreference.getInt("SETTING_NETWORK_RSSI_DEFAULT_LEVEL_MST", 3);
  }

  public static boolean isPrioritize5G() {
    return sharedPreference.getBoolean("SETTING_NETWORK_PRIORITY_5G", isPrioritize5GDefault());
  }

  public static void setPrioritize5G(boolean isChecked) {
    // Raises the in-memory change flag even if the value is unchanged. The flag is not persisted
    // and is cleared only through setChangePrioritize5G.
    setChangePrioritize5G(true);
    SharedPreferences.Editor editor = sharedPreference.edit();
    editor.putBoolean("SETTING_NETWORK_PRIORITY_5G", isChecked);
    editor.apply();
  }

  private static boolean isPrioritize5GDefault() {
    return sharedPreference.getBoolean("SETTING_NETWORK_PRIORITY_5G_MST", false);
  }

  private static boolean change5GHzFlg = false;
  public static boolean isChangePrioritize5G() {
    return change5GHzFlg;
  }
  public static void setChangePrioritize5G(boolean flg) {
    change5GHzFlg = flg;
  }

  public static int getRssiConnectBorder() {
    int rssiLevel = getRssiLevel();
    // Level 1 and any value outside 2 to 5 use the LEVEL1 key and resource. For a stored level of
    // 4, the key is SETTING_NETWORK_CONNECT_LEVEL4, and a saved master value takes priority over
    // default_connect_level4.
    int defaultValue = ResourceUtil.getInteger(R.integer.default_connect_level1);
    String key = "SETTING_NETWORK_CONNECT_LEVEL1";

    switch (rssiLevel) {
      case RSSI_LEVEL2:
        defaultValue = ResourceUtil.getInteger(R.integer.default_connect_level2);
        key = "SETTING_NETWORK_CONNECT_LEVEL2";
        break;
      case RSSI_LEVEL3:
        defaultValue = ResourceUtil.getInteger(R.integer.default_connect_level3);
        key = "SETTING_NETWORK_CONNECT_LEVEL3";
        break;
      case RSSI_LEVEL4:
        defaultValue = ResourceUtil.getInteger(R.integer.default_connect_level4);
        key = "SETTING_NETWORK_CONNECT_LEVEL4";
        break;
      case RSSI_LEVEL5:
        defaultValue = ResourceUtil.getInteger(R.integer.default_connect_level5);
        key = "SETTING_NETWORK_CONNECT_LEVEL5";
        break;
    }
    return sharedPreference.getInt(key, defaultValue);
  }

  public static int getRssiDisconnectBorder() {
    int rssiLevel = getRssiLevel();
    // Same level-to-key mapping as getRssiConnectBorder, for the disconnect thresholds.
    int defaultValue = ResourceUtil.getInteger(R.integer.default_disconnect_level1);
    String key = "SETTING_NETWORK_DISCONNECT_LEVEL1";

    switch (rssiLevel) {
      case RSSI_LEVEL2:
        defaultValue = ResourceUtil.getInteger(R.integer.default_disconnect_level2);
        key = "SETTING_NETWORK_DISCONNECT_LEVEL2";
        break;
      case RSSI_LEVEL3:
        defaultValue = ResourceUtil.getInteger(R.integer.default_disconnect_level3);
        key = "SETTING_NETWORK_DISCONNECT_LEVEL3";
        break;
      case RSSI_LEVEL4:
        defaultValue = ResourceUtil.getInteger(R.integer.default_disconnect_level4);
        key = "SETTING_NETWORK_DISCONNECT_LEVEL4";
        break;
      case RSSI_LEVEL5:
        defaultValue = ResourceUtil.getInteger(R.integer.default_disconnect_level5);
        key = "SETTING_NETWORK_DISCONNECT_LEVEL5";
        break;
    }
    return sharedPreference.getInt(key, defaultValue);
  }

  public static void setMasterValue(FringeSettingVo vo) {
    Log.d(LOG_TAG, String.format("フリンジマスタ設定: %s", vo.toString()));

    SharedPreferences.Editor editor = sharedPreference.edit();

    // The presence of the signal-check master key marks all three defaults as written, so later
    // calls never overwrite them. The thresholds and the control time are overwritten on every
    // call.
    if (!sharedPreference.contains("SETTING_NETWORK_SIGNAL_CHECK_MST")) {
      editor.putBoolean("SETTING_NETWORK_SIGNAL_CHECK_MST", vo.isSignalCheckSwitch());
      editor.putInt("SETTING_NETWORK_RSSI_DEFAULT_LEVEL_MST", vo.getDefaultLevel());
      editor.putBoolean("SETTING_NETWORK_PRIORITY_5G_MST", vo.isPrioritize5GSwitch());
      Log.d(LOG_TAG, String.format("初期値設定 弱電SW: %s デフォルトレベル: %s 5G優先: %s", vo.isSignalCheckSwitch(),
              vo.getDefaultLevel(), vo.isPrioritize5GSwitch()));
    }

    editor.putInt("SETTING_NETWORK_CONNECT_LEVEL1", vo.getRssiConnectLevel1());
    editor.putInt("SETTING_NETWORK_CONNECT_LEVEL2", vo.getRssiConnectLevel2());
    editor.putInt("SETTING_NETWORK_CONNECT_LEVEL3", vo.getRssiConnectLevel3());
    editor.putInt("SETTING_NETWORK_CONNECT_LEVEL4", vo.getRssiConnectLevel4());
    editor.putInt("SETTING_NETWORK_CONNECT_LEVEL5", vo.getRssiConnectLevel5());
    editor.putInt("SETTING_NETWORK_DISCONNECT_LEVEL1", vo.getRssiDisconnectLevel1());
    editor.putInt("SETTING_NETWORK_DISCONNECT_LEVEL2", vo.getRssiDisconnectLevel2());
    editor.putInt("SETTING_NETWORK_DISCONNECT_LEVEL3", vo.getRssiDisconnectLevel3());
    editor.putInt("SETTING_NETWORK_DISCONNECT_LEVEL4", vo.getRssiDisconnectLevel4());
    editor.putInt("SETTING_NETWORK_DISCONNECT_LEVEL5", vo.getRssiDisconnectLevel5());
    editor.putInt("SETTING_NETWORK_CONNECT_CONTROL_TIME", vo.getConnectControlTime());

    // The format must match the one isUpdatable parses.
    String today = DateUtil.format(new Date(), "yyyy/MM/dd HH:mm:ss");
    editor.putString("SETTING_NETWORK_UPDATE_DATE", today);

    // apply writes to disk asynchronously, but the values are readable from sharedPreference at
    // once.
    editor.apply();
  }

  public static void callFringeSettingsApi(final boolean forceUpdate) {
    try {
      // On API 29, no fetch is made, even when forced.
      if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
        return;
      }
      // forceUpdate skips only the interval check.
      if (!isUpdatable() && !forceUpdate) {
        return;
      }
      ApiAccessorImpl.getInstance().callFringeSettingsApi(new MainThreadCallback() {
        @Override
        public void onSuccess(JSONObject result) {
          FringeSettingVo vo = new FringeSettingVo(result);
          // The response code is compared as a string, and only "200" saves the record. Every
          // other code is just logged.
          switch (vo.getResponseCode()) {
            case "200":
              Log.d(LOG_TAG, "callFringeSettingsApi success.");
              setMasterValue(vo);
              break;
            case "400":
            case "404":
            default:
              Log.w(LOG_TAG, "callFringeSettingsApi fail. " + vo.getResponseCode());
              break;
          }
        }
        @Override
        public void onFail(Exception e) {
          Log.e(LOG_TAG, "callFringeSettingsApi fail. " + e.getMessage());
        }
      });
    } catch (Exception e) {
      // Catches exceptions raised while checking or starting the request. Failures reported later
      // arrive through onFail.
      Log.e(LOG_TAG, "callFringeSettingsApi fail.", e);
    }
  }

  private static boolean isUpdatable() {
    String lastDate = sharedPreference.getString("SETTING_NETWORK_UPDATE_DATE", "");
    // No stored date means no successful fetch has been saved yet, so a fetch is allowed.
    if (lastDate.isEmpty()) {
      return true;
    }
    Date lastUpdatedDate = DateUtil.parseDate(lastDate, "yyyy/MM/dd HH:mm:ss");
    Date now = DateUtil.now();
    Date comparisonDate = DateUtil.addDay(lastUpdatedDate, UPDATE_INTERVAL);
    Log.d(LOG_TAG, String.format("フリンジマスタ更新チェック 現在:%s 更新:%s", now, comparisonDate));
    // The comparison is strict: after an update at 10:00 on day D, a fetch is allowed only after
    // 10:00 on day D+7.
    return now.compareTo(comparisonDate) > 0;
  }
}
