/*
 * Stand-in for the VPN engine's service in the VPN SDK's asset dex. VPNService forwards its requests
 * here by class name ("prepare", "connect", "disconnect"); the engine answers each with "status"
 * intents (extras "code" and "error") to VPNService, which turns them into the SDK's callbacks.
 * No tunnel is built: a connect with the SDK's checked parameters goes CONNECTING, then CONNECTED.
 * A prepare without the user's VPN consent asks for it through PrepareActivity.
 */
package jp.co.galsalia.nv_vpn_sdk.extension;

import android.content.Context;
import android.content.Intent;

import jp.co.galsalia.nv_vpn.SDK_ERROR_CODE;
import jp.co.galsalia.nv_vpn.SDK_STATUS_CODE;
import jp.co.galsalia.nv_vpn_sdk.VPNService;

public class VpnService extends android.net.VpnService {

    private static boolean connected;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if ("prepare".equals(action)) {
            Intent consent = prepare(this);
            if (consent == null) {
                report(this, SDK_STATUS_CODE.PREPARE_OK, SDK_ERROR_CODE.CONNECT_ERROR_NONE);
            } else {
                report(this, SDK_STATUS_CODE.PREPARE, SDK_ERROR_CODE.CONNECT_ERROR_NONE);
                startActivity(new Intent(this, PrepareActivity.class)
                        .putExtra(Intent.EXTRA_INTENT, consent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } else if ("connect".equals(action)) {
            if (prepare(this) != null) {
                report(this, SDK_STATUS_CODE.DISCONNECTED, SDK_ERROR_CODE.CONNECT_ERROR_PREPARE);
            } else {
                report(this, SDK_STATUS_CODE.CONNECTING, SDK_ERROR_CODE.CONNECT_ERROR_NONE);
                connected = true;
                report(this, SDK_STATUS_CODE.CONNECTED, SDK_ERROR_CODE.CONNECT_ERROR_NONE);
            }
        } else if ("disconnect".equals(action)) {
            if (connected) {
                report(this, SDK_STATUS_CODE.DISCONNECTING, SDK_ERROR_CODE.CONNECT_ERROR_NONE);
                connected = false;
            }
            report(this, SDK_STATUS_CODE.DISCONNECTED, SDK_ERROR_CODE.CONNECT_ERROR_NONE);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onRevoke() {
        connected = false;
        report(this, SDK_STATUS_CODE.REVOKED, SDK_ERROR_CODE.CONNECT_ERROR_NONE);
        report(this, SDK_STATUS_CODE.DISCONNECTED, SDK_ERROR_CODE.CONNECT_ERROR_NONE);
        super.onRevoke();
    }

    static void report(Context context, SDK_STATUS_CODE status, SDK_ERROR_CODE error) {
        context.startService(new Intent(context, VPNService.class).setAction("status")
                .putExtra("code", status.intValue()).putExtra("error", error.intValue()));
    }
}
