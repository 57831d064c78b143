/*
 * Wraps the free Wi-Fi usage history screen: a delete button, a list view, a text view and an
 * included header. inflate produces the detached layout and passes it to bind, which looks up the
 * four views in order, wraps the header in a CommonHeaderBinding and builds the instance. If any
 * lookup fails, bind throws a NullPointerException carrying that view's resource name.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.view.CustomTextButton;
import jp.ne.wi2.psa.view.CustomTextView;

/**
 * フリーWifi利用履歴一覧 の Bindingクラス
 */
public final class FragmentFreeWifiHistoryBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CustomTextButton freeWifiHistoryDelete;

    @NonNull
    public final ListView freeWifiHistoryListView;

    @NonNull
    public final CustomTextView freeWifiHistoryNone;

    /**
     * Binding of the included header, found under R.id.notification_header in this layout rather
     * than as a plain view.
     */
    @NonNull
    public final CommonHeaderBinding notificationHeader;

    private FragmentFreeWifiHistoryBinding(@NonNull LinearLayout rootView,
            @NonNull CustomTextButton freeWifiHistoryDelete,
            @NonNull ListView freeWifiHistoryListView, @NonNull CustomTextView freeWifiHistoryNone,
            @NonNull CommonHeaderBinding notificationHeader) {
        this.rootView = rootView;
        this.freeWifiHistoryDelete = freeWifiHistoryDelete;
        this.freeWifiHistoryListView = freeWifiHistoryListView;
        this.freeWifiHistoryNone = freeWifiHistoryNone;
        this.notificationHeader = notificationHeader;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentFreeWifiHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentFreeWifiHistoryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached so the optional attachment below happens only once; attachToParent
        // true requires a non-null parent.
        View root = inflater.inflate(R.layout.fragment_free_wifi_history, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentFreeWifiHistoryBinding bind(@NonNull View rootView) {
        int id;
        // Any null lookup breaks out of this block to the throw, and id keeps the ID that failed.
        missingId:
        {
            id = R.id.free_wifi_history_delete;
            CustomTextButton freeWifiHistoryDelete = ViewBindings.findChildViewById(rootView, id);
            if (freeWifiHistoryDelete == null) {
                break missingId;
            }

            id = R.id.free_wifi_history_list_view;
            ListView freeWifiHistoryListView = ViewBindings.findChildViewById(rootView, id);
            if (freeWifiHistoryListView == null) {
                break missingId;
            }

            id = R.id.free_wifi_history_none;
            CustomTextView freeWifiHistoryNone = ViewBindings.findChildViewById(rootView, id);
            if (freeWifiHistoryNone == null) {
                break missingId;
            }

            id = R.id.notification_header;
            View notificationHeader = ViewBindings.findChildViewById(rootView, id);
            if (notificationHeader == null) {
                break missingId;
            }
            // Wrapped after the null check, so only an existing header view is bound.
            CommonHeaderBinding binding_notificationHeader = CommonHeaderBinding.bind(notificationHeader);

            // The root is cast unchecked; a non-LinearLayout root fails with ClassCastException.
            return new FragmentFreeWifiHistoryBinding((LinearLayout) rootView,
                    freeWifiHistoryDelete, freeWifiHistoryListView, freeWifiHistoryNone,
                    binding_notificationHeader);
        }
        // For example, a layout without the list view ends here with the name of
        // R.id.free_wifi_history_list_view in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
