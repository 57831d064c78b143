/*
 * Wraps the user information deletion screen layout: a delete button, two wrapping text views and
 * an included header. inflate inflates the layout detached and hands the root to bind, which finds
 * the four required views in order, wraps the header in a CommonHeaderBinding and calls the
 * private constructor. The first missing view aborts with a NullPointerException naming its ID.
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
import jp.ne.wi2.psa.view.CustomImageButton;
import jp.ne.wi2.psa.view.CustomWrapTextView;

/**
 * ユーザ情報削除の Bindingクラス
 */
public final class FragmentDeleteUserInfoBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CustomImageButton deleteUserInfoBtn;

    /**
     * Binding of the included header, built in bind from the header view found by ID.
     */
    @NonNull
    public final CommonHeaderBinding deleteUserInfoFreeHeader;

    @NonNull
    public final CustomWrapTextView deleteUserInfoFreeText1;

    @NonNull
    public final CustomWrapTextView deleteUserInfoFreeText2;

    private FragmentDeleteUserInfoBinding(@NonNull LinearLayout rootView,
            @NonNull CustomImageButton deleteUserInfoBtn,
            @NonNull CommonHeaderBinding deleteUserInfoFreeHeader,
            @NonNull CustomWrapTextView deleteUserInfoFreeText1,
            @NonNull CustomWrapTextView deleteUserInfoFreeText2) {
        this.rootView = rootView;
        this.deleteUserInfoBtn = deleteUserInfoBtn;
        this.deleteUserInfoFreeHeader = deleteUserInfoFreeHeader;
        this.deleteUserInfoFreeText1 = deleteUserInfoFreeText1;
        this.deleteUserInfoFreeText2 = deleteUserInfoFreeText2;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentDeleteUserInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentDeleteUserInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates detached; when attachToParent is true the root is added afterwards,
        // which needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_delete_user_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentDeleteUserInfoBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in field order; the first one returning null breaks here to the throw,
        // skipping the rest.
        missingId:
        {
            id = R.id.delete_user_info_btn;
            CustomImageButton deleteUserInfoBtn = ViewBindings.findChildViewById(rootView, id);
            if (deleteUserInfoBtn == null) {
                break missingId;
            }

            id = R.id.delete_user_info_free_header;
            View deleteUserInfoFreeHeader = ViewBindings.findChildViewById(rootView, id);
            if (deleteUserInfoFreeHeader == null) {
                break missingId;
            }
            // Built only after the header view is known to exist.
            CommonHeaderBinding binding_deleteUserInfoFreeHeader = CommonHeaderBinding.bind(deleteUserInfoFreeHeader);

            id = R.id.delete_user_info_free_text1;
            CustomWrapTextView deleteUserInfoFreeText1 = ViewBindings.findChildViewById(rootView, id);
            if (deleteUserInfoFreeText1 == null) {
                break missingId;
            }

            id = R.id.delete_user_info_free_text2;
            CustomWrapTextView deleteUserInfoFreeText2 = ViewBindings.findChildViewById(rootView, id);
            if (deleteUserInfoFreeText2 == null) {
                break missingId;
            }

            // The root is cast without a check; a layout whose root is not a LinearLayout would
            // throw ClassCastException.
            return new FragmentDeleteUserInfoBinding((LinearLayout) rootView, deleteUserInfoBtn,
                    binding_deleteUserInfoFreeHeader, deleteUserInfoFreeText1,
                    deleteUserInfoFreeText2);
        }
        // id still holds the last attempted lookup, for example R.id.delete_user_info_free_text2
        // if only the second text view is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
