/*
 * Binds the fragment_app_tutorial tree, holding a nested CommonHeaderBinding for the header and a
 * ViewPager. inflate creates the tree and calls bind. Bind finds the header view, binds it with
 * CommonHeaderBinding.bind, then finds the pager, throwing a NullPointerException that names the
 * first id it cannot find.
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
import androidx.viewpager.widget.ViewPager;

import jp.ne.wi2.psa.R;

public final class FragmentAppTutorialBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the binding that CommonHeaderBinding.bind built from the app_tutorial_header view, not
   * the View itself.
   */
  @NonNull
  public final CommonHeaderBinding appTutorialHeader;

  @NonNull
  public final ViewPager appTutorialViewPager;

  private FragmentAppTutorialBinding(@NonNull LinearLayout rootView,
      @NonNull CommonHeaderBinding appTutorialHeader,
      @NonNull ViewPager appTutorialViewPager) {
    this.rootView = rootView;
    this.appTutorialHeader = appTutorialHeader;
    this.appTutorialViewPager = appTutorialViewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAppTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAppTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_app_tutorial, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAppTutorialBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      id = R.id.app_tutorial_header;
      // Kept as a plain View; the typed children are reached through the nested binding.
      View appTutorialHeader = ViewBindings.findChildViewById(rootView, id);
      if (appTutorialHeader == null) {
        break missingId;
      }
      // The nested bind runs before the pager lookup, so any exception it throws surfaces before a
      // missing pager is checked.
      CommonHeaderBinding binding_appTutorialHeader = CommonHeaderBinding.bind(appTutorialHeader);

      id = R.id.app_tutorial_view_pager;
      ViewPager appTutorialViewPager = ViewBindings.findChildViewById(rootView, id);
      if (appTutorialViewPager == null) {
        break missingId;
      }

      // The root cast requires a LinearLayout at the top of the tree.
      return new FragmentAppTutorialBinding((LinearLayout) rootView, binding_appTutorialHeader,
          appTutorialViewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
