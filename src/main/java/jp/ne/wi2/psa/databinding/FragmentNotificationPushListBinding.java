/*
 * Binds the push notification list layout: a LinearLayout root with a ListView and a TextView.
 * inflate builds the tree from fragment_notification_push_list and passes it to bind. bind finds
 * both views by ID and throws NullPointerException naming the first one it cannot find.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;

public final class FragmentNotificationPushListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up with the same notification_list_list_view ID that the notification list layout uses
   * for its ListView.
   */
  @NonNull
  public final ListView notificationListListView;

  @NonNull
  public final TextView notificationPushListNone;

  private FragmentNotificationPushListBinding(@NonNull LinearLayout rootView,
      @NonNull ListView notificationListListView,
      @NonNull TextView notificationPushListNone) {
    this.rootView = rootView;
    this.notificationListListView = notificationListListView;
    this.notificationPushListNone = notificationPushListNone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotificationPushListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNotificationPushListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent for layout params without auto-attaching. addView runs only when
    // asked, and then parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_notification_push_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotificationPushListBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    // If the ListView is found but notification_push_list_none is not, id holds the second ID when
    // the block is left, and that name goes into the exception.
    missingId: {
      id = R.id.notification_list_list_view;
      ListView notificationListListView = ViewBindings.findChildViewById(rootView, id);
      if (notificationListListView == null) {
        break missingId;
      }

      id = R.id.notification_push_list_none;
      TextView notificationPushListNone = ViewBindings.findChildViewById(rootView, id);
      if (notificationPushListNone == null) {
        break missingId;
      }

      // The root given to bind must be a LinearLayout, or this cast throws ClassCastException.
      return new FragmentNotificationPushListBinding((LinearLayout) rootView,
          notificationListListView, notificationPushListNone);
    }
    // Builds the message from the resource name of the ID recorded at the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
