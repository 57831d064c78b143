/*
 * Binds the alert_dialog_vpn_graph layout, a LinearLayout root holding cancel and register
 * CustomTextButtons and two CustomTextView texts. Calls flow from either inflate overload into
 * bind, which resolves the four children in turn. bind either returns a binding that holds all of
 * them or throws a NullPointerException naming the first ID it could not find.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.view.CustomTextButton;
import jp.ne.wi2.psa.view.CustomTextView;

public final class AlertDialogVpnGraphBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextButton cancelButton;

  @NonNull
  public final CustomTextButton registerButton;

  @NonNull
  public final CustomTextView vpnGraphDialogText1;

  @NonNull
  public final CustomTextView vpnGraphDialogText2;

  private AlertDialogVpnGraphBinding(@NonNull LinearLayout rootView,
      @NonNull CustomTextButton cancelButton, @NonNull CustomTextButton registerButton,
      @NonNull CustomTextView vpnGraphDialogText1, @NonNull CustomTextView vpnGraphDialogText2) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.registerButton = registerButton;
    this.vpnGraphDialogText1 = vpnGraphDialogText1;
    this.vpnGraphDialogText2 = vpnGraphDialogText2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertDialogVpnGraphBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertDialogVpnGraphBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout parameters. attachToParent is honored by the explicit
    // addView below, which requires a non-null parent.
    View root = inflater.inflate(R.layout.alert_dialog_vpn_graph, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertDialogVpnGraphBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block, so any views already found are
    // discarded and no binding is created.
    missingId: {
      id = R.id.cancel_button;
      CustomTextButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.register_button;
      CustomTextButton registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.vpn_graph_dialog_text1;
      CustomTextView vpnGraphDialogText1 = ViewBindings.findChildViewById(rootView, id);
      if (vpnGraphDialogText1 == null) {
        break missingId;
      }

      id = R.id.vpn_graph_dialog_text2;
      CustomTextView vpnGraphDialogText2 = ViewBindings.findChildViewById(rootView, id);
      if (vpnGraphDialogText2 == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the layout's root is not a LinearLayout.
      return new AlertDialogVpnGraphBinding((LinearLayout) rootView, cancelButton, registerButton,
          vpnGraphDialogText1, vpnGraphDialogText2);
    }
    // Example: if register_button is missing, cancel_button is found and id then holds
    // R.id.register_button. getResourceName turns that ID into the full resource name used in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
