/*
 * Shows an account-specific MAC address management page in a WebView. When the view is created it
 * asks the API accessor for a session URL under the key "macmanagement" and loads that URL when
 * the status is "200". Status "404" shows a not-registered dialog, any other status an
 * unknown-error dialog, and a failed request a retry dialog, each only while the activity is
 * alive. The last dialog shown is kept so onDestroyView can dismiss it along with cleaning up the
 * WebView. Links that ask for a new window open in an external app.
 */
package jp.ne.wi2.psa.presentation.fragment.setting;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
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

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;
import jp.ne.wi2.psa.presentation.fragment.base.BaseInputFragment;
import jp.ne.wi2.psa.service.logic.api.MainThreadCallback;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;
import jp.ne.wi2.psa.service.logic.vo.api.SessionUrlVo;
import jp.ne.wi2.psa.view.CanScrollWebView;
import jp.ne.wi2.psa.view.CustomAlertDialog;
import jp.ne.wi2.psa.view.CustomProgressDialog;
import jp.ne.wi2.psa.view.CustomTextView;

import org.json.JSONObject;

/**
 * Macアドレス管理の画面
 */
public class MacAddressManagementFragment extends BaseInputFragment {

    /**
     * ビューの定義
     */
    private CanScrollWebView contentWebView;

    /**
     * Holds the most recent error dialog; each error path overwrites it, and onDestroyView
     * dismisses whichever one is current.
     */
    private AlertDialog customAlertDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_common_webview, container, false);
        View includeView = view.findViewById(R.id.menu_common_webview_service_header);
        CustomTextView textView = includeView.findViewById(R.id.header_title);
        textView.setText(R.string.mac_address_management);

        // 戻るボタンの設定
        includeView.findViewById(R.id.header_back_button).setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View view) {
                popBackStack();
            }
        });

        contentWebView = view.findViewById(R.id.menu_common_webview);
        // Enabling multiple windows and JavaScript makes links that open new windows reach
        // onCreateWindow below instead of loading in place.
        contentWebView.getSettings().setSupportMultipleWindows(true);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps ordinary link navigation inside this WebView rather than
        // handing it to a browser.
        contentWebView.setWebViewClient(new WebViewClient());
        contentWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean
                    isUserGesture, Message resultMsg) {
                // 新しいウィンドウはブラウザで開く
                String url = view.getHitTestResult().getExtra();
                if (url != null) {
                    try {
                        // ActivityNotFoundException is caught and ignored, so a URL no installed
                        // app can open simply does nothing.
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // 開けるアプリがない場合は何もしない
                    }
                }
                // Returning false tells the WebView no new window was created, so resultMsg is
                // never sent.
                return false;
            }
        });


        ApiAccessorImpl apiAccessor = ApiAccessorImpl.getInstance();
        // Shown before the request; both callbacks dismiss it before doing anything else.
        CustomProgressDialog.show(getActivity());
        apiAccessor.callGetAccountSessionurlApi("macmanagement", new MainThreadCallback() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                CustomProgressDialog.dismissDialog();
                SessionUrlVo vo = new SessionUrlVo(jsonObject);
                //レスポンスコード
                String responseCode = vo.getStatus_code();
                // Only "200" loads the page; every other code leaves the WebView blank behind an
                // error dialog.
                if (responseCode.equals("200")) {
                    contentWebView.loadUrl(vo.getUrl());
                } else if (responseCode.equals("404")) {
                    //未登録
                    if (getActivity() != null && !getActivity().isDestroyed()) {
                        customAlertDialog = CustomAlertDialog.createDefaultDialog(
                                getActivity(), ResourceUtil.getString(
                                        R.string.error_id_not_found));
                        customAlertDialog.show();
                    }
                } else {
                    //エラー
                    if (getActivity() != null && !getActivity().isDestroyed()) {
                        customAlertDialog = CustomAlertDialog.createDefaultDialog(
                                getActivity(), ResourceUtil.getString(R.string.error_unknown));
                        customAlertDialog.show();
                    }
                }
            }

            @Override
            public void onFail(Exception ex) {
                CustomProgressDialog.dismissDialog();
                if (getActivity() != null && !getActivity().isDestroyed()) {
                    customAlertDialog = CustomAlertDialog.createDefaultDialog(getActivity(),
                            ResourceUtil.getString(R.string.error_connection_retry));
                    customAlertDialog.show();
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Dismissing here stops an error dialog from outliving the view it was shown over.
        if (customAlertDialog != null) {
            customAlertDialog.dismiss();
        }
        if (contentWebView != null) {
            // Cleanup runs before super.onDestroyView() while the WebView reference is still
            // valid.
            contentWebView.cleanupSelf();
        }
        super.onDestroyView();
    }

}
