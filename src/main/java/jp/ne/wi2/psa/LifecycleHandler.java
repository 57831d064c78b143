/*
 * Tracks whether the app as a whole is in the foreground by counting activities between their
 * start and stop callbacks, and reports each foreground and background transition through
 * ReproHelper. The application registers one instance next to its own callbacks. When the home
 * screen stops or is destroyed, it also closes the VPN manager's alert dialog. On destroy it also
 * hides the location tutorial dialog.
 */
package jp.ne.wi2.psa;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import jp.ne.wi2.psa.common.consts.REvent;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.ReproHelper;
import jp.ne.wi2.psa.presentation.activity.home.HomeActivity;
import jp.ne.wi2.psa.presentation.dialog.TutorialLocationDialog;
import jp.ne.wi2.psa.service.vpn.VPNManager;

public class LifecycleHandler implements Application.ActivityLifecycleCallbacks {
    public enum AppStatus {
        BACKGROUND, // app is background
        RETURNED_TO_FOREGROUND, // app returned to foreground (or first launch)
        FOREGROUND, // app is foreground
    }

    private AppStatus mAppStatus = AppStatus.FOREGROUND;
    /**
     * Number of activities started but not yet stopped; it goes from 0 to 1 on first launch or on
     * return from background, and back to 0 when the last visible activity stops.
     */
    private int running = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // When moving between activities, Android starts the new one before stopping the old one,
        // so the count briefly reaches 2 and in-app navigation never fires a foreground event.
        if (++running == 1) {
            mAppStatus = AppStatus.RETURNED_TO_FOREGROUND;
            ReproHelper.shared().track(REvent.Main.STATUS_FOREGROUND);
        } else if (running > 1) {
            mAppStatus = AppStatus.FOREGROUND;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--running == 0) {
            mAppStatus = AppStatus.BACKGROUND;
            ReproHelper.shared().track(REvent.Main.STATUS_BACKGROUND);
        }

        if (activity instanceof HomeActivity) {
            VPNManager vpnMgr = VPNManager.getInstance();
            if (vpnMgr != null) {
                // アプリ停止(タスクキル含む)時はダイアログをクローズする
                vpnMgr.closeAlertDialog();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Any exception while closing the dialogs is only logged, so destroying the home screen
        // does not crash the app here.
        try {
            if (activity instanceof HomeActivity) {
                VPNManager vpnMgr = VPNManager.getInstance();
                if (vpnMgr != null) {
                    vpnMgr.closeAlertDialog();
                }
                TutorialLocationDialog.setVisible(false);
            }
        } catch (Exception e) {
            jp.ne.wi2.psa.common.log.Log.e("LifecycleHandler", "onActivityDestroyed error" + e.getMessage());
        }
    }
}
