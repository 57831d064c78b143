/*
 * Binds the point exchange layout: a CustomImageButton, a CanScrollWebView and a CustomTextView
 * under a LinearLayout root. The inflate overloads build the tree from fragment_point_exchange and
 * pass it to bind. bind finds each view by ID and creates the instance only when all three are
 * present. Otherwise it throws NullPointerException with the first missing ID's name.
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
import jp.ne.wi2.psa.view.CustomImageButton;
import jp.ne.wi2.psa.view.CustomTextView;

public final class FragmentPointExchangeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomImageButton headerCloseButton;

  @NonNull
  public final CanScrollWebView pointWebview;

  @NonNull
  public final CustomTextView usageReportHeaderTitle;

  private FragmentPointExchangeBinding(@NonNull LinearLayout rootView,
      @NonNull CustomImageButton headerCloseButton, @NonNull CanScrollWebView pointWebview,
      @NonNull CustomTextView usageReportHeaderTitle) {
    this.rootView = rootView;
    this.headerCloseButton = headerCloseButton;
    this.pointWebview = pointWebview;
    this.usageReportHeaderTitle = usageReportHeaderTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPointExchangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPointExchangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root layout params for the parent's type while returning
    // the root itself. attachToParent then adds it by hand, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_point_exchange, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPointExchangeBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    // Lookups run close button, web view, title. If the web view is absent, id stays at
    // point_webview's ID when the block is left, and the title is never searched.
    missingId: {
      id = R.id.header_close_button;
      CustomImageButton headerCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (headerCloseButton == null) {
        break missingId;
      }

      id = R.id.point_webview;
      CanScrollWebView pointWebview = ViewBindings.findChildViewById(rootView, id);
      if (pointWebview == null) {
        break missingId;
      }

      id = R.id.usage_report_header_title;
      CustomTextView usageReportHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (usageReportHeaderTitle == null) {
        break missingId;
      }

      // The root handed to bind must be a LinearLayout for this cast.
      return new FragmentPointExchangeBinding((LinearLayout) rootView, headerCloseButton,
          pointWebview, usageReportHeaderTitle);
    }
    // Builds the message from the resource name of the ID that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
