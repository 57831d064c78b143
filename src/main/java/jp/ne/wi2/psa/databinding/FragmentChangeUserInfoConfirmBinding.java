/*
 * Wraps the confirmation screen layout for changing user information, giving typed references to
 * its buttons, text views, layouts and included header. Callers go through inflate, which inflates
 * the layout detached and then calls bind. bind looks up each required view by ID, wraps the
 * header view in a CommonHeaderBinding and passes everything to the private constructor. If any
 * required view is absent, bind stops and throws a NullPointerException naming that resource, so a
 * layout edit that removes or renames an ID fails here rather than later.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.view.CustomTextView;

/**
 * ユーザ情報変更 確認画面の Bindingクラス
 */
public final class FragmentChangeUserInfoConfirmBinding implements ViewBinding {
    /**
     * Root of the inflated layout; the same object is also exposed as
     * fragmentChangeUserInfoLayout, since bind takes both from the passed root.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button backButton;

    @NonNull
    public final LinearLayout bottomLayout;

    /**
     * Holds a binding for the included header rather than a plain view, so header children are
     * reached through it.
     */
    @NonNull
    public final CommonHeaderBinding changeUserInfoHeader;

    @NonNull
    public final CustomTextView circleTextView4;

    @NonNull
    public final CustomTextView emailTitleLabel;

    @NonNull
    public final LinearLayout fragmentChangeUserInfoBodyLayout;

    @NonNull
    public final LinearLayout fragmentChangeUserInfoLayout;

    @NonNull
    public final LinearLayout mailLayout;

    @NonNull
    public final CustomTextView mailaddressText;

    @NonNull
    public final Button registButton;

    /**
     * Private, so instances only come from bind, which has already checked that every looked-up
     * argument is non-null.
     */
    private FragmentChangeUserInfoConfirmBinding(@NonNull LinearLayout rootView,
            @NonNull Button backButton, @NonNull LinearLayout bottomLayout,
            @NonNull CommonHeaderBinding changeUserInfoHeader,
            @NonNull CustomTextView circleTextView4,
            @NonNull CustomTextView emailTitleLabel,
            @NonNull LinearLayout fragmentChangeUserInfoBodyLayout,
            @NonNull LinearLayout fragmentChangeUserInfoLayout, @NonNull LinearLayout mailLayout,
            @NonNull CustomTextView mailaddressText, @NonNull Button registButton) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.bottomLayout = bottomLayout;
        this.changeUserInfoHeader = changeUserInfoHeader;
        this.circleTextView4 = circleTextView4;
        this.emailTitleLabel = emailTitleLabel;
        this.fragmentChangeUserInfoBodyLayout = fragmentChangeUserInfoBodyLayout;
        this.fragmentChangeUserInfoLayout = fragmentChangeUserInfoLayout;
        this.mailLayout = mailLayout;
        this.mailaddressText = mailaddressText;
        this.registButton = registButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attachment; the caller must add getRoot() to a container
     * itself.
     */
    @NonNull
    public static FragmentChangeUserInfoConfirmBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentChangeUserInfoConfirmBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is always false here and done by addView below instead, so the root is
        // attached at most once; with attachToParent true the parent must not be null.
        View root = inflater.inflate(R.layout.fragment_change_user_info_confirm, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentChangeUserInfoConfirmBinding bind(@NonNull View rootView) {
        // Holds the ID currently being looked up, so after a break the error message names exactly
        // the view that was missing.
        int id;
        // Each failed lookup breaks out of this labeled block to the throw below; only a run where
        // every lookup succeeds reaches the return.
        missingId:
        {
            id = R.id.back_button;
            Button backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.bottom_layout;
            LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout == null) {
                break missingId;
            }

            id = R.id.change_user_info_header;
            View changeUserInfoHeader = ViewBindings.findChildViewById(rootView, id);
            if (changeUserInfoHeader == null) {
                break missingId;
            }
            // Wrapped only after the null check, so the header binding is never built from a
            // missing view.
            CommonHeaderBinding binding_changeUserInfoHeader = CommonHeaderBinding.bind(changeUserInfoHeader);

            id = R.id.circleTextView4;
            CustomTextView circleTextView4 = ViewBindings.findChildViewById(rootView, id);
            if (circleTextView4 == null) {
                break missingId;
            }

            id = R.id.email_title_label;
            CustomTextView emailTitleLabel = ViewBindings.findChildViewById(rootView, id);
            if (emailTitleLabel == null) {
                break missingId;
            }

            id = R.id.fragment_change_user_info_body_layout;
            LinearLayout fragmentChangeUserInfoBodyLayout = ViewBindings.findChildViewById(rootView, id);
            if (fragmentChangeUserInfoBodyLayout == null) {
                break missingId;
            }

            // Not looked up by ID: this field is the root view itself, cast to LinearLayout; a
            // root of another type would throw ClassCastException here.
            LinearLayout fragmentChangeUserInfoLayout = (LinearLayout) rootView;

            id = R.id.mail_layout;
            LinearLayout mailLayout = ViewBindings.findChildViewById(rootView, id);
            if (mailLayout == null) {
                break missingId;
            }

            id = R.id.mailaddress_text;
            CustomTextView mailaddressText = ViewBindings.findChildViewById(rootView, id);
            if (mailaddressText == null) {
                break missingId;
            }

            id = R.id.regist_button;
            Button registButton = ViewBindings.findChildViewById(rootView, id);
            if (registButton == null) {
                break missingId;
            }

            return new FragmentChangeUserInfoConfirmBinding((LinearLayout) rootView, backButton,
                    bottomLayout, binding_changeUserInfoHeader, circleTextView4, emailTitleLabel,
                    fragmentChangeUserInfoBodyLayout, fragmentChangeUserInfoLayout, mailLayout,
                    mailaddressText, registButton);
        }
        // Reached only through a break, with id still holding the failing lookup; for example, if
        // the mail layout search fails it is R.id.mail_layout and the message ends with that
        // resource's full name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
