/*
 * Holds typed references to the views of the dialog_tutorial_background_location layout, so
 * callers don't repeat id lookups. The two inflate overloads build the view tree from that layout
 * and pass it to bind. bind can also take a tree inflated elsewhere: it looks up ten child views
 * by id and builds the instance through the private constructor. If any required child is absent,
 * bind throws a NullPointerException naming the first id not found, so an instance exists only
 * when every field is non-null.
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
import jp.ne.wi2.psa.view.CustomTextView;

public final class DialogTutorialBackgroundLocationBinding implements ViewBinding {
  /**
   * Root of the layout, exposed only through getRoot; bind casts the passed view to LinearLayout,
   * so a root of another view type fails with a ClassCastException before an instance is created.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button closeButton;

  /**
   * Declared as the app's CustomTextView, so the view with id location_setting_url must be that
   * type or a subclass, or the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final CustomTextView locationSettingUrl;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final Button positiveButton2;

  @NonNull
  public final ImageView tutorialBackgroundImage1;

  @NonNull
  public final ImageView tutorialBackgroundImage2;

  @NonNull
  public final ImageView tutorialBackgroundImage3;

  @NonNull
  public final TextView tutorialLocationBody;

  @NonNull
  public final TextView tutorialLocationStep3;

  @NonNull
  public final TextView tutorialLocationTitle;

  /**
   * Only bind calls this, and only after every lookup has returned a view, so each stored
   * reference is non-null as its annotation states.
   */
  private DialogTutorialBackgroundLocationBinding(@NonNull LinearLayout rootView,
      @NonNull Button closeButton, @NonNull CustomTextView locationSettingUrl,
      @NonNull Button positiveButton, @NonNull Button positiveButton2,
      @NonNull ImageView tutorialBackgroundImage1, @NonNull ImageView tutorialBackgroundImage2,
      @NonNull ImageView tutorialBackgroundImage3, @NonNull TextView tutorialLocationBody,
      @NonNull TextView tutorialLocationStep3, @NonNull TextView tutorialLocationTitle) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.locationSettingUrl = locationSettingUrl;
    this.positiveButton = positiveButton;
    this.positiveButton2 = positiveButton2;
    this.tutorialBackgroundImage1 = tutorialBackgroundImage1;
    this.tutorialBackgroundImage2 = tutorialBackgroundImage2;
    this.tutorialBackgroundImage3 = tutorialBackgroundImage3;
    this.tutorialLocationBody = tutorialLocationBody;
    this.tutorialLocationStep3 = tutorialLocationStep3;
    this.tutorialLocationTitle = tutorialLocationTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTutorialBackgroundLocationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout parameters are not resolved against any
    // container and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTutorialBackgroundLocationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so the inflater can build layout parameters
    // that fit it, while attaching is done separately below; parent must be non-null whenever
    // attachToParent is true, since addView is called on it.
    View root = inflater.inflate(R.layout.dialog_tutorial_background_location, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is already added to parent before bind runs, so a layout missing a required id
    // throws here with the view still attached.
    return bind(root);
  }

  @NonNull
  public static DialogTutorialBackgroundLocationBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The labeled block holds the success path: each failed lookup breaks out with id still set to
    // that view's id, and only a complete set reaches the return. For example, if close_button is
    // found but location_setting_url is not, id holds R.id.location_setting_url when the break
    // fires, and the exception names that resource.
    missingId: {
      id = R.id.close_button;
      // findChildViewById searches the descendants of rootView and yields null when no view
      // carries the id; lookups run in this fixed order, so only the first missing one is
      // reported.
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.location_setting_url;
      CustomTextView locationSettingUrl = ViewBindings.findChildViewById(rootView, id);
      if (locationSettingUrl == null) {
        break missingId;
      }

      id = R.id.positive_button;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.positive_button2;
      Button positiveButton2 = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton2 == null) {
        break missingId;
      }

      id = R.id.tutorial_background_image_1;
      ImageView tutorialBackgroundImage1 = ViewBindings.findChildViewById(rootView, id);
      if (tutorialBackgroundImage1 == null) {
        break missingId;
      }

      id = R.id.tutorial_background_image_2;
      ImageView tutorialBackgroundImage2 = ViewBindings.findChildViewById(rootView, id);
      if (tutorialBackgroundImage2 == null) {
        break missingId;
      }

      id = R.id.tutorial_background_image_3;
      ImageView tutorialBackgroundImage3 = ViewBindings.findChildViewById(rootView, id);
      if (tutorialBackgroundImage3 == null) {
        break missingId;
      }

      id = R.id.tutorial_location_body;
      TextView tutorialLocationBody = ViewBindings.findChildViewById(rootView, id);
      if (tutorialLocationBody == null) {
        break missingId;
      }

      id = R.id.tutorial_location_step3;
      TextView tutorialLocationStep3 = ViewBindings.findChildViewById(rootView, id);
      if (tutorialLocationStep3 == null) {
        break missingId;
      }

      id = R.id.tutorial_location_title;
      TextView tutorialLocationTitle = ViewBindings.findChildViewById(rootView, id);
      if (tutorialLocationTitle == null) {
        break missingId;
      }

      // A root of any view type other than LinearLayout throws a ClassCastException here, after
      // all lookups have passed.
      return new DialogTutorialBackgroundLocationBinding((LinearLayout) rootView, closeButton,
          locationSettingUrl, positiveButton, positiveButton2, tutorialBackgroundImage1,
          tutorialBackgroundImage2, tutorialBackgroundImage3, tutorialLocationBody,
          tutorialLocationStep3, tutorialLocationTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message; it
    // throws Resources.NotFoundException instead if rootView's resources don't know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
