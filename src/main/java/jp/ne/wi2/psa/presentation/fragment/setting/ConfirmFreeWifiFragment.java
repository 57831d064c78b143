/*
 * Shows a terms page in a WebView, using a session URL fetched from the API with the stored
 * service ID appended. The host of that URL is saved in allowedHost, which the WebViewClient uses
 * to decide which links stay in the WebView. Links to any other host, and requests to open a new
 * window, are handed to another app through an ACTION_VIEW intent. The agree button starts hidden
 * and is passed to the page's JavaScript interface. The "use Wi-Fi" button pushes the SSID list
 * screen.
 */
package jp.ne.wi2.psa.presentation.fragment.setting;

import android.content.ActivityNotFoundException;
import android.content.Context;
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
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;
import jp.ne.wi2.psa.presentation.MainJsInterface;
import jp.ne.wi2.psa.service.logic.api.MainThreadCallback;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;
import jp.ne.wi2.psa.service.logic.vo.api.SessionUrlVo;
import jp.ne.wi2.psa.view.CanScrollWebView;
import jp.ne.wi2.psa.view.CustomAlertDialog;
import jp.ne.wi2.psa.view.CustomImageButton;
import jp.ne.wi2.psa.view.CustomProgressDialog;
import jp.ne.wi2.psa.view.CustomTextView;

import org.json.JSONObject;

public class ConfirmFreeWifiFragment extends Fragment {

	private static final String LOG_TAG = ConfirmFreeWifiFragment.class.getSimpleName();

	private Context mContext;

	private CanScrollWebView contentWebView;

	/**
	 * Null until the session URL arrives, so before then every link that is not a redirect is
	 * handed to another app.
	 */
	private String allowedHost;

	@Override
	public void onDestroyView() {
		if (contentWebView != null) {
			// Releases the WebView through its own cleanup when the view goes away.
			contentWebView.cleanupSelf();
		}
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 表示するフレームを生成
		View fragmentView = inflater.inflate(R.layout.fragment_menu_confirm_free_wifi, container, false);

		// ヘッダー設定
		CustomTextView headerText = (CustomTextView) fragmentView.findViewById(R.id.confirm_free_wifi_header).findViewById(
				R.id.header_title);
		headerText.setText(R.string.confirm_agree_term_of_free_wifi);
		// 戻るボタンリスナー設定
		fragmentView.findViewById(R.id.confirm_free_wifi_header).findViewById(R.id.header_back_button)
				.setOnClickListener(new CustomOnClickListener() {
					@Override
					public void doClick(View v) {
						getFragmentManager().popBackStack();
					}
				});

		// Webviewに利用規約を表示する
		contentWebView = (CanScrollWebView) fragmentView.findViewById(R.id.confirm_free_wifi_webview);

		// Links on the terms host stay inside this WebView; any other link is handed to another app.
		contentWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// A redirect (such as the session URL's own) loads as it is.
				if (request.isRedirect()) {
					return false;
				}
				// Non-redirect requests go through the same host check as the string-based
				// overload.
				return shouldOverrideUrlLoading(view, request.getUrl().toString());
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				// The host comparison ignores case, so a link whose host differs from allowedHost
				// only in letter case still loads here.
				if (allowedHost != null && allowedHost.equalsIgnoreCase(uri.getHost())) {
					return false;
				}
				try {
					// If no app can handle the link, the exception is swallowed and the link is
					// dropped; returning true stops the WebView from loading it either way.
					view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException ignored) {
				}
				return true;
			}
		});

		contentWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
				// The URL comes from the element last hit, such as a tapped link; when there is
				// none, the window request is declined.
				String url = view.getHitTestResult().getExtra();
				if (url == null) {
					return false;
				}
				view.getContext().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				// Returning false means no new WebView window is created; the link has already
				// been handed to another app.
				return false;
			}
		});

		final CustomImageButton agreeButton = (CustomImageButton) fragmentView.findViewById(R.id.confirm_free_wifi_agree);
		// Hidden at first; the JavaScript interface below receives the button.
		agreeButton.setVisibility(View.GONE);

		// Multiple-window support has to be on for onCreateWindow to be called; JavaScript is
		// needed for the interface.
		contentWebView.getSettings().setSupportMultipleWindows(true);
		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.addJavascriptInterface(
				new MainJsInterface(getActivity(), agreeButton),
				ResourceUtil.getString(R.string.webview_js_interface));

		getSessionUrl();

		// When the debug flag is set, the button is disabled and dimmed with a colour filter.
		if (ResourceUtil.getBoolean(R.bool.debug_js_interface_flag)) {
			agreeButton.setEnabled(false);
			agreeButton.setColorFilter(0xAA808080);
		}

		// Wi-Fi利用ボタン
		CustomTextView useWifiButton = (CustomTextView) fragmentView.findViewById(R.id.confirm_free_wifi_use_wifi);

		useWifiButton.setText(R.string.confirm_free_wifi_use_wifi);
		useWifiButton.setHighlight(true);
		useWifiButton.setOnClickListener(new CustomOnClickListener() {
			@Override
			public void doClick(View v) {
				SsidListFragment fragment = new SsidListFragment();
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				// The same slide-out-right animation is used for exit and pop-exit here.
				transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right);
				transaction.replace(R.id.menu_container, fragment).addToBackStack(null).commit();
			}
		});

		return fragmentView;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Stored when the fragment is attached.
		mContext = context;
	}

	private void getSessionUrl() {
		ApiAccessorImpl apiAccessor = ApiAccessorImpl.getInstance();
		final MainThreadCallback callback = new MainThreadCallback() {
			@Override
			public void onFail(Exception e) {
				CustomProgressDialog.dismissDialog();
				if (getActivity() != null
						&& !getActivity().isDestroyed()) {
					CustomAlertDialog
							.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.communication_error)).show();
				}
			}

			@Override
			public void onSuccess(JSONObject response) {
				CustomProgressDialog.dismissDialog();
				SessionUrlVo rs = new SessionUrlVo(response);
				String responseCode = rs.getStatus_code();
				if (responseCode.equals("200")) {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
					// The service ID is read from the default shared preferences and falls back to
					// 0 when it was never stored; an ID of 3 adds "&service_id=3" to the returned
					// URL.
					String sessionUrl = rs.getUrl() + "&service_id=" + sp.getInt("SERVICE_ID", 0);
					// Set before loadUrl, so links on the first page are already checked against
					// this host.
					allowedHost = Uri.parse(sessionUrl).getHost();
					contentWebView.loadUrl(sessionUrl);
				} else if (responseCode.equals("404")){
					if (getActivity() != null
							&& !getActivity().isDestroyed()) {
						CustomAlertDialog
								.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.error_id_not_found)).show();
					}
				} else {
					if (getActivity() != null
							&& !getActivity().isDestroyed()) {
						CustomAlertDialog
								.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.error_unknown)).show();
					}
				}
			}
		};
		// The fetch starts without a progress dialog; the dismiss calls in the callbacks close any
		// dialog that is already open.
		apiAccessor.callGetAccountSessionurlApi("termsofwicert",callback);
	}
}
