/*
 * Binds the notification main layout: a header wrapped as a CommonHeaderBinding, a
 * NonSwipeableViewPager and a Material TabLayout under a LinearLayout root. inflate builds the
 * tree from fragment_notification_main and bind looks up each view in turn. The instance is
 * constructed only when all three views exist. Otherwise bind throws NullPointerException with the
 * name of the first missing ID.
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

import com.google.android.material.tabs.TabLayout;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.view.NonSwipeableViewPager;

public final class FragmentNotificationMainBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the nested binding made from the header view rather than the view itself.
   */
  @NonNull
  public final CommonHeaderBinding notificationHeader;

  @NonNull
  public final NonSwipeableViewPager pager;

  @NonNull
  public final TabLayout tabLayout;

  private FragmentNotificationMainBinding(@NonNull LinearLayout rootView,
      @NonNull CommonHeaderBinding notificationHeader, @NonNull NonSwipeableViewPager pager,
      @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.notificationHeader = notificationHeader;
    this.pager = pager;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotificationMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNotificationMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses parent only for layout params and returns the inflated root. A true attachToParent
    // calls addView, so parent must be non-null in that case.
    View root = inflater.inflate(R.layout.fragment_notification_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotificationMainBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be reported by name.
    int id;
    // The header is checked first, so an absent header is the one reported even if the pager and
    // tab layout are missing too.
    missingId: {
      id = R.id.notification_header;
      View notificationHeader = ViewBindings.findChildViewById(rootView, id);
      if (notificationHeader == null) {
        break missingId;
      }
      // The header view is turned into its own binding right after its null check, before the
      // pager and tab layout lookups.
      CommonHeaderBinding binding_notificationHeader = CommonHeaderBinding.bind(notificationHeader);

      id = R.id.pager;
      NonSwipeableViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // The cast requires the root given to bind to be a LinearLayout.
      return new FragmentNotificationMainBinding((LinearLayout) rootView, binding_notificationHeader,
          pager, tabLayout);
    }
    // Reports the ID that was current when the block was left, by its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
