/*
 * Gives typed access to the single button of the dialog_tutorial_location_warning layout under a
 * RelativeLayout root. inflate builds the tree from that layout and passes it to bind. bind
 * returns an instance when colose_button is present and otherwise throws a NullPointerException
 * naming that id.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;

public final class DialogTutorialLocationWarningBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The one required child; bind refuses any tree without a Button carrying the id colose_button.
   */
  @NonNull
  public final Button coloseButton;

  private DialogTutorialLocationWarningBinding(@NonNull RelativeLayout rootView,
      @NonNull Button coloseButton) {
    this.rootView = rootView;
    this.coloseButton = coloseButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTutorialLocationWarningBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to resolve layout parameters against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTutorialLocationWarningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent informs layout parameters only; addView below does the attaching and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_tutorial_location_warning, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTutorialLocationWarningBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Since only one view is looked up, any break from this block means colose_button was not
    // found.
    missingId: {
      id = R.id.colose_button;
      Button coloseButton = ViewBindings.findChildViewById(rootView, id);
      if (coloseButton == null) {
        break missingId;
      }

      // The cast requires the root passed to bind to be a RelativeLayout.
      return new DialogTutorialLocationWarningBinding((RelativeLayout) rootView, coloseButton);
    }
    // Turns the id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
