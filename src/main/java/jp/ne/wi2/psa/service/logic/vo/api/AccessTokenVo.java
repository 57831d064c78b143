/*
 * Reads a token response into final fields and stores it in the default shared preferences for
 * later requests. updateTokenData saves with the device id from the response, while saveTokenData
 * lets the caller pass another id. The saved DEVICE_ID and REFRESH_TOKEN are what AccessTokenDto
 * sends on the next request.
 */
package jp.ne.wi2.psa.service.logic.vo.api;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.common.util.JsonUtil;
import jp.ne.wi2.psa.common.util.StringUtil;
import jp.ne.wi2.psa.service.logic.vo.base.BaseApiResponseVo;

/**
 * アクセストークン取得レスポンス (account/token): the tokens, their lifetime in seconds and the
 * device id they were issued to. Saving them sets the times that ApiAccessorImpl.checkRefresh
 * compares: EXPIRES_TIME at the end of the lifetime, REFRESH_TIME when renewing is due
 * (refresh_in seconds; half the lifetime when the response names none).
 */
public class AccessTokenVo extends BaseApiResponseVo {

    private final String response_code;
    private final String access_token;
    private final String refresh_token;
    private final String token_type;
    private final int expires_in;
    private final int refresh_in;
    private final String device_id;

    public AccessTokenVo(JSONObject base) {
        super(base);
        response_code = JsonUtil.getString(base, "response_code");
        access_token = JsonUtil.getString(base, "access_token");
        refresh_token = JsonUtil.getString(base, "refresh_token");
        token_type = JsonUtil.getString(base, "token_type");
        // Defaults to 0, which would put EXPIRES_TIME at the moment of saving.
        expires_in = JsonUtil.getInt(base, "expires_in", 0);
        // The default uses expires_in read just above, so these two lines must keep this order.
        // For example, expires_in 3600 with no refresh_in gives 1800, and because of integer
        // division 3599 gives 1799.
        refresh_in = JsonUtil.getInt(base, "refresh_in", expires_in / 2);
        device_id = JsonUtil.getString(base, "device_id");
    }

    public String getResponse_code() {
        return response_code;
    }

    /**
     * 取得したトークン情報を、レスポンスの端末IDとともに保存します
     */
    public void updateTokenData() {
        saveTokenData(device_id);
    }

    /**
     * 取得したトークン情報を保存します。トークンのないレスポンスでは何も保存しません。
     *
     * @param deviceId 端末ID (空の場合は保存済みの値を残す)
     */
    public void saveTokenData(String deviceId) {
        // A response without an access token leaves every saved pref as it was, including the old
        // times.
        if (StringUtil.isBlank(access_token)) {
            return;
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext().getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        // Both times are stored as local wall-clock text in this pattern. For example, a save at
        // 10:00:00 with expires_in 3600 stores an EXPIRES_TIME of 11:00:00 on that day, and
        // readers must parse the same pattern.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar expires = Calendar.getInstance();
        expires.add(Calendar.SECOND, expires_in);
        Calendar refresh = Calendar.getInstance();
        refresh.add(Calendar.SECOND, refresh_in);

        editor.putString("ACCESS_TOKEN", access_token);
        editor.putString("TOKEN_TYPE", token_type);
        editor.putString("EXPIRES_IN", String.valueOf(expires_in));
        editor.putString("EXPIRES_TIME", format.format(expires.getTime()));
        editor.putString("REFRESH_TIME", format.format(refresh.getTime()));
        // When the response has no refresh token, the old one is kept so the next renewal can
        // still use it.
        if (StringUtil.isNotBlank(refresh_token)) {
            editor.putString("REFRESH_TOKEN", refresh_token);
        }
        if (StringUtil.isNotBlank(deviceId)) {
            editor.putString("DEVICE_ID", deviceId);
        }
        // apply writes to disk asynchronously, but reads through the in-memory preferences see the
        // new values at once.
        editor.apply();
    }
}
