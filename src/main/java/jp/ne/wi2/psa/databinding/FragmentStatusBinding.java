/*
 * Holds typed references to the views of the fragment_status layout so callers can reach them
 * without looking each one up. Either inflate overload builds the view tree from that layout and
 * passes its root to bind. bind finds 24 required child views by id, checking them in field order,
 * and stores them with the root in a new instance whose fields are final. The root must be a
 * RelativeLayout. If any child is absent, bind throws instead of returning a partly filled
 * binding.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.view.CustomImageButton;
import jp.ne.wi2.psa.view.CustomTextResizeView;
import jp.ne.wi2.psa.view.CustomTextView;

public final class FragmentStatusBinding implements ViewBinding {
  /**
   * Root of the inflated tree, exposed only through getRoot; bind sets it by casting the view it
   * was given.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CustomTextView amountVpn;

  @NonNull
  public final CustomTextView amountWifi;

  /**
   * bind looks up only the banner ids 2, 3 and 6 through 12, so these nine fields have no
   * counterparts numbered 1, 4 or 5.
   */
  @NonNull
  public final ImageView banner10;

  @NonNull
  public final ImageView banner11;

  @NonNull
  public final ImageView banner12;

  @NonNull
  public final ImageView banner2;

  @NonNull
  public final ImageView banner3;

  @NonNull
  public final ImageView banner6;

  @NonNull
  public final ImageView banner7;

  @NonNull
  public final ImageView banner8;

  @NonNull
  public final ImageView banner9;

  @NonNull
  public final CustomTextResizeView homeConnectedSsid;

  @NonNull
  public final FrameLayout homeContainer;

  @NonNull
  public final LinearLayout homeLayoutMain;

  @NonNull
  public final TextView homeVpnState;

  @NonNull
  public final LinearLayout homeVpnStateBackground;

  @NonNull
  public final Switch homeVpnStateSwitch;

  @NonNull
  public final CustomImageButton setting;

  @NonNull
  public final ImageView status;

  /**
   * Declared as a plain View, so only View methods are reachable without a cast.
   */
  @NonNull
  public final View statusBase;

  /**
   * Fetched by id like the other children, so it is one of the descendants below the
   * RelativeLayout root and does not wrap the whole tree.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final CustomTextView unitMinute;

  @NonNull
  public final CustomTextView unitWifi;

  @NonNull
  public final LinearLayout usageView;

  /**
   * Private, so bind is the only way to get an instance, and every field is non-null once one
   * exists.
   */
  private FragmentStatusBinding(@NonNull RelativeLayout rootView, @NonNull CustomTextView amountVpn,
      @NonNull CustomTextView amountWifi, @NonNull ImageView banner10,
      @NonNull ImageView banner11, @NonNull ImageView banner12, @NonNull ImageView banner2,
      @NonNull ImageView banner3, @NonNull ImageView banner6, @NonNull ImageView banner7,
      @NonNull ImageView banner8, @NonNull ImageView banner9,
      @NonNull CustomTextResizeView homeConnectedSsid, @NonNull FrameLayout homeContainer,
      @NonNull LinearLayout homeLayoutMain, @NonNull TextView homeVpnState,
      @NonNull LinearLayout homeVpnStateBackground, @NonNull Switch homeVpnStateSwitch,
      @NonNull CustomImageButton setting, @NonNull ImageView status, @NonNull View statusBase,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull CustomTextView unitMinute,
      @NonNull CustomTextView unitWifi, @NonNull LinearLayout usageView) {
    this.rootView = rootView;
    this.amountVpn = amountVpn;
    this.amountWifi = amountWifi;
    this.banner10 = banner10;
    this.banner11 = banner11;
    this.banner12 = banner12;
    this.banner2 = banner2;
    this.banner3 = banner3;
    this.banner6 = banner6;
    this.banner7 = banner7;
    this.banner8 = banner8;
    this.banner9 = banner9;
    this.homeConnectedSsid = homeConnectedSsid;
    this.homeContainer = homeContainer;
    this.homeLayoutMain = homeLayoutMain;
    this.homeVpnState = homeVpnState;
    this.homeVpnStateBackground = homeVpnStateBackground;
    this.homeVpnStateSwitch = homeVpnStateSwitch;
    this.setting = setting;
    this.status = status;
    this.statusBase = statusBase;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.unitMinute = unitMinute;
    this.unitWifi = unitWifi;
    this.usageView = usageView;
  }

  /**
   * Narrows the View return type of ViewBinding to RelativeLayout, the type bind casts the root
   * to.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the caller must add the returned root to a container
   * itself.
   */
  @NonNull
  public static FragmentStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, or addView throws a
   * NullPointerException.
   */
  @NonNull
  public static FragmentStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached even when attaching is requested, because LayoutInflater returns the
    // parent, not the layout root, when asked to attach; bind needs the layout root.
    View root = inflater.inflate(R.layout.fragment_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each required child is searched for below rootView by id, and the first one not found stops
   * the search.
   */
  @NonNull
  public static FragmentStatusBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block with its id kept for the error message.
    int id;
    // id always holds the id of the lookup just attempted, so after a break it names the missing
    // view.
    missingId: {
      id = R.id.amount_vpn;
      // The result type is inferred from the variable, so a view with this id but another class
      // fails with ClassCastException here instead of being reported as missing.
      CustomTextView amountVpn = ViewBindings.findChildViewById(rootView, id);
      if (amountVpn == null) {
        break missingId;
      }

      id = R.id.amount_wifi;
      CustomTextView amountWifi = ViewBindings.findChildViewById(rootView, id);
      if (amountWifi == null) {
        break missingId;
      }

      id = R.id.banner10;
      ImageView banner10 = ViewBindings.findChildViewById(rootView, id);
      if (banner10 == null) {
        break missingId;
      }

      id = R.id.banner11;
      ImageView banner11 = ViewBindings.findChildViewById(rootView, id);
      if (banner11 == null) {
        break missingId;
      }

      id = R.id.banner12;
      ImageView banner12 = ViewBindings.findChildViewById(rootView, id);
      if (banner12 == null) {
        break missingId;
      }

      id = R.id.banner2;
      ImageView banner2 = ViewBindings.findChildViewById(rootView, id);
      if (banner2 == null) {
        break missingId;
      }

      id = R.id.banner3;
      ImageView banner3 = ViewBindings.findChildViewById(rootView, id);
      if (banner3 == null) {
        break missingId;
      }

      id = R.id.banner6;
      ImageView banner6 = ViewBindings.findChildViewById(rootView, id);
      if (banner6 == null) {
        break missingId;
      }

      id = R.id.banner7;
      ImageView banner7 = ViewBindings.findChildViewById(rootView, id);
      if (banner7 == null) {
        break missingId;
      }

      id = R.id.banner8;
      ImageView banner8 = ViewBindings.findChildViewById(rootView, id);
      if (banner8 == null) {
        break missingId;
      }

      id = R.id.banner9;
      ImageView banner9 = ViewBindings.findChildViewById(rootView, id);
      if (banner9 == null) {
        break missingId;
      }

      id = R.id.home_connected_ssid;
      CustomTextResizeView homeConnectedSsid = ViewBindings.findChildViewById(rootView, id);
      if (homeConnectedSsid == null) {
        break missingId;
      }

      id = R.id.home_container;
      FrameLayout homeContainer = ViewBindings.findChildViewById(rootView, id);
      if (homeContainer == null) {
        break missingId;
      }

      id = R.id.home_layout_main;
      LinearLayout homeLayoutMain = ViewBindings.findChildViewById(rootView, id);
      if (homeLayoutMain == null) {
        break missingId;
      }

      id = R.id.home_vpn_state;
      TextView homeVpnState = ViewBindings.findChildViewById(rootView, id);
      if (homeVpnState == null) {
        break missingId;
      }

      id = R.id.home_vpn_state_background;
      LinearLayout homeVpnStateBackground = ViewBindings.findChildViewById(rootView, id);
      if (homeVpnStateBackground == null) {
        break missingId;
      }

      id = R.id.home_vpn_state_switch;
      Switch homeVpnStateSwitch = ViewBindings.findChildViewById(rootView, id);
      if (homeVpnStateSwitch == null) {
        break missingId;
      }

      id = R.id.setting;
      CustomImageButton setting = ViewBindings.findChildViewById(rootView, id);
      if (setting == null) {
        break missingId;
      }

      id = R.id.status;
      ImageView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.status_base;
      View statusBase = ViewBindings.findChildViewById(rootView, id);
      if (statusBase == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.unit_minute;
      CustomTextView unitMinute = ViewBindings.findChildViewById(rootView, id);
      if (unitMinute == null) {
        break missingId;
      }

      id = R.id.unit_wifi;
      CustomTextView unitWifi = ViewBindings.findChildViewById(rootView, id);
      if (unitWifi == null) {
        break missingId;
      }

      id = R.id.usageView;
      LinearLayout usageView = ViewBindings.findChildViewById(rootView, id);
      if (usageView == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after all 24 children are found, so a root of another
      // type throws ClassCastException at this point.
      return new FragmentStatusBinding((RelativeLayout) rootView, amountVpn, amountWifi, banner10,
          banner11, banner12, banner2, banner3, banner6, banner7, banner8, banner9,
          homeConnectedSsid, homeContainer, homeLayoutMain, homeVpnState, homeVpnStateBackground,
          homeVpnStateSwitch, setting, status, statusBase, swipeRefreshLayout, unitMinute, unitWifi,
          usageView);
    }
    // Turns the numeric id into its full resource name, so the message names the view rather than
    // a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException, the same failure type a caller would
    // get from using an absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
