/*
 * Shows a web page in a WebView, starting from the URL passed in the launching intent, and decides
 * where each navigation goes. Pages on the poikatsu domain stay in the view. Two custom-scheme
 * links close the screen or start a video ad. URL_DOT_MONEY links open PointExchangeFragment on
 * top, and other links go to an external app. Video ads need a ratio stored in default
 * SharedPreferences; when it is missing, the master API is called, the result is saved, and openAd
 * runs again. Ad results go back to the page through JavaScript callbacks, and losing the network
 * closes the screen with a result code.
 */
package jp.ne.wi2.psa.presentation.activity.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.consts.REvent;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.NetworkUtil;
import jp.ne.wi2.psa.common.util.ReproHelper;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.presentation.activity.base.BaseActivity;
import jp.ne.wi2.psa.presentation.fragment.home.PointExchangeFragment;
import jp.ne.wi2.psa.service.logic.api.MainThreadCallback;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;
import jp.ne.wi2.psa.service.logic.vo.api.PoikatsuMasterVo;
import jp.ne.wi2.psa.service.logic.vo.api.SessionUrlVo;
import jp.ne.wi2.psa.service.marketing.SC2Event;
import jp.ne.wi2.psa.service.marketing.SC2EventHelper;
import jp.ne.wi2.psa.service.poikatsu.AdManager;
import jp.ne.wi2.psa.service.poikatsu.UnityAdManager;
import jp.ne.wi2.psa.view.CanScrollWebView;
import jp.ne.wi2.psa.view.CustomAlertDialog;
import jp.ne.wi2.psa.view.CustomProgressDialog;

import org.json.JSONObject;

/**
 * Implements the fragment listener so the exchange fragment can ask this screen to reload the top
 * page with a fresh session URL.
 */
public class PoikatsuActivity extends BaseActivity implements PointExchangeFragment.PointExchangeFragmentListener {

    /** エラー状態(インターネット接続不可*/
    public static final int ERROR_NETWORK = 1;

    /** 投げるパラメータのkey**/
    public static final String KEY_URL = "KEY_URL_POIKATSU";

    private String LOG_TAG = "PoikatsuActivity";

    /**
     * Starting URL taken from the intent, replaced by the session URL after a successful API call,
     * and reloaded as the fallback when that call fails.
     */
    private String loadUrl = "";

    private CanScrollWebView contentWebView;

    /**
     * Both resource values are matched with String.contains, so a URL only needs to include them
     * as substrings.
     */
    private final String URL_DOT_MONEY = ResourceUtil.getString(R.string.url_dot_money);
    private final String DOMAIN_POIKATSU = ResourceUtil.getString(R.string.poikatsu_domain);
    private final String URL_KEYWORD = "ausp_link=external";

