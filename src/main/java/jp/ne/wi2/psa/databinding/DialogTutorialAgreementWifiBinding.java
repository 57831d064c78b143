/*
 * Binds the dialog_tutorial_agreement_wifi layout, exposing three CustomTextView link texts under
 * a LinearLayout root. inflate produces the view tree and delegates to bind, which resolves the
 * three texts in field order. The first one not found stops the sequence, and its ID goes into a
 * NullPointerException message. A binding is built only when all three exist.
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

public final class DialogTutorialAgreementWifiBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView agreementFreeWifiLinkText;

  @NonNull
  public final CustomTextView agreementOpenroamingLinkText;

  @NonNull
  public final CustomTextView agreementWi2LinkText;

  private DialogTutorialAgreementWifiBinding(@NonNull LinearLayout rootView,
      @NonNull CustomTextView agreementFreeWifiLinkText,
      @NonNull CustomTextView agreementOpenroamingLinkText,
      @NonNull CustomTextView agreementWi2LinkText) {
    this.rootView = rootView;
    this.agreementFreeWifiLinkText = agreementFreeWifiLinkText;
    this.agreementOpenroamingLinkText = agreementOpenroamingLinkText;
    this.agreementWi2LinkText = agreementWi2LinkText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTutorialAgreementWifiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTutorialAgreementWifiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached, with parent supplying layout parameters. addView attaches
    // it afterward, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_tutorial_agreement_wifi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTutorialAgreementWifiBinding bind(@NonNull View rootView) {
    int id;
    // Example: with agreement_openroaming_link_text absent, the first text is found and id becomes
    // R.id.agreement_openroaming_link_text. The null result then breaks out, so the third text is
    // never looked up.
    missingId: {
      id = R.id.agreement_free_wifi_link_text;
      CustomTextView agreementFreeWifiLinkText = ViewBindings.findChildViewById(rootView, id);
      if (agreementFreeWifiLinkText == null) {
        break missingId;
      }

      id = R.id.agreement_openroaming_link_text;
      CustomTextView agreementOpenroamingLinkText = ViewBindings.findChildViewById(rootView, id);
      if (agreementOpenroamingLinkText == null) {
        break missingId;
      }

      id = R.id.agreement_wi2_link_text;
      CustomTextView agreementWi2LinkText = ViewBindings.findChildViewById(rootView, id);
      if (agreementWi2LinkText == null) {
        break missingId;
      }

      return new DialogTutorialAgreementWifiBinding((LinearLayout) rootView,
          agreementFreeWifiLinkText, agreementOpenroamingLinkText, agreementWi2LinkText);
    }
    // getResourceName turns the numeric id into its full resource name, so the message identifies
    // which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
