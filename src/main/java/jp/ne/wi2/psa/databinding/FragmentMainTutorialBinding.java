/*
 * Wraps the tutorial screen layout, whose only required child is an image view: inflate produces
 * the detached layout, bind looks the image up by ID and builds the instance, and a missing image
 * raises a NullPointerException naming R.id.tutorial_image.
 */
package jp.ne.wi2.psa.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.ne.wi2.psa.R;

/**
 * チュートリアル画面 のBindingクラス
 */
public final class FragmentMainTutorialBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView tutorialImage;

    private FragmentMainTutorialBinding(@NonNull LinearLayout rootView,
            @NonNull ImageView tutorialImage) {
        this.rootView = rootView;
        this.tutorialImage = tutorialImage;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentMainTutorialBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentMainTutorialBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached; if attachToParent is true the root is added afterwards and the parent
        // must not be null.
        View root = inflater.inflate(R.layout.fragment_main_tutorial, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentMainTutorialBinding bind(@NonNull View rootView) {
        int id;
        // With a single lookup, the only route to the throw is a missing tutorial image.
        missingId:
        {
            id = R.id.tutorial_image;
            ImageView tutorialImage = ViewBindings.findChildViewById(rootView, id);
            if (tutorialImage == null) {
                break missingId;
            }

            // The root is cast unchecked to LinearLayout, so a different root type throws
            // ClassCastException.
            return new FragmentMainTutorialBinding((LinearLayout) rootView, tutorialImage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
