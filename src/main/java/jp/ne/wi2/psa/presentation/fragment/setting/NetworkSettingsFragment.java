/*
 * Shows the Wi-Fi options for weak-signal disconnect and 5 GHz priority, saves each change in
 * FringeSettings and keeps the scan and suggestion receivers in step with it. onCreateView loads
 * the stored values into two switches and a 1–5 seek bar. The bar's five icons show only the
 * chosen level and are greyed out while the weak-signal switch is off. When security mode is off,
 * or the device maker is in the ignored-suggestion set, every control is forced off and locked. On
 * such devices onStart also schedules an explanatory alert half a second later, and onDestroy
 * dismisses it if it is still open.
 */
package jp.ne.wi2.psa.presentation.fragment.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.background.service.ReceiverRegistService;
import jp.ne.wi2.psa.common.consts.REvent;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.DeviceUtil;
import jp.ne.wi2.psa.common.util.FringeSettings;
import jp.ne.wi2.psa.common.util.MyStatus;
import jp.ne.wi2.psa.common.util.ProfileParser;
import jp.ne.wi2.psa.common.util.ProfileUtil;
import jp.ne.wi2.psa.common.util.ReproHelper;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.common.util.WifiUtil;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;
import jp.ne.wi2.psa.service.logic.wifi.RssiInspection;
import jp.ne.wi2.psa.service.marketing.SC2Event;
import jp.ne.wi2.psa.service.marketing.SC2EventHelper;
import jp.ne.wi2.psa.view.CustomTextView;

public class NetworkSettingsFragment extends Fragment {

    private static final String LOG_TAG = NetworkSettingsFragment.class.getSimpleName();

    /**
     * 微弱電波接続スイッチ
     */
    private Switch weakNetworkDisconnectSwitch;

    /**
     * 微弱電波選択可・不可用 画像
     */
    private ImageView seekImageView01;
    /**
     * There is one image per level from 1 to 5. setSeekBarValue leaves only the selected one
     * visible, and setSeekBarEnabled gives all five either the normal or the off drawable.
     */
    private ImageView seekImageView02;
    private ImageView seekImageView03;
    private ImageView seekImageView04;
    private ImageView seekImageView05;

    /**
     * 微弱電波シークバー
     */
    private AppCompatSeekBar rssiDisconnectSeekBar;

    /**
     * 5G優先接続スイッチ
     */
    private Switch fivegSwitch;


    /**
     * アラートダイアログ
     */
    private AlertDialog restrictedAlertDialog;

