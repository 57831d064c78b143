/*
 * Binds the OpenRoaming agreement layout: two CustomTextButtons, a CustomTextView and a header
 * wrapped as a CommonHeaderBinding under a LinearLayout root. The inflate overloads build the tree
 * from fragment_open_roaming_agreement and hand it to bind. bind looks up the four views in a
 * fixed order. It builds the instance only if every one is present; otherwise it throws
 * NullPointerException naming the first missing ID.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.view.CustomTextButton;
import jp.ne.wi2.psa.view.CustomTextView;

public final class FragmentOpenRoamingAgreementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextButton openRoamingAgreeButton;

  /**
   * Holds the nested binding built from the header view rather than the header view itself.
   */
  @NonNull
  public final CommonHeaderBinding openRoamingAgreementHeader;

  @NonNull
  public final CustomTextButton openRoamingTermsEnButton;

  @NonNull
  public final CustomTextView securityUpgradeText;

  private FragmentOpenRoamingAgreementBinding(@NonNull LinearLayout rootView,
      @NonNull CustomTextButton openRoamingAgreeButton,
      @NonNull CommonHeaderBinding openRoamingAgreementHeader,
      @NonNull CustomTextButton openRoamingTermsEnButton,
      @NonNull CustomTextView securityUpgradeText) {
    this.rootView = rootView;
    this.openRoamingAgreeButton = openRoamingAgreeButton;
    this.openRoamingAgreementHeader = openRoamingAgreementHeader;
    this.openRoamingTermsEnButton = openRoamingTermsEnButton;
    this.securityUpgradeText = securityUpgradeText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOpenRoamingAgreementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOpenRoamingAgreementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with parent for layout params but returns the inflated root. When attachToParent is
    // true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_open_roaming_agreement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOpenRoamingAgreementBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    // Lookups run in the order agree button, header, terms button, security text. If only the
    // terms button is absent, the first two succeed and id is left at openRoamingTermsEnButton, so
    // that is the ID reported.
    missingId: {
      id = R.id.openRoamingAgreeButton;
      CustomTextButton openRoamingAgreeButton = ViewBindings.findChildViewById(rootView, id);
      if (openRoamingAgreeButton == null) {
        break missingId;
      }

      id = R.id.open_roaming_agreement_header;
      View openRoamingAgreementHeader = ViewBindings.findChildViewById(rootView, id);
      if (openRoamingAgreementHeader == null) {
        break missingId;
      }
      // The header is wrapped as soon as it is found. This happens before the remaining two views
      // are checked.
      CommonHeaderBinding binding_openRoamingAgreementHeader = CommonHeaderBinding.bind(openRoamingAgreementHeader);

      id = R.id.openRoamingTermsEnButton;
      CustomTextButton openRoamingTermsEnButton = ViewBindings.findChildViewById(rootView, id);
      if (openRoamingTermsEnButton == null) {
        break missingId;
      }

      id = R.id.security_upgrade_text;
      CustomTextView securityUpgradeText = ViewBindings.findChildViewById(rootView, id);
      if (securityUpgradeText == null) {
        break missingId;
      }

      // The cast requires the root passed to bind to be a LinearLayout. A different root type
      // fails here even after every lookup succeeds.
      return new FragmentOpenRoamingAgreementBinding((LinearLayout) rootView, openRoamingAgreeButton,
          binding_openRoamingAgreementHeader, openRoamingTermsEnButton, securityUpgradeText);
    }
    // getResourceName gives the package:type/name form of the missing ID for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
