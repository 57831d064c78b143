/*
 * Binds the traffic upper-limit layout to typed fields, so callers reach its two image buttons,
 * its spinner and its text view without their own id lookups. Either inflate overload inflates the
 * layout and hands the result to bind. bind finds each required child once, and either builds the
 * binding or throws naming the first missing id. getRoot then returns the FrameLayout root for the
 * caller to display.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.view.CustomImageButton;
import jp.ne.wi2.psa.view.CustomTextView;

public final class FragmentChangeCommunicationUpperLimitBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CustomImageButton cancelTrafficLimitButton;

  @NonNull
  public final Spinner maxTrafficSpinner;

  @NonNull
  public final CustomImageButton setTrafficLimitButton;

  @NonNull
  public final CustomTextView textView11;

  /**
   * Private, so an instance exists only after bind has found all four children non-null.
   */
  private FragmentChangeCommunicationUpperLimitBinding(@NonNull FrameLayout rootView,
      @NonNull CustomImageButton cancelTrafficLimitButton, @NonNull Spinner maxTrafficSpinner,
      @NonNull CustomImageButton setTrafficLimitButton, @NonNull CustomTextView textView11) {
    this.rootView = rootView;
    this.cancelTrafficLimitButton = cancelTrafficLimitButton;
    this.maxTrafficSpinner = maxTrafficSpinner;
    this.setTrafficLimitButton = setTrafficLimitButton;
    this.textView11 = textView11;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChangeCommunicationUpperLimitBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With a null parent, the inflated root gets no layout params from a parent and stays detached
    // until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChangeCommunicationUpperLimitBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false even when attaching, so the returned view is the layout's own root rather
    // than the parent, and bind gets the right view; parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_change_communication_upper_limit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChangeCommunicationUpperLimitBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.cancel_traffic_limit_button;
      CustomImageButton cancelTrafficLimitButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelTrafficLimitButton == null) {
        break missingId;
      }

      id = R.id.max_traffic_spinner;
      Spinner maxTrafficSpinner = ViewBindings.findChildViewById(rootView, id);
      if (maxTrafficSpinner == null) {
        break missingId;
      }

      id = R.id.set_traffic_limit_button;
      CustomImageButton setTrafficLimitButton = ViewBindings.findChildViewById(rootView, id);
      if (setTrafficLimitButton == null) {
        break missingId;
      }

      id = R.id.textView11;
      CustomTextView textView11 = ViewBindings.findChildViewById(rootView, id);
      if (textView11 == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout.
      return new FragmentChangeCommunicationUpperLimitBinding((FrameLayout) rootView,
          cancelTrafficLimitButton, maxTrafficSpinner, setTrafficLimitButton, textView11);
    }
    // Example: if the cancel button is found but the spinner is not, id still holds
    // R.id.max_traffic_spinner, and getResourceName turns it into a package:id/max_traffic_spinner
    // string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
