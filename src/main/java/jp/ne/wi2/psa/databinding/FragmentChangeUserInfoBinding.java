/*
 * Binds the user-info change layout to typed final fields. The layout has a LinearLayout root, an
 * included common header, several edit fields, label views, layout groups and an image button.
 * inflate inflates the layout and calls bind. bind checks each required child in a fixed order,
 * wraps the included header in its own CommonHeaderBinding, and throws on the first id it cannot
 * find. Callers then read the fields directly, and getRoot supplies the view to place in the
 * hierarchy.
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
import jp.ne.wi2.psa.view.CustomEditText;
import jp.ne.wi2.psa.view.CustomImageButton;
import jp.ne.wi2.psa.view.CustomTextView;

public final class FragmentChangeUserInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout agreementStartLayout;

  @NonNull
  public final CustomEditText agreementStartText;

  @NonNull
  public final LinearLayout bottomLayout;

  /**
   * Holds a nested binding, not a view: it is built by CommonHeaderBinding.bind from the view
   * found under change_user_info_header, so the header's children are reached through its own
   * fields.
   */
  @NonNull
  public final CommonHeaderBinding changeUserInfoHeader;

  @NonNull
  public final CustomTextView circleTextView4;

  @NonNull
  public final LinearLayout contractPlanNameLayout;

  @NonNull
  public final CustomEditText contractPlanNameText;

  @NonNull
  public final CustomTextView emailTitleLabel;

  @NonNull
  public final LinearLayout fragmentChangeUserInfoBodyLayout;

  /**
   * Refers to the same object as rootView, because bind takes it from the root instead of looking
   * it up by id.
   */
  @NonNull
  public final LinearLayout fragmentChangeUserInfoLayout;

  @NonNull
  public final LinearLayout mailLayout;

  @NonNull
  public final CustomEditText nameText;

  @NonNull
  public final CustomImageButton registButton;

  @NonNull
  public final LinearLayout userIdLayout;

  @NonNull
  public final CustomEditText userIdText;

  /**
   * Reached only from bind, so every argument has already passed its null check and the header
   * binding has already been built.
   */
  private FragmentChangeUserInfoBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout agreementStartLayout, @NonNull CustomEditText agreementStartText,
      @NonNull LinearLayout bottomLayout, @NonNull CommonHeaderBinding changeUserInfoHeader,
      @NonNull CustomTextView circleTextView4, @NonNull LinearLayout contractPlanNameLayout,
      @NonNull CustomEditText contractPlanNameText, @NonNull CustomTextView emailTitleLabel,
      @NonNull LinearLayout fragmentChangeUserInfoBodyLayout,
      @NonNull LinearLayout fragmentChangeUserInfoLayout, @NonNull LinearLayout mailLayout,
      @NonNull CustomEditText nameText, @NonNull CustomImageButton registButton,
      @NonNull LinearLayout userIdLayout, @NonNull CustomEditText userIdText) {
    this.rootView = rootView;
    this.agreementStartLayout = agreementStartLayout;
    this.agreementStartText = agreementStartText;
    this.bottomLayout = bottomLayout;
    this.changeUserInfoHeader = changeUserInfoHeader;
    this.circleTextView4 = circleTextView4;
    this.contractPlanNameLayout = contractPlanNameLayout;
    this.contractPlanNameText = contractPlanNameText;
    this.emailTitleLabel = emailTitleLabel;
    this.fragmentChangeUserInfoBodyLayout = fragmentChangeUserInfoBodyLayout;
    this.fragmentChangeUserInfoLayout = fragmentChangeUserInfoLayout;
    this.mailLayout = mailLayout;
    this.nameText = nameText;
    this.registButton = registButton;
    this.userIdLayout = userIdLayout;
    this.userIdText = userIdText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChangeUserInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form: nothing is attached, and the caller decides where the returned root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChangeUserInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the layout's root as the return value, and the parent, if
    // given, still supplies layout params; the manual addView then needs a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_change_user_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChangeUserInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.agreement_start_layout;
      LinearLayout agreementStartLayout = ViewBindings.findChildViewById(rootView, id);
      if (agreementStartLayout == null) {
        break missingId;
      }

      id = R.id.agreement_start_text;
      CustomEditText agreementStartText = ViewBindings.findChildViewById(rootView, id);
      if (agreementStartText == null) {
        break missingId;
      }

      id = R.id.bottom_layout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.change_user_info_header;
      View changeUserInfoHeader = ViewBindings.findChildViewById(rootView, id);
      if (changeUserInfoHeader == null) {
        break missingId;
      }
      // The header's nested bind runs as soon as its view is found, so any check inside it happens
      // before circleTextView4 and the later ids here are looked up.
      CommonHeaderBinding binding_changeUserInfoHeader = CommonHeaderBinding.bind(changeUserInfoHeader);

      id = R.id.circleTextView4;
      CustomTextView circleTextView4 = ViewBindings.findChildViewById(rootView, id);
      if (circleTextView4 == null) {
        break missingId;
      }

      id = R.id.contract_plan_name_layout;
      LinearLayout contractPlanNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (contractPlanNameLayout == null) {
        break missingId;
      }

      id = R.id.contract_plan_name_text;
      CustomEditText contractPlanNameText = ViewBindings.findChildViewById(rootView, id);
      if (contractPlanNameText == null) {
        break missingId;
      }

      id = R.id.email_title_label;
      CustomTextView emailTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (emailTitleLabel == null) {
        break missingId;
      }

      id = R.id.fragment_change_user_info_body_layout;
      LinearLayout fragmentChangeUserInfoBodyLayout = ViewBindings.findChildViewById(rootView, id);
      if (fragmentChangeUserInfoBodyLayout == null) {
        break missingId;
      }

      // No lookup and no id update: this view is the root itself, so it cannot be missing. id
      // keeps the body layout's value, which has no effect because id is reassigned before the
      // next possible break.
      LinearLayout fragmentChangeUserInfoLayout = (LinearLayout) rootView;

      id = R.id.mail_layout;
      LinearLayout mailLayout = ViewBindings.findChildViewById(rootView, id);
      if (mailLayout == null) {
        break missingId;
      }

      id = R.id.name_text;
      CustomEditText nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.regist_button;
      CustomImageButton registButton = ViewBindings.findChildViewById(rootView, id);
      if (registButton == null) {
        break missingId;
      }

      id = R.id.user_id_layout;
      LinearLayout userIdLayout = ViewBindings.findChildViewById(rootView, id);
      if (userIdLayout == null) {
        break missingId;
      }

      id = R.id.user_id_text;
      CustomEditText userIdText = ViewBindings.findChildViewById(rootView, id);
      if (userIdText == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; the same object is passed both
      // as rootView and as fragmentChangeUserInfoLayout.
      return new FragmentChangeUserInfoBinding((LinearLayout) rootView, agreementStartLayout,
          agreementStartText, bottomLayout, binding_changeUserInfoHeader, circleTextView4,
          contractPlanNameLayout, contractPlanNameText, emailTitleLabel,
          fragmentChangeUserInfoBodyLayout, fragmentChangeUserInfoLayout, mailLayout, nameText,
          registButton, userIdLayout, userIdText);
    }
    // Example: with every view through email_title_label present but the body layout absent, id is
    // R.id.fragment_change_user_info_body_layout here, and the message ends with that entry's
    // package:id/name string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
