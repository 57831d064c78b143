/*
 * Binds the completion layout of the user-info change flow. The layout has a LinearLayout root, an
 * included common header, a mail address text view, label views, layout groups and a single back
 * Button. inflate inflates the layout and hands it to bind. bind resolves every required child in
 * sequence, wrapping the header in a CommonHeaderBinding, and throws naming the first id it cannot
 * find. Fields are final, so the views a binding holds never change after construction.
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

public final class FragmentChangeUserInfoCompleteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final LinearLayout bottomLayout;

  /**
   * A nested binding built from the view under change_user_info_header, not the view itself.
   */
  @NonNull
  public final CommonHeaderBinding changeUserInfoHeader;

  @NonNull
  public final CustomTextView circleTextView4;

  @NonNull
  public final CustomTextView emailTitleLabel;

  @NonNull
  public final LinearLayout fragmentChangeUserInfoBodyLayout;

  /**
   * Points at the root view itself, the same object getRoot returns.
   */
  @NonNull
  public final LinearLayout fragmentChangeUserInfoLayout;

  @NonNull
  public final LinearLayout mailLayout;

  @NonNull
  public final CustomTextView mailaddressText;

  /**
   * Private; bind is the only caller, and it passes this only views it has already found.
   */
  private FragmentChangeUserInfoCompleteBinding(@NonNull LinearLayout rootView,
      @NonNull Button backButton, @NonNull LinearLayout bottomLayout,
      @NonNull CommonHeaderBinding changeUserInfoHeader, @NonNull CustomTextView circleTextView4,
      @NonNull CustomTextView emailTitleLabel,
      @NonNull LinearLayout fragmentChangeUserInfoBodyLayout,
      @NonNull LinearLayout fragmentChangeUserInfoLayout, @NonNull LinearLayout mailLayout,
      @NonNull CustomTextView mailaddressText) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.bottomLayout = bottomLayout;
    this.changeUserInfoHeader = changeUserInfoHeader;
    this.circleTextView4 = circleTextView4;
    this.emailTitleLabel = emailTitleLabel;
    this.fragmentChangeUserInfoBodyLayout = fragmentChangeUserInfoBodyLayout;
    this.fragmentChangeUserInfoLayout = fragmentChangeUserInfoLayout;
    this.mailLayout = mailLayout;
    this.mailaddressText = mailaddressText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChangeUserInfoCompleteBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the inflated root is returned unattached, for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChangeUserInfoCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so that bind receives the layout's own root. It is then
    // attached by hand only when asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_change_user_info_complete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChangeUserInfoCompleteBinding bind(@NonNull View rootView) {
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
      // The nested header bind runs before circleTextView4 and the remaining ids are checked.
      CommonHeaderBinding binding_changeUserInfoHeader = CommonHeaderBinding.bind(changeUserInfoHeader);

      id = R.id.circleTextView4;
      CustomTextView circleTextView4 = ViewBindings.findChildViewById(rootView, id);
      if (circleTextView4 == null) {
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

      // Taken from the root without a lookup, so it cannot trigger the missing-id exit, and id is
      // left unchanged.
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

      // The layout's root must be a LinearLayout for this cast to succeed.
      return new FragmentChangeUserInfoCompleteBinding((LinearLayout) rootView, backButton,
          bottomLayout, binding_changeUserInfoHeader, circleTextView4, emailTitleLabel,
          fragmentChangeUserInfoBodyLayout, fragmentChangeUserInfoLayout, mailLayout,
          mailaddressText);
    }
    // Example: if every view up to mail_layout is found but mailaddress_text is not, id holds
    // R.id.mailaddress_text, and its resource name completes the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
