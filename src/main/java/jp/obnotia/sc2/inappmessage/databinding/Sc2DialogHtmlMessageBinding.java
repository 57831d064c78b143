/*
 * Wraps the HTML in-app message layout: inflate builds the view tree from the layout and hands the
 * root to bind. bind checks that the required WebView child is present and returns an object
 * holding direct references to the root and that child. The root is also exposed as background, so
 * both fields point at the same LinearLayout.
 */
package jp.obnotia.sc2.inappmessage.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.obnotia.sc2.inappmessage.R;

public final class Sc2DialogHtmlMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout background;

  @NonNull
  public final WebView webContent;

  private Sc2DialogHtmlMessageBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout background, @NonNull WebView webContent) {
    this.rootView = rootView;
    this.background = background;
    this.webContent = webContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Sc2DialogHtmlMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attaching, so the root gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Sc2DialogHtmlMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so layout parameters can be computed, and attaching is done by hand
    // below, so when attachToParent is true the parent must be non-null or addView fails.
    View root = inflater.inflate(R.layout.sc2_dialog_html_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Sc2DialogHtmlMessageBinding bind(@NonNull View rootView) {
    LinearLayout background = (LinearLayout) rootView;

    int id;
    missingId: {
      id = R.id.webContent;
      WebView webContent = ViewBindings.findChildViewById(rootView, id);
      if (webContent == null) {
        break missingId;
      }

      return new Sc2DialogHtmlMessageBinding((LinearLayout) rootView, background, webContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
