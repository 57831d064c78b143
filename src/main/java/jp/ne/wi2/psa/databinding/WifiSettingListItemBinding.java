/*
 * Wraps one Wi-Fi setting list row, a LinearLayout root holding a Switch and a CustomTextView, in
 * typed fields. inflate creates the row and passes it to bind. bind finds the switch, then the
 * text, by id and stops at the first missing one with an exception naming it.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.view.CustomTextView;

public final class WifiSettingListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Switch wifiSettingListSwitch;

  @NonNull
  public final CustomTextView wifiSettingListText;

  private WifiSettingListItemBinding(@NonNull LinearLayout rootView,
      @NonNull Switch wifiSettingListSwitch, @NonNull CustomTextView wifiSettingListText) {
    this.rootView = rootView;
    this.wifiSettingListSwitch = wifiSettingListSwitch;
    this.wifiSettingListText = wifiSettingListText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WifiSettingListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WifiSettingListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only for layout params; adding the row to it happens below and only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.wifi_setting_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WifiSettingListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // If the switch is missing, the text is never looked up, so the error always reports the
      // earliest absent view.
      id = R.id.wifiSettingListSwitch;
      Switch wifiSettingListSwitch = ViewBindings.findChildViewById(rootView, id);
      if (wifiSettingListSwitch == null) {
        break missingId;
      }

      id = R.id.wifiSettingListText;
      CustomTextView wifiSettingListText = ViewBindings.findChildViewById(rootView, id);
      if (wifiSettingListText == null) {
        break missingId;
      }

      // Both children were found non-null, which matches the @NonNull fields. The root cast needs
      // a LinearLayout at the layout's top.
      return new WifiSettingListItemBinding((LinearLayout) rootView, wifiSettingListSwitch,
          wifiSettingListText);
    }
    // Reached only by a break, so id is always the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
