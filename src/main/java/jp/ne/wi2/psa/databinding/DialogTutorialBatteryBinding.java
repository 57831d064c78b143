/*
 * Holds typed references to the four views of the dialog_tutorial_battery layout under a
 * LinearLayout root. inflate builds the tree from that layout and hands it to bind. bind finds
 * each child by id and builds the instance, or throws a NullPointerException naming the first id
 * it could not find.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;

public final class DialogTutorialBatteryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button batterySettingButton;

  @NonNull
  public final Button closeButton;

  /**
   * Typed as CheckBox, so the view with id hidden_checkbox must be a CheckBox or subclass for bind
   * to succeed.
   */
  @NonNull
  public final CheckBox hiddenCheckbox;

  @NonNull
  public final TextView tutorialBody;

  private DialogTutorialBatteryBinding(@NonNull LinearLayout rootView,
      @NonNull Button batterySettingButton, @NonNull Button closeButton,
      @NonNull CheckBox hiddenCheckbox, @NonNull TextView tutorialBody) {
    this.rootView = rootView;
    this.batterySettingButton = batterySettingButton;
    this.closeButton = closeButton;
    this.hiddenCheckbox = hiddenCheckbox;
    this.tutorialBody = tutorialBody;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTutorialBatteryBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root keeps no container-specific layout parameters and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTutorialBatteryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only shapes the layout parameters; the explicit addView
    // below does the attaching and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_tutorial_battery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTutorialBatteryBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups go battery_setting_button, close_button, hidden_checkbox, tutorial_body. If the
    // first two exist and hidden_checkbox does not, the break leaves id at R.id.hidden_checkbox
    // and that name appears in the error.
    missingId: {
      id = R.id.battery_setting_button;
      Button batterySettingButton = ViewBindings.findChildViewById(rootView, id);
      if (batterySettingButton == null) {
        break missingId;
      }

      id = R.id.close_button;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.hidden_checkbox;
      CheckBox hiddenCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (hiddenCheckbox == null) {
        break missingId;
      }

      id = R.id.tutorial_body;
      TextView tutorialBody = ViewBindings.findChildViewById(rootView, id);
      if (tutorialBody == null) {
        break missingId;
      }

      // Reached only when all four lookups returned views; the cast requires the root given to
      // bind to be a LinearLayout.
      return new DialogTutorialBatteryBinding((LinearLayout) rootView, batterySettingButton,
          closeButton, hiddenCheckbox, tutorialBody);
    }
    // Converts the id that failed into its resource name so the exception message is readable
    // rather than numeric.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