    /**
     * Names of page-side JavaScript functions that callJsFunction invokes after an ad finishes or
     * fails.
     */
    private final String FUNCTION_VIDEOAD_WATCHED = "videoAdWatchedListener";
    private final String FUNCTION_VIDEOAD_ERROR = "videoAdErrorListener";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poikatsu);
        initWebView();

        // The ad manager singleton builds its ad when the screen is created; onResume and onPause
        // then forward lifecycle changes to it.
        UnityAdManager.getInstance().createAd();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(LOG_TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "onResume");

        UnityAdManager.getInstance().onResume(this);

        // Sent on every resume, so returning from the browser or an ad counts as another screen
        // view in both trackers.
        ReproHelper.shared().track(REvent.Poikatsu.SCREEN_POIKATSU);
        SC2EventHelper.getInstance().sendCustomEvent(SC2Event.Poikatsu.SCREEN_POIKATSU);
    }

    @Override
    public void onPause() {
        Log.d(LOG_TAG, "onPause");

        UnityAdManager.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.d(LOG_TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy");

        super.onDestroy();
    }

    private void initWebView() {

        // getStringExtra returns null when the extra is absent.
        loadUrl = this.getIntent().getStringExtra(KEY_URL);
        Log.d(LOG_TAG, "Bundle url: "+loadUrl);

        contentWebView = findViewById(R.id.poikatsu_webview);
        // Clearing the cache and using LOAD_NO_CACHE makes every page load come from the network.
        contentWebView.clearCache(true);

        contentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // With multiple windows enabled, links that open a new window go to onCreateWindow below
        // instead of loading in this view.
        contentWebView.getSettings().setSupportMultipleWindows(true);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.getSettings().setDomStorageEnabled(true);

        // デバイス設定の標準テキストサイズを反映させないよう、テキストサイズを固定する
        contentWebView.getSettings().setTextZoom(100);
        contentWebView.setWebViewClient(new WebViewClient());

        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(LOG_TAG,"shouldOverrideUrlLoading url:  "+url);

                // ポイ活TopViewなら
                if (url.contains(DOMAIN_POIKATSU)) {
                    return false;
                }

                // A true result means webViewHandling consumed the URL. It returns false only when
                // offline or when no app can open the URL, and then falls through.
                if (webViewHandling(view, url)) return true;


                // When offline, the screen closes with the network-error result instead of
                // loading.
                if (!NetworkUtil.isConnectedNetwork()) {
                    closeViewWithNetworkErrorResult();
                    return false;
                }

                // 内部表示
                view.loadUrl(url);
                return true;

            }
        });
        contentWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(
                    WebView view,
                    boolean isDialog,
                    boolean isUserGesture,
                    Message resultMsg) {

                try{
                    WebView newWebView = view;
                    // requestFocusNodeHref fills the message data with the "url" of the last
                    // tapped link, which then gets the same routing as normal navigation.
                    Message msg = newWebView.getHandler().obtainMessage();
                    newWebView.requestFocusNodeHref(msg);
                    String url = msg.getData().getString("url");
                    Log.d(LOG_TAG, "onCreateWindow url: " + url);
                    return webViewHandling(view, url);

                }catch(Exception e){
                    Log.e(LOG_TAG, e.getMessage());
                    return false;
                }

            }

            @Override
            public boolean onJsBeforeUnload(final WebView view, final String url, final String message, final JsResult result) {
                Log.d(LOG_TAG, "message: " + message);
                // Confirming the beforeunload prompt automatically means leaving a page never
                // waits on a dialog.
                result.confirm();
                return true;
            }
        });
        contentWebView.loadUrl(loadUrl);
    }

    /**
     * Returns true when the URL has been handled here. The two custom-scheme checks come before
     * the network check, so closing and starting an ad also work offline.
     */
    private boolean webViewHandling(WebView view, String url) {
        // 画面閉じるボタン
        if (url.contains("jp.ne.wi2.gigazo.smartpass://poikatsu-close")) {
            closeView();
            return true;
        }

        // 広告SDK処理
        if (url.contains("jp.ne.wi2.gigazo.smartpass://video-ad-event")) {
            // 動画広告表示
            openAd();
            return true;
        }

        // 以降はWebView表示、遷移先URL取得
        if (!NetworkUtil.isConnectedNetwork()) {
            closeViewWithNetworkErrorResult();
            return false;
        }

        // Domain URLs are reported as handled without loading anything here;
        // shouldOverrideUrlLoading has already let such URLs load before calling this method.
        if(url.contains(DOMAIN_POIKATSU)){
            return true;
        } else if (url.contains(URL_DOT_MONEY)) {
            moveDotMoneyView(url);
            return true;
        }

        try{
            // The "&" form is removed first, then the "?" form, so either position of the keyword
            // is stripped.
            url = url.replace("&"+URL_KEYWORD, "");
            url = url.replace("?"+URL_KEYWORD, "");

            // 広告遷移先はブラウザ表示
            Intent browserIntent =
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // ActivityNotFoundException is thrown when no installed app can handle the URL; false
            // is then returned.
            view.getContext().startActivity(browserIntent);

            return true;
        }catch (ActivityNotFoundException e){
            Log.d(LOG_TAG,"browserIntent ActivityNotFoundException " + url);
            return false;
        }

    }

    /****** 別URLの場合の遷移先　******/
    private void moveToPoikatsutTopView(String url) {

        // Guards against a call before initWebView has found the view.
        if(contentWebView == null) return;

        contentWebView.loadUrl(url);
    }

    private void closeView(){

        finish();
    }

    // WebViewを閉じる際にネットワークエラーの結果を設定
    private void closeViewWithNetworkErrorResult() {
        // Hands result code 2 with an empty intent back to the caller before finishing.
        this.setResult(2, new Intent());
        finish();
    }

    private void moveDotMoneyView(String url) {
        PointExchangeFragment pointExchangeFragment = PointExchangeFragment.newInstance(url);
        // The fragment is added over content_layout and put on the back stack, so Back removes it;
        // the same slide animations are used for enter, exit and pop.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_top, R.anim.slide_out_top, R.anim.slide_in_top, R.anim.slide_out_top)
                .add(R.id.content_layout, pointExchangeFragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onPointExchangeDismiss() {}

    @Override
    public void movePoikatsuTop() {
        // ポイ活TopのURL取得
        getPoikatsuSessionUrl();

    }

    /*************** 動画広告 ***************/

    private void openAd() {

        // -1 marks "never fetched". Only the interstitial ratio is checked here; which ad type is
        // shown is decided by AdManager.getAdType.
        int interstitialRatio = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext()).getInt("AD_RATIO_INTERSTITIAL", -1);
        // セッションに保存されている値がない場合はAPIを叩いて取得
        if (interstitialRatio < 0) {
            Log.d(LOG_TAG, "ポイ活マスタ値なし");
            getPoikatsuMaster();
        } else {
            // The progress dialog is dismissed by the listener's onAdLoaded or onFailed.
            CustomProgressDialog.show(this);
            // The listener is set before the ad is shown so its callbacks reach this screen.
            UnityAdManager.getInstance().setManagerListener(managerListener);
            if (AdManager.getInstance().getAdType() == AdManager.AdType.INTERSTITIAL) {
                UnityAdManager.getInstance().showInterstitialAd(this, true);
                Log.d(LOG_TAG, "openAd showInterstitialAd");
            } else {
                UnityAdManager.getInstance().showRewardedAd(this, true);
                Log.d(LOG_TAG, "openAd showRewardedAd");
            }
        }
    }

    private final AdManager.AdManagerListener managerListener = new AdManager.AdManagerListener() {
        @Override
        public void onAdLoaded(AdManager.AdType type) {
            ReproHelper.shared().track(REvent.Poikatsu.ACTION_POIKATSU_AD_LOAD);
            SC2EventHelper.getInstance().sendCustomEvent(SC2Event.Poikatsu.ACTION_POIKATSU_AD_LOAD);
            CustomProgressDialog.dismissDialog();
        }

        @Override
        public void onAdHidden(AdManager.AdType type) {
            ReproHelper.shared().track(REvent.Poikatsu.ACTION_POIKATSU_AD_COMPLETE);
            SC2EventHelper.getInstance().sendCustomEvent(SC2Event.Poikatsu.ACTION_POIKATSU_AD_COMPLETE);
            // An empty param runs "javascript:videoAdWatchedListener()" on the page.
            callJsFunction(FUNCTION_VIDEOAD_WATCHED, "");
        }

        @Override
        public void onFailed(AdManager.AdType type, int error) {
            // The error code becomes the argument, e.g. error 3 runs
            // "javascript:videoAdErrorListener(3)".
            callJsFunction(FUNCTION_VIDEOAD_ERROR, String.valueOf(error));
            CustomProgressDialog.dismissDialog();
        }
    };

    /**
     * Js関数callback
     * @param funcName js側関数名
     * @param param パラメーター
     */
    private void callJsFunction(final String funcName, final String param) {

        // Ad callbacks can arrive after the view is gone, so a null view skips the call.
        if (contentWebView == null) {
            Log.d(LOG_TAG, "call js function. webView is null.");
            return;
        }

        Log.d(LOG_TAG, String.format("javascript:%s(%s)", funcName, param));

        // javascript関数実行
        contentWebView.evaluateJavascript(String.format("javascript:%s(%s)", funcName, param), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                Log.d(LOG_TAG, "replay: " + s);
            }
        });
    }

    /*************** API関連 ***************/
    private void getPoikatsuSessionUrl() {

        CustomProgressDialog.show(this);
        MainThreadCallback callback = new MainThreadCallback() {
            @Override
            public void onFail(Exception e) {
                // On failure, the previous loadUrl is reloaded so the page is not left blank.
                CustomProgressDialog.dismissDialog();
                //エラーの場合は、ポイ活のURLでViewを更新
                moveToPoikatsutTopView(loadUrl);
            }

            @Override
            public void onSuccess(JSONObject response) {
                CustomProgressDialog.dismissDialog();

                SessionUrlVo vo = new SessionUrlVo(response);

                // Only status "200" replaces loadUrl; any other status reloads the old URL.
                if(vo.getStatus_code().equals("200")) {
                    loadUrl = vo.getUrl();
                }

                moveToPoikatsutTopView(loadUrl);

            }
        };
        ApiAccessorImpl.getInstance().callGetAccountSessionurlApi("poikatsu", callback);
    }

    private void getPoikatsuMaster() {
        CustomProgressDialog.show(this);

        MainThreadCallback callback = new MainThreadCallback() {
            @Override
            public void onFail(Exception e) {
                CustomProgressDialog.dismissDialog();
                CustomAlertDialog.createDefaultDialog(PoikatsuActivity.this, ResourceUtil.getString(R.string.error_connection_retry))
                        .show();
            }

            @Override
            public void onSuccess(JSONObject response) {
                CustomProgressDialog.dismissDialog();

                PoikatsuMasterVo vo = new PoikatsuMasterVo(response);

                // On a non-200 response, nothing is stored, so the next openAd call queries the
                // master again.
                if(!vo.getResponseCode().equals("200")) {
                    CustomProgressDialog.dismissDialog();
                    CustomAlertDialog.createDefaultDialog(PoikatsuActivity.this, ResourceUtil.getString(R.string.error_connection_retry))
                            .show();
                    return;
                }

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("AD_RATIO_INTERSTITIAL", vo.getInterstitialAdsRate());
                editor.putInt("AD_RATIO_REWARDED", vo.getRewardedAdsRate());
                // commit writes synchronously, so the openAd call below reads the new ratio rather
                // than -1.
                editor.commit();

                // Runs openAd again, which now goes to the branch that shows the ad as long as the
                // stored ratio is not negative.
                openAd();

            }

        };

        ApiAccessorImpl.getInstance().callPoikatsuMasterApi(callback);

    }
}