    /**
     * 微弱電波接続スイッチ変更時のイベントリスナ
     */
    private final CompoundButton.OnCheckedChangeListener weakNetworkDisconnectOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Each toggle saves the flag, updates the bar and icons, refreshes the receivers, then
            // starts or stops the RSSI check and sends the matching ON or OFF event to both Repro
            // and SC2.
            FringeSettings.setCheckWeakNetworkConnect(isChecked);
            setSeekBarEnabled(isChecked);
            setWifiScanResultSuggestionReceiver();
            if(isChecked) {
                // 接続先チェックを開始します。
                RssiInspection.startRssiInspection();
                ReproHelper.shared().track(REvent.FringeSetting.TOGGLE_OPTIMIZE_DISCONNECT_ON);
                SC2EventHelper.getInstance().sendCustomEvent(SC2Event.FringeSetting.TOGGLE_OPTIMIZE_DISCONNECT_ON);
            } else {
                // 接続先チェックを終了します。
                RssiInspection.stopRssiInspection();
                ReproHelper.shared().track(REvent.FringeSetting.TOGGLE_OPTIMIZE_DISCONNECT_OFF);
                SC2EventHelper.getInstance().sendCustomEvent(SC2Event.FringeSetting.TOGGLE_OPTIMIZE_DISCONNECT_OFF);
            }

        }
    };

    private final SeekBar.OnSeekBarChangeListener disConnectSeekBarOnChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // Fires for drags and for setProgress calls alike, so the visible icon follows the bar
            // even when code moves it; setProgress with an unchanged value does not trigger it.
            setSeekBarValue(seekBar.getProgress());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.d(LOG_TAG, "onStopTrackingTouch: "+seekBar.getProgress());
            // The level is saved only when a touch ends, so programmatic setProgress calls, such
            // as the reset to 1 in setViewDiabled, never reach FringeSettings through this
            // listener.
            FringeSettings.setRssiLevel(seekBar.getProgress());
        }
    };

    /**
     * 5G優先接続スイッチ変更時のイベントリスナ
     */
    private final CompoundButton.OnCheckedChangeListener fivegOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            FringeSettings.setPrioritize5G(isChecked);
            setWifiScanResultSuggestionReceiver();
            if(isChecked){
                ReproHelper.shared().track(REvent.FringeSetting.TOGGLE_OPTIMIZE_5G_ON);
                SC2EventHelper.getInstance().sendCustomEvent(SC2Event.FringeSetting.TOGGLE_OPTIMIZE_5G_ON);
            } else {
                ReproHelper.shared().track(REvent.FringeSetting.TOGGLE_OPTIMIZE_5G_OFF);
                SC2EventHelper.getInstance().sendCustomEvent(SC2Event.FringeSetting.TOGGLE_OPTIMIZE_5G_OFF);
            }
        }
    };

    /**
     *  セキュリティアップグレードリンク選択
     */
    private final CustomOnClickListener securityRequestLinkOnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(View view) {
            try {
                // Any failure to open the link, for example when no app can handle the intent, is
                // logged and otherwise ignored.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_smartpass_entry))));
            } catch (Exception e){
                Log.d(LOG_TAG, "loadUrl Exception", e);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_network_setting, container, false);
        // ヘッダー設定
        ((CustomTextView)view.findViewById(R.id.network_setting_header).findViewById(R.id.header_title)).setText(R.string.network_setting);

        // ヘッダー「戻る」ボタンタップ時処理
        view.findViewById(R.id.network_setting_header).findViewById(R.id.header_back_button).setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View view) {
                NetworkSettingsFragment.this.getParentFragmentManager().popBackStack();
            }
        });

        // 5G非対応機種の場合、5G優先接続に注意書きを表示
        if(!WifiUtil.getWifiManager(PSAApp.getContext()).is5GHzBandSupported()){
            view.findViewById(R.id.layout5G_not_support_description).setVisibility(View.VISIBLE);
        }

        weakNetworkDisconnectSwitch = view.findViewById(R.id.weak_setting_connect_switch);
        // 微弱電波接続
        weakNetworkDisconnectSwitch.setChecked(FringeSettings.checkWeakNetworkConnect());
        weakNetworkDisconnectSwitch.setOnCheckedChangeListener(weakNetworkDisconnectOnCheckedChangeListener);

        // 微弱電波接続スイッチイメージ
        seekImageView01 = (ImageView) view.findViewById(R.id.seek_image01);
        seekImageView02 = (ImageView) view.findViewById(R.id.seek_image02);
        seekImageView03 = (ImageView) view.findViewById(R.id.seek_image03);
        seekImageView04 = (ImageView) view.findViewById(R.id.seek_image04);
        seekImageView05 = (ImageView) view.findViewById(R.id.seek_image05);

        fivegSwitch = view.findViewById(R.id.fiveg_setting_switch);

        // 5Gネットワーク接続
        fivegSwitch.setChecked(FringeSettings.isPrioritize5G());
        fivegSwitch.setOnCheckedChangeListener(fivegOnCheckedChangeListener);

        // 微弱電波接続シークバー
        rssiDisconnectSeekBar = view.findViewById(R.id.disconnect_seekbar);
        // The range is 1 to 5, one step per icon.
        rssiDisconnectSeekBar.setMin(1);
        rssiDisconnectSeekBar.setMax(5);
        rssiDisconnectSeekBar.setProgress(1, true);
        rssiDisconnectSeekBar.setProgress(2, true);
        rssiDisconnectSeekBar.setOnSeekBarChangeListener(disConnectSeekBarOnChangeListener);
        // The listener is attached before the stored level is applied, so onProgressChanged
        // updates the icons when that level differs from the current progress of 2. If the stored
        // level is 2, no callback fires, and the direct setSeekBarValue call below covers that
        // case.
        rssiDisconnectSeekBar.setProgress(FringeSettings.getRssiLevel(), true);

        // 初期の活性状態・Visibilityの設定
        setSeekBarEnabled(weakNetworkDisconnectSwitch.isChecked());
        setSeekBarValue(rssiDisconnectSeekBar.getProgress());

        CustomTextView securityUpgradeText = view.findViewById(R.id.security_upgrade_text);
        securityUpgradeText.setLinkText(getString(R.string.network_settings_security_request_url), securityRequestLinkOnClickListener);
        // In security mode the upgrade link is hidden; otherwise the link stays and all the
        // controls are locked.
        if(MyStatus.getInstance().isSecurityMode()){
            securityUpgradeText.setVisibility(View.GONE);
        }else{
            setViewDiabled(view);
        }

        // This can run after the previous call. A second pass finds the switches already off and
        // their listeners gone, so it only resets the bar again.
        if(DeviceUtil.isIgnoringSuggestionManufacturer()){
            setViewDiabled(view);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        showDisabledAlertIfNeeded();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This dismisses the shown alert so it does not outlive the fragment; a pending one
        // shows nothing once the screen is gone.
        final AlertDialog dialog = restrictedAlertDialog;
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Fsgの自動接続用のレシーバ登録をします。
     */
    private void setWifiScanResultSuggestionReceiver() {
        // All three receivers are handled together: they are unregistered when the maker is
        // ignored or fringe settings are off, and registered otherwise.
        if(DeviceUtil.isIgnoringSuggestionManufacturer() || !FringeSettings.useFringeSettings()) {
            ReceiverRegistService.getInstance().unregisterSuggestionReceiver();
            ReceiverRegistService.getInstance().unregisterWifiScanResultReceiver();
            ReceiverRegistService.getInstance().unregisterWifiScanResultSuggestionReceiver();
        } else {
            ReceiverRegistService.getInstance().registerSuggestionReceiver();
            ReceiverRegistService.getInstance().registerWifiScanResultReceiver();
            ReceiverRegistService.getInstance().registerWifiScanResultSuggestionReceiver();
        }
        // After each toggle the profile is parsed again, whenever ProfileUtil allows it.
        if(ProfileUtil.canParseProfile()) {
            ProfileParser.parseProfileAsync(true);
        }
    }

    /**
     * 微弱電波シークバーのdisabled または　enabled 設定</br>
     */
    private void setSeekBarEnabled(boolean isEnabled) {
        // Only the bar's enabled state and the drawables change here; which icon is visible is
        // left to setSeekBarValue.
        rssiDisconnectSeekBar.setEnabled(isEnabled);

        // 微弱電波アイコンの表示
        if(isEnabled){
            seekImageView01.setImageDrawable(ResourceUtil.getDrawable(R.drawable.wifi_level_1));
            seekImageView02.setImageDrawable(ResourceUtil.getDrawable(R.drawable.wifi_level_2));
            seekImageView03.setImageDrawable(ResourceUtil.getDrawable(R.drawable.wifi_level_3));
            seekImageView04.setImageDrawable(ResourceUtil.getDrawable(R.drawable.wifi_level_4));
            seekImageView05.setImageDrawable(ResourceUtil.getDrawable(R.drawable.wifi_level_5));
        } else {
            seekImageView01.setImageDrawable(ResourceUtil.getDrawable(R.drawable.wifi_level_off_1));
            seekImageView02.setImageDrawable(ResourceUtil.getDrawable(R.drawable.wifi_level_off_2));
            seekImageView03.setImageDrawable(ResourceUtil.getDrawable(R.drawable.wifi_level_off_3));
            seekImageView04.setImageDrawable(ResourceUtil.getDrawable(R.drawable.wifi_level_off_4));
            seekImageView05.setImageDrawable(ResourceUtil.getDrawable(R.drawable.wifi_level_off_5));
        }
    }

    /**
     * 微弱電波シークバーでユーザーが選択された値のアイコンのみ表示する
     * @param rssiLevel : 微弱電波シークバーの選択値
     */
    private void setSeekBarValue(int rssiLevel) {
        // All five icons are hidden first, then the one matching the level is shown. For example,
        // level 3 leaves only seekImageView03 visible, and a value outside 1 to 5 leaves none
        // visible.
        seekImageView01.setVisibility(View.INVISIBLE);
        seekImageView02.setVisibility(View.INVISIBLE);
        seekImageView03.setVisibility(View.INVISIBLE);
        seekImageView04.setVisibility(View.INVISIBLE);
        seekImageView05.setVisibility(View.INVISIBLE);

        switch (rssiLevel) {
            case 1:
                seekImageView01.setVisibility(View.VISIBLE);
                break;
            case 2:
                seekImageView02.setVisibility(View.VISIBLE);
                break;
            case 3:
                seekImageView03.setVisibility(View.VISIBLE);
                break;
            case 4:
                seekImageView04.setVisibility(View.VISIBLE);
                break;
            case 5:
                seekImageView05.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void setViewDiabled(View view){
        //数値・シークバー・OnCheckedChangeListener無効化
        rssiDisconnectSeekBar.setProgress(1, true);
        setSeekBarValue(1);
        weakNetworkDisconnectSwitch.setChecked(false);
        fivegSwitch.setChecked(false);
        weakNetworkDisconnectSwitch.setEnabled(false);
        fivegSwitch.setEnabled(false);
        weakNetworkDisconnectSwitch.setOnCheckedChangeListener(null);
        fivegSwitch.setOnCheckedChangeListener(null);
        view.findViewById(R.id.weak_setting_connect_switch_layout).setEnabled(false);
        view.findViewById(R.id.wifi_level_layout).setEnabled(false);
        view.findViewById(R.id.fiveg_setting_switch_layout).setEnabled(false);
    }

    /**
     * アラートダイアログを表示します。
     */
    private void showDisabledAlertIfNeeded() {
        // Nothing is shown when the fragment isn't visible or when the device maker is not in the
        // ignored set.
        if(!this.isVisible() || !DeviceUtil.isIgnoringSuggestionManufacturer())
            return;

        // ダイアログ表示
        new Handler().postDelayed( new Runnable() {

            @Override
            public void run() {
                // The screen may have been left during the delay; no alert is shown then.
                if (!isVisible()) return;
                // アラートダイアログ生成
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setMessage(ResourceUtil.getString(R.string.network_settings_alert_body))
                        .setPositiveButton(ResourceUtil.getString(R.string.dialog_button_ok), null)
                        .setCancelable(false);
                // The reference is kept so onDestroy can dismiss the dialog; each run overwrites
                // it with the newest one.
                restrictedAlertDialog = builder.create();

                // ダイアログ表示
                restrictedAlertDialog.show();
            }
        }, 500 );


    }
}
