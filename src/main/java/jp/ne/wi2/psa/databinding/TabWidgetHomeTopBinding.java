/*
 * Wraps the home tab widget layout, a LinearLayout root with a single CustomTextView child, in
 * typed fields. inflate creates the layout and hands its root to bind, which finds the child by id
 * or throws an exception naming the missing id.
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
import jp.ne.wi2.psa.view.CustomTextView;

public final class TabWidgetHomeTopBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView customTabWidget;

  private TabWidgetHomeTopBinding(@NonNull LinearLayout rootView,
      @NonNull CustomTextView customTabWidget) {
    this.rootView = rootView;
    this.customTabWidget = customTabWidget;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabWidgetHomeTopBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent there is nothing to attach to, so attachToParent is passed as false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabWidgetHomeTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view the layout root that bind expects.
    View root = inflater.inflate(R.layout.tab_widget_home_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabWidgetHomeTopBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.custom_tab_widget;
      CustomTextView customTabWidget = ViewBindings.findChildViewById(rootView, id);
      if (customTabWidget == null) {
        break missingId;
      }

      return new TabWidgetHomeTopBinding((LinearLayout) rootView, customTabWidget);
    }
    // getResourceName turns the numeric id into its resource name, so the message names the view
    // instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
