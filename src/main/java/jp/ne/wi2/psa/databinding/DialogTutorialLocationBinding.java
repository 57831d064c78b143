/*
 * Holds typed references to a button, an image and a title in the dialog_tutorial_location layout,
 * under a LinearLayout root. inflate creates the tree from that layout and calls bind. bind finds
 * each child by id in turn and builds the instance. If any child is absent, it throws a
 * NullPointerException naming the first id it could not find, so a returned binding never has null
 * fields.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;

public final class DialogTutorialLocationBinding implements ViewBinding {
  /**
   * Exposed through getRoot; it is the view passed to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button positiveButton;

  /**
   * Typed as ImageView, so the view with id tutorial_location_image must be an ImageView or
   * subclass for bind to succeed.
   */
  @NonNull
  public final ImageView tutorialLocationImage;

  @NonNull
  public final TextView tutorialLocationTitle;

  private DialogTutorialLocationBinding(@NonNull LinearLayout rootView,
      @NonNull Button positiveButton, @NonNull ImageView tutorialLocationImage,
      @NonNull TextView tutorialLocationTitle) {
    this.rootView = rootView;
    this.positiveButton = positiveButton;
    this.tutorialLocationImage = tutorialLocationImage;
    this.tutorialLocationTitle = tutorialLocationTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTutorialLocationBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, leaving the root detached and without container-specific layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTutorialLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater create fitting layout parameters;
    // the addView below attaches only when asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.dialog_tutorial_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTutorialLocationBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups run positive_button, tutorial_location_image, tutorial_location_title. If the image
    // is missing, id is left at R.id.tutorial_location_image when the break jumps out, and the
    // title lookup is skipped.
    missingId: {
      id = R.id.positive_button;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.tutorial_location_image;
      ImageView tutorialLocationImage = ViewBindings.findChildViewById(rootView, id);
      if (tutorialLocationImage == null) {
        break missingId;
      }

      id = R.id.tutorial_location_title;
      TextView tutorialLocationTitle = ViewBindings.findChildViewById(rootView, id);
      if (tutorialLocationTitle == null) {
        break missingId;
      }

      // Only a complete set of three views reaches here; the cast fails for a root that is not a
      // LinearLayout.
      return new DialogTutorialLocationBinding((LinearLayout) rootView, positiveButton,
          tutorialLocationImage, tutorialLocationTitle);
    }
    // Resolves the id to its resource name; an id unknown to rootView's resources makes
    // getResourceName throw Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
