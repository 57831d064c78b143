/*
 * Wraps the views of the terms-of-service layout in final fields, so callers reach them without
 * repeated lookups. Callers either inflate the layout through one of the two inflate methods,
 * which both end in bind, or pass an already-inflated root straight to bind. bind finds every
 * required child by id and throws a NullPointerException naming the first one absent. A returned
 * binding therefore holds fourteen non-null references: the root plus thirteen children, set once
 * in the private constructor and never reassigned.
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
import jp.ne.wi2.psa.view.CanScrollWebView;
import jp.ne.wi2.psa.view.CustomImageButton;
import jp.ne.wi2.psa.view.CustomTextView;
import jp.ne.wi2.psa.view.HighlightLinearLayout;

public final class ActivityTermsOfServiceBinding implements ViewBinding {
  /**
   * Private root of the hierarchy, reachable only through getRoot, which returns it with the
   * LinearLayout type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final CustomImageButton buttonAgreement;

  @NonNull
  public final CustomImageButton buttonNotAgreement;

  @NonNull
  public final LinearLayout centralContainer;

  /**
   * A CanScrollWebView, not a plain WebView, so callers can use whatever that subclass adds
   * without a cast.
   */
  @NonNull
  public final CanScrollWebView contentWebView;

  @NonNull
  public final LinearLayout termsBtn;

  @NonNull
  public final CustomTextView termsKddiPrivacyPolicy;

  @NonNull
  public final HighlightLinearLayout termsKddiPrivacyPolicyLayout;

  @NonNull
  public final CustomTextView termsPrivacyPolicy;

  @NonNull
  public final HighlightLinearLayout termsPrivacyPolicyLayout;

  @NonNull
  public final CustomTextView termsSmartPass;

  @NonNull
  public final HighlightLinearLayout termsSmartPassLayout;

  @NonNull
  public final CustomTextView topLabel;

  /**
   * Private so that instances come only from bind, which has already checked every argument for
   * null before calling it.
   */
  private ActivityTermsOfServiceBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomLayout, @NonNull CustomImageButton buttonAgreement,
      @NonNull CustomImageButton buttonNotAgreement, @NonNull LinearLayout centralContainer,
      @NonNull CanScrollWebView contentWebView, @NonNull LinearLayout termsBtn,
      @NonNull CustomTextView termsKddiPrivacyPolicy,
      @NonNull HighlightLinearLayout termsKddiPrivacyPolicyLayout,
      @NonNull CustomTextView termsPrivacyPolicy,
      @NonNull HighlightLinearLayout termsPrivacyPolicyLayout,
      @NonNull CustomTextView termsSmartPass,
      @NonNull HighlightLinearLayout termsSmartPassLayout, @NonNull CustomTextView topLabel) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.buttonAgreement = buttonAgreement;
    this.buttonNotAgreement = buttonNotAgreement;
    this.centralContainer = centralContainer;
    this.contentWebView = contentWebView;
    this.termsBtn = termsBtn;
    this.termsKddiPrivacyPolicy = termsKddiPrivacyPolicy;
    this.termsKddiPrivacyPolicyLayout = termsKddiPrivacyPolicyLayout;
    this.termsPrivacyPolicy = termsPrivacyPolicy;
    this.termsPrivacyPolicyLayout = termsPrivacyPolicyLayout;
    this.termsSmartPass = termsSmartPass;
    this.termsSmartPassLayout = termsSmartPassLayout;
    this.topLabel = topLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Form with no parent, so the inflated root gets no layout params from a container and is not
   * attached to anything.
   */
  @NonNull
  public static ActivityTermsOfServiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot fixed to false, so parent only supplies layout params, then
   * attaches the root by hand when attachToParent is true. A true flag therefore needs a non-null
   * parent, because addView is called on it.
   */
  @NonNull
  public static ActivityTermsOfServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_terms_of_service, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the required children in a fixed order and stops at the first absent one. For
   * example, if button_agreement is missing, the later ids are never looked up and the message
   * names button_agreement, even if other views are also missing.
   */
  @NonNull
  public static ActivityTermsOfServiceBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id is assigned before each lookup so that, after a break, it still holds the id that
      // failed; the code after the block reads it to build the error message.
      id = R.id.bottom_layout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.button_agreement;
      CustomImageButton buttonAgreement = ViewBindings.findChildViewById(rootView, id);
      if (buttonAgreement == null) {
        break missingId;
      }

      id = R.id.button_not_agreement;
      CustomImageButton buttonNotAgreement = ViewBindings.findChildViewById(rootView, id);
      if (buttonNotAgreement == null) {
        break missingId;
      }

      id = R.id.central_container;
      LinearLayout centralContainer = ViewBindings.findChildViewById(rootView, id);
      if (centralContainer == null) {
        break missingId;
      }

      id = R.id.content_web_view;
      CanScrollWebView contentWebView = ViewBindings.findChildViewById(rootView, id);
      if (contentWebView == null) {
        break missingId;
      }

      id = R.id.terms_btn;
      LinearLayout termsBtn = ViewBindings.findChildViewById(rootView, id);
      if (termsBtn == null) {
        break missingId;
      }

      id = R.id.terms_kddi_privacy_policy;
      CustomTextView termsKddiPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (termsKddiPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.terms_kddi_privacy_policy_layout;
      HighlightLinearLayout termsKddiPrivacyPolicyLayout = ViewBindings.findChildViewById(rootView, id);
      if (termsKddiPrivacyPolicyLayout == null) {
        break missingId;
      }

      id = R.id.terms_privacy_policy;
      CustomTextView termsPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (termsPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.terms_privacy_policy_layout;
      HighlightLinearLayout termsPrivacyPolicyLayout = ViewBindings.findChildViewById(rootView, id);
      if (termsPrivacyPolicyLayout == null) {
        break missingId;
      }

      id = R.id.terms_smart_pass;
      CustomTextView termsSmartPass = ViewBindings.findChildViewById(rootView, id);
      if (termsSmartPass == null) {
        break missingId;
      }

      id = R.id.terms_smart_pass_layout;
      HighlightLinearLayout termsSmartPassLayout = ViewBindings.findChildViewById(rootView, id);
      if (termsSmartPassLayout == null) {
        break missingId;
      }

      id = R.id.top_label;
      CustomTextView topLabel = ViewBindings.findChildViewById(rootView, id);
      if (topLabel == null) {
        break missingId;
      }

      // Cast on the assumption that the root is a LinearLayout. Any other root type raises
      // ClassCastException here, and only after every child lookup has succeeded.
      return new ActivityTermsOfServiceBinding((LinearLayout) rootView, bottomLayout,
          buttonAgreement, buttonNotAgreement, centralContainer, contentWebView, termsBtn,
          termsKddiPrivacyPolicy, termsKddiPrivacyPolicyLayout, termsPrivacyPolicy,
          termsPrivacyPolicyLayout, termsSmartPass, termsSmartPassLayout, topLabel);
    }
    // Reached only through a break. getResourceName turns the int id into its package:type/entry
    // name, so the message shows a readable view id instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
