/*
 * Holds typed references to the views of the usage report layout, so callers reach them as fields
 * instead of looking each up by ID. Either inflate overload creates the layout and hands the new
 * root to bind. bind looks up 24 child IDs in a fixed order and, only when every one is found,
 * passes them with the root to the private constructor. A missing ID stops the lookup at once and
 * raises a NullPointerException naming that ID, so a half-filled binding is never returned.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.view.CustomCalendarView;
import jp.ne.wi2.psa.view.CustomImageButton;
import jp.ne.wi2.psa.view.CustomTextView;
import jp.ne.wi2.psa.view.ReportVpnChartView;
import jp.ne.wi2.psa.view.ReportWifiChartView;

/**
 * 利用履歴画面レイアウト
 */
public final class FragmentUsageReportBinding implements ViewBinding {
  /**
   * Root returned by getRoot; it is the same object as fragmentUsageReport, since bind casts the
   * one root view for both.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout auWifiUsageCalendarView;

  @NonNull
  public final CustomTextView connectTimeTextView;

  /**
   * Not looked up by ID: bind assigns the root view itself here, so this field and getRoot() give
   * one and the same LinearLayout.
   */
  @NonNull
  public final LinearLayout fragmentUsageReport;

  @NonNull
  public final LinearLayout selectItemLayout;

  @NonNull
  public final ToggleButton toggleButtonVpn;

  @NonNull
  public final ToggleButton toggleButtonWifi;

  @NonNull
  public final LinearLayout usageReportAuWifiUsageView;

  @NonNull
  public final CustomImageButton usageReportHeaderCloseButton;

  @NonNull
  public final CustomTextView usageReportHeaderTitle;

  /**
   * Typed as plain View, so bind accepts any view class at that ID, and only View methods are
   * available without a cast.
   */
  @NonNull
  public final View usageReportOverlayView;

  @NonNull
  public final ReportVpnChartView usageReportVpnChart;

  @NonNull
  public final ReportWifiChartView usageReportWifiChart;

  @NonNull
  public final LinearLayout usageReportWifiSafeUsageView;

  @NonNull
  public final CustomCalendarView vpnCalendarView;

  @NonNull
  public final CustomTextView vpnConnectTimeTextView;

  @NonNull
  public final CustomTextView vpnMonthTextView;

  @NonNull
  public final LinearLayout vpnSelectItemLayout;

  @NonNull
  public final CustomTextView vpnUseCountTextView;

  @NonNull
  public final CustomCalendarView wifiCalendarView;

  @NonNull
  public final CustomTextView wifiMonthTextView;

  @NonNull
  public final CustomTextView wifiOtherSpotTextView;

  @NonNull
  public final LinearLayout wifiSafeUsageCalendarView;

  @NonNull
  public final CustomTextView wifiSecuritySpotTextView;

  @NonNull
  public final CustomTextView wifiTrafficTextView;

  @NonNull
  public final CustomTextView wifiUseCountTextView;

