/*
 * Binds the notification list layout: a LinearLayout root that holds a ListView, a TextView and a
 * CustomTextButton. The inflate overloads build the tree from fragment_notification_list and pass
 * it to bind. bind resolves the three views in a fixed order and creates the instance only when
 * all of them exist. Otherwise it throws NullPointerException naming the first absent ID.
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
import jp.ne.wi2.psa.view.CustomTextButton;

public final class FragmentNotificationListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView notificationListListView;

  @NonNull
  public final TextView notificationListNone;

  @NonNull
  public final CustomTextButton notificationListReaded;

  private FragmentNotificationListBinding(@NonNull LinearLayout rootView,
      @NonNull ListView notificationListListView, @NonNull TextView notificationListNone,
      @NonNull CustomTextButton notificationListReaded) {
    this.rootView = rootView;
    this.notificationListListView = notificationListListView;
    this.notificationListNone = notificationListNone;
    this.notificationListReaded = notificationListReaded;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotificationListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNotificationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent so it gets matching layout params, but it is not
    // attached automatically. addView runs only when attachToParent is true, which then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_notification_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotificationListBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    // When all three views are present, control reaches the return. If, say,
    // notification_list_readed is absent, the first two lookups pass, id keeps that ID, and the
    // throw after this block reports it.
    missingId: {
      id = R.id.notification_list_list_view;
      ListView notificationListListView = ViewBindings.findChildViewById(rootView, id);
      if (notificationListListView == null) {
        break missingId;
      }

      id = R.id.notification_list_none;
      TextView notificationListNone = ViewBindings.findChildViewById(rootView, id);
      if (notificationListNone == null) {
        break missingId;
      }

      id = R.id.notification_list_readed;
      CustomTextButton notificationListReaded = ViewBindings.findChildViewById(rootView, id);
      if (notificationListReaded == null) {
        break missingId;
      }

      // The root passed to bind must be a LinearLayout for this cast to succeed.
      return new FragmentNotificationListBinding((LinearLayout) rootView, notificationListListView,
          notificationListNone, notificationListReaded);
    }
    // Converts the ID recorded at the failed lookup into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
