/*
 * Wraps the Repro analytics SDK behind one shared instance obtained through shared(). setUp
 * configures Repro with a token from string resources and enables push. Events go through
 * track(IREvent), which forwards only names in its case list and attaches a "category" property.
 * The SSID-based methods pick an REvent.Main constant for each network name and pass it through
 * that same name filter. The user-profile setters turn app values such as client status codes,
 * data-saving size and gender into RUserProfile names, and store them as string or int user
 * profile attributes.
 */
package jp.ne.wi2.psa.common.util;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import io.repro.android.Repro;

import java.util.HashMap;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.consts.IREvent;
import jp.ne.wi2.psa.common.consts.REvent;
import jp.ne.wi2.psa.common.consts.RUserProfile;

public class ReproHelper {
    /**
     * Created eagerly when the class loads; together with the private constructor it keeps a
     * single instance.
     */
    private static final ReproHelper ourInstance = new ReproHelper();

    public static ReproHelper shared() {
        return ourInstance;
    }

    private ReproHelper() {
    }

    public void setUp(Application application) {
        // The token is read through ResourceUtil, which uses PSAApp's context, so that context
        // must already be available here.
        Repro.setup(application, ResourceUtil.getString(R.string.repro_token));
        Repro.enablePushNotification();
    }

    /**
     * True only when both "rpr_body" and "rpr_url" are present as keys; their values are not
     * checked.
     */
    public boolean isStandardPushWithUrl(Bundle bundle) {
        return bundle.containsKey("rpr_body") &&
                bundle.containsKey("rpr_url");
    }

    /**
     * A null event is ignored, and any name not listed below matches no case and is dropped
     * without being sent, because the switch has no default branch.
     */
    public void track(IREvent event) {
        if (event != null) {
            switch (event.getName()) {
                case "screen_terms":
                case "action_tutorial_new_registration":
                case "screen_smartpass_auid_login_complete":
                case "screen_smartpass_auid_login_error":
                case "screen_anshin_report":
                case "action_home_anshin_report":
                case "screen_wifi_optimize":
                case "toggle_wifi_openroaming_on":
                case "toggle_wifi_openroaming_off":
                case "toggle_optimize_disconnect_on":
                case "toggle_optimize_disconnect_off":
                case "toggle_optimize_5g_on":
                case "toggle_optimize_5g_off":
                case "action_terms_agree":
                case "action_terms_disagree":
                case "screen_poikatsu":
                case "action_poikatsu_ad_load":
                case "action_poikatsu_ad_complete":
                case "action_smartpass_auid_login":
                case "action_menu_contact":
                case "screen_login":
                case "action_registration_back_button":
                case "action_tutorial_login":
                case "screen_registration":
                case "screen_tutorial":
                case "action_consent_for_vpn_ng":
                case "action_consent_for_vpn_ok":
                case "screen_home":
                case "action_tab_menu":
                case "action_menu_wifi_area_option":
                case "app_launch":
                case "app_first_launch":
                case "action_login_back_button":
                case "action_login_auId":
                    // The double-brace initializer builds an anonymous HashMap subclass that
                    // captures event; it sends a single "category" property.
                    Repro.track(event.getName(), new HashMap<String, Object>() {{
                        put("category", event.getCategory());
                    }});
                    break;
            }
        }

    }
    /**
     * Copies every entry of map into a new map before sending it. Unlike track(IREvent), the name
     * is not filtered.
     */
    public void track(String name, HashMap<String,Object> map) {
        Repro.track(name, new HashMap<String, Object>() {{
            for (String key : map.keySet()) {
                put(key, map.get(key));
            }
        }});
    }

    public void trackNotice(REvent.Notice notice, String notificationId) {
        // Requires a non-null notice and a non-empty notificationId. Only the two notice names
        // below are sent, each with category and notificationlist_id.
        if (notice != null && notificationId != null && !notificationId.isEmpty()) {
            switch (notice.getName()) {
                case "screen_areainfo_detail":
                case "action_areainfo_detail":
                Repro.track(notice.getName(), new HashMap<String, Object>() {{
                    put("category", notice.getCategory());
                    put("notificationlist_id", notificationId);
                }});
                break;
            }
        }
    }

