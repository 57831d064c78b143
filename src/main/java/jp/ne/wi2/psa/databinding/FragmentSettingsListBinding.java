/*
 * Binds the settings list layout: two Switches, a nested LinearLayout and a CustomImageButton
 * under a LinearLayout root. inflate builds the tree from fragment_settings_list and hands it to
 * bind. bind resolves the four views in a fixed order, building the instance only when all are
 * found. Otherwise it throws NullPointerException naming the first missing ID.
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
import jp.ne.wi2.psa.view.CustomImageButton;

public final class FragmentSettingsListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * One of two Switch fields in this binding, found by the encryption switch ID. The other Switch
   * is found separately by the notification switch ID.
   */
  @NonNull
  public final Switch homeSettingEncryptionSwitch;

  @NonNull
  public final LinearLayout homeSettingMobileDataLayout;

  @NonNull
  public final Switch homeSettingNotificationSwitch;

  @NonNull
  public final CustomImageButton settingDone;

  private FragmentSettingsListBinding(@NonNull LinearLayout rootView,
      @NonNull Switch homeSettingEncryptionSwitch,
      @NonNull LinearLayout homeSettingMobileDataLayout,
      @NonNull Switch homeSettingNotificationSwitch, @NonNull CustomImageButton settingDone) {
    this.rootView = rootView;
    this.homeSettingEncryptionSwitch = homeSettingEncryptionSwitch;
    this.homeSettingMobileDataLayout = homeSettingMobileDataLayout;
    this.homeSettingNotificationSwitch = homeSettingNotificationSwitch;
    this.settingDone = settingDone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent for its layout params but never attached by the
    // inflater. addView runs only when attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_settings_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsListBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    // Lookups run encryption switch, mobile data layout, notification switch, done button. If both
    // switches are absent, only the encryption switch is reported, because the block is left at
    // the first failure.
    missingId: {
      id = R.id.home_setting_encryption_switch;
      Switch homeSettingEncryptionSwitch = ViewBindings.findChildViewById(rootView, id);
      if (homeSettingEncryptionSwitch == null) {
        break missingId;
      }

      id = R.id.home_setting_mobile_data_layout;
      LinearLayout homeSettingMobileDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (homeSettingMobileDataLayout == null) {
        break missingId;
      }

      id = R.id.home_setting_notification_switch;
      Switch homeSettingNotificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (homeSettingNotificationSwitch == null) {
        break missingId;
      }

      id = R.id.setting_done;
      CustomImageButton settingDone = ViewBindings.findChildViewById(rootView, id);
      if (settingDone == null) {
        break missingId;
      }

      // The cast requires the root given to bind to be a LinearLayout. Another view type throws
      // ClassCastException here, after all four lookups have passed.
      return new FragmentSettingsListBinding((LinearLayout) rootView, homeSettingEncryptionSwitch,
          homeSettingMobileDataLayout, homeSettingNotificationSwitch, settingDone);
    }
    // getResourceName turns the recorded numeric ID into its full name so the exception says which
    // view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
