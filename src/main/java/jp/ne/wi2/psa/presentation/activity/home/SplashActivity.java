package jp.ne.wi2.psa.presentation.activity.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.consts.Consts;
import jp.ne.wi2.psa.common.consts.REvent;
import jp.ne.wi2.psa.common.util.AppsFlyerHelper;
import jp.ne.wi2.psa.common.util.MyStatus;
import jp.ne.wi2.psa.common.util.ReproHelper;
import jp.ne.wi2.psa.presentation.activity.base.BaseActivity;
import jp.ne.wi2.psa.service.checker.CheckerManager;
import jp.ne.wi2.psa.service.marketing.SC2Event;
import jp.ne.wi2.psa.service.marketing.SC2EventHelper;

/**
 * The launcher and the entry of the app's scheme URLs: the carrier ID login's redirect goes to the
 * login screen, a device without an account to it as well, a member to the home screen with what
 * the intent asks for (extras, scheme URL).
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The login screen shows its first boot dialog while APP_FIRST_BOOT is true.
        if (!pref.contains("APP_FIRST_BOOT")) {
            pref.edit().putBoolean("APP_FIRST_BOOT", true).apply();
            AppsFlyerHelper.trackEventForFirstBoot(this);
            ReproHelper.shared().track(REvent.Main.APP_FIRST_LAUNCH);
            SC2EventHelper.getInstance().sendCustomEvent(SC2Event.Main.APP_FIRST_LAUNCH);
        }
        AppsFlyerHelper.trackEventForBoot(this);
        ReproHelper.shared().track(REvent.Main.APP_LAUNCH);
        SC2EventHelper.getInstance().sendCustomEvent(SC2Event.Main.APP_LAUNCH);
        CheckerManager.getInstance().noticeApplicationLaunched();

        moveNext(getIntent());
    }

    /** Tapped foreground notification while this screen is on top. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        moveNext(intent);
    }

    private void moveNext(Intent intent) {
        Uri uri = intent.getData();
        boolean scheme = uri != null && Consts.InternalURL.SCHEME.equals(uri.getScheme());
        Intent next;
        if (scheme && Consts.InternalURL.AU_ID_LOGIN.equals(uri.getHost())) {
            next = new Intent(this, TopActivity.class);
            next.putExtra("isUrlScheme", true);
            next.putExtra("state", uri.getQueryParameter("state"));
            next.putExtra("code", uri.getQueryParameter("code"));
        } else if (MyStatus.getInstance().getAccountUserId().isEmpty()) {
            next = new Intent(this, TopActivity.class);
        } else {
            next = new Intent(this, HomeActivity.class);
            if (intent.getExtras() != null) {
                next.putExtras(intent.getExtras());
            }
            if (scheme) {
                next.setData(uri);
            }
        }
        startActivity(next);
        finish();
    }
}
