/*
 * Wraps the adapter_option_area_ticket_list_row layout in typed fields for its two CustomTextView
 * children, the time and the title. Either inflate overload creates the view tree and passes it to
 * bind. bind looks up both views, builds the instance, and throws a NullPointerException naming
 * the first ID it cannot find. bind can also be called directly on a view tree that was inflated
 * elsewhere.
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
import jp.ne.wi2.psa.view.CustomTextView;

public final class AdapterOptionAreaTicketListRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomTextView optionAreaTicketListRowTime;

  @NonNull
  public final CustomTextView optionAreaTicketListRowTitle;

  private AdapterOptionAreaTicketListRowBinding(@NonNull LinearLayout rootView,
      @NonNull CustomTextView optionAreaTicketListRowTime,
      @NonNull CustomTextView optionAreaTicketListRowTitle) {
    this.rootView = rootView;
    this.optionAreaTicketListRowTime = optionAreaTicketListRowTime;
    this.optionAreaTicketListRowTitle = optionAreaTicketListRowTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdapterOptionAreaTicketListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdapterOptionAreaTicketListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached, so the parent only supplies layout parameters, and
    // the next line does the attaching. Because addView is called on parent, parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.adapter_option_area_ticket_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdapterOptionAreaTicketListRowBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so after a break it still holds the ID that was not
    // found. The code after the block turns that ID into a resource name.
    missingId: {
      id = R.id.option_area_ticket_list_row_time;
      CustomTextView optionAreaTicketListRowTime = ViewBindings.findChildViewById(rootView, id);
      if (optionAreaTicketListRowTime == null) {
        break missingId;
      }

      id = R.id.option_area_ticket_list_row_title;
      CustomTextView optionAreaTicketListRowTitle = ViewBindings.findChildViewById(rootView, id);
      if (optionAreaTicketListRowTitle == null) {
        break missingId;
      }

      return new AdapterOptionAreaTicketListRowBinding((LinearLayout) rootView,
          optionAreaTicketListRowTime, optionAreaTicketListRowTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
