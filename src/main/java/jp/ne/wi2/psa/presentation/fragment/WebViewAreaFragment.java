/*
 * Shows a web page in a scrollable WebView, with an optional toolbar title. The URL and title
 * travel through the fragment arguments set by newInstance, are read back in onCreate, and
 * onCreateView uses them to load the page and to decide whether the app bar appears. Link clicks
 * are reloaded in the same WebView. Pages that ask for a new window get a temporary WebView, and
 * the first URL it starts is handed to an ACTION_VIEW intent. The WebView is released in
 * onDestroyView through cleanupSelf.
 */
package jp.ne.wi2.psa.presentation.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.appbar.AppBarLayout;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.StringUtil;
import jp.ne.wi2.psa.view.CanScrollWebView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WebViewAreaFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WebViewAreaFragment extends Fragment {

    private static final String TAG = WebViewAreaFragment.class.getSimpleName();

    /**
     * Bundle keys written by newInstance and read by onCreate; both sides must use the same
     * strings.
     */
    private static final String URL = "url";
    private static final String TITLE = "title";
    private String mUrl;
    private String mTitle;

    private CanScrollWebView mWebView;

    private OnFragmentInteractionListener mListener;

    public WebViewAreaFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param url   Url.
     * @return A new instance of fragment WebViewAreaFragment.
     */
    public static WebViewAreaFragment newInstance(String url, String title) {
        Log.d(TAG, "newInstance");
        WebViewAreaFragment fragment = new WebViewAreaFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        args.putString(TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null title makes onCreateView hide the app bar.
     */
    public static WebViewAreaFragment newInstance(String url) {
        return newInstance(url, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Without arguments, mUrl and mTitle stay null, and the null title hides the app bar.
        if (getArguments() != null) {
            mUrl = getArguments().getString(URL);
            mTitle = getArguments().getString(TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_area_web_view, container, false);

        mWebView = view.findViewById(R.id.webview);
        mWebView.loadUrl(mUrl);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {
            // Every navigation is reloaded in this same WebView, so links stay inside the
            // fragment; returning true tells the WebView that this handler took the load.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Geolocation Permissions
                callback.invoke(origin, true, false);
            }

            // Runs for links or scripts that ask for a new window, which the multiple-window
            // setting below enables. A bare WebView is returned through the WebViewTransport so
            // the platform loads the new window's URL into it, and that WebView's client catches
            // the page start and forwards the URL to another app.
            @Override
            public boolean onCreateWindow(final WebView wv, boolean isDialog, boolean isUserGesture,
                                                        Message resultMsg) {
                final Context context = wv.getContext();
                final WebView targetWV = new WebView(context);
                targetWV.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        if (StringUtil.isNotBlank(url)) {
                            Uri uri = Uri.parse(url);
                            String host = uri.getHost();
                            if ("www.google.com".equals(host)) {
                                url = url.replace(host, "maps.google.com");
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            try {
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Log.e(TAG, e.getMessage());
                            } finally {
                                targetWV.stopLoading();
                                targetWV.setWebViewClient(null);
                                targetWV.setWebChromeClient(null);
                                targetWV.destroy();
                            }
                        }
                        super.onPageStarted(view, url, favicon);
                    }
                });
                WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
                transport.setWebView(targetWV);
                // Sending the message completes the window request; returning true reports that a
                // window was supplied.
                resultMsg.sendToTarget();
                return true;
            }
        });
        // Without this setting onCreateWindow is not called, and new-window links load in place.
        mWebView.getSettings().setSupportMultipleWindows(true);

        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        AppBarLayout appBarLayout = view.findViewById(R.id.app_bar_layout);
        FragmentActivity aty = getActivity();
        // The toolbar becomes the activity's action bar only for a non-empty title and an
        // AppCompatActivity host; in every other case the whole app bar is GONE.
        if(mTitle != null && !mTitle.isEmpty() && aty instanceof AppCompatActivity) {
            toolbar.setTitle(mTitle);
            AppCompatActivity activity = (AppCompatActivity)aty;
            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            appBarLayout.setVisibility(View.VISIBLE);
        }
        else {
            appBarLayout.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Forwards to mListener only when one is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Returns null until onCreateView has run.
     */
    public CanScrollWebView getWebView() {
        return mWebView;
    }

    @Override
    public void onDestroyView() {
        // mWebView is null when no view was ever created.
        if(mWebView != null) {
            mWebView.cleanupSelf();
        }
        super.onDestroyView();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
