/*
 * Decides whether Wi-Fi profile data may be parsed, and reads and writes the stored profile-return
 * setting. canParseProfile checks the agreement status and, by API level, whether the matching
 * tutorial dialog has been shown. getProfileType maps the int stored under "SETTING_WIFI_RADIO" in
 * the default shared preferences to a ProfileDto.ProfileType. setDefaultProfileType writes 0
 * there, which getProfileType reads back as BASIC.
 */
package jp.ne.wi2.psa.common.util;

import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.presentation.dialog.TutorialWiFi11Dialog;
import jp.ne.wi2.psa.presentation.dialog.TutorialWiFiDialog;
import jp.ne.wi2.psa.service.facade.dto.wifi.ProfileDto;

public class ProfileUtil {

    /**
     * True only when the agreement status is exactly 2 and, on API 29 or higher, the matching
     * tutorial has been shown; below API 29 no tutorial check applies.
     */
    public static boolean canParseProfile() {
        // 情報収集同意済
        if (MyStatus.getInstance().getAgreementStatus() != 2) {
            return false;
        }
        // Android 10 ではチュートリアル表示済の場合のみ
        if (Build.VERSION.SDK_INT == 29 && !TutorialWiFiDialog.didShowDialog()) {
            return false;
        }
        // Android 11 以上ではチュートリアル表示済の場合のみ
        if (Build.VERSION.SDK_INT > 29
                && !TutorialWiFi11Dialog.didShowDialog()) {
            return false;
        }
        return true;
    }

    /**
     * プロファイルの返却設定を取得します。
     *
     * @return プロファイルの返却設定
     */
    public static ProfileDto.ProfileType getProfileType() {
        int radio = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext()).getInt(
                "SETTING_WIFI_RADIO", -1);
        // A missing key yields -1, so -1, 0 and any value outside 1 to 3 all fall to BASIC.
        switch (radio) {
            case 1:
                return ProfileDto.ProfileType.EXTENDED;
            case 2:
                return ProfileDto.ProfileType.EXTENDED2;
            case 3:
                return ProfileDto.ProfileType.EXTENDED3;
            default:
                return ProfileDto.ProfileType.BASIC;
        }
    }

    public static void setDefaultProfileType() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("SETTING_WIFI_RADIO", 0);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getProfileType already sees 0.
        editor.apply();
    }
}
