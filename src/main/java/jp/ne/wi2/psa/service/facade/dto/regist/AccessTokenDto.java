/*
 * Builds the body of a token request from saved preferences. setPrefAccessTokenParam asks with the
 * saved device id, and setRefreshTokenParam adds the saved refresh token to renew. Call one of
 * them before sending, or all three fields stay null.
 */
package jp.ne.wi2.psa.service.facade.dto.regist;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.service.facade.dto.base.BaseDto;

/**
 * アクセストークン取得DTO (POST account/token).
 * The device's own id asks for a new access token; a refresh token renews it.
 **/
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccessTokenDto extends BaseDto {

    public static final String GRANT_TYPE_DEVICE = "device";
    public static final String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";

    // 取得種別
    public String grant_type;

    // 端末ID (空の場合はサーバーが払い出す)
    public String device_id;

    // リフレッシュトークン
    public String refresh_token;

    /**
     * 保存済みの端末IDでアクセストークンを取得するパラメータを設定します
     */
    public void setPrefAccessTokenParam() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        grant_type = GRANT_TYPE_DEVICE;
        // A missing DEVICE_ID gives an empty string rather than null. It is the value that
        // AccessTokenVo.saveTokenData last stored.
        device_id = pref.getString("DEVICE_ID", "");
    }

    /**
     * 保存済みのリフレッシュトークンでアクセストークンを更新するパラメータを設定します
     */
    public void setRefreshTokenParam() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        grant_type = GRANT_TYPE_REFRESH_TOKEN;
        device_id = pref.getString("DEVICE_ID", "");
        // REFRESH_TOKEN also comes from what saveTokenData stored. When none was ever saved, an
        // empty string is sent.
        refresh_token = pref.getString("REFRESH_TOKEN", "");
    }
}
