/*
 * Binds thirteen required views of the dialog_tutorial_wifi tree, whose root must be a
 * RelativeLayout, to public final fields. These are buttons, top and bottom containers, a
 * scrolling content area and several CustomTextView and LinearLayout items. inflate builds the
 * tree and calls bind, and bind is the only path to the private constructor, so a binding exists
 * only when every id was found. Lookups run in a fixed order and stop at the first absent view,
 * whose resource name goes into the thrown NullPointerException.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.view.CustomTextView;

public final class DialogTutorialWifiBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout, unlike the LinearLayout roots of the other tutorial dialogs, so
   * getRoot and the cast in bind both use this type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button agreementButton;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final LinearLayout layoutBottom;

  /**
   * Found as a ScrollView; a view with this id of another type would fail the assignment in bind
   * with ClassCastException.
   */
  @NonNull
  public final ScrollView layoutContent;

  @NonNull
  public final LinearLayout layoutTop;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final CustomTextView wifiSettingBody1;

  @NonNull
  public final CustomTextView wifiSettingBody1Openroaming;

  @NonNull
  public final LinearLayout wifiSettingBody5;

  @NonNull
  public final LinearLayout wifiSettingOpenroamingLayout;

  @NonNull
  public final CustomTextView wifiSettingOpenroamingSkip;

  @NonNull
  public final CustomTextView wifiSettingOpenroamingTermUrl;

  @NonNull
  public final CustomTextView wifiSettingUrl;

  private DialogTutorialWifiBinding(@NonNull RelativeLayout rootView,
      @NonNull Button agreementButton, @NonNull Button closeButton,
      @NonNull LinearLayout layoutBottom, @NonNull ScrollView layoutContent,
      @NonNull LinearLayout layoutTop, @NonNull Button positiveButton,
      @NonNull CustomTextView wifiSettingBody1, @NonNull CustomTextView wifiSettingBody1Openroaming,
      @NonNull LinearLayout wifiSettingBody5,
      @NonNull LinearLayout wifiSettingOpenroamingLayout,
      @NonNull CustomTextView wifiSettingOpenroamingSkip,
      @NonNull CustomTextView wifiSettingOpenroamingTermUrl,
      @NonNull CustomTextView wifiSettingUrl) {
    // Each field is assigned exactly once here, and bind has already checked every argument for
    // null, matching the @NonNull marks.
    this.rootView = rootView;
    this.agreementButton = agreementButton;
    this.closeButton = closeButton;
    this.layoutBottom = layoutBottom;
    this.layoutContent = layoutContent;
    this.layoutTop = layoutTop;
    this.positiveButton = positiveButton;
    this.wifiSettingBody1 = wifiSettingBody1;
    this.wifiSettingBody1Openroaming = wifiSettingBody1Openroaming;
    this.wifiSettingBody5 = wifiSettingBody5;
    this.wifiSettingOpenroamingLayout = wifiSettingOpenroamingLayout;
    this.wifiSettingOpenroamingSkip = wifiSettingOpenroamingSkip;
    this.wifiSettingOpenroamingTermUrl = wifiSettingOpenroamingTermUrl;
    this.wifiSettingUrl = wifiSettingUrl;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTutorialWifiBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, the only combination in which a null parent is
    // allowed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTutorialWifiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes inflate return the new view itself, which is what bind needs; addView
    // below then does the attaching when asked.
    View root = inflater.inflate(R.layout.dialog_tutorial_wifi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTutorialWifiBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      // Worked case: if agreement_button through layout_top are found but positive_button is
      // missing, id equals R.id.positive_button at the break and the message reports that name,
      // while later ids such as wifi_setting_url are never checked.
      id = R.id.agreement_button;
      Button agreementButton = ViewBindings.findChildViewById(rootView, id);
      if (agreementButton == null) {
        break missingId;
      }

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

      id = R.id.layout_content;
      ScrollView layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layout_top;
      LinearLayout layoutTop = ViewBindings.findChildViewById(rootView, id);
      if (layoutTop == null) {
        break missingId;
      }

      id = R.id.positive_button;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.wifi_setting_body1;
      CustomTextView wifiSettingBody1 = ViewBindings.findChildViewById(rootView, id);
      if (wifiSettingBody1 == null) {
        break missingId;
      }

      // wifi_setting_body1 and wifi_setting_body1_openroaming are separate ids; both must exist,
      // so neither can be removed from the tree without changing this method and the constructor.
      id = R.id.wifi_setting_body1_openroaming;
      CustomTextView wifiSettingBody1Openroaming = ViewBindings.findChildViewById(rootView, id);
      if (wifiSettingBody1Openroaming == null) {
        break missingId;
      }

      id = R.id.wifi_setting_body5;
      LinearLayout wifiSettingBody5 = ViewBindings.findChildViewById(rootView, id);
      if (wifiSettingBody5 == null) {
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

      // All thirteen views plus the root go in constructor order; the root cast throws
      // ClassCastException if the tree's top view is not a RelativeLayout.
      return new DialogTutorialWifiBinding((RelativeLayout) rootView, agreementButton, closeButton,
          layoutBottom, layoutContent, layoutTop, positiveButton, wifiSettingBody1,
          wifiSettingBody1Openroaming, wifiSettingBody5, wifiSettingOpenroamingLayout,
          wifiSettingOpenroamingSkip, wifiSettingOpenroamingTermUrl, wifiSettingUrl);
    }
    // id still holds the value set just before the failed lookup, because each break leaves the
    // block immediately.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
