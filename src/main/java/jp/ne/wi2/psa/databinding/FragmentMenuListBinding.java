/*
 * Holds typed references to the views of the fragment_menu_list layout, so callers can reach each
 * menu row, the notification badge, the version text and the shared header without their own id
 * lookups. Both inflate methods build the view tree from that layout and pass it to bind, which is
 * the only place references are resolved. bind looks up every required id under the given root,
 * wraps the included header in its own CommonHeaderBinding and hands everything to the private
 * constructor. The object then only stores final references, so it stays tied to the tree it was
 * bound to and never queries it again.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.view.CustomTextView;
import jp.ne.wi2.psa.view.HighlightLinearLayout;

/**
 * The constructor is private and bind calls it only after every lookup has succeeded, so an
 * instance never holds a partial binding and every public field is non-null.
 */
public final class FragmentMenuListBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and exposed through getRoot; bind casts the incoming view
   * to LinearLayout, so a layout whose top element is another class fails there with
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HighlightLinearLayout menuAppStop;

  @NonNull
  public final HighlightLinearLayout menuAppTutorial;

  @NonNull
  public final HighlightLinearLayout menuAuSmartpassPremiumPlanTerms;

  @NonNull
  public final HighlightLinearLayout menuBatterySettingLayout;

  @NonNull
  public final HighlightLinearLayout menuChangePasswordLayout;

  @NonNull
  public final HighlightLinearLayout menuChangeUserInfoLayout;

  @NonNull
  public final HighlightLinearLayout menuConfirmFreeWifi;

  @NonNull
  public final HighlightLinearLayout menuContactUs;

  @NonNull
  public final HighlightLinearLayout menuCopyright;

  @NonNull
  public final HighlightLinearLayout menuDeleteUserInfoLayout;

  @NonNull
  public final HighlightLinearLayout menuDisasterOption;

  @NonNull
  public final HighlightLinearLayout menuFreeWifiHistory;

  /**
   * A nested binding for the included header rather than a View, so the header's own children are
   * reached through this object and not by id on the root.
   */
  @NonNull
  public final CommonHeaderBinding menuListHeader;

  /**
   * menuListHelp and menuListServiceLayout are plain LinearLayouts, unlike the
   * HighlightLinearLayout rows, so only the LinearLayout API is available on them here.
   */
  @NonNull
  public final LinearLayout menuListHelp;

  @NonNull
  public final LinearLayout menuListServiceLayout;

  @NonNull
  public final HighlightLinearLayout menuMacAddressManagement;

  @NonNull
  public final HighlightLinearLayout menuNetworkSetting;

  @NonNull
  public final ImageView menuNotificationBadge;

  @NonNull
  public final HighlightLinearLayout menuNotificationList;

  @NonNull
  public final HighlightLinearLayout menuOpenRoamingTerms;

  @NonNull
  public final HighlightLinearLayout menuOptoutSettingLayout;

  @NonNull
  public final HighlightLinearLayout menuPrivacyPolicy;

  @NonNull
  public final HighlightLinearLayout menuPublicWirelessLanTerms;

  @NonNull
  public final HighlightLinearLayout menuSsidList;

  @NonNull
  public final HighlightLinearLayout menuWebContentAccessibility;

  @NonNull
  public final HighlightLinearLayout menuWifiSetting;

  /**
   * The field follows the id mode_munual_upgrade that bind looks up, spelling included.
   */
  @NonNull
  public final HighlightLinearLayout modeMunualUpgrade;

  @NonNull
  public final CustomTextView version;

  /**
   * Does no checks of its own and just stores what bind passes; most parameters share the
   * HighlightLinearLayout type, so bind's positional call must match this order exactly, because a
   * swap still compiles and silently assigns rows to the wrong fields.
   */
  private FragmentMenuListBinding(@NonNull LinearLayout rootView,
      @NonNull HighlightLinearLayout menuAppStop,
      @NonNull HighlightLinearLayout menuAppTutorial,
      @NonNull HighlightLinearLayout menuAuSmartpassPremiumPlanTerms,
      @NonNull HighlightLinearLayout menuBatterySettingLayout,
      @NonNull HighlightLinearLayout menuChangePasswordLayout,
      @NonNull HighlightLinearLayout menuChangeUserInfoLayout,
      @NonNull HighlightLinearLayout menuConfirmFreeWifi,
      @NonNull HighlightLinearLayout menuContactUs, @NonNull HighlightLinearLayout menuCopyright,
      @NonNull HighlightLinearLayout menuDeleteUserInfoLayout,
      @NonNull HighlightLinearLayout menuDisasterOption,
      @NonNull HighlightLinearLayout menuFreeWifiHistory,
      @NonNull CommonHeaderBinding menuListHeader, @NonNull LinearLayout menuListHelp,
      @NonNull LinearLayout menuListServiceLayout,
      @NonNull HighlightLinearLayout menuMacAddressManagement,
      @NonNull HighlightLinearLayout menuNetworkSetting, @NonNull ImageView menuNotificationBadge,
      @NonNull HighlightLinearLayout menuNotificationList,
      @NonNull HighlightLinearLayout menuOpenRoamingTerms,
      @NonNull HighlightLinearLayout menuOptoutSettingLayout,
      @NonNull HighlightLinearLayout menuPrivacyPolicy,
      @NonNull HighlightLinearLayout menuPublicWirelessLanTerms,
      @NonNull HighlightLinearLayout menuSsidList,
      @NonNull HighlightLinearLayout menuWebContentAccessibility,
      @NonNull HighlightLinearLayout menuWifiSetting,
      @NonNull HighlightLinearLayout modeMunualUpgrade, @NonNull CustomTextView version) {
    this.rootView = rootView;
    this.menuAppStop = menuAppStop;
    this.menuAppTutorial = menuAppTutorial;
    this.menuAuSmartpassPremiumPlanTerms = menuAuSmartpassPremiumPlanTerms;
    this.menuBatterySettingLayout = menuBatterySettingLayout;
    this.menuChangePasswordLayout = menuChangePasswordLayout;
    this.menuChangeUserInfoLayout = menuChangeUserInfoLayout;
    this.menuConfirmFreeWifi = menuConfirmFreeWifi;
    this.menuContactUs = menuContactUs;
    this.menuCopyright = menuCopyright;
    this.menuDeleteUserInfoLayout = menuDeleteUserInfoLayout;
    this.menuDisasterOption = menuDisasterOption;
    this.menuFreeWifiHistory = menuFreeWifiHistory;
    this.menuListHeader = menuListHeader;
    this.menuListHelp = menuListHelp;
    this.menuListServiceLayout = menuListServiceLayout;
    this.menuMacAddressManagement = menuMacAddressManagement;
    this.menuNetworkSetting = menuNetworkSetting;
    this.menuNotificationBadge = menuNotificationBadge;
    this.menuNotificationList = menuNotificationList;
    this.menuOpenRoamingTerms = menuOpenRoamingTerms;
    this.menuOptoutSettingLayout = menuOptoutSettingLayout;
    this.menuPrivacyPolicy = menuPrivacyPolicy;
    this.menuPublicWirelessLanTerms = menuPublicWirelessLanTerms;
    this.menuSsidList = menuSsidList;
    this.menuWebContentAccessibility = menuWebContentAccessibility;
    this.menuWifiSetting = menuWifiSetting;
    this.modeMunualUpgrade = modeMunualUpgrade;
    this.version = version;
  }

  /**
   * Returns the same instance bind received, typed as LinearLayout rather than the View that
   * ViewBinding declares, which a Java override may narrow.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflated root gets no layout params from a parent and is not attached, so
   * the caller must add getRoot to a container itself.
   */
  @NonNull
  public static FragmentMenuListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is given to LayoutInflater only so the root's layout params are built for that
   * parent type; attachment is left to the explicit addView below, so attachToParent true with a
   * null parent throws NullPointerException there.
   */
  @NonNull
  public static FragmentMenuListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes LayoutInflater return the layout root itself instead of the parent,
    // which is what bind must receive.
    View root = inflater.inflate(R.layout.fragment_menu_list, parent, false);
    if (attachToParent) {
      // The root is added before bind runs, so if bind then throws for a missing view, the root
      // stays attached to parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose subtree carries these ids, not only one made by inflate; lookups run
   * in the fixed order below, and the first absent id aborts the whole bind, so only that one id
   * is reported even when several views are missing.
   */
  @NonNull
  public static FragmentMenuListBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, reported below.
    int id;
    // id is reassigned before each lookup, so after a break it holds exactly the id that failed;
    // the block cannot simply fall through, because its last statement returns.
    missingId: {
      id = R.id.menu_app_stop;
      // ViewBindings.findChildViewById searches rootView's descendants and its generic result is
      // cast to the local's type, so a view of an unrelated class under this id fails with
      // ClassCastException rather than giving null.
      HighlightLinearLayout menuAppStop = ViewBindings.findChildViewById(rootView, id);
      if (menuAppStop == null) {
        break missingId;
      }

      id = R.id.menu_app_tutorial;
      HighlightLinearLayout menuAppTutorial = ViewBindings.findChildViewById(rootView, id);
      if (menuAppTutorial == null) {
        break missingId;
      }

      id = R.id.menu_au_smartpass_premium_plan_terms;
      HighlightLinearLayout menuAuSmartpassPremiumPlanTerms = ViewBindings.findChildViewById(rootView, id);
      if (menuAuSmartpassPremiumPlanTerms == null) {
        break missingId;
      }

      id = R.id.menu_battery_setting_layout;
      HighlightLinearLayout menuBatterySettingLayout = ViewBindings.findChildViewById(rootView, id);
      if (menuBatterySettingLayout == null) {
        break missingId;
      }

      id = R.id.menu_change_password_layout;
      HighlightLinearLayout menuChangePasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (menuChangePasswordLayout == null) {
        break missingId;
      }

      id = R.id.menu_change_user_info_layout;
      HighlightLinearLayout menuChangeUserInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (menuChangeUserInfoLayout == null) {
        break missingId;
      }

      id = R.id.menu_confirm_free_wifi;
      HighlightLinearLayout menuConfirmFreeWifi = ViewBindings.findChildViewById(rootView, id);
      if (menuConfirmFreeWifi == null) {
        break missingId;
      }

      id = R.id.menu_contact_us;
      HighlightLinearLayout menuContactUs = ViewBindings.findChildViewById(rootView, id);
      if (menuContactUs == null) {
        break missingId;
      }

      id = R.id.menu_copyright;
      HighlightLinearLayout menuCopyright = ViewBindings.findChildViewById(rootView, id);
      if (menuCopyright == null) {
        break missingId;
      }

      id = R.id.menu_delete_user_info_layout;
      HighlightLinearLayout menuDeleteUserInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (menuDeleteUserInfoLayout == null) {
        break missingId;
      }

      id = R.id.menu_disaster_option;
      HighlightLinearLayout menuDisasterOption = ViewBindings.findChildViewById(rootView, id);
      if (menuDisasterOption == null) {
        break missingId;
      }

      id = R.id.menu_free_wifi_history;
      HighlightLinearLayout menuFreeWifiHistory = ViewBindings.findChildViewById(rootView, id);
      if (menuFreeWifiHistory == null) {
        break missingId;
      }

      id = R.id.menu_list_header;
      // The included header is fetched as a plain View and null-checked here, before
      // CommonHeaderBinding.bind resolves the header's own child ids.
      View menuListHeader = ViewBindings.findChildViewById(rootView, id);
      if (menuListHeader == null) {
        break missingId;
      }
      // Any exception from the nested bind is not caught here and leaves this method directly,
      // bypassing the missingId report below; the lookups after this point are not reached in that
      // case.
      CommonHeaderBinding binding_menuListHeader = CommonHeaderBinding.bind(menuListHeader);

      id = R.id.menu_list_help;
      LinearLayout menuListHelp = ViewBindings.findChildViewById(rootView, id);
      if (menuListHelp == null) {
        break missingId;
      }

      id = R.id.menu_list_service_layout;
      LinearLayout menuListServiceLayout = ViewBindings.findChildViewById(rootView, id);
      if (menuListServiceLayout == null) {
        break missingId;
      }

      id = R.id.menu_mac_address_management;
      HighlightLinearLayout menuMacAddressManagement = ViewBindings.findChildViewById(rootView, id);
      if (menuMacAddressManagement == null) {
        break missingId;
      }

      id = R.id.menu_network_setting;
      HighlightLinearLayout menuNetworkSetting = ViewBindings.findChildViewById(rootView, id);
      if (menuNetworkSetting == null) {
        break missingId;
      }

      id = R.id.menu_notification_badge;
      ImageView menuNotificationBadge = ViewBindings.findChildViewById(rootView, id);
      if (menuNotificationBadge == null) {
        break missingId;
      }

      id = R.id.menu_notification_list;
      HighlightLinearLayout menuNotificationList = ViewBindings.findChildViewById(rootView, id);
      if (menuNotificationList == null) {
        break missingId;
      }

      id = R.id.menu_open_roaming_terms;
      HighlightLinearLayout menuOpenRoamingTerms = ViewBindings.findChildViewById(rootView, id);
      if (menuOpenRoamingTerms == null) {
        break missingId;
      }

      id = R.id.menu_optout_setting_layout;
      HighlightLinearLayout menuOptoutSettingLayout = ViewBindings.findChildViewById(rootView, id);
      if (menuOptoutSettingLayout == null) {
        break missingId;
      }

      id = R.id.menu_privacy_policy;
      HighlightLinearLayout menuPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (menuPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.menu_public_wireless_lan_terms;
      HighlightLinearLayout menuPublicWirelessLanTerms = ViewBindings.findChildViewById(rootView, id);
      if (menuPublicWirelessLanTerms == null) {
        break missingId;
      }

      id = R.id.menu_ssid_list;
      HighlightLinearLayout menuSsidList = ViewBindings.findChildViewById(rootView, id);
      if (menuSsidList == null) {
        break missingId;
      }

      id = R.id.menu_web_content_accessibility;
      HighlightLinearLayout menuWebContentAccessibility = ViewBindings.findChildViewById(rootView, id);
      if (menuWebContentAccessibility == null) {
        break missingId;
      }

      id = R.id.menu_wifi_setting;
      HighlightLinearLayout menuWifiSetting = ViewBindings.findChildViewById(rootView, id);
      if (menuWifiSetting == null) {
        break missingId;
      }

      // The lookup depends on the exact spelling mode_munual_upgrade; if the layout's id differs,
      // the result is null and bind throws.
      id = R.id.mode_munual_upgrade;
      HighlightLinearLayout modeMunualUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (modeMunualUpgrade == null) {
        break missingId;
      }

      id = R.id.version;
      CustomTextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      // Reached only when every lookup above succeeded; the cast requires the layout root to be a
      // LinearLayout, and the arguments are positional, so they must follow the constructor's
      // parameter order.
      return new FragmentMenuListBinding((LinearLayout) rootView, menuAppStop, menuAppTutorial,
          menuAuSmartpassPremiumPlanTerms, menuBatterySettingLayout, menuChangePasswordLayout,
          menuChangeUserInfoLayout, menuConfirmFreeWifi, menuContactUs, menuCopyright,
          menuDeleteUserInfoLayout, menuDisasterOption, menuFreeWifiHistory, binding_menuListHeader,
          menuListHelp, menuListServiceLayout, menuMacAddressManagement, menuNetworkSetting,
          menuNotificationBadge, menuNotificationList, menuOpenRoamingTerms,
          menuOptoutSettingLayout, menuPrivacyPolicy, menuPublicWirelessLanTerms, menuSsidList,
          menuWebContentAccessibility, menuWifiSetting, modeMunualUpgrade, version);
    }
    // getResourceName turns the numeric id into its package:type/name form, for example one ending
    // in id/menu_app_stop when the first lookup failed; an id these resources do not know makes it
    // throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means callers never receive a partly bound object;
    // the message carries the resolved name of the first missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
