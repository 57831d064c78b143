/*
 * Wraps the second-pattern in-app message layout: inflate builds the view tree and passes its root
 * to bind. bind finds the custom button text view, the image and its card container and returns an
 * object holding them. Callers reach these views through the public final fields, and the root
 * ConstraintLayout is available both from getRoot and as background.
 */
package jp.obnotia.sc2.inappmessage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.obnotia.sc2.inappmessage.R;

public final class Sc2DialogPattern2MessageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout background;

  @NonNull
  public final TextView btnCustom;

  @NonNull
  public final ImageView image;

  @NonNull
  public final CardView imageContainer;

  private Sc2DialogPattern2MessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout background, @NonNull TextView btnCustom, @NonNull ImageView image,
      @NonNull CardView imageContainer) {
    this.rootView = rootView;
    this.background = background;
    this.btnCustom = btnCustom;
    this.image = image;
    this.imageContainer = imageContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Sc2DialogPattern2MessageBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the inflated root gets no layout parameters from a container and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Sc2DialogPattern2MessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by the explicit addView below rather than by inflate, so a null
    // parent with attachToParent true throws there.
    View root = inflater.inflate(R.layout.sc2_dialog_pattern_2_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Sc2DialogPattern2MessageBinding bind(@NonNull View rootView) {
    ConstraintLayout background = (ConstraintLayout) rootView;

    int id;
    // A missing view breaks out of this block with id still set to that view, so the check order
    // btnCustom, image, imageContainer decides which one is reported when several are absent.
    missingId: {
      id = R.id.btnCustom;
      TextView btnCustom = ViewBindings.findChildViewById(rootView, id);
      if (btnCustom == null) {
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

      return new Sc2DialogPattern2MessageBinding((ConstraintLayout) rootView, background, btnCustom,
          image, imageContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
