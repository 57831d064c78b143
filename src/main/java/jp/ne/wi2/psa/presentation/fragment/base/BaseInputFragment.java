package jp.ne.wi2.psa.presentation.fragment.base;

import androidx.fragment.app.Fragment;

import jp.ne.wi2.psa.view.CloseKeyboardMethod;

/**
 * Base of the screens with input fields.
 */
public class BaseInputFragment extends Fragment {

    /**
     * Closes the keyboard and goes back to the previous screen.
     */
    public void popBackStack() {
        CloseKeyboardMethod.hideSoftKeyboard(getView());
        getParentFragmentManager().popBackStack();
    }
}
