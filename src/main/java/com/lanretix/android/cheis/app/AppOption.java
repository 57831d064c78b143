package com.lanretix.android.cheis.app;

/**
 * アプリ動作オプション設定
 */
public class AppOption {

    /** カタログバージョン */
    public static final int CATALOG_VERSION = 55;

    /** SIMチェックを回避するか(default:false) */
    public static final boolean DEBUG_SIM_CHECK_AVOIDANCE = false;

    /** デバッグ情報の詳細ログを出力するか */
    public static final boolean DEBUG_LOG_DETAILS_ENABLED = false;

    /** 位置情報取得失敗時のログを保存するか */
    public static final boolean DEBUG_LOCATION_FAIL_LOG_SAVE = false;

    /**
     * ビルドタイプが electric か
     * @return electric ビルドの場合true
     */
    public static boolean isDebugElectric() {
        // Compares two fixed literals, so this always returns false.
        return "electric".equals("release");
    }

    /**
     * デバッグビルドか
     * @return デバッグビルドの場合true
     */
    public static boolean isDebug() {
    	// Always false, so every AppOption.isDebug() branch is skipped.
    	return false;
    }
}
