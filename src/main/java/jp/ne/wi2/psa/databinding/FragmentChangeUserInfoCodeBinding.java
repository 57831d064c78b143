/*
 * Binds the code-entry layout of the user-info change flow: a LinearLayout root with an included
 * common header, a code edit field, a mail address text view, layout groups, and back and next
 * Buttons. inflate inflates the layout and passes it to bind. bind looks up each required child in
 * order and builds the binding only when all are found, otherwise it throws with the first missing
 * id's name.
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
import jp.ne.wi2.psa.view.CustomEditText;
import jp.ne.wi2.psa.view.CustomTextView;

public final class FragmentChangeUserInfoCodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final LinearLayout bottomLayout;

  /**
   * A nested binding, produced by CommonHeaderBinding.bind from the included header view, rather
   * than the header view itself.
   */
  @NonNull
  public final CommonHeaderBinding changeUserInfoHeader;

  @NonNull
  public final CustomTextView circleTextView4;

  @NonNull
  public final CustomEditText codeText;

  @NonNull
  public final CustomTextView emailTitleLabel;

  @NonNull
  public final LinearLayout fragmentChangeUserInfoBodyLayout;

  /**
   * The same object as rootView; bind reuses the root for it instead of finding a child.
   */
  @NonNull
  public final LinearLayout fragmentChangeUserInfoLayout;

  @NonNull
  public final LinearLayout mailLayout;

  @NonNull
  public final CustomTextView mailaddressText;

  @NonNull
  public final Button nextButton;

  /**
   * Only bind calls this, after each lookup has succeeded.
   */
  private FragmentChangeUserInfoCodeBinding(@NonNull LinearLayout rootView,
      @NonNull Button backButton, @NonNull LinearLayout bottomLayout,
      @NonNull CommonHeaderBinding changeUserInfoHeader, @NonNull CustomTextView circleTextView4,
      @NonNull CustomEditText codeText, @NonNull CustomTextView emailTitleLabel,
      @NonNull LinearLayout fragmentChangeUserInfoBodyLayout,
      @NonNull LinearLayout fragmentChangeUserInfoLayout, @NonNull LinearLayout mailLayout,
      @NonNull CustomTextView mailaddressText, @NonNull Button nextButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.bottomLayout = bottomLayout;
    this.changeUserInfoHeader = changeUserInfoHeader;
    this.circleTextView4 = circleTextView4;
    this.codeText = codeText;
    this.emailTitleLabel = emailTitleLabel;
    this.fragmentChangeUserInfoBodyLayout = fragmentChangeUserInfoBodyLayout;
    this.fragmentChangeUserInfoLayout = fragmentChangeUserInfoLayout;
    this.mailLayout = mailLayout;
    this.mailaddressText = mailaddressText;
    this.nextButton = nextButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChangeUserInfoCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, leaving placement of the root to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChangeUserInfoCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the call returns the layout root itself. Attaching, when requested, is
    // done by hand afterwards, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_change_user_info_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChangeUserInfoCodeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.back_button;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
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
      // Binding the header here means its own checks run before code_text and the later ids are
      // looked up.
      CommonHeaderBinding binding_changeUserInfoHeader = CommonHeaderBinding.bind(changeUserInfoHeader);

      id = R.id.circleTextView4;
      CustomTextView circleTextView4 = ViewBindings.findChildViewById(rootView, id);
      if (circleTextView4 == null) {
        break missingId;
      }

      id = R.id.code_text;
      CustomEditText codeText = ViewBindings.findChildViewById(rootView, id);
      if (codeText == null) {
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

      // Skipped by the missing-id logic: the root is always present, so id still holds the body
      // layout's value until mail_layout replaces it.
      LinearLayout fragmentChangeUserInfoLayout = (LinearLayout) rootView;

      id = R.id.mail_layout;
      LinearLayout mailLayout = ViewBindings.findChildViewById(rootView, id);
      if (mailLayout == null) {
        break missingId;
      }

      id = R.id.mailaddress_text;
      CustomTextView mailaddressText = ViewBindings.findChildViewById(rootView, id);
      if (mailaddressText == null) {
        break missingId;
      }

      id = R.id.next_button;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      // Casting the root to LinearLayout requires the inflated layout's root to be of that type.
      return new FragmentChangeUserInfoCodeBinding((LinearLayout) rootView, backButton,
          bottomLayout, binding_changeUserInfoHeader, circleTextView4, codeText, emailTitleLabel,
          fragmentChangeUserInfoBodyLayout, fragmentChangeUserInfoLayout, mailLayout,
          mailaddressText, nextButton);
    }
    // Example: if back_button, bottom_layout and the header resolve but code_text does not, the
    // message names the code_text entry, not the later ids, which are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
