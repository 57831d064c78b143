/*
 * Single-choice dialog that lists caller-supplied month labels in reverse order and reports the
 * chosen index in the caller's original order. newInstance stores the array and the preselected
 * index in the arguments. onCreateDialog reverses a copy into items and maps the preselected index
 * through reversIndex. okListener maps the tapped row back the same way, calls the listener and
 * closes the dialog. The listener is the host activity, picked up in onAttach, or one given to
 * setListener; onDetach clears it.
 */
package jp.ne.wi2.psa.presentation.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import jp.ne.wi2.psa.R;

/**
 * 年月選択ダイアログ
 */
public class ReportSelectMonthDialog extends DialogFragment {

    public static String TAG = ReportSelectMonthDialog.class.getSimpleName();
    private static String KEY_PARAM_ITEMS = "KEY_PARAM_ITEMS";
    private static String KEY_PARAM_SELECTED_INDEX = "KEY_PARAM_SELECTED_INDEX";
    private ReportPickerDialogListener listener;
    private String[] items;

    public interface ReportPickerDialogListener {
        void onDialogSelectedItemIndex(int which);
    }

    /**
     * ReportSelectMonthDialogのインスタンス生成
     */
    public static synchronized ReportSelectMonthDialog newInstance(String[] items, int index) {
        ReportSelectMonthDialog dialog = new ReportSelectMonthDialog();
        Bundle args = new Bundle();
        args.putStringArray(KEY_PARAM_ITEMS, items);
        args.putInt(KEY_PARAM_SELECTED_INDEX, index);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ReportPickerDialogListener) {
            listener = (ReportPickerDialogListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // clone keeps the reversal from altering the argument array, because Arrays.asList writes
        // through to the array it wraps.
        List<String> array = Arrays.asList(getArguments().getStringArray(KEY_PARAM_ITEMS).clone());
        Collections.reverse(array);
        items = array.toArray(new String[array.size()]);
        // Example: with 5 items and stored index 0, the preselected row is 5 - 1 - 0 = 4, the last
        // row on screen.
        int selectedItemIndex = reversIndex(getArguments().getInt(KEY_PARAM_SELECTED_INDEX));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.dialog_report_select_month, items);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(adapter, selectedItemIndex, okListener)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Back press cannot close the dialog either, so only a row selection dismisses it.
        setCancelable(false);
        return dialog;
    }

    // 表示中の場合のみ閉じる
    @Override
    public void dismiss() {
        // Looks up the fragment registered under TAG and dismisses only when it is added and not
        // detached, so a call made after the dialog has left the screen does nothing.
        FragmentManager manager = getFragmentManager();
        Fragment dialog = manager == null ? null : manager.findFragmentByTag(TAG);
        if (dialog != null && dialog.isAdded() && !dialog.isDetached()) {
            super.dismiss();
        }
    }

    /**
     * Runs on every row tap; with no listener the dialog simply closes, and otherwise the
     * on-screen row is turned back into the caller's index first.
     */
    private DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ReportPickerDialogListener listener1 = listener;
            if (listener1 == null) {
                dismiss();
            } else {
                int reversedIndex = reversIndex(which);
                listener1.onDialogSelectedItemIndex(reversedIndex);
                dismiss();
            }
        }
    };

    public void setListener(ReportPickerDialogListener listener) {
        this.listener = listener;
    }

    public void show(FragmentManager manager) {
        super.show(manager, TAG);
    }

    /**
     * Maps between on-screen and original order and is its own inverse: with 3 items, 0 and 2 swap
     * and 1 stays 1. items must already be filled by onCreateDialog.
     */
    private int reversIndex(int index) {
        return items.length - 1 - index;
    }
}
