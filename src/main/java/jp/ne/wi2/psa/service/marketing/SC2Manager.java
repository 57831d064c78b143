/*
 * Wraps the static SC2App and SC2Push calls in a single instance. setup initialises SC2 with the
 * app key from resources. The other methods pass a user id, a visitor id, profile values or a push
 * token to SC2. Every callback only logs its boolean result, so none of the methods reports
 * success or failure back to its caller.
 */
package jp.ne.wi2.psa.service.marketing;

import android.content.Context;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.obnotia.sc2.OnCompleteCallback;
import jp.obnotia.sc2.SC2App;
import jp.obnotia.sc2.logger.LogLevel;
import jp.obnotia.sc2.push.SC2Push;

/**
 * SC2管理クラス
 */
public class SC2Manager {

    /**
     * Tag used for every log line from this class.
     */
    private final static String LOG_TAG = SC2Manager.class.getSimpleName();
    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only
     * instance.
     */
    private static SC2Manager instance = new SC2Manager();

    /**
     * コンストラクタ
     */
    private SC2Manager() {
    }

    /**
     * SC2マネージャー情報取得
     * @return インスタンス
     */
    public static SC2Manager getInstance() {
        return instance;
    }

    /**
     * 初期化
     * @param context コンテキスト
     */
    public void setup(Context context) {
        // The log level is set before init is called.
        SC2App.setLogLevel(LogLevel.VERBOSE);

        Log.d(LOG_TAG, "SC2 init");
        // The app key is read through ResourceUtil from R.string.sc2_app_key.
        SC2App.init(context, ResourceUtil.getString(R.string.sc2_app_key), null, false, new OnCompleteCallback() {
            @Override
            public void onCompleted(boolean result) {
                Log.d(LOG_TAG, "SC2 setup invoke = " + result);
            }
        });
    }

    /**
     * userId設定
     * @param userId userId
     */
    public void setUserId(String userId) {
        // The user id is logged in full before it is handed to SC2App.
        Log.d(LOG_TAG, "SC2 setUserId " + userId);
        SC2App.setUserId(userId, new OnCompleteCallback(){
            @Override
            public void onCompleted(boolean result) {
                Log.d(LOG_TAG, "SC2 setUserId result=" + result);
            }
        });
    }

    /**
     * 匿名ID更新
     * @param visitorId visitorId
     */
     public void renewVisitorId(String visitorId) {
        Log.d(LOG_TAG, "renewVisitorId " + visitorId);
        // The callback only logs, so a failed renewal is not reported to the caller.
        SC2App.renewVisitorId(visitorId, new OnCompleteCallback(){
            @Override
            public void onCompleted(boolean result) {
                Log.d(LOG_TAG, "SC2 renewVisitorId result=" + result);
            }
        });
    }

    /**
     * user設定
     * @param user user
     */
    public void setUserProfile(SC2UserProfile user) {
        Log.d(LOG_TAG, "setUserProfile ");
        // Only the map from user.getUserProfile() is passed; the first two arguments are null.
        SC2App.setUserProfile(null, null, user.getUserProfile());
    }

    /**
     * termsAcceptanceStatus設定
     * @param termsAcceptanceStatus 利用規約同意有無
     */
    public void setUserProfileTermsAcceptanceStatus(int termsAcceptanceStatus) {
        // A fresh SC2UserProfile is used, with only the terms status set on it.
        SC2UserProfile user = new SC2UserProfile();
        user.setTermsAcceptanceStatus(termsAcceptanceStatus);
        setUserProfile(user);
    }


    /**
     * アプリスフライヤー情報設定
     * @param clickId アプリスフライヤークリックID
     * @param mediaSource アプリスフライヤーメディア
     * @param campaign アプリスフライヤーキャンペーン
     */
    public void setUserProfileAppsFlyer(String clickId, String mediaSource, String campaign) {
        SC2UserProfile user = new SC2UserProfile();
        user.setAppsflyerClickId(clickId);
        user.setAppsflyerMediaSource(mediaSource);
        user.setAppsflyerCampaign(campaign);
        // すべての項目が空だと送信しない
        if (user.getUserProfile().isEmpty()) {
            return;
        }
        // Reached only when at least one of the three setters added an entry to the profile map.
        setUserProfile(user);
    }

    /**
     * Push情報別設定
     * @param newToken トークン
     */
    public void setPushToken(String newToken) {
        // The token value is masked in both log lines.
        Log.d(LOG_TAG, "setPushToken XXXXXXXX");
        // An empty token returns before SC2Push is called; a null token throws
        // NullPointerException at isEmpty.
        if (newToken.isEmpty()) {
            Log.d(LOG_TAG, "SC2 setPushToken token is empty.");
            return;
        }
        Log.d(LOG_TAG, "SC2 setPushToken = XXXXXXXX");
        SC2Push.setPushToken(newToken, new OnCompleteCallback() {
            @Override
                public void onCompleted(boolean result) {
                Log.d(LOG_TAG, "SC2 setPushToken result=" + result);
                }
            });
    }
}