    public void trackWifiConnect(String ssid) {
        if (ssid == null) {
            return;
        }
        // A string switch compares with equals, so matching is exact and case-sensitive: "wi2" in
        // lowercase falls to OTHERS.
        switch (ssid) {
            case "wifi_square":
                track(REvent.Main.WIFI_CONNECT_SQUARE_SUCCESS);
                break;
            case "Wi2_club":
                track(REvent.Main.WIFI_CONNECT_WI2CLUB_SUCCESS);
                break;
            case "Wi2_free":
                track(REvent.Main.WIFI_CONNECT_WI2FREE_SUCCESS);
                break;
            case "Wi2premium":
                track(REvent.Main.WIFI_CONNECT_PREMIUM_SUCCESS);
                break;
            case "Wi2premium_club":
                track(REvent.Main.WIFI_CONNECT_PREMIUMCLUB_SUCCESS);
                break;
            case "Wi2":
                track(REvent.Main.WIFI_CONNECT_WI2_SUCCESS);
                break;
            default:
                track(REvent.Main.WIFI_CONNECT_OTHERS_SUCCESS);
                break;
        }
    }

    public void trackWifiWisprSuccess(String ssid) {
        if (ssid == null) {
            return;
        }
        // Uses the same mapping as trackWifiConnect plus "0000Wi2"; any other non-null SSID is
        // reported as OTHERS.
        switch (ssid) {
            case "0000Wi2":
                track(REvent.Main.WIFI_WISPR_0000WI2_SUCCESS);
                break;
            case "wifi_square":
                track(REvent.Main.WIFI_WISPR_SQUARE_SUCCESS);
                break;
            case "Wi2_club":
                track(REvent.Main.WIFI_WISPR_WI2CLUB_SUCCESS);
                break;
            case "Wi2_free":
                track(REvent.Main.WIFI_WISPR_WI2FREE_SUCCESS);
                break;
            case "Wi2premium":
                track(REvent.Main.WIFI_WISPR_PREMIUM_SUCCESS);
                break;
            case "Wi2premium_club":
                track(REvent.Main.WIFI_WISPR_PREMIUMCLUB_SUCCESS);
                break;

            case "Wi2":
                track(REvent.Main.WIFI_WISPR_WI2_SUCCESS);
                break;
            default:
                track(REvent.Main.WIFI_WISPR_OTHERS_SUCCESS);
                break;
        }
    }

    public void trackWifiWisprError(String ssid) {
        if (ssid == null) {
            return;
        }
        // Mirrors trackWifiWisprSuccess case for case, with ERROR constants in place of SUCCESS
        // ones.
        switch (ssid) {
            case "0000Wi2":
                track(REvent.Main.WIFI_WISPR_0000WI2_ERROR);
                break;
            case "wifi_square":
                track(REvent.Main.WIFI_WISPR_SQUARE_ERROR);
                break;
            case "Wi2_club":
                track(REvent.Main.WIFI_WISPR_WI2CLUB_ERROR);
                break;
            case "Wi2_free":
                track(REvent.Main.WIFI_WISPR_WI2FREE_ERROR);
                break;
            case "Wi2premium":
                track(REvent.Main.WIFI_WISPR_PREMIUM_ERROR);
                break;
            case "Wi2premium_club":
                track(REvent.Main.WIFI_WISPR_PREMIUMCLUB_ERROR);
                break;
            case "Wi2":
                track(REvent.Main.WIFI_WISPR_WI2_ERROR);
                break;
            default:
                track(REvent.Main.WIFI_WISPR_OTHERS_ERROR);
                break;
        }
    }

    // ===================
    // User Profile
    // ===================
    private void setUserProfileUserStatus(RUserProfile.UserStatus userStatus) {
        // Stores the enum's name under the USER_STATUS key.
        setUserProfile(RUserProfile.Keys.USER_STATUS, userStatus.getName());
    }

    private void setUserProfileDataSavingStatus(RUserProfile.DataSavingStatus dataSavingStatus) {
        setUserProfile(RUserProfile.Keys.DATA_SAVING_STATUS, dataSavingStatus.getName());
    }

    public void setUserProfile(RUserProfile.Keys key, String value) {
        // An empty string is skipped, but null is not and reaches Repro.
        if (value != null && value.isEmpty()) {
            return;
        }
        Repro.setStringUserProfile(key.getName(), value);
    }

    public void setUserProfile(RUserProfile.Keys key, int value) {
        // The int variant writes every value, with no filtering.
        Repro.setIntUserProfile(key.getName(), value);
    }

