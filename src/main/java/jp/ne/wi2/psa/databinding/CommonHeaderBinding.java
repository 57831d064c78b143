/*
 * Binds the common_header layout, exposing its back CustomImageButton and its title CustomTextView
 * under a LinearLayout root. inflate produces the view tree and delegates to bind. bind finds the
 * back button first and then the title, throwing a NullPointerException that names whichever ID is
 * absent first.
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
import jp.ne.wi2.psa.view.CustomImageButton;
import jp.ne.wi2.psa.view.CustomTextView;

public final class CommonHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomImageButton headerBackButton;

  @NonNull
  public final CustomTextView headerTitle;

  private CommonHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull CustomImageButton headerBackButton, @NonNull CustomTextView headerTitle) {
    this.rootView = rootView;
    this.headerBackButton = headerBackButton;
    this.headerTitle = headerTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and then calling addView keeps attachment under this method's control.
    // A null parent works only while attachToParent is false.
    View root = inflater.inflate(R.layout.common_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonHeaderBinding bind(@NonNull View rootView) {
    int id;
    // If header_back_button is missing, the title is never looked up and the message reports the
    // back button's ID.
    missingId: {
      id = R.id.header_back_button;
      CustomImageButton headerBackButton = ViewBindings.findChildViewById(rootView, id);
      if (headerBackButton == null) {
        break missingId;
      }

      id = R.id.header_title;
      CustomTextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      // Both children were found at this point. The root is cast to LinearLayout, which fails with
      // a ClassCastException for any other root type.
      return new CommonHeaderBinding((LinearLayout) rootView, headerBackButton, headerTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
