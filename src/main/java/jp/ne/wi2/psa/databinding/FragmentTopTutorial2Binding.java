/*
 * Holds typed references to the fragment_top_tutorial2 layout, whose LinearLayout root contains
 * one required ImageView. inflate builds the tree and hands the root to bind, which finds the
 * image by id and throws if it is absent.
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

public final class FragmentTopTutorial2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout fragmentTopTutorial2;

  @NonNull
  public final ImageView topTutorial2;

  private FragmentTopTutorial2Binding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout fragmentTopTutorial2, @NonNull ImageView topTutorial2) {
    this.rootView = rootView;
    this.fragmentTopTutorial2 = fragmentTopTutorial2;
    this.topTutorial2 = topTutorial2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTopTutorial2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTopTutorial2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind receives the layout root; attaching here would make inflate
    // return the parent instead.
    View root = inflater.inflate(R.layout.fragment_top_tutorial2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTopTutorial2Binding bind(@NonNull View rootView) {
    // The cast runs before any lookup, so a root that is not a LinearLayout fails with
    // ClassCastException before the missing-view check.
    LinearLayout linearLayout = (LinearLayout) rootView;

    int id;
    missingId: {
      id = R.id.top_tutorial2;
      ImageView topTutorial2 = ViewBindings.findChildViewById(rootView, id);
      if (topTutorial2 == null) {
        break missingId;
      }

      // rootView and fragmentTopTutorial2 both refer to the same root object.
      return new FragmentTopTutorial2Binding((LinearLayout) rootView, linearLayout, topTutorial2);
    }
    // id still holds R.id.top_tutorial2, the only id tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
