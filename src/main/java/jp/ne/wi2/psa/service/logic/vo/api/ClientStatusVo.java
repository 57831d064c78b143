/*
 * Parses the client-status API response into account fields and stores chosen ones in the default
 * shared preferences. The constructor reads response_code from the top-level object and every
 * other value from the nested associative_array object, including the nested cancellation,
 * agreement_info and permission objects and an sns array turned into SNS entries.
 * saveAccountStatus writes only the status and ticket expiry; saveAccount writes the wider account
 * set, passes the status and terms acceptance to ReproHelper and SC2Manager, and commits
 * synchronously. Both save methods share the ACCOUNT_STATUS key and skip it when the parsed status
 * is blank.
 */
package jp.ne.wi2.psa.service.logic.vo.api;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.common.util.JsonUtil;
import jp.ne.wi2.psa.common.util.ReproHelper;
import jp.ne.wi2.psa.common.util.StringUtil;
import jp.ne.wi2.psa.service.logic.vo.base.BaseApiResponseVo;
import jp.ne.wi2.psa.service.marketing.SC2Manager;

import org.json.JSONObject;

public class ClientStatusVo extends BaseApiResponseVo {

    /**
     * Holds one element of the sns array, with its type and token strings copied from the
     * element's type and token keys.
     */
    public class SNS {
        /** SNS種別 */
        private String type;

        public String getType() {
            return type;
        }

       /** SNS種別 */
        public void setType(String type) {
            this.type = type;
        }

        /** tokenNo */
        private String  token;

        public String getToken() {
            return token;
        }

        /** tokenNo */
        public void setToken(String token) {
            this.token = token;
        }

    }

    public String getStatus_code() {
        return status_code;
    }

    private String status_code;

    public int getDel_flg() {
        return del_flg;
    }

    private int del_flg;


    public List<SNS> getSns() {
        return sns;
    }

    private List<SNS> sns;

    public String getPlan_name() {
        return plan_name;
    }

    private String plan_name;


    /** アカウントステータス */
    public String getAccount_status() {
        return account_status;
    }

    public String getUser_id() {
        return user_id;
    }

    private String user_id ;

    /** 支払い手段 */
    public String getPayment() {
        return payment;
    }

    /** アカウントステータス */
    private String account_status;

    /** 支払い手段 */
    private String payment;

    /** 退会日時 */
    private String agreement;

    /** 会員期限 */
    private String period;

    /** 支払い形態 */
    private String payment_type;

    /** e-mail */
    private String email;

    /** 生年月日 */
    private String birthday;

    /** 性別 */
    private String gender;

    /** 広告用属性情報制限 */
    private String advertisement;

    /** アクセス解析用属性情報制限 */
    private String analysis;

    /** 会員種別 */
    private String service_domain;

    /** メニューID */
    private int menu_id ;

    /** チケット有効期限 */
    private String ticket_use_end;

    /** 契約開始 */
    private String agreement_start;

    /** サービスID */
    private int service_id ;

    /** 利用規約同意 */
    private int terms_acceptance_status ;

    /** プランタイプ */
    private int plan_type;


    /** 体験版期限 */
    private int trial_limit ;

    /** バナー種別 */
    private int  banner_type ;

    /** 未読メッセージ */
    private int  unread_message ;

    /**  シリアルユーザーID管理状態 **/
    private int auid_link  ;

    /**  MACアドレス登録上限 */
    private int macaddress_regist_max  ;

    /**  パスワード設定状態 **/
    private int is_password  ;

    public int getMacaddress_regist_max() {
        return macaddress_regist_max;
    }

    /**
     * Fills every field once from the given JSON; nothing here writes preferences, so one of the
     * save methods must be called separately to persist anything.
     */
    public ClientStatusVo(JSONObject base) {
        super(base);

        // Account fields come from this nested object rather than from base, so a key placed at
        // the top level of the response is not seen by the reads below.
        JSONObject data = JsonUtil.getObject(base, "associative_array");
        status_code = JsonUtil.getString(base, "response_code");
        account_status = JsonUtil.getString(data, "status");
        user_id = JsonUtil.getString(data, "user_id");
        // payment and agreement both come from the nested cancellation object, which is looked up
        // again for each field; agreement_info and permission are read the same way further down.
        payment = JsonUtil.getString(JsonUtil.getObject(data, "cancellation"), "payment");
        agreement = JsonUtil.getString(JsonUtil.getObject(data, "cancellation"), "agreement");
        period = JsonUtil.getString(data, "period");
        payment_type = JsonUtil.getString(JsonUtil.getObject(data, "agreement_info"), "payment_type");
        email = JsonUtil.getString(data, "email");
        service_domain = JsonUtil.getString(data, "service_domain");
        menu_id = JsonUtil.getInt(data, "menu_id");
        del_flg = JsonUtil.getInt(data, "del_flg");
        ticket_use_end = JsonUtil.getString(data, "ticket_use_end");

        // SNS取得
        sns = new ArrayList<>();
        List<JSONObject> snsList = JsonUtil.getObjectList(data, "sns");
        for (JSONObject s : snsList) {
            SNS addS = new SNS();
            addS.setType(JsonUtil.getString(s, "type"));
            addS.setToken(JsonUtil.getString(s, "token"));
            sns.add(addS);
        }


        birthday = JsonUtil.getString(data, "birthday");
        gender = JsonUtil.getString(data, "gender");
        advertisement = JsonUtil.getString(JsonUtil.getObject(data, "permission"), "advertisement");
        analysis = JsonUtil.getString(JsonUtil.getObject(data, "permission"), "analysis");
        plan_name = JsonUtil.getString(data, "plan_name");
        agreement_start = JsonUtil.getString(JsonUtil.getObject(data, "agreement_info"), "agreement_start");

        service_id = JsonUtil.getInt(data, "service_id");
        terms_acceptance_status = JsonUtil.getInt(data, "terms_acceptance_status");
        trial_limit = JsonUtil.getInt(data, "trial_limit");
        banner_type = JsonUtil.getInt(data, "banner_type");
        unread_message = JsonUtil.getInt(data, "unread_message");
        plan_type = JsonUtil.getInt(data, "plan_type");
        auid_link = JsonUtil.getInt(data, "auid_link");

        is_password = JsonUtil.getInt(data, "is_password");
        macaddress_regist_max = JsonUtil.getInt(data, "macaddress_regist_max");
    }


