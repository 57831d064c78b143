/*
 * Displays a single tutorial image whose drawable is chosen by the page number given to init.
 * onCreateView inflates the layout, clears any image already on it, then sets the drawable read
 * from the arguments, and onDestroy clears the image again.
 */
package jp.ne.wi2.psa.presentation.fragment.setting;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import jp.ne.wi2.psa.R;

public class AppTutorialInnerFragment extends Fragment {

    /**
     * Kept so cleanView can reach the image views both right after inflation and in onDestroy.
     */
    private View layoutView;

    public static final String IMAGE_RESOURCE = "image_resource";

    /**
     * Only 0, 1 and 2 store an IMAGE_RESOURCE entry; any other value leaves the arguments empty.
     */
    public static AppTutorialInnerFragment init(int val) {
        AppTutorialInnerFragment truitonFragment = new AppTutorialInnerFragment();

        Bundle args = new Bundle();
        switch (val) {
            case 0:
                args.putInt(IMAGE_RESOURCE, R.drawable.app_tutorial_1);
                break;
            case 1:
                args.putInt(IMAGE_RESOURCE, R.drawable.app_tutorial_2);
                break;
            case 2:
                args.putInt(IMAGE_RESOURCE, R.drawable.app_tutorial_3);
                break;
        }

        truitonFragment.setArguments(args);
        return truitonFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutView = inflater.inflate(R.layout.fragment_top_tutorial, container, false);
        // Runs before the new image is set, so the view starts with no drawable.
        cleanView();

        ImageView top_tutorial_imageview = (ImageView) layoutView.findViewById(R.id.top_tutorial);
        int resId = R.drawable.app_tutorial_1;
        try {
            // Bundle.getInt returns 0 when the key is absent, so this line replaces the
            // app_tutorial_1 default whenever the arguments exist.
            resId = getArguments().getInt(IMAGE_RESOURCE);
        } catch (ArrayIndexOutOfBoundsException e) {

        }
        BitmapFactory.decodeResource(getResources(), resId);
        top_tutorial_imageview.setImageResource(resId);
        return layoutView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the drawables when the fragment is destroyed so the ImageViews no longer
        // reference the bitmaps.
        cleanView();
    }

    /**
     * 画像を解放する.
     */
    private void cleanView() {
        // The clearing only happens when the inflated root is itself an ImageView; each lookup may
        // find nothing, which is why every view is null-checked.
        if (layoutView instanceof ImageView) {
            ImageView top_tutorial_imageview = (ImageView) layoutView.findViewById(R.id.top_tutorial);
            ImageView top_tutorial_imageview_2 = (ImageView) layoutView.findViewById(R.id.top_tutorial2);
            ImageView top_tutorial_imageview_3 = (ImageView) layoutView.findViewById(R.id.top_tutorial3);

            if (top_tutorial_imageview != null) top_tutorial_imageview.setImageDrawable(null);
            if (top_tutorial_imageview_2 != null) top_tutorial_imageview_2.setImageDrawable(null);
            if (top_tutorial_imageview_3 != null) top_tutorial_imageview_3.setImageDrawable(null);
        }
    }
}
