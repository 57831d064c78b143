/*
 * Wraps the free Wi-Fi usage confirmation screen: an agree button, an included header, a text view
 * and a scrollable web view, all inside a root FrameLayout that is also exposed as menuContainer.
 * inflate creates the detached layout and calls bind, which looks the four children up in order,
 * wraps the header in a CommonHeaderBinding, takes menuContainer from the root and builds the
 * instance. The first missing child stops bind with a NullPointerException carrying its resource
 * name.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.view.CanScrollWebView;
import jp.ne.wi2.psa.view.CustomImageButton;
import jp.ne.wi2.psa.view.CustomTextView;

/**
 * フリーWifi利用確認画面のBindingクラス
 */
public final class FragmentMenuConfirmFreeWifiBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final CustomImageButton confirmFreeWifiAgree;

    @NonNull
    public final CommonHeaderBinding confirmFreeWifiHeader;

    @NonNull
    public final CustomTextView confirmFreeWifiUseWifi;

    @NonNull
    public final CanScrollWebView confirmFreeWifiWebview;

    /**
     * Same object as rootView; bind takes it from the root without a lookup.
     */
    @NonNull
    public final FrameLayout menuContainer;

    /**
     * Private, so every instance comes from bind with all looked-up children already checked for
     * null.
     */
    private FragmentMenuConfirmFreeWifiBinding(@NonNull FrameLayout rootView,
            @NonNull CustomImageButton confirmFreeWifiAgree,
            @NonNull CommonHeaderBinding confirmFreeWifiHeader,
            @NonNull CustomTextView confirmFreeWifiUseWifi,
            @NonNull CanScrollWebView confirmFreeWifiWebview,
            @NonNull FrameLayout menuContainer) {
        this.rootView = rootView;
        this.confirmFreeWifiAgree = confirmFreeWifiAgree;
        this.confirmFreeWifiHeader = confirmFreeWifiHeader;
        this.confirmFreeWifiUseWifi = confirmFreeWifiUseWifi;
        this.confirmFreeWifiWebview = confirmFreeWifiWebview;
        this.menuContainer = menuContainer;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMenuConfirmFreeWifiBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMenuConfirmFreeWifiBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches; a true attachToParent adds the root below and needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.fragment_menu_confirm_free_wifi, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMenuConfirmFreeWifiBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run agree button, header, text view, web view; the first null jumps past the
        // return to the throw.
        missingId:
        {
            id = R.id.confirm_free_wifi_agree;
            CustomImageButton confirmFreeWifiAgree = ViewBindings.findChildViewById(rootView, id);
            if (confirmFreeWifiAgree == null) {
                break missingId;
            }

            id = R.id.confirm_free_wifi_header;
            View confirmFreeWifiHeader = ViewBindings.findChildViewById(rootView, id);
            if (confirmFreeWifiHeader == null) {
                break missingId;
            }
            // Bound only after the header view was found.
            CommonHeaderBinding binding_confirmFreeWifiHeader = CommonHeaderBinding.bind(confirmFreeWifiHeader);

            id = R.id.confirm_free_wifi_use_wifi;
            CustomTextView confirmFreeWifiUseWifi = ViewBindings.findChildViewById(rootView, id);
            if (confirmFreeWifiUseWifi == null) {
                break missingId;
            }

            id = R.id.confirm_free_wifi_webview;
            CanScrollWebView confirmFreeWifiWebview = ViewBindings.findChildViewById(rootView, id);
            if (confirmFreeWifiWebview == null) {
                break missingId;
            }

            // Taken from the root, not by ID; a root other than a FrameLayout throws
            // ClassCastException.
            FrameLayout menuContainer = (FrameLayout) rootView;

            return new FragmentMenuConfirmFreeWifiBinding((FrameLayout) rootView,
                    confirmFreeWifiAgree, binding_confirmFreeWifiHeader, confirmFreeWifiUseWifi,
                    confirmFreeWifiWebview, menuContainer);
        }
        // id names the failed lookup; for example, a layout lacking only the web view reports
        // R.id.confirm_free_wifi_webview.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
