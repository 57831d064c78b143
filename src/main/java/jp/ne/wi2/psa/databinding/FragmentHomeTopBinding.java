/*
 * Wraps the home screen layout that hosts a FragmentTabHost with its TabWidget and a content
 * container. inflate builds the detached layout and hands it to bind, which finds the container,
 * tab host and tab widget by ID, takes the frame from the root itself and constructs the instance.
 * A missing ID ends in a NullPointerException naming it.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabWidget;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTabHost;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;

/**
 * ホーム画面　タブ配置のBindingクラス
 */
public final class FragmentHomeTopBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout homeTopContainer;

    /**
     * Same object as rootView: bind assigns the root to both fields.
     */
    @NonNull
    public final FrameLayout homeTopFrame;

    @NonNull
    public final FragmentTabHost homeTopTab;

    @NonNull
    public final TabWidget tabs;

    private FragmentHomeTopBinding(@NonNull FrameLayout rootView,
            @NonNull FrameLayout homeTopContainer,
            @NonNull FrameLayout homeTopFrame,
            @NonNull FragmentTabHost homeTopTab,
            @NonNull TabWidget tabs) {
        this.rootView = rootView;
        this.homeTopContainer = homeTopContainer;
        this.homeTopFrame = homeTopFrame;
        this.homeTopTab = homeTopTab;
        this.tabs = tabs;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentHomeTopBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentHomeTopBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches; when attachment is requested it happens through addView,
        // which requires a non-null parent.
        View root = inflater.inflate(R.layout.fragment_home_top, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentHomeTopBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.home_top_container;
            FrameLayout homeTopContainer = ViewBindings.findChildViewById(rootView, id);
            if (homeTopContainer == null) {
                break missingId;
            }

            // The frame is the root, so no lookup or null check applies; a root that is not a
            // FrameLayout throws ClassCastException.
            FrameLayout homeTopFrame = (FrameLayout) rootView;

            id = R.id.home_top_tab;
            FragmentTabHost homeTopTab = ViewBindings.findChildViewById(rootView, id);
            if (homeTopTab == null) {
                break missingId;
            }

            id = R.id.tabs;
            TabWidget tabs = ViewBindings.findChildViewById(rootView, id);
            if (tabs == null) {
                break missingId;
            }

            return new FragmentHomeTopBinding((FrameLayout) rootView, homeTopContainer,
                    homeTopFrame,
                    homeTopTab, tabs);
        }
        // id is the last ID tried, so for example a missing tab widget reports R.id.tabs.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
