/*
 * Binds the fragment_mode_upgrade layout: inflate builds the tree and passes it to bind, which
 * resolves the button, the text view and the included header, wraps the header in its own
 * CommonHeaderBinding, and stores all of them as final references on a LinearLayout root. A
 * missing view, or a root that is not a LinearLayout, makes bind throw instead of returning an
 * object.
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
import jp.ne.wi2.psa.view.CustomWrapTextView;

public final class FragmentModeUpgradeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button modeUpgradeButton;

  @NonNull
  public final CommonHeaderBinding modeUpgradeHeader;

  @NonNull
  public final CustomWrapTextView modeUpgradeText;

  private FragmentModeUpgradeBinding(@NonNull LinearLayout rootView,
      @NonNull Button modeUpgradeButton, @NonNull CommonHeaderBinding modeUpgradeHeader,
      @NonNull CustomWrapTextView modeUpgradeText) {
    this.rootView = rootView;
    this.modeUpgradeButton = modeUpgradeButton;
    this.modeUpgradeHeader = modeUpgradeHeader;
    this.modeUpgradeText = modeUpgradeText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentModeUpgradeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentModeUpgradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_mode_upgrade, parent, false);
    // attachToParent true needs a non-null parent; the root is added before bind, so it stays
    // attached even if bind then throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentModeUpgradeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, reported below.
    int id;
    missingId: {
      id = R.id.mode_upgrade_button;
      Button modeUpgradeButton = ViewBindings.findChildViewById(rootView, id);
      if (modeUpgradeButton == null) {
        break missingId;
      }

      id = R.id.mode_upgrade_header;
      View modeUpgradeHeader = ViewBindings.findChildViewById(rootView, id);
      if (modeUpgradeHeader == null) {
        break missingId;
      }
      // The header binding is built between the other two lookups, so an exception inside it
      // propagates before mode_upgrade_text is checked.
      CommonHeaderBinding binding_modeUpgradeHeader = CommonHeaderBinding.bind(modeUpgradeHeader);

      id = R.id.mode_upgrade_text;
      CustomWrapTextView modeUpgradeText = ViewBindings.findChildViewById(rootView, id);
      if (modeUpgradeText == null) {
        break missingId;
      }

      return new FragmentModeUpgradeBinding((LinearLayout) rootView, modeUpgradeButton,
          binding_modeUpgradeHeader, modeUpgradeText);
    }
    // id still holds the last id tried, so the message names the first of the three views that was
    // missing in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
