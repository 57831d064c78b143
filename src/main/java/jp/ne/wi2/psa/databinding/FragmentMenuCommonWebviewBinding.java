/*
 * Wraps the shared menu web view screen: a scrollable web view and an included header. inflate
 * builds the detached layout and hands it to bind, which finds the web view and then the header
 * view, wraps the header in a CommonHeaderBinding and calls the private constructor. If either is
 * missing, a NullPointerException names the ID that failed.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.view.CanScrollWebView;

/**
 * メニュー画面(WebView共通) のBindingクラス
 */
public final class FragmentMenuCommonWebviewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CanScrollWebView menuCommonWebview;

    /**
     * A binding for the included header, so header children are reached through it rather than
     * through this class.
     */
    @NonNull
    public final CommonHeaderBinding menuCommonWebviewServiceHeader;

    private FragmentMenuCommonWebviewBinding(@NonNull LinearLayout rootView,
            @NonNull CanScrollWebView menuCommonWebview,
            @NonNull CommonHeaderBinding menuCommonWebviewServiceHeader) {
        this.rootView = rootView;
        this.menuCommonWebview = menuCommonWebview;
        this.menuCommonWebviewServiceHeader = menuCommonWebviewServiceHeader;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMenuCommonWebviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMenuCommonWebviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached; attachment, when asked for, comes from addView and needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.fragment_menu_common_webview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMenuCommonWebviewBinding bind(@NonNull View rootView) {
        int id;
        // A null lookup breaks out to the throw; the web view is checked first, so if both are
        // missing the message names R.id.menu_common_webview.
        missingId:
        {
            id = R.id.menu_common_webview;
            CanScrollWebView menuCommonWebview = ViewBindings.findChildViewById(rootView, id);
            if (menuCommonWebview == null) {
                break missingId;
            }

            id = R.id.menu_common_webview_service_header;
            View menuCommonWebviewServiceHeader = ViewBindings.findChildViewById(rootView, id);
            if (menuCommonWebviewServiceHeader == null) {
                break missingId;
            }
            // Wrapped only after the header view is known to exist.
            CommonHeaderBinding binding_menuCommonWebviewServiceHeader = CommonHeaderBinding.bind(menuCommonWebviewServiceHeader);

            // The root is cast unchecked to LinearLayout.
            return new FragmentMenuCommonWebviewBinding((LinearLayout) rootView,
                    menuCommonWebview, binding_menuCommonWebviewServiceHeader);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
