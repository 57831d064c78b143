/*
 * Holds typed references to three buttons of the dialog_tutorial_eap_au layout under a
 * RelativeLayout root. inflate creates the tree from that layout and passes it to bind. bind finds
 * the buttons by id in a fixed order and either builds the instance or throws a
 * NullPointerException naming the first id not found.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;

public final class DialogTutorialEapAuBinding implements ViewBinding {
  /**
   * Root view handed back by getRoot; it is the object passed to bind, cast to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * All three fields are typed Button, so each matching view in the layout must be a Button or
   * subclass for bind to succeed.
   */
  @NonNull
  public final Button closeButton;

  @NonNull
  public final Button osWifiSettings;

  @NonNull
  public final Button wifiSettingUrl;

  private DialogTutorialEapAuBinding(@NonNull RelativeLayout rootView,
      @NonNull Button closeButton, @NonNull Button osWifiSettings, @NonNull Button wifiSettingUrl) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.osWifiSettings = osWifiSettings;
    this.wifiSettingUrl = wifiSettingUrl;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTutorialEapAuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTutorialEapAuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout parameters; addView below attaches,
    // and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_tutorial_eap_au, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTutorialEapAuBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The search order is close_button, os_wifi_settings, wifi_setting_url. If close_button is
    // found but os_wifi_settings is not, the break leaves id at R.id.os_wifi_settings, and the
    // exception names it without searching wifi_setting_url.
    missingId: {
      id = R.id.close_button;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.os_wifi_settings;
      Button osWifiSettings = ViewBindings.findChildViewById(rootView, id);
      if (osWifiSettings == null) {
        break missingId;
      }

      id = R.id.wifi_setting_url;
      Button wifiSettingUrl = ViewBindings.findChildViewById(rootView, id);
      if (wifiSettingUrl == null) {
        break missingId;
      }

      // Reached only with all three buttons found; a root that is not a RelativeLayout fails the
      // cast here.
      return new DialogTutorialEapAuBinding((RelativeLayout) rootView, closeButton, osWifiSettings,
          wifiSettingUrl);
    }
    // Turns the failing id into its resource name so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
