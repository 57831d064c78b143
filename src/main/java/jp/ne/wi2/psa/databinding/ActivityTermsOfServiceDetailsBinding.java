/*
 * Holds the views of the terms-of-service details layout, whose root is a RelativeLayout. Both
 * inflate overloads inflate the layout and pass its root to bind. bind looks up seven required
 * children by id in a fixed order; on the first one absent, it throws a NullPointerException
 * carrying that view's resource name. A returned binding thus holds eight non-null references, set
 * once in the private constructor.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.view.CanScrollWebView;
import jp.ne.wi2.psa.view.CustomImageButton;
import jp.ne.wi2.psa.view.CustomTextView;

public final class ActivityTermsOfServiceDetailsBinding implements ViewBinding {
  /**
   * Root of the hierarchy; getRoot returns it with the RelativeLayout type, not a bare View.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout confirmFreeWifiUseLayout;

  @NonNull
  public final TextView confirmFreeWifiUseWifi;

  @NonNull
  public final FrameLayout header;

  @NonNull
  public final CustomImageButton headerBackButton;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final CustomTextView titleLabel;

  @NonNull
  public final CanScrollWebView webview;

  /**
   * Private, so the only way to get an instance is through bind and its null checks.
   */
  private ActivityTermsOfServiceDetailsBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout confirmFreeWifiUseLayout,
      @NonNull TextView confirmFreeWifiUseWifi, @NonNull FrameLayout header,
      @NonNull CustomImageButton headerBackButton, @NonNull ScrollView scrollView,
      @NonNull CustomTextView titleLabel, @NonNull CanScrollWebView webview) {
    this.rootView = rootView;
    this.confirmFreeWifiUseLayout = confirmFreeWifiUseLayout;
    this.confirmFreeWifiUseWifi = confirmFreeWifiUseWifi;
    this.header = header;
    this.headerBackButton = headerBackButton;
    this.scrollView = scrollView;
    this.titleLabel = titleLabel;
    this.webview = webview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTermsOfServiceDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is always false in the inflate call, so parent only supplies layout params.
   * attachToParent true then adds the root with addView, which needs a non-null parent.
   */
  @NonNull
  public static ActivityTermsOfServiceDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_terms_of_service_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each child is searched for under rootView, so a view is found only inside this root and not
   * elsewhere in the window.
   */
  @NonNull
  public static ActivityTermsOfServiceDetailsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id is set before each lookup so that, when a lookup returns null and breaks out, id names
      // the failing view for the message below.
      id = R.id.confirm_free_wifi_use_layout;
      LinearLayout confirmFreeWifiUseLayout = ViewBindings.findChildViewById(rootView, id);
      if (confirmFreeWifiUseLayout == null) {
        break missingId;
      }

      id = R.id.confirm_free_wifi_use_wifi;
      TextView confirmFreeWifiUseWifi = ViewBindings.findChildViewById(rootView, id);
      if (confirmFreeWifiUseWifi == null) {
        break missingId;
      }

      id = R.id.header;
      FrameLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.header_back_button;
      CustomImageButton headerBackButton = ViewBindings.findChildViewById(rootView, id);
      if (headerBackButton == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.title_label;
      CustomTextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      id = R.id.webview;
      CanScrollWebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only here, after all seven children were found; a root
      // of another type throws ClassCastException instead of the missing-view error.
      return new ActivityTermsOfServiceDetailsBinding((RelativeLayout) rootView,
          confirmFreeWifiUseLayout, confirmFreeWifiUseWifi, header, headerBackButton, scrollView,
          titleLabel, webview);
    }
    // Only a break from the block reaches this point, so id is always the first child found
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
