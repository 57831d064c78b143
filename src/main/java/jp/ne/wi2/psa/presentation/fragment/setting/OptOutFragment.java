/*
 * Settings screen with one switch for the opt-out feature. The switch saves nothing itself; it
 * only reports changes through OptOutFragmentListener to a host activity that implements it. On
 * each resume the switch is set from the stored SETTING_OPTOUT flag combined with the phone-state
 * permission and exact-alarm checks. The change listener is attached only after that and is
 * removed again on pause. On API 34 and later, guidance for granting the alarm permission is
 * shown; earlier versions hide it.
 */
package jp.ne.wi2.psa.presentation.fragment.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.util.PermissionUtil;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;
import jp.ne.wi2.psa.service.checker.CheckerManager;
import jp.ne.wi2.psa.view.CustomTextView;

/**
 * Opt-out機能の有効化を管理する設定画面
 *
 */
public class OptOutFragment extends Fragment {

    private String LOG_TAG = OptOutFragment.class.getSimpleName();

    private Switch optOutSwitch;

    private OptOutFragmentListener listener;

    public interface OptOutFragmentListener {
        void onOptOutCheckedChanged(boolean checked);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only a host activity that implements the interface is used. Otherwise listener stays
        // null and toggling the switch notifies nobody.
        if (context instanceof OptOutFragmentListener) {
            listener = (OptOutFragmentListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_optout, container, false);

        CustomTextView headerTitle = rootView.findViewById(R.id.output_header).findViewById(R.id.header_title);
        headerTitle.setText(R.string.optout_setting);

        rootView.findViewById(R.id.output_header).findViewById(R.id.header_back_button).setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        optOutSwitch = rootView.findViewById(R.id.optout_setting_switch);

        // OSバージョンが34以上でなければONOFFするための文言と画像を非表示にする
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Below API 34 both the guidance text and its image layout are removed from the
            // layout, not just hidden.
            rootView.findViewById(R.id.alrmTextView).setVisibility(View.GONE);	//アラーム権限を許可するための文言と画像
            rootView.findViewById(R.id.alrmImageLayout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.alrmTextView).setVisibility(View.VISIBLE);	//アラーム権限を許可するための文言と画像
            rootView.findViewById(R.id.alrmImageLayout).setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // All three conditions must hold for the switch to show on. For example, a stored true
        // with exact alarms now disallowed shows off, while the stored flag itself is left
        // unchanged.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        // オプトアウト設定が有効かつ権限が有効なら
        if(sp.getBoolean("SETTING_OPTOUT", false) && PermissionUtil.checkPhoneStatePermissions(getContext()) && CheckerManager.getInstance().canUseScheduleExactAlarms())
        {
        optOutSwitch.setChecked(true);
    }
        else
    {
        optOutSwitch.setChecked(false);
    }

        // Attached after setChecked so that restoring the state above fires no callback. Only
        // later changes, such as a user toggle, reach the listener.
        optOutSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (listener != null) {
                listener.onOptOutCheckedChanged(buttonView.isChecked());
            }
        }
    });
}

    @Override
    public void onPause() {
        super.onPause();

        if (optOutSwitch != null) {
            // Detached here so nothing is reported while paused. onResume sets the state again and
            // attaches a new listener.
            optOutSwitch.setOnCheckedChangeListener(null);
        }
    }
}
