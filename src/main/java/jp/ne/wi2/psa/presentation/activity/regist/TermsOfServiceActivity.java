/*
 * Shows the sign-up terms in a WebView and lets the user agree or decline; the activity finishes
 * with RESULT_OK only on agreement. All view setup happens in onResume rather than onCreate, so
 * listeners, the page load and the screen-view events are redone each time the screen returns to
 * the foreground. The static isTap flag, reset in onResume, lets only the first tap on either
 * agree or decline take effect. Three link rows open policy pages in an external viewer and
 * disable all three rows until the next onResume.
 */
package jp.ne.wi2.psa.presentation.activity.regist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.consts.REvent;
import jp.ne.wi2.psa.common.util.ReproHelper;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;
import jp.ne.wi2.psa.presentation.MainJsInterface;
import jp.ne.wi2.psa.presentation.activity.base.BaseActivity;
import jp.ne.wi2.psa.service.marketing.SC2Event;
import jp.ne.wi2.psa.service.marketing.SC2EventHelper;
import jp.ne.wi2.psa.view.CanScrollWebView;
import jp.ne.wi2.psa.view.CustomAlertDialog;
import jp.ne.wi2.psa.view.CustomImageButton;
import jp.ne.wi2.psa.view.HighlightLinearLayout;

/**
 * 利用規約の同意画面
 */
public class TermsOfServiceActivity extends BaseActivity {

    private String LOG_TAG = TermsOfServiceActivity.class.getSimpleName();

    /**
     * Intent extra that holds 1 when the user is subscribing; any other value, or a missing extra
     * (default 0), selects request_pay 7 instead of 6.
     */
    public static String KEY_IS_AUSP = "KEY_IS_AUSP";

    private Context context;
    private HighlightLinearLayout termsAuSmartPassLayout;
    private HighlightLinearLayout termsKddiPrivacyPolicyLayout;
    private HighlightLinearLayout termsPrivacyPolicyLayout;

    // 二重タップ防止
    private static boolean isTap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PSAApp.topActivityList.add(this);
        setContentView(R.layout.activity_terms_of_service);
        context = this;
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Cleared here so the buttons work again after returning from another screen; being
        // static, it is shared by every instance of this activity.
        isTap = false;

        CustomImageButton buttonNotAgreement = (CustomImageButton) findViewById(R.id.button_not_agreement);
        CustomImageButton buttonAgreement = (CustomImageButton) findViewById(R.id.button_agreement);
        // When the debug flag resource is true, the agree button starts disabled and greyed by a
        // colour filter; the same button instance is also passed to MainJsInterface below.
        if(ResourceUtil.getBoolean(R.bool.debug_js_interface_flag)) {
            buttonAgreement.setEnabled(false);
            buttonAgreement.setColorFilter(0xaa808080);
        }
        // 利用規約表示用WebView
        CanScrollWebView contentWebView = (CanScrollWebView) findViewById(R.id.content_web_view);
        WebSettings webSettings = contentWebView.getSettings();
        webSettings.setSupportMultipleWindows(true);

