/*
 * Wraps the text-and-button in-app message layout: inflate builds the view tree and hands its root
 * to bind. bind finds the header and body text views, the custom button text view and a card
 * container, then returns an object holding them. Every field is final, so a binding stays tied to
 * the one view tree it was made from, and another tree needs a new inflate or bind call.
 */
package jp.obnotia.sc2.inappmessage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.obnotia.sc2.inappmessage.R;

public final class Sc2DialogTextButtonMessageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout background;

  @NonNull
  public final TextView btnCustom;

  @NonNull
  public final CardView imageContainer;

  @NonNull
  public final TextView tvBody;

  @NonNull
  public final TextView tvHeader;

  private Sc2DialogTextButtonMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout background, @NonNull TextView btnCustom,
      @NonNull CardView imageContainer, @NonNull TextView tvBody, @NonNull TextView tvHeader) {
    this.rootView = rootView;
    this.background = background;
    this.btnCustom = btnCustom;
    this.imageContainer = imageContainer;
    this.tvBody = tvBody;
    this.tvHeader = tvHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Sc2DialogTextButtonMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Sc2DialogTextButtonMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets its layout parameters apply to the root while attachment is left to
    // addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.sc2_dialog_text_button_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Sc2DialogTextButtonMessageBinding bind(@NonNull View rootView) {
    // Casting fails with ClassCastException if the root is not a ConstraintLayout.
    ConstraintLayout background = (ConstraintLayout) rootView;

    int id;
    missingId: {
      id = R.id.btnCustom;
      TextView btnCustom = ViewBindings.findChildViewById(rootView, id);
      if (btnCustom == null) {
        break missingId;
      }

      id = R.id.imageContainer;
      CardView imageContainer = ViewBindings.findChildViewById(rootView, id);
      if (imageContainer == null) {
        break missingId;
      }

      id = R.id.tvBody;
      TextView tvBody = ViewBindings.findChildViewById(rootView, id);
      if (tvBody == null) {
        break missingId;
      }

      id = R.id.tvHeader;
      TextView tvHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvHeader == null) {
        break missingId;
      }

      return new Sc2DialogTextButtonMessageBinding((ConstraintLayout) rootView, background,
          btnCustom, imageContainer, tvBody, tvHeader);
    }
    // getResourceName turns the last looked-up id into its full name; for example, if only
    // tvHeader is absent, the four lookups reach it last and the message names tvHeader.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