  /**
   * Private, so instances come only from bind, which has checked every argument for null before
   * calling; the constructor itself only stores references and checks nothing.
   */
  private FragmentUsageReportBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout auWifiUsageCalendarView, @NonNull CustomTextView connectTimeTextView,
      @NonNull LinearLayout fragmentUsageReport, @NonNull LinearLayout selectItemLayout,
      @NonNull ToggleButton toggleButtonVpn, @NonNull ToggleButton toggleButtonWifi,
      @NonNull LinearLayout usageReportAuWifiUsageView,
      @NonNull CustomImageButton usageReportHeaderCloseButton,
      @NonNull CustomTextView usageReportHeaderTitle, @NonNull View usageReportOverlayView,
      @NonNull ReportVpnChartView usageReportVpnChart,
      @NonNull ReportWifiChartView usageReportWifiChart,
      @NonNull LinearLayout usageReportWifiSafeUsageView,
      @NonNull CustomCalendarView vpnCalendarView, @NonNull CustomTextView vpnConnectTimeTextView,
      @NonNull CustomTextView vpnMonthTextView, @NonNull LinearLayout vpnSelectItemLayout,
      @NonNull CustomTextView vpnUseCountTextView, @NonNull CustomCalendarView wifiCalendarView,
      @NonNull CustomTextView wifiMonthTextView, @NonNull CustomTextView wifiOtherSpotTextView,
      @NonNull LinearLayout wifiSafeUsageCalendarView,
      @NonNull CustomTextView wifiSecuritySpotTextView, @NonNull CustomTextView wifiTrafficTextView,
      @NonNull CustomTextView wifiUseCountTextView) {
    this.rootView = rootView;
    this.auWifiUsageCalendarView = auWifiUsageCalendarView;
    this.connectTimeTextView = connectTimeTextView;
    this.fragmentUsageReport = fragmentUsageReport;
    this.selectItemLayout = selectItemLayout;
    this.toggleButtonVpn = toggleButtonVpn;
    this.toggleButtonWifi = toggleButtonWifi;
    this.usageReportAuWifiUsageView = usageReportAuWifiUsageView;
    this.usageReportHeaderCloseButton = usageReportHeaderCloseButton;
    this.usageReportHeaderTitle = usageReportHeaderTitle;
    this.usageReportOverlayView = usageReportOverlayView;
    this.usageReportVpnChart = usageReportVpnChart;
    this.usageReportWifiChart = usageReportWifiChart;
    this.usageReportWifiSafeUsageView = usageReportWifiSafeUsageView;
    this.vpnCalendarView = vpnCalendarView;
    this.vpnConnectTimeTextView = vpnConnectTimeTextView;
    this.vpnMonthTextView = vpnMonthTextView;
    this.vpnSelectItemLayout = vpnSelectItemLayout;
    this.vpnUseCountTextView = vpnUseCountTextView;
    this.wifiCalendarView = wifiCalendarView;
    this.wifiMonthTextView = wifiMonthTextView;
    this.wifiOtherSpotTextView = wifiOtherSpotTextView;
    this.wifiSafeUsageCalendarView = wifiSafeUsageCalendarView;
    this.wifiSecuritySpotTextView = wifiSecuritySpotTextView;
    this.wifiTrafficTextView = wifiTrafficTextView;
    this.wifiUseCountTextView = wifiUseCountTextView;
  }

  /**
   * Narrows the View return type of ViewBinding to LinearLayout, which holds because bind casts
   * the root before construction.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUsageReportBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root's layout_ attributes are not resolved against any container;
    // passing false also keeps the null parent away from addView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUsageReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; parent is passed only so it can build layout
    // params for the root, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_usage_report, parent, false);
    // When attachToParent is true, parent must be non-null, or addView is called on null and
    // throws NullPointerException; with false, parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any addView, so if a required view is missing and bind throws, the
    // root stays attached to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentUsageReportBinding bind(@NonNull View rootView) {
    // id always holds the ID being checked, so after a break it names the view that was not found.
    // For example, if connectTimeTextView is absent, the first lookup succeeds and the second
    // breaks with id = R.id.connectTimeTextView, which the message then names.
    int id;
    // The labeled block serves as a single exit: each failed lookup breaks out to the throw after
    // it, while full success returns from inside, so the throw is reached only when a view is
    // missing.
    missingId: {
      id = R.id.au_wifi_usage_calendar_view;
      // findChildViewById takes its return type from the assignment, so a view of another class
      // under this ID fails with ClassCastException here rather than coming back as null.
      LinearLayout auWifiUsageCalendarView = ViewBindings.findChildViewById(rootView, id);
      if (auWifiUsageCalendarView == null) {
        break missingId;
      }

      id = R.id.connectTimeTextView;
      CustomTextView connectTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (connectTimeTextView == null) {
        break missingId;
      }

      // The root is taken as it is, with no ID lookup; if it is not a LinearLayout this cast
      // throws ClassCastException instead of the missing-view error.
      LinearLayout fragmentUsageReport = (LinearLayout) rootView;

      id = R.id.selectItemLayout;
      LinearLayout selectItemLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectItemLayout == null) {
        break missingId;
      }

      id = R.id.toggle_button_vpn;
      ToggleButton toggleButtonVpn = ViewBindings.findChildViewById(rootView, id);
      if (toggleButtonVpn == null) {
        break missingId;
      }

      id = R.id.toggle_button_wifi;
      ToggleButton toggleButtonWifi = ViewBindings.findChildViewById(rootView, id);
      if (toggleButtonWifi == null) {
        break missingId;
      }

      id = R.id.usage_report_au_wifi_usage_view;
      LinearLayout usageReportAuWifiUsageView = ViewBindings.findChildViewById(rootView, id);
      if (usageReportAuWifiUsageView == null) {
        break missingId;
      }

      id = R.id.usage_report_header_close_button;
      CustomImageButton usageReportHeaderCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (usageReportHeaderCloseButton == null) {
        break missingId;
      }

      id = R.id.usage_report_header_title;
      CustomTextView usageReportHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (usageReportHeaderTitle == null) {
        break missingId;
      }

      id = R.id.usage_report_overlay_view;
      View usageReportOverlayView = ViewBindings.findChildViewById(rootView, id);
      if (usageReportOverlayView == null) {
        break missingId;
      }

      id = R.id.usage_report_vpn_chart;
      ReportVpnChartView usageReportVpnChart = ViewBindings.findChildViewById(rootView, id);
      if (usageReportVpnChart == null) {
        break missingId;
      }

      id = R.id.usage_report_wifi_chart;
      ReportWifiChartView usageReportWifiChart = ViewBindings.findChildViewById(rootView, id);
      if (usageReportWifiChart == null) {
        break missingId;
      }

      id = R.id.usage_report_wifi_safe_usage_view;
      LinearLayout usageReportWifiSafeUsageView = ViewBindings.findChildViewById(rootView, id);
      if (usageReportWifiSafeUsageView == null) {
        break missingId;
      }

      id = R.id.vpnCalendarView;
      CustomCalendarView vpnCalendarView = ViewBindings.findChildViewById(rootView, id);
      if (vpnCalendarView == null) {
        break missingId;
      }

      id = R.id.vpnConnectTimeTextView;
      CustomTextView vpnConnectTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (vpnConnectTimeTextView == null) {
        break missingId;
      }

      id = R.id.vpnMonthTextView;
      CustomTextView vpnMonthTextView = ViewBindings.findChildViewById(rootView, id);
      if (vpnMonthTextView == null) {
        break missingId;
      }

      id = R.id.vpnSelectItemLayout;
      LinearLayout vpnSelectItemLayout = ViewBindings.findChildViewById(rootView, id);
      if (vpnSelectItemLayout == null) {
        break missingId;
      }

      id = R.id.vpnUseCountTextView;
      CustomTextView vpnUseCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (vpnUseCountTextView == null) {
        break missingId;
      }

      id = R.id.wifiCalendarView;
      CustomCalendarView wifiCalendarView = ViewBindings.findChildViewById(rootView, id);
      if (wifiCalendarView == null) {
        break missingId;
      }

      id = R.id.wifiMonthTextView;
      CustomTextView wifiMonthTextView = ViewBindings.findChildViewById(rootView, id);
      if (wifiMonthTextView == null) {
        break missingId;
      }

      id = R.id.wifiOtherSpotTextView;
      CustomTextView wifiOtherSpotTextView = ViewBindings.findChildViewById(rootView, id);
      if (wifiOtherSpotTextView == null) {
        break missingId;
      }

      id = R.id.wifi_safe_usage_calendar_view;
      LinearLayout wifiSafeUsageCalendarView = ViewBindings.findChildViewById(rootView, id);
      if (wifiSafeUsageCalendarView == null) {
        break missingId;
      }

      id = R.id.wifiSecuritySpotTextView;
      CustomTextView wifiSecuritySpotTextView = ViewBindings.findChildViewById(rootView, id);
      if (wifiSecuritySpotTextView == null) {
        break missingId;
      }

      id = R.id.wifiTrafficTextView;
      CustomTextView wifiTrafficTextView = ViewBindings.findChildViewById(rootView, id);
      if (wifiTrafficTextView == null) {
        break missingId;
      }

      id = R.id.wifiUseCountTextView;
      CustomTextView wifiUseCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (wifiUseCountTextView == null) {
        break missingId;
      }

      // Reached only after all 24 lookups succeeded; the root is cast again for the private
      // rootView field, the same object as fragmentUsageReport.
      return new FragmentUsageReportBinding((LinearLayout) rootView, auWifiUsageCalendarView,
          connectTimeTextView, fragmentUsageReport, selectItemLayout, toggleButtonVpn,
          toggleButtonWifi, usageReportAuWifiUsageView, usageReportHeaderCloseButton,
          usageReportHeaderTitle, usageReportOverlayView, usageReportVpnChart,
          usageReportWifiChart, usageReportWifiSafeUsageView, vpnCalendarView,
          vpnConnectTimeTextView, vpnMonthTextView, vpnSelectItemLayout, vpnUseCountTextView,
          wifiCalendarView, wifiMonthTextView, wifiOtherSpotTextView, wifiSafeUsageCalendarView,
          wifiSecuritySpotTextView, wifiTrafficTextView, wifiUseCountTextView);
    }
    // getResourceName turns the numeric ID into its package:type/entry form, so the message shows
    // a readable name instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Any missing view surfaces as this NullPointerException, so a caller that wants to handle a
    // layout lacking a required ID must catch that type around bind or inflate.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