        // JavaScriptの使用許可
        webSettings.setJavaScriptEnabled(true);
        /*
         * addJavascriptInterface の第１引数にJavascriptと連携・連動する独自のJavaクラスをセットし、
         * 第２引数にそのクラスを参照するための名前を設定します。
         */
        contentWebView.addJavascriptInterface(new MainJsInterface(this, buttonAgreement), ResourceUtil.getString(R.string.webview_js_interface));
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Webページを読み込み後に呼び出されるメソッド
                Log.d(LOG_TAG, url);
            }
        });
        contentWebView.setWebChromeClient(new WebChromeClient() {
            // 複数ウィンドウオープンをサポート
            @Override
            public boolean onCreateWindow(WebView webview, boolean dialog, boolean userGesture, Message resultMsg) {
                try {
                    WebView.HitTestResult hr = webview.getHitTestResult();
                    //EXTRA_DATAは遷移先のURL
                    String url = hr.getExtra();
                    webview.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Log.d(LOG_TAG, "onCreateWindow Exception", e);
                }
                return false;
            }
        });

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        final boolean isSubscript = getIntent().getIntExtra(KEY_IS_AUSP, 0) == 1;
        final String requestPay = isSubscript ? "6" : "7";
        final String urlSignup = getString(R.string.url_signup_contract_v2);
        // The IMMEDIATE_BILLING default preference, false when unset, swaps the base address for
        // the paid subscription registration page.
        String signupPageUrl = pref.getBoolean("IMMEDIATE_BILLING", false) ? getString(R.string.url_subscription_paid_service_regist_v2) : urlSignup;
        // Example: with extra 1 and IMMEDIATE_BILLING false this gives url_signup_contract_v2
        // followed by "?service_id=5&request_pay=6&sp=Android"; with extra 0 or a missing extra it
        // ends in request_pay=7 and the same sp value.
        String signupUrl = (signupPageUrl + "?service_id=5") + "&request_pay=" + requestPay + "&sp=Android";
        contentWebView.loadUrl(signupUrl);

        // 同意しないボタン
        buttonNotAgreement.setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {
                if (!isTap) {
                    ReproHelper.shared().track(REvent.Registration.ACTION_TERMS_DISAGREE);
                    SC2EventHelper.getInstance().sendCustomEvent(SC2Event.Registration.ACTION_TERMS_DISAGREE);
                    // Setting isTap before finish stops a second tap from sending the disagree
                    // events again while the activity closes.
                    isTap = true;
                    finish();
                    // Must come right after finish so the given pair replaces the default closing
                    // animation.
                    overridePendingTransition(R.anim.in_login_back, R.anim.out_login_back);
                }
            }
        });

        // 同意するボタン
        buttonAgreement.setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {
                if (!isTap) {
                    ReproHelper.shared().track(REvent.Registration.ACTION_TERMS_AGREE);
                    SC2EventHelper.getInstance().sendCustomEvent(SC2Event.Registration.ACTION_TERMS_AGREE);
                    isTap = true;
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    // agreement ends the screen with RESULT_OK, which is how the caller learns the
                    // terms were accepted.
                    agreement();
                }
            }
        });

        // スマートパスページ
        termsAuSmartPassLayout = (HighlightLinearLayout) findViewById(R.id.terms_smart_pass_layout);
        termsAuSmartPassLayout.setEnabled(true);
        termsAuSmartPassLayout.setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {
                // All three rows are disabled before launching, so repeated taps cannot open
                // several viewers; the next onResume enables them again.
                termsAuSmartPassLayout.setEnabled(false);
                termsKddiPrivacyPolicyLayout.setEnabled(false);
                termsPrivacyPolicyLayout.setEnabled(false);
                loadUrl(ResourceUtil.getString(R.string.url_au_smart_pass_terms));
            }
        });

        // KDDIのプライバシーポリシー
        termsKddiPrivacyPolicyLayout = (HighlightLinearLayout) findViewById(R.id.terms_kddi_privacy_policy_layout);
        termsKddiPrivacyPolicyLayout.setEnabled(true);
        termsKddiPrivacyPolicyLayout.setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {
                termsAuSmartPassLayout.setEnabled(false);
                termsKddiPrivacyPolicyLayout.setEnabled(false);
                termsPrivacyPolicyLayout.setEnabled(false);
                loadUrl(ResourceUtil.getString(R.string.url_kddi_privacy_policy));
            }
        });

        // プライバシーポリシー
        termsPrivacyPolicyLayout = (HighlightLinearLayout) findViewById(R.id.terms_privacy_policy_layout);
        termsPrivacyPolicyLayout.setEnabled(true);
        termsPrivacyPolicyLayout.setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {
                termsAuSmartPassLayout.setEnabled(false);
                termsKddiPrivacyPolicyLayout.setEnabled(false);
                termsPrivacyPolicyLayout.setEnabled(false);
                loadUrl(ResourceUtil.getString(R.string.url_appprivacy_policy));
            }
        });

        // Sent from onResume, so each return to the foreground counts as another view of this
        // screen.
        ReproHelper.shared().track(REvent.Registration.SCREEN_TERMS);
        SC2EventHelper.getInstance().sendCustomEvent(SC2Event.Registration.SCREEN_TERMS);
    }

    /**
     * Opens the address in an external app through ACTION_VIEW; a failure such as no handling app
     * is only logged, and the rows stay disabled until onResume.
     */
    private void loadUrl(String url) {
        try {
            Intent ite = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(ite);
        } catch (Exception e) {
            Log.d(LOG_TAG, "loadUrl Exception", e);
        }
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy, so a dialog shown for this activity is closed while
        // the activity still exists.
        CustomAlertDialog.dismissDialog(this);
        super.onDestroy();
    }

    /**
     * The result Intent carries no data; only the RESULT_OK code tells the caller the terms were
     * accepted.
     */
    public void agreement() {
        setResult(RESULT_OK, new Intent());
        finish();
        overridePendingTransition(R.anim.in_login_back, R.anim.out_login_back);
    }
}
