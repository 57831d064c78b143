/*
 * Wraps the image in-app message layout: inflate builds the view tree and hands its root to bind.
 * bind looks up the close button, the image and its card container and returns an object holding
 * them. The root ConstraintLayout is held twice, as rootView and as the public background field.
 */
package jp.obnotia.sc2.inappmessage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.obnotia.sc2.inappmessage.R;

public final class Sc2DialogImageMessageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout background;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final ImageView image;

  @NonNull
  public final CardView imageContainer;

  private Sc2DialogImageMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout background, @NonNull ImageView btnClose, @NonNull ImageView image,
      @NonNull CardView imageContainer) {
    this.rootView = rootView;
    this.background = background;
    this.btnClose = btnClose;
    this.image = image;
    this.imageContainer = imageContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Sc2DialogImageMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Sc2DialogImageMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent only for layout parameters; attaching happens separately, so parent
    // must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.sc2_dialog_image_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Sc2DialogImageMessageBinding bind(@NonNull View rootView) {
    // The cast throws ClassCastException if the given root is not a ConstraintLayout.
    ConstraintLayout background = (ConstraintLayout) rootView;

    int id;
    // Each lookup stores its ID in id first, so a break leaves id naming the first missing view;
    // the lookups run in the order btnClose, image, imageContainer.
    missingId: {
      id = R.id.btnClose;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.imageContainer;
      CardView imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      return new Sc2DialogImageMessageBinding((ConstraintLayout) rootView, background, btnClose,
          image, imageContainer);
    }
    // For example, if btnClose and image are found but imageContainer is not, id is
    // R.id.imageContainer and the exception message ends with that view's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
