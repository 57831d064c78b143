/*
 * Gives typed field access to the views of the WiFi option layout, including a nested header
 * binding. The inflate overloads create the layout and pass its root to bind, which looks up 23
 * IDs in a fixed order and stops at the first one it cannot find, throwing a NullPointerException
 * that names it. The view at wifi_option_header is found as a plain View and then handed to
 * CommonHeaderBinding.bind, so the result holds that nested binding rather than the view. Only
 * when every step has succeeded does bind call the private constructor, which stores the
 * references as final fields.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.view.CustomTextButton;
import jp.ne.wi2.psa.view.CustomTextView;
import jp.ne.wi2.psa.view.CustomWrapTextView;

/**
 * WiFiオプション画面レイアウト
 */
public final class FragmentWifiOptionBinding implements ViewBinding {
  /**
   * The same LinearLayout as fragmentWifiOptionLayout; both come from casting the view passed to
   * bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout downloadProfileAuPhone;

  @NonNull
  public final CustomTextView downloadProfileAuPhoneUrl;

  @NonNull
  public final FrameLayout downloadProfileDefault;

  @NonNull
  public final FrameLayout downloadProfileNotUse;

  @NonNull
  public final FrameLayout downloadProfileOthersPhone;

  @NonNull
  public final FrameLayout downloadProfileOthersPhoneAll;

  @NonNull
  public final CustomTextView downloadProfileOthersPhoneAllUrl;

  /**
   * Set from the root view itself rather than from a child lookup, so it always equals getRoot().
   */
  @NonNull
  public final LinearLayout fragmentWifiOptionLayout;

  @NonNull
  public final Switch homeSettingFreeWifiSwitch;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final RadioButton radioButton1;

  @NonNull
  public final RadioButton radioButton2;

  @NonNull
  public final RadioButton radioButton3;

  @NonNull
  public final RadioButton radioButton4;

  @NonNull
  public final RadioButton radioButton5;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final CustomTextButton settingOpenRoamingButton;

  @NonNull
  public final CustomTextView settingOpenRoamingDeleteLink;

  @NonNull
  public final CustomTextView settingOpenRoamingSpotLink;

  @NonNull
  public final Switch settingOpenRoamingSwitch;

  @NonNull
  public final LinearLayout settingOpenRoamingSwitchLayout;

  @NonNull
  public final LinearLayout settingOpenRoamingText;

  @NonNull
  public final CustomWrapTextView settingOpenRoamingTitle;

  /**
   * Holds the header's own binding built from the view at wifi_option_header; the header's
   * children are reached through this object, and no View field for the header exists here.
   */
  @NonNull
  public final CommonHeaderBinding wifiOptionHeader;

