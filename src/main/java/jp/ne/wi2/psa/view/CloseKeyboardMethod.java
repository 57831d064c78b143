package jp.ne.wi2.psa.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Closes the soft keyboard when the user touches outside the input fields.
 */
public class CloseKeyboardMethod {

    private CloseKeyboardMethod() {}

    /**
     * Gives the view and every descendant that is not an EditText a touch listener that hides the
     * keyboard. The listener does not consume the touch, so clicks still work.
     */
    public static void setupUI(View view) {
        if (view == null) {
            return;
        }
        if (!(view instanceof EditText)) {
            view.setOnTouchListener((v, event) -> {
                hideSoftKeyboard(v);
                return false;
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setupUI(group.getChildAt(i));
            }
        }
    }

    /**
     * Hides the keyboard from the window of the given view and drops the focus of its input field.
     * Nothing happens for a null view.
     */
    public static void hideSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        View focused = view.getRootView().findFocus();
        if (focused instanceof EditText) {
            focused.clearFocus();
        }
    }
}
