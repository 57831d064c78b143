/*
 * Binds four required views of the fragment_about_app tree, a back button, two CustomTextView
 * items and a ScrollView, to public final fields beside a LinearLayout root. inflate creates the
 * tree and calls bind. Bind looks each id up in order and throws a NullPointerException naming the
 * first id not found. Otherwise it calls the private constructor, so no instance exists with a
 * null field.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.view.CustomImageButton;
import jp.ne.wi2.psa.view.CustomTextView;

public final class FragmentAboutAppBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomImageButton backButton;

  @NonNull
  public final CustomTextView contentText;

  /**
   * Looked up by the notification_detail_title_label id; the field name follows that id.
   */
  @NonNull
  public final CustomTextView notificationDetailTitleLabel;

  @NonNull
  public final ScrollView scrollView;

  private FragmentAboutAppBinding(@NonNull LinearLayout rootView,
      @NonNull CustomImageButton backButton, @NonNull CustomTextView contentText,
      @NonNull CustomTextView notificationDetailTitleLabel, @NonNull ScrollView scrollView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.contentText = contentText;
    this.notificationDetailTitleLabel = notificationDetailTitleLabel;
    this.scrollView = scrollView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAboutAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated unattached so root is the new view; attachment, when requested, happens
    // through addView and requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_about_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutAppBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      // A CustomImageButton is expected here; the generic lookup result is cast on assignment, so
      // a different view type with this id throws ClassCastException.
      id = R.id.back_button;
      CustomImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.content_text;
      CustomTextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = R.id.notification_detail_title_label;
      CustomTextView notificationDetailTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (notificationDetailTitleLabel == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      return new FragmentAboutAppBinding((LinearLayout) rootView, backButton, contentText,
          notificationDetailTitleLabel, scrollView);
    }
    // Reached only through a break, so id is always one of the four looked up above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
