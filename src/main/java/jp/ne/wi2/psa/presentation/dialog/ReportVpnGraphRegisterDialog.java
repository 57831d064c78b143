/*
 * Dialog with a register button, which opens an external sign-up page through ACTION_VIEW, and a
 * cancel button; both notify the listener and close the dialog. getInstance hands out one shared
 * instance kept in a static field, and show adds it under TAG. The listener comes from the host
 * activity in onAttach or from setListener, and onDetach clears it. Neither back press nor a touch
 * outside closes the dialog.
 */
package jp.ne.wi2.psa.presentation.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.ResourceUtil;

/**
 * スマートパス登録画面表示ダイアログ
 */
public class ReportVpnGraphRegisterDialog extends DialogFragment {

    public static String TAG = ReportVpnGraphRegisterDialog.class.getSimpleName();
    private ReportVpnGraphRegisterDialogListener listener;

    private static ReportVpnGraphRegisterDialog instance;

    public interface ReportVpnGraphRegisterDialogListener {
        void onDismissReportVpnGraphRegisterDialog();
    }

    /**
     * インスタンス生成
     */
    public static synchronized ReportVpnGraphRegisterDialog getInstance() {
        if (instance == null) {
            instance = new ReportVpnGraphRegisterDialog();
        }
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ReportVpnGraphRegisterDialogListener) {
            listener = (ReportVpnGraphRegisterDialogListener) context;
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

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View layout = View.inflate(getActivity(), R.layout.alert_dialog_vpn_graph, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogNoDim)
                .setView(layout)
                .setCancelable(false)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        // The fullscreen flag keeps the status bar hidden while this dialog window is shown.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setGravity(Gravity.CENTER);
        setCancelable(false);

        // スマートパス登録ページを開く
        Button okBtn = (Button) layout.findViewById(R.id.register_button);
        // The page is opened first and a launch failure is only logged, so the listener is
        // notified and the dialog closed either way.
        okBtn.setOnClickListener(view -> {
            try {
                Intent ite = new Intent(Intent.ACTION_VIEW, Uri.parse(ResourceUtil.getString(R.string.url_smartpass_entry)));
                startActivity(ite);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            ReportVpnGraphRegisterDialogListener pickerDialogListener = listener;
            if (pickerDialogListener != null) pickerDialogListener.onDismissReportVpnGraphRegisterDialog();
            // Closing the AlertDialog itself does not go through this fragment's overridden
            // dismiss and its TAG check.
            dialog.dismiss();
        });

        // キャンセルボタン押下
        Button cancelBtn = (Button) layout.findViewById(R.id.cancel_button);
        // Unlike the register button nothing is opened; the listener is notified the same way
        // before the dialog closes.
        cancelBtn.setOnClickListener(view -> {
            dialog.dismiss();
            ReportVpnGraphRegisterDialogListener pickerDialogListener = listener;
            if (pickerDialogListener != null) pickerDialogListener.onDismissReportVpnGraphRegisterDialog();
            dialog.dismiss();
        });

        return dialog;
    }

    // 表示中の場合のみ閉じる
    @Override
    public void dismiss() {
        // Checks the fragment registered under TAG rather than this object, and dismisses only
        // when it is added and not detached.
        FragmentManager manager = getFragmentManager();
        Fragment dialog = manager == null ? null : manager.findFragmentByTag(TAG);
        if (dialog != null && dialog.isAdded() && !dialog.isDetached()) {
            super.dismiss();
        }
    }

    /**
     * Replaces any listener taken from the host; if this is called before show, onAttach replaces
     * it again when the host implements the interface.
     */
    public void setListener(ReportVpnGraphRegisterDialogListener listener) {
        this.listener = listener;
    }

    public void show(FragmentManager manager) {
        super.show(manager, TAG);
    }
}
