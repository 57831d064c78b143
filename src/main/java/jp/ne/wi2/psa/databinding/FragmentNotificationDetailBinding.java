/*
 * Holds typed references to the views of the notification detail layout: a LinearLayout root, a
 * notice layout with a CanScrollWebView, body, date and title labels, and a header wrapped in its
 * own CommonHeaderBinding. Either inflate overload builds the view tree from
 * fragment_notification_detail and hands it to bind. bind looks up each view by ID and creates the
 * instance through the private constructor, so every instance comes from a tree in which all six
 * views were found. When a view is absent, bind throws NullPointerException naming the first
 * missing ID, in the order the lookups are written.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.view.CanScrollWebView;
import jp.ne.wi2.psa.view.CustomTextView;
import jp.ne.wi2.psa.view.CustomWrapTextView;

public final class FragmentNotificationDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout noticeInfoLayout;

  @NonNull
  public final CanScrollWebView noticeInfoWebView;

  @NonNull
  public final TextView notificationDetailBody;

  @NonNull
  public final CustomTextView notificationDetailDateLabel;

  /**
   * Held as the nested binding built from the header view, not as the header view itself, so
   * callers reach the header's parts through that binding.
   */
  @NonNull
  public final CommonHeaderBinding notificationDetailHeader;

  @NonNull
  public final CustomWrapTextView notificationDetailTitleLabel;

  private FragmentNotificationDetailBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout noticeInfoLayout, @NonNull CanScrollWebView noticeInfoWebView,
      @NonNull TextView notificationDetailBody,
      @NonNull CustomTextView notificationDetailDateLabel,
      @NonNull CommonHeaderBinding notificationDetailHeader,
      @NonNull CustomWrapTextView notificationDetailTitleLabel) {
    this.rootView = rootView;
    this.noticeInfoLayout = noticeInfoLayout;
    this.noticeInfoWebView = noticeInfoWebView;
    this.notificationDetailBody = notificationDetailBody;
    this.notificationDetailDateLabel = notificationDetailDateLabel;
    this.notificationDetailHeader = notificationDetailHeader;
    this.notificationDetailTitleLabel = notificationDetailTitleLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotificationDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is attached
    // nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNotificationDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params suited to the parent's type
    // while still returning the inflated root rather than the parent. Attaching is then done by
    // hand below. When attachToParent is true, parent must be non-null because addView is called
    // on it.
    View root = inflater.inflate(R.layout.fragment_notification_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotificationDetailBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block while id still holds the ID being searched, and
    // reaching the return means every view was found. For example, if notification_detail_body is
    // absent, the first two lookups succeed, id is left at the body's ID, and the exception names
    // it.
    missingId: {
      id = R.id.notice_info_layout;
      LinearLayout noticeInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (noticeInfoLayout == null) {
        break missingId;
      }

      id = R.id.notice_info_webView;
      CanScrollWebView noticeInfoWebView = ViewBindings.findChildViewById(rootView, id);
      if (noticeInfoWebView == null) {
        break missingId;
      }

      id = R.id.notification_detail_body;
      TextView notificationDetailBody = ViewBindings.findChildViewById(rootView, id);
      if (notificationDetailBody == null) {
        break missingId;
      }

      id = R.id.notification_detail_date_label;
      CustomTextView notificationDetailDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (notificationDetailDateLabel == null) {
        break missingId;
      }

      id = R.id.notification_detail_header;
      View notificationDetailHeader = ViewBindings.findChildViewById(rootView, id);
      if (notificationDetailHeader == null) {
        break missingId;
      }
      // The header view is wrapped as soon as it passes its null check, before the title label is
      // looked up.
      CommonHeaderBinding binding_notificationDetailHeader = CommonHeaderBinding.bind(notificationDetailHeader);

      id = R.id.notification_detail_title_label;
      CustomWrapTextView notificationDetailTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (notificationDetailTitleLabel == null) {
        break missingId;
      }

      // The cast requires the root passed to bind to be a LinearLayout. Any other view type fails
      // here with ClassCastException, even after all lookups succeed.
      return new FragmentNotificationDetailBinding((LinearLayout) rootView, noticeInfoLayout,
          noticeInfoWebView, notificationDetailBody, notificationDetailDateLabel,
          binding_notificationDetailHeader, notificationDetailTitleLabel);
    }
    // getResourceName turns the numeric ID into its full package:type/name form, so the message
    // says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
