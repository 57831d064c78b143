/*
 * Holds typed references to six views of the dialog_tutorial_opt_out layout, whose root must be a
 * RelativeLayout. inflate builds the tree from that layout and calls bind. bind looks up each
 * child by id in a fixed order, from alrmImageLayout through tutorial_optout_image, and builds the
 * instance only when all are present. Otherwise it throws a NullPointerException naming the first
 * id not found.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;

public final class DialogTutorialOptOutBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the view given to bind, cast to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A nested LinearLayout found by id beneath the root, so the layout's alrmImageLayout view must
   * be a LinearLayout or subclass.
   */
  @NonNull
  public final LinearLayout alrmImageLayout;

  @NonNull
  public final TextView alrmTextView;

  @NonNull
  public final Button coloseButton;

  /**
   * Typed as CheckBox, so the view with id optout_checkbox must be a CheckBox for bind to succeed.
   */
  @NonNull
  public final CheckBox optoutCheckbox;

  @NonNull
  public final TextView optoutDescription01;

  @NonNull
  public final ImageView tutorialOptoutImage;

  private DialogTutorialOptOutBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout alrmImageLayout, @NonNull TextView alrmTextView,
      @NonNull Button coloseButton, @NonNull CheckBox optoutCheckbox,
      @NonNull TextView optoutDescription01, @NonNull ImageView tutorialOptoutImage) {
    this.rootView = rootView;
    this.alrmImageLayout = alrmImageLayout;
    this.alrmTextView = alrmTextView;
    this.coloseButton = coloseButton;
    this.optoutCheckbox = optoutCheckbox;
    this.optoutDescription01 = optoutDescription01;
    this.tutorialOptoutImage = tutorialOptoutImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTutorialOptOutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root stays detached and keeps no container-specific layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTutorialOptOutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only shapes layout parameters; addView below attaches,
    // and requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_tutorial_opt_out, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTutorialOptOutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The ids mix two naming styles, alrmImageLayout and alrmTextView beside snake_case ones, and
    // each is matched exactly as written. The search stops at the first miss: if the first three
    // views exist but optout_checkbox does not, id holds R.id.optout_checkbox at the break, and
    // the two later ids are never searched.
    missingId: {
      id = R.id.alrmImageLayout;
      LinearLayout alrmImageLayout = ViewBindings.findChildViewById(rootView, id);
      if (alrmImageLayout == null) {
        break missingId;
      }

      id = R.id.alrmTextView;
      TextView alrmTextView = ViewBindings.findChildViewById(rootView, id);
      if (alrmTextView == null) {
        break missingId;
      }

      // This id is shared with the complete and location-warning dialogs; findChildViewById
      // searches only within this rootView, so the same id in other layouts doesn't collide.
      id = R.id.colose_button;
      Button coloseButton = ViewBindings.findChildViewById(rootView, id);
      if (coloseButton == null) {
        break missingId;
      }

      id = R.id.optout_checkbox;
      CheckBox optoutCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (optoutCheckbox == null) {
        break missingId;
      }

      id = R.id.optout_description01;
      TextView optoutDescription01 = ViewBindings.findChildViewById(rootView, id);
      if (optoutDescription01 == null) {
        break missingId;
      }

      id = R.id.tutorial_optout_image;
      ImageView tutorialOptoutImage = ViewBindings.findChildViewById(rootView, id);
      if (tutorialOptoutImage == null) {
        break missingId;
      }

      // Reached only with all six views found; the cast throws a ClassCastException if the root is
      // not a RelativeLayout.
      return new DialogTutorialOptOutBinding((RelativeLayout) rootView, alrmImageLayout,
          alrmTextView, coloseButton, optoutCheckbox, optoutDescription01, tutorialOptoutImage);
    }
    // Converts the failing id into its resource name; an id unknown to the resources makes
    // getResourceName throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
