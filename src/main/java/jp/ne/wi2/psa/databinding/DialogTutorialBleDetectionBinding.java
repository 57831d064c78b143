/*
 * Holds typed references to a button, an image and a title in the dialog_tutorial_ble_detection
 * layout, whose root must be a LinearLayout. inflate creates the tree from that layout and calls
 * bind. bind looks up the three children by id and returns an instance only when all are present.
 * Otherwise it throws a NullPointerException with the resource name of the first missing id.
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

public final class DialogTutorialBleDetectionBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same view object passed to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final ImageView tutorialBleDetectionImage;

  @NonNull
  public final TextView tutorialBleDetectionTitle;

  private DialogTutorialBleDetectionBinding(@NonNull LinearLayout rootView,
      @NonNull Button positiveButton, @NonNull ImageView tutorialBleDetectionImage,
      @NonNull TextView tutorialBleDetectionTitle) {
    this.rootView = rootView;
    this.positiveButton = positiveButton;
    this.tutorialBleDetectionImage = tutorialBleDetectionImage;
    this.tutorialBleDetectionTitle = tutorialBleDetectionTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTutorialBleDetectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload that inflates detached, with no parent to size layout parameters
    // against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTutorialBleDetectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent but attachToRoot false lets the inflater pick matching layout parameters
    // without attaching; attaching happens only through addView below, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.dialog_tutorial_ble_detection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTutorialBleDetectionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each step stores the id before searching, so a break out of this block leaves id pointing at
    // the view that was not found; if positive_button exists but tutorial_ble_detection_image does
    // not, the message names tutorial_ble_detection_image and the title is never searched.
    missingId: {
      id = R.id.positive_button;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.tutorial_ble_detection_image;
      ImageView tutorialBleDetectionImage = ViewBindings.findChildViewById(rootView, id);
      if (tutorialBleDetectionImage == null) {
        break missingId;
      }

      id = R.id.tutorial_ble_detection_title;
      TextView tutorialBleDetectionTitle = ViewBindings.findChildViewById(rootView, id);
      if (tutorialBleDetectionTitle == null) {
        break missingId;
      }

      // All three views were found; the cast throws a ClassCastException if the root is not a
      // LinearLayout.
      return new DialogTutorialBleDetectionBinding((LinearLayout) rootView, positiveButton,
          tutorialBleDetectionImage, tutorialBleDetectionTitle);
    }
    // Builds the message from the id's resource name; an id unknown to the resources makes
    // getResourceName throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
