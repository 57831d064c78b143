/*
 * Connects a HomeTopStatusFragment to its inflated view tree. The constructor looks up three VPN
 * status views and nine banner ImageViews by resource id and stores them in the fragment's fields.
 * It also gives each banner a debounced click listener that forwards to the matching
 * onBanner…Click method. Banner views are kept in this object as well, so unbind can detach the
 * listeners after the fragment's fields are cleared; unbind works once per binding.
 */
package jp.ne.wi2.psa.presentation.fragment.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.ne.wi2.psa.R;

public class HomeTopStatusFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value marks this binding as already
   * cleared.
   */
  private HomeTopStatusFragment target;

  /**
   * These hold the same views as the fragment's banner fields, so listener removal in unbind still
   * reaches them after those fields are nulled.
   */
  private View banner2Click;
  private View banner3Click;
  private View banner6Click;
  private View banner7Click;
  private View banner8Click;
  private View banner9Click;
  private View banner10Click;
  private View banner11Click;
  private View banner12Click;

  @UiThread
  public HomeTopStatusFragment_ViewBinding(final HomeTopStatusFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted description if the id is absent or the view has
    // another type, so a layout missing any of these views stops construction here.
    target.mHomeVpnStateBackground = Utils.findRequiredViewAsType(source, R.id.home_vpn_state_background, "field 'mHomeVpnStateBackground'", LinearLayout.class);
    target.mHomeVpnState = Utils.findRequiredViewAsType(source, R.id.home_vpn_state, "field 'mHomeVpnState'", TextView.class);
    target.mHomeVpnStateSwitch = Utils.findRequiredViewAsType(source, R.id.home_vpn_state_switch, "field 'mHomeVpnStateSwitch'", Switch.class);
    // One local is reused for each banner: it is found, cast into the fragment field, remembered
    // here and given a listener.
    View view;
    // The description names both the field and the click method, so a lookup failure points at
    // both uses of the id.
    view = Utils.findRequiredView(source, R.id.banner2, "field 'mBanner2' and method 'onBanner2Click'");
    target.mBanner2 = Utils.castView(view, R.id.banner2, "field 'mBanner2'", ImageView.class);
    banner2Click = view;
    // The debouncing listener ignores clicks until the main thread resets its shared guard, so a
    // rapid second tap on this or any other debounced view counts only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBanner2Click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.banner3, "field 'mBanner3' and method 'onBanner3Click'");
    target.mBanner3 = Utils.castView(view, R.id.banner3, "field 'mBanner3'", ImageView.class);
    banner3Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBanner3Click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.banner6, "field 'mBanner6' and method 'onBanner6Click'");
    target.mBanner6 = Utils.castView(view, R.id.banner6, "field 'mBanner6'", ImageView.class);
    banner6Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBanner6Click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.banner7, "field 'mBanner7' and method 'onBanner7Click'");
    target.mBanner7 = Utils.castView(view, R.id.banner7, "field 'mBanner7'", ImageView.class);
    banner7Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBanner7Click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.banner8, "field 'mBanner8' and method 'onBanner8Click'");
    target.mBanner8 = Utils.castView(view, R.id.banner8, "field 'mBanner8'", ImageView.class);
    banner8Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBanner8Click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.banner9, "field 'mBanner9' and method 'onBanner9Click'");
    target.mBanner9 = Utils.castView(view, R.id.banner9, "field 'mBanner9'", ImageView.class);
    banner9Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBanner9Click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.banner10, "field 'mBanner10' and method 'onBanner10Click'");
    target.mBanner10 = Utils.castView(view, R.id.banner10, "field 'mBanner10'", ImageView.class);
    banner10Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBanner10Click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.banner11, "field 'mBanner11' and method 'onBanner11Click'");
    target.mBanner11 = Utils.castView(view, R.id.banner11, "field 'mBanner11'", ImageView.class);
    banner11Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBanner11Click(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.banner12, "field 'mBanner12' and method 'onBanner12Click'");
    target.mBanner12 = Utils.castView(view, R.id.banner12, "field 'mBanner12'", ImageView.class);
    banner12Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBanner12Click(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is read into a local and nulled before anything else, so a second unbind call
    // throws instead of clearing again.
    HomeTopStatusFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment must not use these fields; they no longer keep the destroyed views
    // reachable from the fragment.
    target.mHomeVpnStateBackground = null;
    target.mHomeVpnState = null;
    target.mHomeVpnStateSwitch = null;
    target.mBanner2 = null;
    target.mBanner3 = null;
    target.mBanner6 = null;
    target.mBanner7 = null;
    target.mBanner8 = null;
    target.mBanner9 = null;
    target.mBanner10 = null;
    target.mBanner11 = null;
    target.mBanner12 = null;

    // The remembered views are needed here because the fragment's banner fields are already null;
    // each anonymous listener holds the fragment, so removing it drops the view-to-fragment
    // reference.
    banner2Click.setOnClickListener(null);
    banner2Click = null;
    banner3Click.setOnClickListener(null);
    banner3Click = null;
    banner6Click.setOnClickListener(null);
    banner6Click = null;
    banner7Click.setOnClickListener(null);
    banner7Click = null;
    banner8Click.setOnClickListener(null);
    banner8Click = null;
    banner9Click.setOnClickListener(null);
    banner9Click = null;
    banner10Click.setOnClickListener(null);
    banner10Click = null;
    banner11Click.setOnClickListener(null);
    banner11Click = null;
    banner12Click.setOnClickListener(null);
    banner12Click = null;
  }
}
