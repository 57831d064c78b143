/*
 * Binds seven required views of the dialog_tutorial_wifi_android11 tree: two buttons, a bottom
 * container, an openroaming container and three CustomTextView items. inflate creates the tree,
 * optionally adds it to a parent and calls bind. Bind resolves the ids one after another in a
 * fixed order and throws a NullPointerException named after the first missing id. Otherwise it
 * hands every found view and the LinearLayout root to the private constructor, and nothing changes
 * after construction.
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
import jp.ne.wi2.psa.view.CustomTextView;

public final class DialogTutorialWifiAndroid11Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final LinearLayout layoutBottom;

  @NonNull
  public final Button positiveButton;

  /**
   * Container found by wifi_setting_openroaming_layout; the three CustomTextView fields below are
   * looked up under rootView independently, not from inside this container.
   */
  @NonNull
  public final LinearLayout wifiSettingOpenroamingLayout;

  @NonNull
  public final CustomTextView wifiSettingOpenroamingSkip;

  @NonNull
  public final CustomTextView wifiSettingOpenroamingTermUrl;

  @NonNull
  public final CustomTextView wifiSettingUrl;

  private DialogTutorialWifiAndroid11Binding(@NonNull LinearLayout rootView,
      @NonNull Button closeButton, @NonNull LinearLayout layoutBottom,
      @NonNull Button positiveButton, @NonNull LinearLayout wifiSettingOpenroamingLayout,
      @NonNull CustomTextView wifiSettingOpenroamingSkip,
      @NonNull CustomTextView wifiSettingOpenroamingTermUrl,
      @NonNull CustomTextView wifiSettingUrl) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.layoutBottom = layoutBottom;
    this.positiveButton = positiveButton;
    this.wifiSettingOpenroamingLayout = wifiSettingOpenroamingLayout;
    this.wifiSettingOpenroamingSkip = wifiSettingOpenroamingSkip;
    this.wifiSettingOpenroamingTermUrl = wifiSettingOpenroamingTermUrl;
    this.wifiSettingUrl = wifiSettingUrl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTutorialWifiAndroid11Binding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for the three-argument form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTutorialWifiAndroid11Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is still passed so the root can get layout parameters from it, while attachment is
    // done separately so root stays the inflated view.
    View root = inflater.inflate(R.layout.dialog_tutorial_wifi_android11, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTutorialWifiAndroid11Binding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      // Lookups run in this fixed order, so if both close_button and wifi_setting_url are missing,
      // id still holds close_button at the break and only that one is reported.
      id = R.id.close_button;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.layout_bottom;
      LinearLayout layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }

      id = R.id.positive_button;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.wifi_setting_openroaming_layout;
      LinearLayout wifiSettingOpenroamingLayout = ViewBindings.findChildViewById(rootView, id);
      if (wifiSettingOpenroamingLayout == null) {
        break missingId;
      }

      id = R.id.wifi_setting_openroaming_skip;
      CustomTextView wifiSettingOpenroamingSkip = ViewBindings.findChildViewById(rootView, id);
      if (wifiSettingOpenroamingSkip == null) {
        break missingId;
      }

      id = R.id.wifi_setting_openroaming_term_url;
      CustomTextView wifiSettingOpenroamingTermUrl = ViewBindings.findChildViewById(rootView, id);
      if (wifiSettingOpenroamingTermUrl == null) {
        break missingId;
      }

      id = R.id.wifi_setting_url;
      CustomTextView wifiSettingUrl = ViewBindings.findChildViewById(rootView, id);
      if (wifiSettingUrl == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order; swapping two of the same type, such as
      // the two Buttons or the three CustomTextView items, would compile but bind the wrong views.
      return new DialogTutorialWifiAndroid11Binding((LinearLayout) rootView, closeButton,
          layoutBottom, positiveButton, wifiSettingOpenroamingLayout, wifiSettingOpenroamingSkip,
          wifiSettingOpenroamingTermUrl, wifiSettingUrl);
    }
    // getResourceName turns the int id into its full resource name, so the message names the view
    // rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
