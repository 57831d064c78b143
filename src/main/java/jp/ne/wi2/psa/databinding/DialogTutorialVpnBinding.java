/*
 * Binds the single required button of the dialog_tutorial_vpn tree, whose root must be a
 * LinearLayout. Either inflate overload inflates the tree and passes it to bind, which throws if
 * the button is absent and otherwise stores it with the root.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;

public final class DialogTutorialVpnBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button positiveButton;

  private DialogTutorialVpnBinding(@NonNull LinearLayout rootView,
      @NonNull Button positiveButton) {
    this.rootView = rootView;
    this.positiveButton = positiveButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTutorialVpnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTutorialVpnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, because it is used for addView below.
    View root = inflater.inflate(R.layout.dialog_tutorial_vpn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTutorialVpnBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      // With only one lookup, a failure here always reports positive_button in the exception
      // message.
      id = R.id.positive_button;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout, after the button
      // lookup has already succeeded.
      return new DialogTutorialVpnBinding((LinearLayout) rootView, positiveButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