    public void setUserProfileUserStatus(String clntStatus) {
        // Only the codes "0", "2", "3" and "4" are mapped; any other code leaves the profile
        // unchanged. A null argument throws from the string switch.
        switch (clntStatus) {
            case "0":
                setUserProfileUserStatus(RUserProfile.UserStatus.NOT_MEMBER);
                break;
            case "4":
                setUserProfileUserStatus(RUserProfile.UserStatus.PAID_MEMBER);
                break;
            case "2":
                setUserProfileUserStatus(RUserProfile.UserStatus.FREE_TRIAL);
                break;
            case "3":
                setUserProfileUserStatus(RUserProfile.UserStatus.FREE_PLAN);
                break;
            default:
                break;
        }
    }

    public void setUserProfileOSVersion() {
        // No separator is added: release "13" becomes "Android13".
        setUserProfile(RUserProfile.Keys.OS_VERSION, "Android" + Build.VERSION.RELEASE);
    }

    public void setUserProfileAppVersion(Context context) {
        String versionName = PackageUtil.getVersionName(context);
        // The prefix is joined directly to the version name, with no space between them.
        setUserProfile(RUserProfile.Keys.APP_VERSION, "au Wi-Fiアクセス" + versionName);
    }

    public void setUserProfileIsEnableFeedbackPopup() {
        // Always writes the string "true"; no path here writes "false".
        setUserProfile(RUserProfile.Keys.IS_ENABLE_FEEDBACK_POPUP, "true");
    }

    /**
     * The thresholds are in MB: below 100, 100 to under 500, and 500 to under 1024; larger values
     * are converted to GB. A negative size lands in LESS_THAN_100MB. NaN fails every comparison
     * and ends in OVER_10GB.
     */
    public void setUserProfileDataSavingStatus(double dataSavingSize) {
        if (dataSavingSize < 100) {
            setUserProfileDataSavingStatus(RUserProfile.DataSavingStatus.LESS_THAN_100MB);
        } else if (100 <= dataSavingSize && dataSavingSize < 500) {
            setUserProfileDataSavingStatus(RUserProfile.DataSavingStatus.OVER_100MB);
        } else if (500 <= dataSavingSize && dataSavingSize < 1024) {
            setUserProfileDataSavingStatus(RUserProfile.DataSavingStatus.OVER_500MB);
        } else {
            // The input is at least 1024 here, so the quotient is at least 1. For example, 2048
            // gives 2.0, which is OVER_1GB, and 5120 gives 5.0, which is OVER_5GB.
            dataSavingSize /= 1024;
            if (1 <= dataSavingSize && dataSavingSize < 3) {
                setUserProfileDataSavingStatus(RUserProfile.DataSavingStatus.OVER_1GB);
            } else if (3 <= dataSavingSize && dataSavingSize < 5) {
                setUserProfileDataSavingStatus(RUserProfile.DataSavingStatus.OVER_3GB);
            } else if (5 <= dataSavingSize && dataSavingSize < 10) {
                setUserProfileDataSavingStatus(RUserProfile.DataSavingStatus.OVER_5GB);
            } else {
                setUserProfileDataSavingStatus(RUserProfile.DataSavingStatus.OVER_10GB);
            }
        }
    }

    public void setUserProfileGender(String gender) {
        if (gender == null) {
            return;
        }
        // Only exact lowercase "male" or "female" is recognised; any other value, including
        // "Male", writes nothing.
        if (gender.equals("male")) {
            setUserProfile(RUserProfile.Keys.GENDER, "Male");
        } else if (gender.equals("female")) {
            setUserProfile(RUserProfile.Keys.GENDER, "Female");
        }
    }

    public void setUserProfileDeviceId(String deviceId) {
        // Goes through setUserProfile, so an empty id is not written.
        setUserProfile(RUserProfile.Keys.DEVICE_ID, deviceId);
    }

    public void setUserProfileOptions() {
        // Calls Repro directly so the empty strings are actually written to OPTION_1 through
        // OPTION_9; setUserProfile would skip them.
        Repro.setStringUserProfile(RUserProfile.Keys.OPTION_1.getName(), "");
        Repro.setStringUserProfile(RUserProfile.Keys.OPTION_2.getName(), "");
        Repro.setStringUserProfile(RUserProfile.Keys.OPTION_3.getName(), "");
        Repro.setStringUserProfile(RUserProfile.Keys.OPTION_4.getName(), "");
        Repro.setStringUserProfile(RUserProfile.Keys.OPTION_5.getName(), "");
        Repro.setStringUserProfile(RUserProfile.Keys.OPTION_6.getName(), "");
        Repro.setStringUserProfile(RUserProfile.Keys.OPTION_7.getName(), "");
        Repro.setStringUserProfile(RUserProfile.Keys.OPTION_8.getName(), "");
        Repro.setStringUserProfile(RUserProfile.Keys.OPTION_9.getName(), "");
    }
}
