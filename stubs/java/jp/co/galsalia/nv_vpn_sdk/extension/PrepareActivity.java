/*
 * Stand-in for the VPN engine's consent screen (in the VPN SDK's asset dex): shows the system's VPN
 * consent dialog and reports the user's answer to VPNService as PREPARE_OK, or PREPARE_CANCEL with
 * CONNECT_ERROR_CANCEL_PREPARE.
 */
package jp.co.galsalia.nv_vpn_sdk.extension;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.co.galsalia.nv_vpn.SDK_ERROR_CODE;
import jp.co.galsalia.nv_vpn.SDK_STATUS_CODE;

public class PrepareActivity extends Activity {

    private static final int REQUEST_CONSENT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(getIntent().getParcelableExtra(Intent.EXTRA_INTENT), REQUEST_CONSENT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            VpnService.report(this, SDK_STATUS_CODE.PREPARE_OK, SDK_ERROR_CODE.CONNECT_ERROR_NONE);
        } else {
            VpnService.report(this, SDK_STATUS_CODE.PREPARE_CANCEL, SDK_ERROR_CODE.CONNECT_ERROR_CANCEL_PREPARE);
        }
        finish();
    }
}
