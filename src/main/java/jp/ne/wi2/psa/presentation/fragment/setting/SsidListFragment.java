/*
 * Shows the list of available SSIDs in a WebView under a header with a back button. When the view
 * is created it asks the API for a session URL keyed "ssidlist". On a 200 status it loads that URL
 * with the stored service id appended. On a 404, any other status or a failure it shows an error
 * dialog instead. Links that ask for a new window open in an external app rather than in the
 * WebView. The dialog and the WebView are kept in fields so onDestroyView can dismiss and clean
 * them up.
 */
package jp.ne.wi2.psa.presentation.fragment.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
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

public class SsidListFragment extends Fragment {

    private AlertDialog customAlertDialog = null;
    private CanScrollWebView contentWebView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_menu_common_webview, container, false);

        CustomTextView headerTitle = rootView.findViewById(R.id.menu_common_webview_service_header).findViewById(R.id.header_title);
        headerTitle.setText(R.string.available_ssid_list);

        rootView.findViewById(R.id.menu_common_webview_service_header).findViewById(R.id.header_back_button).setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        contentWebView = rootView.findViewById(R.id.menu_common_webview);
        // A plain WebViewClient keeps ordinary link navigation inside this WebView instead of
        // handing it to another app.
        contentWebView.setWebViewClient(new WebViewClient());
        contentWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                String url = view.getHitTestResult().getExtra();
                if (url == null) {
                    return false;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
                return false;
            }
        });
        // The request runs each time the view is created, so returning from the back stack fetches
        // a fresh session URL.
        getSessionUrl();
        return rootView;
    }

    /**
     * セッションURLを取得
     */
    private void getSessionUrl(){
        ApiAccessorImpl.getInstance().callGetAccountSessionurlApi("ssidlist",new MainThreadCallback() {
            @Override
            public void onFail(Exception e) {
                // Both callbacks dismiss the progress dialog first, whatever the outcome.
                CustomProgressDialog.dismissDialog();
                // The activity may be gone or destroyed by the time the response arrives. The
                // dialog is then skipped, since it needs a live activity.
                if (getActivity() != null && !getActivity().isDestroyed()) {
                    customAlertDialog = CustomAlertDialog.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.communication_error));
                    customAlertDialog.show();
                }
            }

            @Override
            public void onSuccess(JSONObject response) {
                CustomProgressDialog.dismissDialog();

                SessionUrlVo sessionUrlVo = new SessionUrlVo(response);
                String statusCode = sessionUrlVo.getStatus_code();
                if (statusCode.equals("200")) {

                    // ローカルからサービスIDを取得
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());

                    // WebViewにセッションURL適用
                    String sessionUrl = sessionUrlVo.getUrl() + "&service_id=" + prefs.getInt("SERVICE_ID", 0);
                    // The suffix is joined with "&", which expects the returned URL to already
                    // carry a query string. With SERVICE_ID stored as 12 the suffix is
                    // "&service_id=12", and it is 0 when no id is stored.
                    contentWebView.loadUrl(sessionUrl);
                    contentWebView.getSettings().setJavaScriptEnabled(true);
                    contentWebView.getSettings().setSupportMultipleWindows(true);

                }else if (statusCode.equals("404")) {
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
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps an open error dialog from outliving this view.
        if (customAlertDialog != null) {
            customAlertDialog.dismiss();
        }
        if (contentWebView != null) {
            contentWebView.cleanupSelf();
        }
        super.onDestroyView();
    }
}
