/*
 * Shows a terms page in a WebView and reports the user's choice to the parent fragment manager as
 * a fragment result under KEY_RESULT_ADD_AREA. newInstance stores a request code and profile type
 * in the arguments, onViewCreated copies them into fields, and each exit path (back key, header
 * back button, agree dialog OK) sends a bundle of result code, request code and profile type, then
 * pops the back stack. The page URL comes from a session-URL API call started in onCreateView, and
 * its host is kept so openOutsideContent can keep same-host links inside and open the rest in
 * other apps. Agreeing sets SETTING_FREE_WIFI and copies stored SSID data in shared preferences.
 */
package jp.ne.wi2.psa.presentation.fragment.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.common.util.StringUtil;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;
import jp.ne.wi2.psa.presentation.MainJsInterface;
import jp.ne.wi2.psa.presentation.fragment.setting.SsidListFragment;
import jp.ne.wi2.psa.service.facade.dto.wifi.ProfileDto;
import jp.ne.wi2.psa.service.logic.api.MainThreadCallback;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;
import jp.ne.wi2.psa.service.logic.vo.api.SessionUrlVo;
import jp.ne.wi2.psa.view.CanScrollWebView;
import jp.ne.wi2.psa.view.CustomAlertDialog;
import jp.ne.wi2.psa.view.CustomImageButton;
import jp.ne.wi2.psa.view.CustomProgressDialog;
import jp.ne.wi2.psa.view.CustomTextView;

import org.json.JSONObject;

public class AddAreaAgreementFragment extends Fragment {

    /**
     * Request key that the parent listens on; the other three name the entries inside the result
     * bundle.
     */
    public final static String KEY_RESULT_ADD_AREA = "KEY_RESULT_ADD_AREA";
    public final static String KEY_RESULT_REQUEST_CODE = "KEY_RESULT_REQUEST_CODE";
    public final static String KEY_RESULT_PROFILE_TYPE = "KEY_RESULT_PROFILE_TYPE";
    public final static String KEY_RESULT_CODE = "KEY_RESULT_CODE";

    /**
     * Defaults used until onViewCreated reads the arguments; there a missing profile type becomes
     * an empty string, not BASIC.
     */
    private int requestCode = 0;
    private String profileType = ProfileDto.ProfileType.BASIC.toString();
    private CanScrollWebView contentWebView;
    /**
     * Host of the loaded terms URL, set only on a 200 response; while it is null,
     * openOutsideContent sends every overridden URL to another app.
     */
    private String contentHost;
    public AddAreaAgreementFragment() {
        // nop
    }

    public static AddAreaAgreementFragment newInstance(int requestCode, String profileType) {
        AddAreaAgreementFragment fragment = new AddAreaAgreementFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_RESULT_REQUEST_CODE, requestCode);
        args.putString(KEY_RESULT_PROFILE_TYPE, profileType);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onDestroyView() {
        if(contentWebView != null) {
            contentWebView.cleanupSelf();
        }
        super.onDestroyView();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_menu_confirm_free_wifi, container, false);

