/*
 * Binds the opt-out layout: a LinearLayout root with a nested LinearLayout, two TextViews, a
 * Switch, an ImageView and a header wrapped as a CommonHeaderBinding. inflate builds the tree from
 * fragment_optout and passes it to bind. bind looks up each child by ID and throws
 * NullPointerException naming the first one it cannot find. One field, fragmentWifiOptionLayout,
 * is not looked up at all: it is the root itself. The instance therefore holds the same
 * LinearLayout twice.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;

public final class FragmentOptoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout alrmImageLayout;

  @NonNull
  public final TextView alrmTextView;

  /**
   * Refers to the same object as the root, not a child view. bind fills it by casting rootView
   * rather than by a lookup.
   */
  @NonNull
  public final LinearLayout fragmentWifiOptionLayout;

  @NonNull
  public final TextView optoutDescription01;

  @NonNull
  public final Switch optoutSettingSwitch;

  /**
   * Holds the nested binding built from the header view rather than the header view itself.
   */
  @NonNull
  public final CommonHeaderBinding outputHeader;

  @NonNull
  public final ImageView tutorialOptoutImage;

  private FragmentOptoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout alrmImageLayout, @NonNull TextView alrmTextView,
      @NonNull LinearLayout fragmentWifiOptionLayout, @NonNull TextView optoutDescription01,
      @NonNull Switch optoutSettingSwitch, @NonNull CommonHeaderBinding outputHeader,
      @NonNull ImageView tutorialOptoutImage) {
    this.rootView = rootView;
    this.alrmImageLayout = alrmImageLayout;
    this.alrmTextView = alrmTextView;
    this.fragmentWifiOptionLayout = fragmentWifiOptionLayout;
    this.optoutDescription01 = optoutDescription01;
    this.optoutSettingSwitch = optoutSettingSwitch;
    this.outputHeader = outputHeader;
    this.tutorialOptoutImage = tutorialOptoutImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOptoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOptoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses parent only for layout params and returns the inflated root. A true attachToParent
    // requires a non-null parent because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_optout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOptoutBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    // A missing child ends the block with id holding its ID. For example, if optout_setting_switch
    // is absent, the two alrm lookups and the description lookup pass, and id stays at the
    // switch's ID for the exception.
    missingId: {
      id = R.id.alrmImageLayout;
      LinearLayout alrmImageLayout = ViewBindings.findChildViewById(rootView, id);
      if (alrmImageLayout == null) {
        break missingId;
      }

      id = R.id.alrmTextView;
      TextView alrmTextView = ViewBindings.findChildViewById(rootView, id);
      if (alrmTextView == null) {
        break missingId;
      }

      // This field is the root itself, taken by casting instead of searching. It has no null check
      // and can never trigger the missing-ID exception, though the cast fails if the root is not a
      // LinearLayout.
      LinearLayout fragmentWifiOptionLayout = (LinearLayout) rootView;

      id = R.id.optout_description01;
      TextView optoutDescription01 = ViewBindings.findChildViewById(rootView, id);
      if (optoutDescription01 == null) {
        break missingId;
      }

      id = R.id.optout_setting_switch;
      Switch optoutSettingSwitch = ViewBindings.findChildViewById(rootView, id);
      if (optoutSettingSwitch == null) {
        break missingId;
      }

      id = R.id.output_header;
      View outputHeader = ViewBindings.findChildViewById(rootView, id);
      if (outputHeader == null) {
        break missingId;
      }
      // The header view is wrapped right after its null check, before the image lookup.
      CommonHeaderBinding binding_outputHeader = CommonHeaderBinding.bind(outputHeader);

      id = R.id.tutorial_optout_image;
      ImageView tutorialOptoutImage = ViewBindings.findChildViewById(rootView, id);
      if (tutorialOptoutImage == null) {
        break missingId;
      }

      // The same rootView cast is passed twice, once as the root and once as
      // fragmentWifiOptionLayout.
      return new FragmentOptoutBinding((LinearLayout) rootView, alrmImageLayout, alrmTextView,
          fragmentWifiOptionLayout, optoutDescription01, optoutSettingSwitch, binding_outputHeader,
          tutorialOptoutImage);
    }
    // Reports the ID recorded at the failed lookup by its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
