/*
 * Hosts a point-exchange web page in a WebView and closes when the page navigates to app-specific
 * scheme URLs. The URL comes from the KEY_URL argument set by newInstance, or from a string
 * resource when there are no arguments. Ordinary navigations and new-window requests both pass
 * through webViewHandling. It either pops this fragment and notifies the host activity through
 * PointExchangeFragmentListener, or finishes the activity; other URLs load in the same WebView.
 * The header close button pops the fragment and reports a dismiss.
 */
package jp.ne.wi2.psa.presentation.fragment.home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;
import jp.ne.wi2.psa.view.CanScrollWebView;
import jp.ne.wi2.psa.view.CloseKeyboardMethod;

/**
 * ポイント交換ウェブビューFragmentです。
 */
public class PointExchangeFragment extends Fragment {

    /** ログTAG */
    private String LOG_TAG = PointExchangeFragment.class.getSimpleName();

    /** 引数キー */
    public static final String KEY_URL = "KEY_URL_POINT";

    /** ウェブビュー */
    private CanScrollWebView contentWebView;
    /**
     * Default page, replaced in initWebView by the KEY_URL value whenever arguments exist.
     */
    private String loadUrl = ResourceUtil.getString(R.string.url_dot_money);

    private PointExchangeFragmentListener listener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static PointExchangeFragment newInstance(String url) {
        PointExchangeFragment fragment = new PointExchangeFragment();

        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    public PointExchangeFragment() {
        // nop
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves listener null, and the pop paths
        // then skip the notification.
        if (context instanceof PointExchangeFragmentListener) {
            this.listener  = (PointExchangeFragmentListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d(LOG_TAG,"onCreateView");
        View poiPointsLayout =  inflater.inflate(R.layout.fragment_point_exchange, container, false);

        poiPointsLayout.findViewById(R.id.header_close_button).setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {
                closeView();
            }
        });

        initWebView(poiPointsLayout); //Webviewの初期化処理

        return poiPointsLayout;
    }

    private void initWebView(View poiPointsLayout) {
        // Web ポイント交換
        Bundle arguments = getArguments();
        if (arguments != null) {
            loadUrl = arguments.getString(KEY_URL);
            Log.d(LOG_TAG,"Bundle url: " + loadUrl);
        }

        contentWebView = poiPointsLayout.findViewById(R.id.point_webview);
        // Lets new-window links reach onCreateWindow below.
        contentWebView.getSettings().setSupportMultipleWindows(true);

        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.getSettings().setDomStorageEnabled(true);
        // Holds text at 100 percent, whatever the system font size.
        contentWebView.getSettings().setTextZoom(100);
        contentWebView.setWebViewClient(new WebViewClient());

        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(LOG_TAG,"shouldOverrideUrlLoading url:  " + url);

                // url処理
                if (webViewHandling(view, url)) {
                    return true;
                }

                view.loadUrl(url);
                return true;
            }
        });

        contentWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                // The link URL comes from requestFocusNodeHref, which puts the focused node's href
                // into the message data under the url key. Any exception, such as a missing
                // handler or URL, is logged and the request is refused with false.
                try {
                    Handler h  = view.getHandler();
                    Message msg = h.obtainMessage();
                    view.requestFocusNodeHref(msg);
                    String url = msg.getData().getString("url");

                    Log.d(LOG_TAG,"onCreateWindow url: " + url);

                    // url処理
                    if (webViewHandling(view, url)) {
                        return true;
                    }

                    view.loadUrl(url);
                    return true;
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.getMessage());
                }
                return false;
            }
        });

        contentWebView.loadUrl(loadUrl);
    }

    /**
     * Matching uses contains, so the marker can appear anywhere in the URL. Returns true when the
     * URL was taken as a command and must not be loaded.
     */
    private boolean webViewHandling(WebView view, String url) {
        if (url.contains("jp.ne.wi2.gigazo.smartpass://poikatsu-close"))  {
            closePoikatsuViews();
            return true;
        } else if (url.contains("jp.ne.wi2.gigazo.smartpass://poikatsu-top")) {
            movePoikatsuTop();
            return true;
        }
        return false;
    }

    /**
     * isAdded returns early once the fragment has left its activity, where
     * getParentFragmentManager would throw.
     */
    private void movePoikatsuTop() {
        if (!isAdded()) {
            return;
        }
        // Hides the keyboard before popping so it does not stay open over the screen below; the
        // listener is called after the pop has been queued.
        CloseKeyboardMethod.hideSoftKeyboard(getView());
        getParentFragmentManager().popBackStack();
        if (this.listener != null) {
            this.listener.movePoikatsuTop();
        }
    }

    private void closeView() {
        if (!isAdded()) {
            return;
        }
        CloseKeyboardMethod.hideSoftKeyboard(getView());
        getParentFragmentManager().popBackStack();
        if (this.listener != null) {
            this.listener.onPointExchangeDismiss();
        }
    }

    /**
     * Finishes the whole host activity, not just this fragment.
     */
    private void closePoikatsuViews() {
        if (!isAdded()){
            return;
        }
        getActivity().finish();
    }

    public interface PointExchangeFragmentListener {
        void onPointExchangeDismiss();
        void movePoikatsuTop();
    }
}
