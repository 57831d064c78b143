/*
 * Gives typed access to the views of the alert_dialog_location_permission layout: three
 * LinearLayout panels, a message TextView, a CustomTextView, and positive and negative Buttons.
 * inflate builds the view tree and hands it to bind. bind checks each required child in a fixed
 * order and stops at the first one missing, throwing a NullPointerException that carries its
 * resource name. The root must be a LinearLayout, because bind casts it for both rootView and
 * parentPanel.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.view.CustomTextView;

public final class AlertDialogLocationPermissionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout buttonPanel;

  @NonNull
  public final LinearLayout contentPanel;

  @NonNull
  public final CustomTextView locationSettingUrl;

  @NonNull
  public final TextView message;

  @NonNull
  public final Button negativeButton;

  @NonNull
  public final LinearLayout parentPanel;

  @NonNull
  public final Button positiveButton;

  private AlertDialogLocationPermissionBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout buttonPanel, @NonNull LinearLayout contentPanel,
      @NonNull CustomTextView locationSettingUrl, @NonNull TextView message,
      @NonNull Button negativeButton, @NonNull LinearLayout parentPanel,
      @NonNull Button positiveButton) {
    this.rootView = rootView;
    this.buttonPanel = buttonPanel;
    this.contentPanel = contentPanel;
    this.locationSettingUrl = locationSettingUrl;
    this.message = message;
    this.negativeButton = negativeButton;
    this.parentPanel = parentPanel;
    this.positiveButton = positiveButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertDialogLocationPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertDialogLocationPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and is added with addView only when attachToParent is
    // true. Passing parent still lets its layout parameters apply. A null parent with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.alert_dialog_location_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertDialogLocationPermissionBinding bind(@NonNull View rootView) {
    int id;
    // The lookups run in field order. ViewBindings.findChildViewById searches the root's children,
    // so a view absent from the inflated layout returns null and breaks out with id still set to
    // that view's ID.
    missingId: {
      id = R.id.buttonPanel;
      LinearLayout buttonPanel = ViewBindings.findChildViewById(rootView, id);
      if (buttonPanel == null) {
        break missingId;
      }

      id = R.id.contentPanel;
      LinearLayout contentPanel = ViewBindings.findChildViewById(rootView, id);
      if (contentPanel == null) {
        break missingId;
      }

      id = R.id.location_setting_url;
      CustomTextView locationSettingUrl = ViewBindings.findChildViewById(rootView, id);
      if (locationSettingUrl == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.negative_button;
      Button negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      // parentPanel is the root itself rather than a child, so it needs no lookup or null check.
      // It is the same object that getRoot returns.
      LinearLayout parentPanel = (LinearLayout) rootView;

      id = R.id.positive_button;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      return new AlertDialogLocationPermissionBinding((LinearLayout) rootView, buttonPanel,
          contentPanel, locationSettingUrl, message, negativeButton, parentPanel, positiveButton);
    }
    // Example: if negative_button is absent, the first four lookups succeed and id holds
    // R.id.negative_button at the break. The exception message then ends with that ID's resource
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