  /**
   * Only bind calls this, after every lookup and the nested header bind have succeeded; the
   * constructor does no checking of its own.
   */
  private FragmentWifiOptionBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout downloadProfileAuPhone,
      @NonNull CustomTextView downloadProfileAuPhoneUrl,
      @NonNull FrameLayout downloadProfileDefault,
      @NonNull FrameLayout downloadProfileNotUse,
      @NonNull FrameLayout downloadProfileOthersPhone,
      @NonNull FrameLayout downloadProfileOthersPhoneAll,
      @NonNull CustomTextView downloadProfileOthersPhoneAllUrl,
      @NonNull LinearLayout fragmentWifiOptionLayout, @NonNull Switch homeSettingFreeWifiSwitch,
      @NonNull LinearLayout linearLayout, @NonNull RadioButton radioButton1,
      @NonNull RadioButton radioButton2, @NonNull RadioButton radioButton3,
      @NonNull RadioButton radioButton4, @NonNull RadioButton radioButton5,
      @NonNull RadioGroup radioGroup, @NonNull CustomTextButton settingOpenRoamingButton,
      @NonNull CustomTextView settingOpenRoamingDeleteLink,
      @NonNull CustomTextView settingOpenRoamingSpotLink, @NonNull Switch settingOpenRoamingSwitch,
      @NonNull LinearLayout settingOpenRoamingSwitchLayout,
      @NonNull LinearLayout settingOpenRoamingText,
      @NonNull CustomWrapTextView settingOpenRoamingTitle,
      @NonNull CommonHeaderBinding wifiOptionHeader) {
    this.rootView = rootView;
    this.downloadProfileAuPhone = downloadProfileAuPhone;
    this.downloadProfileAuPhoneUrl = downloadProfileAuPhoneUrl;
    this.downloadProfileDefault = downloadProfileDefault;
    this.downloadProfileNotUse = downloadProfileNotUse;
    this.downloadProfileOthersPhone = downloadProfileOthersPhone;
    this.downloadProfileOthersPhoneAll = downloadProfileOthersPhoneAll;
    this.downloadProfileOthersPhoneAllUrl = downloadProfileOthersPhoneAllUrl;
    this.fragmentWifiOptionLayout = fragmentWifiOptionLayout;
    this.homeSettingFreeWifiSwitch = homeSettingFreeWifiSwitch;
    this.linearLayout = linearLayout;
    this.radioButton1 = radioButton1;
    this.radioButton2 = radioButton2;
    this.radioButton3 = radioButton3;
    this.radioButton4 = radioButton4;
    this.radioButton5 = radioButton5;
    this.radioGroup = radioGroup;
    this.settingOpenRoamingButton = settingOpenRoamingButton;
    this.settingOpenRoamingDeleteLink = settingOpenRoamingDeleteLink;
    this.settingOpenRoamingSpotLink = settingOpenRoamingSpotLink;
    this.settingOpenRoamingSwitch = settingOpenRoamingSwitch;
    this.settingOpenRoamingSwitchLayout = settingOpenRoamingSwitchLayout;
    this.settingOpenRoamingText = settingOpenRoamingText;
    this.settingOpenRoamingTitle = settingOpenRoamingTitle;
    this.wifiOptionHeader = wifiOptionHeader;
  }

  /**
   * Returns the LinearLayout that bind cast from the root, narrowing the View type of ViewBinding.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWifiOptionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes are not resolved against a container,
    // and the false flag keeps the null parent away from addView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWifiOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater; parent is supplied only so the root gets layout
    // params suited to it, and the attach is done manually below.
    View root = inflater.inflate(R.layout.fragment_wifi_option, parent, false);
    // attachToParent true requires a non-null parent, since addView is then called on it; with
    // false, a null parent is fine.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the optional addView, so a missing view throws while the root is already
    // attached to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentWifiOptionBinding bind(@NonNull View rootView) {
    // id keeps the ID of the current lookup, so the throw below names the first missing one. For
    // example, if radioButton3 is absent, radioButton1 and radioButton2 are found and discarded,
    // the break happens with id = R.id.radioButton3, and the message names that entry.
    int id;
    // The labeled block gives one exit for all failures: every null check breaks to the throw,
    // while success returns from inside, so the throw runs only for a missing view.
    missingId: {
      id = R.id.download_profile_au_phone;
      // The generic return of findChildViewById is cast at this assignment, so a view of a
      // different class under the ID raises ClassCastException instead of a null.
      FrameLayout downloadProfileAuPhone = ViewBindings.findChildViewById(rootView, id);
      if (downloadProfileAuPhone == null) {
        break missingId;
      }

      id = R.id.download_profile_au_phone_url;
      CustomTextView downloadProfileAuPhoneUrl = ViewBindings.findChildViewById(rootView, id);
      if (downloadProfileAuPhoneUrl == null) {
        break missingId;
      }

      id = R.id.download_profile_default;
      FrameLayout downloadProfileDefault = ViewBindings.findChildViewById(rootView, id);
      if (downloadProfileDefault == null) {
        break missingId;
      }

      id = R.id.download_profile_not_use;
      FrameLayout downloadProfileNotUse = ViewBindings.findChildViewById(rootView, id);
      if (downloadProfileNotUse == null) {
        break missingId;
      }

      id = R.id.download_profile_others_phone;
      FrameLayout downloadProfileOthersPhone = ViewBindings.findChildViewById(rootView, id);
      if (downloadProfileOthersPhone == null) {
        break missingId;
      }

      id = R.id.download_profile_others_phone_all;
      FrameLayout downloadProfileOthersPhoneAll = ViewBindings.findChildViewById(rootView, id);
      if (downloadProfileOthersPhoneAll == null) {
        break missingId;
      }

      id = R.id.download_profile_others_phone_all_url;
      CustomTextView downloadProfileOthersPhoneAllUrl = ViewBindings.findChildViewById(rootView, id);
      if (downloadProfileOthersPhoneAllUrl == null) {
        break missingId;
      }

      // No lookup for the root; the cast throws ClassCastException if the inflated root is not a
      // LinearLayout.
      LinearLayout fragmentWifiOptionLayout = (LinearLayout) rootView;

      id = R.id.home_setting_free_wifi_switch;
      Switch homeSettingFreeWifiSwitch = ViewBindings.findChildViewById(rootView, id);
      if (homeSettingFreeWifiSwitch == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.radioButton1;
      RadioButton radioButton1 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton1 == null) {
        break missingId;
      }

      id = R.id.radioButton2;
      RadioButton radioButton2 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton2 == null) {
        break missingId;
      }

      id = R.id.radioButton3;
      RadioButton radioButton3 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton3 == null) {
        break missingId;
      }

      id = R.id.radioButton4;
      RadioButton radioButton4 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton4 == null) {
        break missingId;
      }

      id = R.id.radioButton5;
      RadioButton radioButton5 = ViewBindings.findChildViewById(rootView, id);
      if (radioButton5 == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.setting_open_roaming_button;
      CustomTextButton settingOpenRoamingButton = ViewBindings.findChildViewById(rootView, id);
      if (settingOpenRoamingButton == null) {
        break missingId;
      }

      id = R.id.setting_open_roaming_delete_link;
      CustomTextView settingOpenRoamingDeleteLink = ViewBindings.findChildViewById(rootView, id);
      if (settingOpenRoamingDeleteLink == null) {
        break missingId;
      }

      id = R.id.setting_open_roaming_spot_link;
      CustomTextView settingOpenRoamingSpotLink = ViewBindings.findChildViewById(rootView, id);
      if (settingOpenRoamingSpotLink == null) {
        break missingId;
      }

      id = R.id.setting_open_roaming_switch;
      Switch settingOpenRoamingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingOpenRoamingSwitch == null) {
        break missingId;
      }

      id = R.id.setting_open_roaming_switch_layout;
      LinearLayout settingOpenRoamingSwitchLayout = ViewBindings.findChildViewById(rootView, id);
      if (settingOpenRoamingSwitchLayout == null) {
        break missingId;
      }

      id = R.id.setting_open_roaming_text;
      LinearLayout settingOpenRoamingText = ViewBindings.findChildViewById(rootView, id);
      if (settingOpenRoamingText == null) {
        break missingId;
      }

      id = R.id.setting_open_roaming_title;
      CustomWrapTextView settingOpenRoamingTitle = ViewBindings.findChildViewById(rootView, id);
      if (settingOpenRoamingTitle == null) {
        break missingId;
      }

      id = R.id.wifi_option_header;
      // Fetched as a plain View only to check that it is present; its concrete type is left to
      // CommonHeaderBinding.
      View wifiOptionHeader = ViewBindings.findChildViewById(rootView, id);
      if (wifiOptionHeader == null) {
        break missingId;
      }
      // Runs after the null check, so the nested bind always receives a non-null view; anything
      // CommonHeaderBinding.bind throws for the header's own children passes out of this method
      // directly, not through the missing-ID path below.
      CommonHeaderBinding binding_wifiOptionHeader = CommonHeaderBinding.bind(wifiOptionHeader);

      // Reached only after all 23 lookups and the nested header bind; the last argument is the
      // header binding, not the header view.
      return new FragmentWifiOptionBinding((LinearLayout) rootView, downloadProfileAuPhone,
          downloadProfileAuPhoneUrl, downloadProfileDefault, downloadProfileNotUse,
          downloadProfileOthersPhone, downloadProfileOthersPhoneAll,
          downloadProfileOthersPhoneAllUrl, fragmentWifiOptionLayout, homeSettingFreeWifiSwitch,
          linearLayout, radioButton1, radioButton2, radioButton3, radioButton4, radioButton5,
          radioGroup, settingOpenRoamingButton, settingOpenRoamingDeleteLink,
          settingOpenRoamingSpotLink, settingOpenRoamingSwitch, settingOpenRoamingSwitchLayout,
          settingOpenRoamingText, settingOpenRoamingTitle, binding_wifiOptionHeader);
    }
    // getResourceName turns the integer in id into its package:type/entry form, so the error shows
    // which layout entry is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Every missing view ends here as a NullPointerException, which callers of bind or inflate
    // must catch if they want to handle an incomplete layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
