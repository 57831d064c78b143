/*
 * Wraps the menu screen layout: a container frame found by ID and the root LinearLayout, exposed
 * both through getRoot and as menuMain. inflate builds the detached layout and calls bind, which
 * fails with a NullPointerException naming R.id.menu_container if that frame is absent.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;

/**
 * メニュー画面 Bindingクラス
 */
public final class FragmentMenuBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final FrameLayout menuContainer;

    /**
     * Same object as rootView; bind takes it from the root rather than by lookup.
     */
    @NonNull
    public final LinearLayout menuMain;

    private FragmentMenuBinding(@NonNull LinearLayout rootView,
            @NonNull FrameLayout menuContainer, @NonNull LinearLayout menuMain) {
        this.rootView = rootView;
        this.menuContainer = menuContainer;
        this.menuMain = menuMain;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMenuBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMenuBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attached only by the addView below, so a true attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_menu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMenuBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            id = R.id.menu_container;
            FrameLayout menuContainer = ViewBindings.findChildViewById(rootView, id);
            if (menuContainer == null) {
                break missingId;
            }

            // No lookup here; a root that is not a LinearLayout throws ClassCastException instead
            // of reaching the missing-ID path.
            LinearLayout menuMain = (LinearLayout) rootView;

            return new FragmentMenuBinding((LinearLayout) rootView, menuContainer, menuMain);
        }
        // Only the menu container lookup can fail, so id here is always R.id.menu_container.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
