/*
 * Gives typed access to the single button of the dialog_tutorial_complete layout, whose root must
 * be a RelativeLayout. inflate builds the tree and calls bind. bind returns an instance only when
 * the colose_button id is found, and otherwise throws a NullPointerException naming that id.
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

public final class DialogTutorialCompleteBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The only child this binding requires; bind fails if the layout lacks a view with id
   * colose_button.
   */
  @NonNull
  public final Button coloseButton;

  private DialogTutorialCompleteBinding(@NonNull RelativeLayout rootView,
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
  public static DialogTutorialCompleteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTutorialCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs layout parameters here; attaching is left to addView below, so
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_tutorial_complete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTutorialCompleteBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // With one lookup, the only way out through the break is a missing colose_button, so the error
    // always names that id.
    missingId: {
      id = R.id.colose_button;
      Button coloseButton = ViewBindings.findChildViewById(rootView, id);
      if (coloseButton == null) {
        break missingId;
      }

      // The cast requires the root passed to bind to be a RelativeLayout.
      return new DialogTutorialCompleteBinding((RelativeLayout) rootView, coloseButton);
    }
    // Resolves the id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
