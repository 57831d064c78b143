/*
 * Shows, in an in-app WebView with a header close button, the page whose address comes from the
 * launching Intent's KEY_URL extra. onCreate registers the activity in the app-wide top activity
 * list and sets the layout. initWebView then wires the close button, enables JavaScript and
 * multiple windows, and loads the page. Links that ask for a new window are not opened in the
 * WebView; they are handed to an external viewer through an ACTION_VIEW Intent.
 */
package jp.ne.wi2.psa.presentation.activity.regist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;
import jp.ne.wi2.psa.presentation.activity.base.BaseActivity;
import jp.ne.wi2.psa.view.CanScrollWebView;

public class AuPayActivity extends BaseActivity {
    // ログ用のタグ
    private String LOG_TAG = AuPayActivity.class.getSimpleName();
    /**
     * Extra name under which callers pass the page address that initWebView reads and loads.
     */
    public static final String KEY_URL;

    static{
        KEY_URL = "KEY_URL";
    }

    private CanScrollWebView contentWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PSAApp.topActivityList.add(this);
        setContentView(R.layout.activity_au_pay_webview);
        initWebView();
    }

    /**
     * WebViewの初期化
     */
    private void initWebView() {
        // Intentからの値の取得
        String passedUrl = getIntent().getStringExtra(KEY_URL);

        // 閉じるボタン
        findViewById(R.id.header_close_button).setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {
                finish();
            }
        });

        // WebViewの初期化
        contentWebView = (CanScrollWebView) findViewById(R.id.aupay_webview);
        WebSettings webViewSettings = contentWebView.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        // WebViewPageクライアントを呼び出される
        contentWebView.setWebViewClient(new WebViewClient());
        contentWebView.setWebChromeClient(new WebChromeClient() {

            // 複数ウィンドウオープンをサポート
            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                try {
                    // The focused link's address is requested into a message from the view's
                    // handler, whose data bundle carries it under the "url" key.
                    final Message href = view.getHandler().obtainMessage();
                    view.requestFocusNodeHref(href);
                    String url = href.getData().getString("url");
                    view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.getMessage());
                    // Any failure, such as no app able to handle the Intent, is logged and
                    // reported to the WebView as no window created.
                    return false;
                }
                return true;
            }

        });
        // 複数ウィンドウオープンの許可設定
        WebSettings ws = contentWebView.getSettings();
        // Without this setting the WebView never calls onCreateWindow, so new-window links would
        // load in place instead of opening externally.
        ws.setSupportMultipleWindows(true);
        contentWebView.loadUrl(passedUrl);
    }
}
