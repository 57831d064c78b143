/*
 * Binds the three required children of the dialog_tutorial_phone tree, a button, an image and a
 * title, to typed final fields so callers reach them without their own id lookups. Both inflate
 * overloads finish in bind. Bind resolves each id in turn and either throws on the first one it
 * cannot find or builds the binding through the private constructor. The root view must be a
 * LinearLayout, since bind casts it.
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

public final class DialogTutorialPhoneBinding implements ViewBinding {
  /**
   * Private root of the bound tree, returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final ImageView tutorialPhoneImage;

  @NonNull
  public final TextView tutorialPhoneTitle;

  private DialogTutorialPhoneBinding(@NonNull LinearLayout rootView,
      @NonNull Button positiveButton, @NonNull ImageView tutorialPhoneImage,
      @NonNull TextView tutorialPhoneTitle) {
    this.rootView = rootView;
    this.positiveButton = positiveButton;
    this.tutorialPhoneImage = tutorialPhoneImage;
    this.tutorialPhoneTitle = tutorialPhoneTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTutorialPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout parameters from a container and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTutorialPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding the view by hand keeps root as the inflated view; inflate
    // with true would return parent instead, and bind would then search the wrong tree.
    View root = inflater.inflate(R.layout.dialog_tutorial_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTutorialPhoneBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      id = R.id.positive_button;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.tutorial_phone_image;
      ImageView tutorialPhoneImage = ViewBindings.findChildViewById(rootView, id);
      if (tutorialPhoneImage == null) {
        break missingId;
      }

      id = R.id.tutorial_phone_title;
      TextView tutorialPhoneTitle = ViewBindings.findChildViewById(rootView, id);
      if (tutorialPhoneTitle == null) {
        break missingId;
      }

      return new DialogTutorialPhoneBinding((LinearLayout) rootView, positiveButton,
          tutorialPhoneImage, tutorialPhoneTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
