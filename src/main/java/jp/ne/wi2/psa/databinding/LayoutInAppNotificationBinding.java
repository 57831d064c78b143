/*
 * Wraps the in-app notification layout, a LinearLayout root holding a message TextView and a title
 * TextView, in typed fields. Callers either use inflate, which creates the layout and then calls
 * bind, or pass an already inflated view to bind. bind looks up each child by id and throws with
 * that id's resource name when a child is absent. The object keeps only the views it found.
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

public final class LayoutInAppNotificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView inAppNotificationMessage;

  @NonNull
  public final TextView inAppNotificationTitle;

  private LayoutInAppNotificationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView inAppNotificationMessage, @NonNull TextView inAppNotificationTitle) {
    this.rootView = rootView;
    this.inAppNotificationMessage = inAppNotificationMessage;
    this.inAppNotificationTitle = inAppNotificationTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutInAppNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutInAppNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so that it returns the layout's own root rather
    // than the parent; the parent only supplies layout params, and attaching is done separately by
    // addView.
    View root = inflater.inflate(R.layout.layout_in_app_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutInAppNotificationBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the id it was
    // looking for. For example, if the message is found but the title is not, id is
    // in_app_notification_title and the error names that view.
    missingId: {
      id = R.id.in_app_notification_message;
      TextView inAppNotificationMessage = ViewBindings.findChildViewById(rootView, id);
      if (inAppNotificationMessage == null) {
        break missingId;
      }

      id = R.id.in_app_notification_title;
      TextView inAppNotificationTitle = ViewBindings.findChildViewById(rootView, id);
      if (inAppNotificationTitle == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new LayoutInAppNotificationBinding((LinearLayout) rootView, inAppNotificationMessage,
          inAppNotificationTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
