/*
 * Defines the calls a module answers. init is the only one a subclass must write, and every other
 * notification or setter falls back to the unsupported result until it is overridden.
 * setJobModuleNumber stores the number in a protected field that subclasses read, and
 * getModuleInfo names the concrete class.
 */
package com.lanretix.android.klop2.module;

import android.app.Notification;
import android.content.Context;

import com.lanretix.android.klop2.KLoP2Intent;
import com.lanretix.android.klop2.KLoP2Manager;

/**
 * KLoP2Managerが名前で読み込むモジュールインターフェースの基底クラス。
 * サブクラスは引数なしのpublicコンストラクタを持つ。モジュールが上書きしない操作は
 * KLOP2MANAGER_UNSUPPORTED（未対応）を返し、KLoP2Managerの結果マージで他モジュールの結果が優先される。
 */
public abstract class ModuleIFBase {
    /** KLoP2Managerが割り当てるジョブ番号 */
    protected int mJobModuleNumber;

    /**
     * The only abstract member: every module must supply its own start-up, receiving the caller's
     * context, a foreground-service flag and a notification.
     */
    public abstract void init(Context context, boolean useFgService, Notification notification);

    public void setJobModuleNumber(int number) {
        mJobModuleNumber = number;
    }

    public int noticeApplicationLaunched() {
        return KLoP2Manager.KLOP2MANAGER_UNSUPPORTED;
    }

    public int noticeAppActive() {
        return KLoP2Manager.KLOP2MANAGER_UNSUPPORTED;
    }

    public int noticeAppInactive() {
        return KLoP2Manager.KLOP2MANAGER_UNSUPPORTED;
    }

    public int setUserAgreement(boolean isAgree) {
        return KLoP2Manager.KLOP2MANAGER_UNSUPPORTED;
    }

    public boolean getUserAgreement() {
        // Returns false rather than the unsupported code, since the result is a boolean; a module
        // that keeps agreement must override this or it will always report no agreement.
        return false;
    }

    public int setAuIdToken(String token) {
        return KLoP2Manager.KLOP2MANAGER_UNSUPPORTED;
    }

    public int clearAuIdToken() {
        return KLoP2Manager.KLOP2MANAGER_UNSUPPORTED;
    }

    public int setForegroundServiceStatus(boolean status) {
        return KLoP2Manager.KLOP2MANAGER_UNSUPPORTED;
    }

    public int noticeWifiConnected(String ssid, String bssid, String connectTime) {
        return KLoP2Manager.KLOP2MANAGER_UNSUPPORTED;
    }

    public int noticeWifiDisconnected(String ssid, String bssid, int disconnectRssi) {
        return KLoP2Manager.KLOP2MANAGER_UNSUPPORTED;
    }

    public int setUserId(String userId) {
        return KLoP2Manager.KLOP2MANAGER_UNSUPPORTED;
    }

    public int clearUserId() {
        return KLoP2Manager.KLOP2MANAGER_UNSUPPORTED;
    }

    public int setFamilyPolicy(int type) {
        return KLoP2Manager.KLOP2MANAGER_UNSUPPORTED;
    }

    public int setExternalAppId(String appId) {
        return KLoP2Manager.KLOP2MANAGER_UNSUPPORTED;
    }

    public int clearExternalAppId() {
        return KLoP2Manager.KLOP2MANAGER_UNSUPPORTED;
    }

    public int requestAction(KLoP2Intent intent) {
        return KLoP2Manager.KLOP2MANAGER_UNSUPPORTED;
    }

    public String getModuleInfo() {
        // Uses the runtime class, so a subclass that does not override this reports its own fully
        // qualified name rather than ModuleIFBase.
        return getClass().getName();
    }
}
