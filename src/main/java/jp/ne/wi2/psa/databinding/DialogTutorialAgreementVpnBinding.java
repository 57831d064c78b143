/*
 * Binds the dialog_tutorial_agreement_vpn layout, a LinearLayout root holding one CustomTextView,
 * agreementLinkText. inflate creates the view tree and passes it to bind. bind returns the binding
 * when that child exists and otherwise throws a NullPointerException naming its ID.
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
import jp.ne.wi2.psa.view.CustomTextView;

public final class DialogTutorialAgreementVpnBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView agreementLinkText;

  private DialogTutorialAgreementVpnBinding(@NonNull LinearLayout rootView,
      @NonNull CustomTextView agreementLinkText) {
    this.rootView = rootView;
    this.agreementLinkText = agreementLinkText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTutorialAgreementVpnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTutorialAgreementVpnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached. When attachToParent is true, addView adds the
    // root, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_tutorial_agreement_vpn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTutorialAgreementVpnBinding bind(@NonNull View rootView) {
    int id;
    // With a single required view, the labeled block has one exit: a null lookup leaves id at
    // R.id.agreement_link_text for the message below.
    missingId: {
      id = R.id.agreement_link_text;
      CustomTextView agreementLinkText = ViewBindings.findChildViewById(rootView, id);
      if (agreementLinkText == null) {
        break missingId;
      }

      // The root is cast here, so the layout's root must be a LinearLayout.
      return new DialogTutorialAgreementVpnBinding((LinearLayout) rootView, agreementLinkText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
