/*
 * Shows a web page for changing the password inside a header screen with a back button. It first
 * asks the session URL API for a "passwordchange" URL behind a progress dialog, then loads that
 * URL into the WebView on status 200 or shows an error dialog otherwise. Links that request a new
 * window are not opened in the WebView but handed to an external app through an ACTION_VIEW
 * intent. onDestroyView dismisses the last dialog stored in the field and lets the WebView clean
 * itself up.
 */
package jp.ne.wi2.psa.presentation.fragment.setting;

import android.app.AlertDialog;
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
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;
import jp.ne.wi2.psa.service.logic.api.MainThreadCallback;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;
import jp.ne.wi2.psa.service.logic.vo.api.SessionUrlVo;
import jp.ne.wi2.psa.view.CanScrollWebView;
import jp.ne.wi2.psa.view.CustomAlertDialog;
import jp.ne.wi2.psa.view.CustomProgressDialog;
import jp.ne.wi2.psa.view.CustomTextView;

import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment {

    private String LOG_TAG = "ChangePasswordFragment";
    /**
     * Created in onCreateView; the API success callback loads into it and onDestroyView cleans it
     * up.
     */
    private CanScrollWebView contentWebView;
    /**
     * Holds the latest error dialog so onDestroyView can dismiss it if the view goes away while it
     * is still showing.
     */
    private AlertDialog customAlertDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_common_webview, container, false);

        ((CustomTextView) view.findViewById(R.id.menu_common_webview_service_header).findViewById(R.id.header_title)).setText(R.string.confirm_change_password);
        view.findViewById(R.id.menu_common_webview_service_header).findViewById(R.id.header_back_button).setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        contentWebView = (CanScrollWebView) view.findViewById(R.id.menu_common_webview);

        // With multiple windows supported, links that ask for a new window reach onCreateWindow
        // below instead of loading in place.
        contentWebView.getSettings().setSupportMultipleWindows(true);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps ordinary link navigation inside this WebView rather than
        // opening a browser.
        contentWebView.setWebViewClient(new WebViewClient());
        contentWebView.setWebChromeClient(new WebChromeClient() {
                                              @Override
                                              public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {

                                                  try {
                                                      // The hit-test extra holds the URL of the link that
                                                      // was touched; any exception while parsing or
                                                      // launching it is only logged.
                                                      String url = view.getHitTestResult().getExtra();
                                                      view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                                  } catch (Exception e) {
                                                      Log.d(LOG_TAG, "WebChromeClient error. " + e.getMessage());
                                                  }
                                                  // Returning false tells the WebView that no new
                                                  // window was created, so resultMsg is never sent.
                                                  return false;
                                              }
                                          }

        );

        ApiAccessorImpl api = ApiAccessorImpl.getInstance();
        // The progress dialog shown here is dismissed first in both onFail and onSuccess.
        CustomProgressDialog.show(getActivity());
        // "passwordchange" selects which session URL the API returns.
        api.callGetAccountSessionurlApi("passwordchange", new MainThreadCallback() {
            @Override
            public void onFail(Exception e) {
                CustomProgressDialog.dismissDialog();
                // The callback can arrive after the activity is gone, so the dialog is only built
                // for a live activity.
                if (getActivity() != null && !getActivity().isDestroyed()) {
                    customAlertDialog = CustomAlertDialog.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.error_connection_retry));
                    customAlertDialog.show();
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                CustomProgressDialog.dismissDialog();
                SessionUrlVo vo = new SessionUrlVo(jsonObject);
                String statusCode = vo.getStatus_code();
                // Only "200" loads the page; "404" gets its own message, and every other status,
                // including "201", shows the unknown-error dialog.
                if (statusCode.equals("200")) {
                    contentWebView.loadUrl(vo.getUrl());

                } else if (statusCode.equals("404")) {
                    if (getActivity() != null && !getActivity().isDestroyed()) {
                        customAlertDialog = CustomAlertDialog.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.error_id_not_found));
                        customAlertDialog.show();
                    }
                } else {
                    if (getActivity() != null && !getActivity().isDestroyed()) {
                        customAlertDialog = CustomAlertDialog.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.error_unknown));
                        customAlertDialog.show();
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        if (customAlertDialog != null) {
            customAlertDialog.dismiss();
        }
        if (contentWebView != null) {
            // Tears down the WebView, which was loading pages with JavaScript enabled.
            contentWebView.cleanupSelf();
        }

        super.onDestroyView();
    }

}
