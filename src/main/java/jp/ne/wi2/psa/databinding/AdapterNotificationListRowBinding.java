/*
 * Binds one row of the notification list: a LinearLayout root with an arrow image and three custom
 * text views. A binding comes either from inflate, which inflates the row layout and then calls
 * bind, or from bind on an existing row view. bind checks the four children in a fixed order and
 * throws a NullPointerException naming the first missing id.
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

public final class AdapterNotificationListRowBinding implements ViewBinding {
  /**
   * Row root, returned by getRoot with the LinearLayout type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView notificationListRowArrow;

  @NonNull
  public final CustomTextView notificationListRowReaded;

  @NonNull
  public final CustomTextView notificationListRowTime;

  @NonNull
  public final CustomTextView notificationListRowTitle;

  /**
   * Private, so every instance has passed the null checks in bind.
   */
  private AdapterNotificationListRowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView notificationListRowArrow,
      @NonNull CustomTextView notificationListRowReaded,
      @NonNull CustomTextView notificationListRowTime,
      @NonNull CustomTextView notificationListRowTitle) {
    this.rootView = rootView;
    this.notificationListRowArrow = notificationListRowArrow;
    this.notificationListRowReaded = notificationListRowReaded;
    this.notificationListRowTime = notificationListRowTime;
    this.notificationListRowTitle = notificationListRowTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterNotificationListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing a parent with attachToParent false gives the row the parent's layout params without
   * adding it. Passing true adds it at once through addView and needs a non-null parent.
   */
  @NonNull
  public static AdapterNotificationListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.adapter_notification_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups are limited to children under rootView, so two rows built from the same layout each
   * get their own views even though their ids are equal.
   */
  @NonNull
  public static AdapterNotificationListRowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id is updated before each lookup, so a break leaves it naming the child that was not
      // found.
      id = R.id.notification_list_row_arrow;
      ImageView notificationListRowArrow = ViewBindings.findChildViewById(rootView, id);
      if (notificationListRowArrow == null) {
        break missingId;
      }

      id = R.id.notification_list_row_readed;
      CustomTextView notificationListRowReaded = ViewBindings.findChildViewById(rootView, id);
      if (notificationListRowReaded == null) {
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

      // Cast to LinearLayout only after all four children were found; a different root type throws
      // ClassCastException here.
      return new AdapterNotificationListRowBinding((LinearLayout) rootView,
          notificationListRowArrow, notificationListRowReaded, notificationListRowTime,
          notificationListRowTitle);
    }
    // The message carries the resource name, not the int, of the first missing child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
