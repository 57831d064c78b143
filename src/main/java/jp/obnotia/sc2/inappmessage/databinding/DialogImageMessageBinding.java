/*
 * Wraps the dialog_image_message layout. inflate builds the view tree and hands its root to bind,
 * which finds the close button, the image and its card container below the root. bind returns an
 * object exposing these views as final fields, and it fails with the resource name of the first
 * view it cannot find.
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

public final class DialogImageMessageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as rootView; bind casts the layout root for both.
   */
  @NonNull
  public final ConstraintLayout background;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final ImageView image;

  @NonNull
  public final CardView imageContainer;

  private DialogImageMessageBinding(@NonNull ConstraintLayout rootView,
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
  public static DialogImageMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout parameters from the XML are not applied and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogImageMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view as the layout root rather than the
    // parent, so bind gets the right view; attaching is done by hand afterwards.
    View root = inflater.inflate(R.layout.dialog_image_message, parent, false);
    if (attachToParent) {
      // Callers must pass a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogImageMessageBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so the first missing view breaks out with id
    // naming it; for example, a missing image leaves id as R.id.image.
    missingId: {
      // The root is cast unchecked, so a layout whose root is not a ConstraintLayout fails here
      // with a ClassCastException.
      ConstraintLayout background = (ConstraintLayout) rootView;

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

      return new DialogImageMessageBinding((ConstraintLayout) rootView, background, btnClose, image,
          imageContainer);
    }
    // getResourceName turns the numeric id into its package:type/name form for a readable error
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
