/*
 * Binds one row of the push notification list: a LinearLayout root with two images and three
 * custom text views. inflate inflates the row layout and passes it to bind, and bind can also be
 * called on an existing row view. bind checks the five children in order and throws a
 * NullPointerException with the name of the first missing id. The arrow, time and title views use
 * the same id names as in AdapterNotificationListRowBinding, but each binding resolves them only
 * under its own root.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.view.CustomTextView;

/**
 * Compared with AdapterNotificationListRowBinding, this row adds an image view and a text view
 * with the new id, and has no view with the readed id.
 */
public final class AdapterNotificationPushListRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView notificationListRowArrow;

  @NonNull
  public final ImageView notificationListRowImageView;

  @NonNull
  public final CustomTextView notificationListRowNew;

  @NonNull
  public final CustomTextView notificationListRowTime;

  @NonNull
  public final CustomTextView notificationListRowTitle;

  /**
   * Private, so instances come only from bind once all five lookups have succeeded.
   */
  private AdapterNotificationPushListRowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView notificationListRowArrow,
      @NonNull ImageView notificationListRowImageView,
      @NonNull CustomTextView notificationListRowNew,
      @NonNull CustomTextView notificationListRowTime,
      @NonNull CustomTextView notificationListRowTitle) {
    this.rootView = rootView;
    this.notificationListRowArrow = notificationListRowArrow;
    this.notificationListRowImageView = notificationListRowImageView;
    this.notificationListRowNew = notificationListRowNew;
    this.notificationListRowTime = notificationListRowTime;
    this.notificationListRowTitle = notificationListRowTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterNotificationPushListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is always inflated unattached; attachToParent true then adds the root with addView,
   * which requires a non-null parent.
   */
  @NonNull
  public static AdapterNotificationPushListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.adapter_notification_push_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The first null lookup ends the search. For example, if both the image view and the new text
   * view are missing, only the image view's id is reported, since it is checked first.
   */
  @NonNull
  public static AdapterNotificationPushListRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id is assigned before each lookup, so after a break it names the child that was not found.
      id = R.id.notification_list_row_arrow;
      ImageView notificationListRowArrow = ViewBindings.findChildViewById(rootView, id);
      if (notificationListRowArrow == null) {
        break missingId;
      }

      id = R.id.notification_list_row_image_view;
      ImageView notificationListRowImageView = ViewBindings.findChildViewById(rootView, id);
      if (notificationListRowImageView == null) {
        break missingId;
      }

      id = R.id.notification_list_row_new;
      CustomTextView notificationListRowNew = ViewBindings.findChildViewById(rootView, id);
      if (notificationListRowNew == null) {
        break missingId;
      }

      id = R.id.notification_list_row_time;
      CustomTextView notificationListRowTime = ViewBindings.findChildViewById(rootView, id);
      if (notificationListRowTime == null) {
        break missingId;
      }

      id = R.id.notification_list_row_title;
      CustomTextView notificationListRowTitle = ViewBindings.findChildViewById(rootView, id);
      if (notificationListRowTitle == null) {
        break missingId;
      }

      // Cast to LinearLayout after all children were found; a root of another type throws
      // ClassCastException here instead of the missing-view error.
      return new AdapterNotificationPushListRowBinding((LinearLayout) rootView,
          notificationListRowArrow, notificationListRowImageView, notificationListRowNew,
          notificationListRowTime, notificationListRowTitle);
    }
    // Only a break reaches this point; getResourceName turns the stored id into a readable name
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