    /**
     * アカウントステータス保存
     */
    public void saveAccountStatus() {

        // Nothing is written when the status is blank, so the ticket expiry is only stored
        // together with a usable status; apply saves in the background without blocking the
        // caller.
        if (StringUtil.isNotBlank(account_status)) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("ACCOUNT_STATUS", account_status);
            editor.putString("ACCOUNT_PREMIUM_TICKET_EXPIRE_DATE", ticket_use_end);
            editor.apply();
        }
    }

    /**
     * アカウント情報保存
     */
    public void saveAccount() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        SharedPreferences.Editor editor = sp.edit();

        // A blank status leaves both the stored ACCOUNT_STATUS and the ReproHelper profile as they
        // were.
        if (StringUtil.isNotBlank(account_status)) {
            editor.putString("ACCOUNT_STATUS", account_status);
            ReproHelper.shared().setUserProfileUserStatus(account_status);
        }

        if (StringUtil.isNotBlank(user_id)) {
            editor.putString("ACCOUNT_USER_ID", user_id);
        }
        // These values are written without a blank check, so each call replaces the stored ones
        // with whatever this response held, unlike user_id and service_domain.
        editor.putString("ACCOUNT_CANCELLATION_PAYMENT", payment);
        editor.putString("ACCOUNT_CANCELLATION_AGREEMENT", agreement);
        editor.putString("ACCOUNT_PERIOD", period);
        editor.putString("ACCOUNT_PAYMENT_TYPE", payment_type);
        editor.putInt("SERVICE_ID", service_id);
        editor.putInt("PLAN_TYPE", plan_type);

        editor.putInt("AUID_STATUS", auid_link);

        if (StringUtil.isNotBlank(service_domain)) {
            editor.putString("ACCOUNT_SERVICE_DOMAIN", service_domain);
        }

        editor.putInt("ACCOUNT_AGREEMENT_STATUS", terms_acceptance_status);
        // SC2Manager receives the terms status on every call, whatever its value.
        SC2Manager.getInstance().setUserProfileTermsAcceptanceStatus(terms_acceptance_status);

        // 同意済み
        if(terms_acceptance_status == 2 ){
            // Only status 2 sets the roaming agreement flag; other values never reset it to false,
            // so an earlier true stays stored.
            editor.putBoolean("SETTING_OPEN_ROAMING_AGREE" , true );
        }

        editor.putInt("ACCOUNT_MENU_ID", menu_id);
        editor.putInt("ACCOUNT_IS_PASSWORD", is_password);
        editor.putInt("ACCOUNT_MACADDRESS_REGIST_MAX", macaddress_regist_max);
        // commit writes synchronously, blocking the calling thread until the preferences are
        // saved, unlike the apply used in saveAccountStatus.
        editor.commit();
    }

    public String getPeriod() {
        return period;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public String getEmail() {
        return email;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getGender() {
        return gender;
    }

    public String getAdvertisement() {
        return advertisement;
    }

    /** アクセス解析用属性情報制限 */
    public String getAnalysis() {
        return analysis;
    }

    /** 会員種別 */
    public String getService_domain() {
        return service_domain;
    }

    /** チケット有効期限 */
    public String getTicket_use_end() { return ticket_use_end; }

    public int getMenu_id() {
        return menu_id;
    }

    public String getAgreement_start() {
        return agreement_start;
    }

    public int getService_id() {
        return service_id;
    }

    public int getTerms_acceptance_status() {
        return terms_acceptance_status;
    }

    public int getPlan_type() {
        return plan_type;
    }

    public int getTrial_limit() {
        return trial_limit;
    }

    public int getBanner_type() {
        return  banner_type;
    }

    public int getUnread_message() {
        return  unread_message;
    }

    public int getAuid_link() {
        return  auid_link;
    }

    public int  getIs_password() {
        return  is_password;
    }

}
