/*
 * Gives typed references to the views of the fragment_network_setting layout: the seek bar, five
 * seek images, two switches with their row layouts, the description texts and the included header.
 * inflate creates the tree from the layout and passes it to bind, which checks each required id in
 * a fixed order, wraps the header in a CommonHeaderBinding and only then builds the object through
 * the private constructor. Nothing is queried again afterwards, so each field stays tied to the
 * tree that was bound.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.view.CustomTextView;
import jp.ne.wi2.psa.view.CustomWrapTextView;

public final class FragmentNetworkSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as AppCompatSeekBar, so the view under disconnect_seekbar must be that class or a
   * subclass, or the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final AppCompatSeekBar disconnectSeekbar;

  /**
   * The framework android.widget.Switch; SwitchCompat does not extend it, so the layout must
   * declare this class or a subclass under fiveg_setting_switch, and the same holds for
   * weakSettingConnectSwitch.
   */
  @NonNull
  public final Switch fivegSettingSwitch;

  @NonNull
  public final LinearLayout fivegSettingSwitchLayout;

  /**
   * The capital G comes from the ids layout5G_description and layout5G_not_support_description
   * that bind looks up.
   */
  @NonNull
  public final CustomWrapTextView layout5GDescription;

  @NonNull
  public final CustomWrapTextView layout5GNotSupportDescription;

  @NonNull
  public final CommonHeaderBinding networkSettingHeader;

  @NonNull
  public final CustomTextView securityUpgradeText;

  /**
   * seekImage01 to seekImage05 are five separate fields rather than an array; code that treats
   * them as a sequence must list them itself, and bind checks them in numeric order.
   */
  @NonNull
  public final ImageView seekImage01;

  @NonNull
  public final ImageView seekImage02;

  @NonNull
  public final ImageView seekImage03;

  @NonNull
  public final ImageView seekImage04;

  @NonNull
  public final ImageView seekImage05;

  @NonNull
  public final Switch weakSettingConnectSwitch;

  @NonNull
  public final LinearLayout weakSettingConnectSwitchLayout;

  @NonNull
  public final LinearLayout wifiLevelLayout;

  /**
   * Several parameters share a type (five ImageViews, two Switches, three LinearLayout rows
   * besides the root), so bind's positional call must keep this order exactly; a swap still
   * compiles and silently assigns views to the wrong fields.
   */
  private FragmentNetworkSettingBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatSeekBar disconnectSeekbar, @NonNull Switch fivegSettingSwitch,
      @NonNull LinearLayout fivegSettingSwitchLayout,
      @NonNull CustomWrapTextView layout5GDescription,
      @NonNull CustomWrapTextView layout5GNotSupportDescription,
      @NonNull CommonHeaderBinding networkSettingHeader,
      @NonNull CustomTextView securityUpgradeText, @NonNull ImageView seekImage01,
      @NonNull ImageView seekImage02, @NonNull ImageView seekImage03,
      @NonNull ImageView seekImage04, @NonNull ImageView seekImage05,
      @NonNull Switch weakSettingConnectSwitch,
      @NonNull LinearLayout weakSettingConnectSwitchLayout,
      @NonNull LinearLayout wifiLevelLayout) {
    this.rootView = rootView;
    this.disconnectSeekbar = disconnectSeekbar;
    this.fivegSettingSwitch = fivegSettingSwitch;
    this.fivegSettingSwitchLayout = fivegSettingSwitchLayout;
    this.layout5GDescription = layout5GDescription;
    this.layout5GNotSupportDescription = layout5GNotSupportDescription;
    this.networkSettingHeader = networkSettingHeader;
    this.securityUpgradeText = securityUpgradeText;
    this.seekImage01 = seekImage01;
    this.seekImage02 = seekImage02;
    this.seekImage03 = seekImage03;
    this.seekImage04 = seekImage04;
    this.seekImage05 = seekImage05;
    this.weakSettingConnectSwitch = weakSettingConnectSwitch;
    this.weakSettingConnectSwitchLayout = weakSettingConnectSwitchLayout;
    this.wifiLevelLayout = wifiLevelLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNetworkSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNetworkSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; false keeps the returned view the layout root, which
    // is what bind must receive.
    View root = inflater.inflate(R.layout.fragment_network_setting, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here; attachment
      // happens before bind, so the root stays attached if bind fails.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNetworkSettingBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, reported below.
    int id;
    missingId: {
      // id is set before each lookup, so a break leaves it holding the id of the view that was not
      // found.
      id = R.id.disconnect_seekbar;
      AppCompatSeekBar disconnectSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (disconnectSeekbar == null) {
        break missingId;
      }

      id = R.id.fiveg_setting_switch;
      Switch fivegSettingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (fivegSettingSwitch == null) {
        break missingId;
      }

      id = R.id.fiveg_setting_switch_layout;
      LinearLayout fivegSettingSwitchLayout = ViewBindings.findChildViewById(rootView, id);
      if (fivegSettingSwitchLayout == null) {
        break missingId;
      }

      id = R.id.layout5G_description;
      CustomWrapTextView layout5GDescription = ViewBindings.findChildViewById(rootView, id);
      if (layout5GDescription == null) {
        break missingId;
      }

      id = R.id.layout5G_not_support_description;
      CustomWrapTextView layout5GNotSupportDescription = ViewBindings.findChildViewById(rootView, id);
      if (layout5GNotSupportDescription == null) {
        break missingId;
      }

      id = R.id.network_setting_header;
      // The included header is fetched as a plain View and null-checked before
      // CommonHeaderBinding.bind; exceptions from that nested bind are not caught and leave this
      // method directly.
      View networkSettingHeader = ViewBindings.findChildViewById(rootView, id);
      if (networkSettingHeader == null) {
        break missingId;
      }
      CommonHeaderBinding binding_networkSettingHeader = CommonHeaderBinding.bind(networkSettingHeader);

      id = R.id.security_upgrade_text;
      CustomTextView securityUpgradeText = ViewBindings.findChildViewById(rootView, id);
      if (securityUpgradeText == null) {
        break missingId;
      }

      id = R.id.seek_image01;
      ImageView seekImage01 = ViewBindings.findChildViewById(rootView, id);
      if (seekImage01 == null) {
        break missingId;
      }

      id = R.id.seek_image02;
      ImageView seekImage02 = ViewBindings.findChildViewById(rootView, id);
      if (seekImage02 == null) {
        break missingId;
      }

      id = R.id.seek_image03;
      ImageView seekImage03 = ViewBindings.findChildViewById(rootView, id);
      if (seekImage03 == null) {
        break missingId;
      }

      id = R.id.seek_image04;
      ImageView seekImage04 = ViewBindings.findChildViewById(rootView, id);
      if (seekImage04 == null) {
        break missingId;
      }

      id = R.id.seek_image05;
      ImageView seekImage05 = ViewBindings.findChildViewById(rootView, id);
      if (seekImage05 == null) {
        break missingId;
      }

      id = R.id.weak_setting_connect_switch;
      Switch weakSettingConnectSwitch = ViewBindings.findChildViewById(rootView, id);
      if (weakSettingConnectSwitch == null) {
        break missingId;
      }

      id = R.id.weak_setting_connect_switch_layout;
      LinearLayout weakSettingConnectSwitchLayout = ViewBindings.findChildViewById(rootView, id);
      if (weakSettingConnectSwitchLayout == null) {
        break missingId;
      }

      id = R.id.wifi_level_layout;
      LinearLayout wifiLevelLayout = ViewBindings.findChildViewById(rootView, id);
      if (wifiLevelLayout == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups have succeeded; the root cast throws
      // ClassCastException if the layout root is not a LinearLayout.
      return new FragmentNetworkSettingBinding((LinearLayout) rootView, disconnectSeekbar,
          fivegSettingSwitch, fivegSettingSwitchLayout, layout5GDescription,
          layout5GNotSupportDescription, binding_networkSettingHeader, securityUpgradeText,
          seekImage01, seekImage02, seekImage03, seekImage04, seekImage05, weakSettingConnectSwitch,
          weakSettingConnectSwitchLayout, wifiLevelLayout);
    }
    // Converts the numeric id into its resource name, so the message ends in, for example,
    // id/seek_image03 when that image is the first one missing; an id these resources do not know
    // makes getResourceName throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
