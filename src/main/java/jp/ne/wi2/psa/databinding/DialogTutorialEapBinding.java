/*
 * Holds typed references to the two buttons of the dialog_tutorial_eap layout, whose root must be
 * a LinearLayout. inflate creates the tree and calls bind. bind looks up os_wifi_settings and then
 * wifi_setting_url, returning an instance only when both exist. Otherwise it throws a
 * NullPointerException naming the first id missing.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;

public final class DialogTutorialEapBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button osWifiSettings;

  @NonNull
  public final Button wifiSettingUrl;

  private DialogTutorialEapBinding(@NonNull LinearLayout rootView, @NonNull Button osWifiSettings,
      @NonNull Button wifiSettingUrl) {
    this.rootView = rootView;
    this.osWifiSettings = osWifiSettings;
    this.wifiSettingUrl = wifiSettingUrl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTutorialEapBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to derive layout parameters from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTutorialEapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes layout parameters only; attaching is done by addView below, which requires
    // parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_tutorial_eap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTutorialEapBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A break out of this block carries the id of the lookup that failed; if os_wifi_settings is
    // missing, wifi_setting_url is never searched and the message names os_wifi_settings.
    missingId: {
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

      // Both buttons were found; the cast throws a ClassCastException unless the root is a
      // LinearLayout.
      return new DialogTutorialEapBinding((LinearLayout) rootView, osWifiSettings, wifiSettingUrl);
    }
    // Converts the failing id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
