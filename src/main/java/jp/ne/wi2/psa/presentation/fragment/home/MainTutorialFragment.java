/*
 * Builds one page of a tutorial image sequence: init maps a position to a drawable id in the
 * arguments, and onCreateView puts that drawable into the layout's ImageView.
 */
package jp.ne.wi2.psa.presentation.fragment.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import jp.ne.wi2.psa.R;

/**
 * Tutorialに表示される図を表すFragment。
 */
public class MainTutorialFragment extends Fragment {

    public static final String IMAGE_RESOURCE = "image_resource";

    /**
     * 引数で指定された順番に対応する図を持つMainTutorialFragmentを作成し、返す。
     * @param position 作成する図の順番
     * @return 指定された順番の図を持つMainTutorialFragment
     */
    public static MainTutorialFragment init(int position) {
        MainTutorialFragment mainTutorialFragment = new MainTutorialFragment();
        Bundle bundle = new Bundle();
        // Positions other than 0, 1 and 2 put no key, so the bundle stays empty.
        switch (position) {
            case 0:
                bundle.putInt(IMAGE_RESOURCE, R.drawable.app_tutorial_1);
                break;
            case 1:
                bundle.putInt(IMAGE_RESOURCE, R.drawable.app_tutorial_2);
                break;
            case 2:
                bundle.putInt(IMAGE_RESOURCE, R.drawable.app_tutorial_3);
                break;
            default:
                break;
        }
        mainTutorialFragment.setArguments(bundle);
        return mainTutorialFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top_tutorial, container, false);
        ImageView tutorialImage = view.findViewById(R.id.top_tutorial);
        // Starts at the first tutorial image; the value read from the arguments replaces it
        // whenever getArguments returns a bundle.
        int imageResource = R.drawable.app_tutorial_1;
        try {imageResource = getArguments().getInt(IMAGE_RESOURCE);}
        catch (ArrayIndexOutOfBoundsException ignored) {}
        tutorialImage.setImageResource(imageResource);
        return view;
    }

}