        // キーリスナー（バックキー押下時はキャンセル結果を返して戻る）
        view.setOnKeyListener((v, keyCode, event) -> {
            // Only the ACTION_DOWN of the back key sends the cancel result, so one press is
            // reported once; the listener returns true for every key event, including the matching
            // ACTION_UP, so none pass on.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_RESULT_CODE, Activity.RESULT_CANCELED);
                bundle.putInt(KEY_RESULT_REQUEST_CODE, requestCode);
                bundle.putString(KEY_RESULT_PROFILE_TYPE, profileType);
                getParentFragmentManager().setFragmentResult(KEY_RESULT_ADD_AREA, bundle);
                getFragmentManager().popBackStack();
            }
            return true;
        });

        // The root view must hold focus for the key listener above to receive the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        CustomTextView headerTitle = view.findViewById(R.id.confirm_free_wifi_header).findViewById(R.id.header_title);
        headerTitle.setText(R.string.confirm_free_wifi_header);

        view.findViewById(R.id.confirm_free_wifi_header).findViewById(R.id.header_back_button).setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {
                // Sends the same cancel result as the back key.
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_RESULT_CODE, Activity.RESULT_CANCELED);
                bundle.putInt(KEY_RESULT_REQUEST_CODE, requestCode);
                bundle.putString(KEY_RESULT_PROFILE_TYPE, profileType);
                getParentFragmentManager().setFragmentResult(KEY_RESULT_ADD_AREA, bundle);
                getFragmentManager().popBackStack();
            }
        });

        contentWebView = view.findViewById(R.id.confirm_free_wifi_webview);
        contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Redirects are left to the WebView, so a server redirect loads in place instead
                // of opening another app; other navigations go through the host check.
                if (request.isRedirect()) {
                    return false;
                }
                return openOutsideContent(view, request.getUrl());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Older callback without a request object, so every URL goes through the host
                // check with no redirect test.
                return openOutsideContent(view, Uri.parse(url));
            }
        });
        contentWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                // The hit test gives the link the user touched; with none, the window request is
                // refused. Even after the link is opened in another app, false is returned, so no
                // new WebView window is created.
                String url = view.getHitTestResult().getExtra();
                if (url == null) {
                    return false;
                }
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException ignored) {
                }
                return false;
            }
        });
        // Lets links that ask for a new window reach onCreateWindow above.
        contentWebView.getSettings().setSupportMultipleWindows(true);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.setBackgroundColor(Color.TRANSPARENT);
        // Starts the API call; the page loads only when it answers with status 200.
        getSessionUrl();

        CustomImageButton agreeButton = view.findViewById(R.id.confirm_free_wifi_agree);
        agreeButton.setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {
                // The preference write uses apply, which does not wait for the disk, so the
                // progress dialog is dismissed right away; the result is sent only after the user
                // taps OK.
                CustomProgressDialog.show(getActivity());
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("SETTING_FREE_WIFI", true);

                //Free-WiFiのssid情報をコピー
                if(StringUtil.isNotBlank(pref.getString("NOT_AGREE_FREE_WIFI_SSID_LIST", ""))) {
                    editor.putString("AGREE_FREE_WIFI_SSID_LIST", pref.getString("NOT_AGREE_FREE_WIFI_SSID_LIST", ""));
                    editor.putString("WIFI_AUTH_INFO_UPDATE_DATE", pref.getString("NOT_AGREE_FREE_WIFI_UPDATE_DATE", ""));
                }

                editor.apply();

                CustomProgressDialog.dismissDialog();
                new AlertDialog.Builder(getActivity())
                        .setMessage(ResourceUtil.getString(R.string.agree_terms_of_free_wifi))
                        .setPositiveButton(ResourceUtil.getString(R.string.dialog_button_ok), (dialog, which) -> {
                            Bundle bundle = new Bundle();
                            bundle.putInt(KEY_RESULT_CODE, Activity.RESULT_OK);
                            bundle.putInt(KEY_RESULT_REQUEST_CODE, requestCode);
                            bundle.putString(KEY_RESULT_PROFILE_TYPE, profileType);
                            getParentFragmentManager().setFragmentResult(KEY_RESULT_ADD_AREA, bundle);
                            getFragmentManager().popBackStack();
                        }).create().show();
            }
        });

        // The JavaScript interface is given the activity and the agree button, under a name taken
        // from a string resource.
        contentWebView.addJavascriptInterface(new MainJsInterface(getActivity(), agreeButton), ResourceUtil.getString(R.string.webview_js_interface));
        // When the debug flag resource is true, the agree button starts disabled and tinted with a
        // color filter.
        if(ResourceUtil.getBoolean(R.bool.debug_js_interface_flag)) {
            agreeButton.setEnabled(false);
            agreeButton.setColorFilter(0xAA808080);
        }
        CustomTextView useWifiButton = view.findViewById(R.id.confirm_free_wifi_use_wifi);
        useWifiButton.setText(R.string.confirm_free_wifi_use_wifi);
        useWifiButton.setHighlight(true);

        useWifiButton.setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {
                // Shows the progress dialog and adds SsidListFragment into menu_container on top
                // of this fragment; the back stack entry lets back return here.
                CustomProgressDialog.show(getActivity());
                getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right,
                                R.anim.slide_in_right, R.anim.slide_out_right)
                        .add(R.id.menu_container, new SsidListFragment())
                        .addToBackStack(null)
                        .commit();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are read after onCreateView, which works because the listeners above read
        // requestCode and profileType when they fire, not when they are built.
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.requestCode = arguments.getInt(KEY_RESULT_REQUEST_CODE, 0);
            this.profileType = arguments.getString(KEY_RESULT_PROFILE_TYPE, "");
        }
    }

    private boolean openOutsideContent(WebView view, Uri uri) {
        if (contentHost != null && contentHost.equalsIgnoreCase(uri.getHost())) {
            return false;
        }
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException ignored) {
        }
        return true;
    }

    private void getSessionUrl() {
        // Requests a session URL for the termsofwicert page; every outcome below dismisses the
        // progress dialog first.
        ApiAccessorImpl.getInstance().callGetAccountSessionurlApi("termsofwicert", new MainThreadCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                CustomProgressDialog.dismissDialog();
                SessionUrlVo resVo = new SessionUrlVo(json);
                String statusCode = resVo.getStatus_code();
                if (statusCode.equals("200")) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
                    int serviceId = pref.getInt("SERVICE_ID", 0);
                    String targetUrl = resVo.getUrl() + "&service_id=" + serviceId;
                    contentHost = Uri.parse(targetUrl).getHost();
                    contentWebView.loadUrl(targetUrl);
                } else if (statusCode.equals("404")) {
                    // Dialogs are shown only while the activity exists and is not destroyed, since
                    // the response can arrive after the user has left.
                    if(getActivity() != null && !getActivity().isDestroyed()) {
                        CustomAlertDialog.createDefaultDialog(
                                getActivity(),
                                ResourceUtil.getString(R.string.error_id_not_found)
                        ).show();
                    }
                } else {
                    if(getActivity() != null && !getActivity().isDestroyed()) {
                        CustomAlertDialog.createDefaultDialog(
                                getActivity(),
                                ResourceUtil.getString(R.string.error_unknown)
                        ).show();
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                // A failed call shows the communication error, under the same activity check.
                CustomProgressDialog.dismissDialog();
                if(getActivity() != null && !getActivity().isDestroyed()) {
                    CustomAlertDialog.createDefaultDialog(
                            getActivity(),
                            ResourceUtil.getString(R.string.communication_error)
                    ).show();
                }
            }
        });
    }
}
