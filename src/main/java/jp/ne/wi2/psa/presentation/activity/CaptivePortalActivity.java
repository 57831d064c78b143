/*
 * Handles the system's captive portal sign-in intent. It reads the current SSID through WifiUtil.
 * When that network uses WISPr or web API authentication, it only logs. Otherwise it forwards the
 * intent's Network and CaptivePortal to a captive portal login activity, trying each listed
 * component in order until one starts. After a sign-in intent the activity finishes in both cases;
 * for any other action it stays open.
 */
package jp.ne.wi2.psa.presentation.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.net.CaptivePortal;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.WifiUtil;

public class CaptivePortalActivity extends FragmentActivity {

    private static final String LOG_TAG = CaptivePortalActivity.class.getSimpleName();

    /**
     * Holds the package and class for an explicit component target. Each field is set once in the
     * constructor.
     */
    private class ComponentNameSet {
        String packageName = null;
        String className = null;

        ComponentNameSet(String packageName, String className) {
            this.packageName = packageName;
            this.className = className;
        }
    }

    // Captive portal login activities, tried in order until one starts
    private final List<ComponentNameSet> componentNameSets = Arrays.asList(
            new ComponentNameSet("com.google.android.captiveportallogin", "com.android.captiveportallogin.CaptivePortalLoginActivity"),
            new ComponentNameSet("com.android.captiveportallogin", "com.android.captiveportallogin.CaptivePortalLoginActivity")
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Only the sign-in action is handled. Other intents skip this block, including the finish
        // call.
        if (ConnectivityManager.ACTION_CAPTIVE_PORTAL_SIGN_IN.equals(intent.getAction())) {

            CaptivePortal captivePortal = intent.getParcelableExtra(ConnectivityManager.EXTRA_CAPTIVE_PORTAL);

            String ssid = WifiUtil.getSSID();

            // The redirect is skipped for SSIDs handled by WISPr or the web API, so no login
            // activity is started for them.
            if (WifiUtil.isWifiAuthWISPr(ssid) || WifiUtil.isWifiAuthWebApi(ssid)) {
                Log.d(LOG_TAG, "ACTION_CAPTIVE_PORTAL_SIGN_IN: disable captivePortal.");
            } else {
                Log.d(LOG_TAG, "ACTION_CAPTIVE_PORTAL_SIGN_IN: redirect captivePortalLogin.");

                Network network = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK);

                // The loop stops at the first component that starts. If none starts, nothing is
                // launched, and the activity still finishes below.
                for (ComponentNameSet componentNameSet : componentNameSets) {
                    if (captivePortalLogin(captivePortal, network, componentNameSet)) {
                        break;
                    }
                }
            }
            finish();
        }
    }

    private boolean captivePortalLogin(CaptivePortal captivePortal, Network network, ComponentNameSet componentNameSet) {
        try {
            Intent intent = new Intent();
            intent.setAction(ConnectivityManager.ACTION_CAPTIVE_PORTAL_SIGN_IN);
            intent.setComponent(new ComponentName(componentNameSet.packageName, componentNameSet.className));
            intent.putExtra(ConnectivityManager.EXTRA_NETWORK, network);
            intent.putExtra(ConnectivityManager.EXTRA_CAPTIVE_PORTAL, captivePortal);
            // startActivity throws when the named component is not installed or cannot be started.
            // That throw is what makes this method return false and lets the caller try the next
            // entry.
            startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.d(LOG_TAG, "captivePortalLogin error.", e);
            return false;
        }
    }

}
