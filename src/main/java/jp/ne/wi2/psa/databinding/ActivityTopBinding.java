/*
 * Binds the views of the top screen layout: a RelativeLayout root with seven looked-up children.
 * As in the other bindings, inflate ends in bind, which throws a NullPointerException naming the
 * first missing child id. Unlike them, activityTop is not looked up at all: it is the root view
 * itself. So rootView and activityTop refer to the same object.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.view.CustomImageButton;
import jp.ne.wi2.psa.view.CustomTextView;

public final class ActivityTopBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same object as rootView. It is taken from a cast of the root rather than from a child
   * lookup, so it can never be the cause of a missing-view error.
   */
  @NonNull
  public final RelativeLayout activityTop;

  @NonNull
  public final ImageView auWifi;

  @NonNull
  public final CustomTextView entryAuid;

  @NonNull
  public final ImageView fukidashi;

  @NonNull
  public final CustomImageButton loginButton;

  @NonNull
  public final ImageView spBackground;

  @NonNull
  public final ImageView step;

  @NonNull
  public final ImageView tabletBackground;

  /**
   * Private, so instances come only from bind after all seven child lookups succeed.
   */
  private ActivityTopBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout activityTop, @NonNull ImageView auWifi,
      @NonNull CustomTextView entryAuid, @NonNull ImageView fukidashi,
      @NonNull CustomImageButton loginButton, @NonNull ImageView spBackground,
      @NonNull ImageView step, @NonNull ImageView tabletBackground) {
    this.rootView = rootView;
    this.activityTop = activityTop;
    this.auWifi = auWifi;
    this.entryAuid = entryAuid;
    this.fukidashi = fukidashi;
    this.loginButton = loginButton;
    this.spBackground = spBackground;
    this.step = step;
    this.tabletBackground = tabletBackground;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated without attaching it, then added to parent only when attachToParent is
   * true; that case calls addView on parent, so parent must not be null.
   */
  @NonNull
  public static ActivityTopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_top, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTopBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a RelativeLayout throws
      // ClassCastException at once, before any child is checked.
      RelativeLayout activityTop = (RelativeLayout) rootView;

      // From here, id is set before each lookup so that, after a break, it still names the view
      // that was not found.
      id = R.id.au_wifi;
      ImageView auWifi = ViewBindings.findChildViewById(rootView, id);
      if (auWifi == null) {
        break missingId;
      }

      id = R.id.entry_auid;
      CustomTextView entryAuid = ViewBindings.findChildViewById(rootView, id);
      if (entryAuid == null) {
        break missingId;
      }

      id = R.id.fukidashi;
      ImageView fukidashi = ViewBindings.findChildViewById(rootView, id);
      if (fukidashi == null) {
        break missingId;
      }

      id = R.id.login_button;
      CustomImageButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.sp_background;
      ImageView spBackground = ViewBindings.findChildViewById(rootView, id);
      if (spBackground == null) {
        break missingId;
      }

      id = R.id.step;
      ImageView step = ViewBindings.findChildViewById(rootView, id);
      if (step == null) {
        break missingId;
      }

      id = R.id.tablet_background;
      ImageView tabletBackground = ViewBindings.findChildViewById(rootView, id);
      if (tabletBackground == null) {
        break missingId;
      }

      // rootView is cast again and passed next to activityTop, giving the binding two fields for
      // the one root view.
      return new ActivityTopBinding((RelativeLayout) rootView, activityTop, auWifi, entryAuid,
          fukidashi, loginButton, spBackground, step, tabletBackground);
    }
    // Reached only through a break. The resource name identifies the first child that could not be
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
