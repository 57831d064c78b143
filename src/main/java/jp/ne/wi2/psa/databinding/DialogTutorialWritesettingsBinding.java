/*
 * Binds a dialog layout whose root is a RelativeLayout with one required ImageButton, and exposes
 * that button as a field. inflate builds the view tree and passes it to bind. bind finds the
 * button by id, or fails with the missing view's resource name.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;

public final class DialogTutorialWritesettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton positiveButton;

  private DialogTutorialWritesettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton positiveButton) {
    this.rootView = rootView;
    this.positiveButton = positiveButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTutorialWritesettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTutorialWritesettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so LayoutInflater can build the root's layout
    // params from it, and the view is then added by hand. A null parent together with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.dialog_tutorial_writesettings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTutorialWritesettingsBinding bind(@NonNull View rootView) {
    int id;
    // The block is left by break only when a lookup returns null; a successful lookup returns from
    // inside it.
    missingId: {
      id = R.id.positive_button;
      ImageButton positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      return new DialogTutorialWritesettingsBinding((RelativeLayout) rootView, positiveButton);
    }
    // id still holds the lookup that failed, so the message names that view's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
