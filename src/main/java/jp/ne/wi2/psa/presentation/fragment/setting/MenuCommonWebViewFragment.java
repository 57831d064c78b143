/*
 * Provides a reusable WebView screen. newInstance stores a title and URL in the argument bundle,
 * and onCreateView reads them back to set the header and load the page. Requests to open a new
 * window are passed to an external app. onDestroyView cleans up the WebView.
 */
package jp.ne.wi2.psa.presentation.fragment.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import jp.ne.wi2.psa.presentation.CustomOnClickListener;
import jp.ne.wi2.psa.view.CanScrollWebView;
import jp.ne.wi2.psa.view.CustomTextView;

/**
 * WebViewのFragment
 */
public class MenuCommonWebViewFragment extends Fragment {

    private final static String LOG_TAG = "MenuCommonWebViewFragment";

    private CanScrollWebView contentWebView;

    private static final String KEY_TITLE = "KEY_TITLE";

    private static final String KEY_URL = "KEY_URL";

    /**
     * Use this factory rather than the constructor: the argument bundle is restored by the
     * fragment framework, so title and URL survive the fragment being recreated.
     */
    public static MenuCommonWebViewFragment newInstance(String title, String url) {
        MenuCommonWebViewFragment fragment = new MenuCommonWebViewFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        if (contentWebView != null) {
            contentWebView.cleanupSelf();
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_common_webview, container, false);
        // Without arguments both stay "", giving a blank title and an empty URL load.
        String title = "";
        String url = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getString returns null for an absent key, so a bundle not built by newInstance can
            // yield null values here.
            title = bundle.getString(KEY_TITLE);
            url = bundle.getString(KEY_URL);
        }
        View includeView = view.findViewById(R.id.menu_common_webview_service_header);
        CustomTextView textView = includeView.findViewById(R.id.header_title);
        textView.setText(title);

        // 戻るボタンの設定
        includeView.findViewById(R.id.header_back_button).setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        contentWebView = view.findViewById(R.id.menu_common_webview);

        contentWebView.setWebViewClient(new WebViewClient());
        contentWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                // Any exception is caught and logged. A null hit-test URL makes Uri.parse throw,
                // and a URL no app can handle throws on startActivity.
                try {
                    // 新しいウィンドウはブラウザで開く
                    String url = view.getHitTestResult().getExtra();
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.getMessage());
                }

                // false tells the WebView no window was created, so resultMsg is not used.
                return false;
            }
        });
        // Set before loadUrl so new-window requests from the first page already route to
        // onCreateWindow. JavaScript is not enabled here, so its default of off applies, unlike
        // the MAC address screen.
        contentWebView.getSettings().setSupportMultipleWindows(true);
        contentWebView.loadUrl(url);
        return view;
    }
}
