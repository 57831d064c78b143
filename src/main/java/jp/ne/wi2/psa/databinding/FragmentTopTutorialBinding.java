/*
 * Holds typed references to the fragment_top_tutorial layout, a LinearLayout root with one
 * required ImageView. inflate builds the tree and passes it to bind, which looks up the image by
 * id and either returns a new instance or throws a NullPointerException naming the missing view.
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

public final class FragmentTopTutorialBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout fragmentTopTutorial1;

  @NonNull
  public final ImageView topTutorial;

  private FragmentTopTutorialBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout fragmentTopTutorial1, @NonNull ImageView topTutorial) {
    this.rootView = rootView;
    this.fragmentTopTutorial1 = fragmentTopTutorial1;
    this.topTutorial = topTutorial;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTopTutorialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTopTutorialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so the view passed to bind is this layout's root rather than
    // the parent.
    View root = inflater.inflate(R.layout.fragment_top_tutorial, parent, false);
    if (attachToParent) {
      // The parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTopTutorialBinding bind(@NonNull View rootView) {
    // The cast comes before the lookup, so a non-LinearLayout root throws ClassCastException
    // instead of the missing-view error.
    LinearLayout linearLayout = (LinearLayout) rootView;

    int id;
    missingId: {
      id = R.id.top_tutorial;
      ImageView topTutorial = ViewBindings.findChildViewById(rootView, id);
      if (topTutorial == null) {
        break missingId;
      }

      // fragmentTopTutorial1 is the same object as the root returned by getRoot.
      return new FragmentTopTutorialBinding((LinearLayout) rootView, linearLayout, topTutorial);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
