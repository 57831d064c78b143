/*
 * Loads and shows one rewarded and one interstitial ad through the LevelPlay (ironSource)
 * mediation SDK and reports load, failure and close events to an AdManager listener. Calls go in
 * order: initAd and initAdQuality start the SDKs, createAd sets the user ID and builds both ad
 * objects, and then the show methods either display a ready ad or start a load whose onAdLoaded
 * callback shows it on the last activity passed in. Failed loads are retried after two seconds,
 * with one counter shared by both ad types. onResume and onPause pass the host activity's
 * lifecycle on to IronSource.
 */
package jp.ne.wi2.psa.service.poikatsu;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener;
import com.ironsource.adqualitysdk.sdk.ISAdQualityLogLevel;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;
import com.unity3d.mediation.rewarded.LevelPlayReward;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd;
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener;

import java.util.Arrays;
import java.util.List;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.service.poikatsu.AdManager.AdType;

public class UnityAdManager {
    private static final String LOG_TAG = "UnityAdManager";

    /**
     * Created eagerly when the class loads, so the field initializers that read the app key and
     * unit IDs from resources run at that point, once.
     */
    private static UnityAdManager instance = new UnityAdManager();

    public static UnityAdManager getInstance() {
        return instance;
    }

    private UnityAdManager(){}

    /**
     * Must be set before any ad loads or closes, because onAdLoaded and onAdClosed call it without
     * a null check; only the failure path checks it.
     */
    private AdManager.AdManagerListener managerListener = null;
    public void setManagerListener( AdManager.AdManagerListener listener) {
        this.managerListener = listener;
    }

    /**
     * Last activity given to a show method; the load listeners reuse it to show an ad once its
     * load completes.
     */
    private Activity activity = null;
    private final String APP_KEY = ResourceUtil.getString(R.string.unity_ad_application_id);           // LevelPlayアプリキー
    private final String REWARD_UNIT_ID = ResourceUtil.getString(R.string.unity_ad_reward_unit_id);                      // リワードユニットID
    private final String INTERSTITIAL_UNITE_ID = ResourceUtil.getString(R.string.unity_ad_interstitial_unit_id);          // インタースティシャルユニットID

    private LevelPlayInterstitialAd interstitialAd = null;
    private LevelPlayRewardedAd rewardedAd  = null;

    /**
     * Registers both the rewarded and the interstitial format with LevelPlay under the app key.
     * Success or failure is only logged, so callers get no signal that init finished before
     * calling createAd or a load.
     */
    public void initAd(Context context){
        List<LevelPlay.AdFormat> adFormats = Arrays.asList(LevelPlay.AdFormat.REWARDED, LevelPlay.AdFormat.INTERSTITIAL);

        LevelPlayInitRequest initRequest = new LevelPlayInitRequest.Builder(APP_KEY).withLegacyAdFormats(adFormats).build();

        LevelPlayInitListener initListener = new LevelPlayInitListener() {
            @Override
            public void onInitSuccess(@NonNull LevelPlayConfiguration configuration) {
                Log.d(LOG_TAG, "onInitSuccess");
            }

            @Override
            public void onInitFailed(@NonNull LevelPlayInitError error) {
                Log.d(LOG_TAG, "onInitFailed");
            }
        };

    	IronSource.setAdaptersDebug(true);
        IronSource.shouldTrackNetworkState(context, true);  // ネットワーク接続状態確認
        LevelPlay.init(context, initRequest, initListener);
    }

    /**
     * Passes the same ID to both the ad quality SDK and the mediation SDK.
     */
    private void setUserId(String userId){
        Log.d(LOG_TAG,"setUserId | " + userId);
        IronSourceAdQuality.getInstance().changeUserId(userId);     // product user ID
        IronSource.setUserId(userId);                               // application user ID
    }

    /**
     * Starts the ad quality SDK with the same app key as LevelPlay, logging at error level only;
     * its result is only logged.
     */
    public void initAdQuality(Context context){
        ISAdQualityConfig.Builder configBuilder = new ISAdQualityConfig.Builder();
    	configBuilder.setAdQualityInitListener(new ISAdQualityInitListener() {
            @Override
            public void adQualitySdkInitSuccess() {
                Log.d(LOG_TAG, "adQualitySdkInitSuccess");
            }

            @Override
            public void adQualitySdkInitFailed(ISAdQualityInitError error, String errorMessage) {
                Log.d(LOG_TAG, "adQualitySdkInitFailed | " + error + " | " + errorMessage );
            }
        });

    	configBuilder.setLogLevel(ISAdQualityLogLevel.ERROR);

    	ISAdQualityConfig config = configBuilder.build();
    	IronSourceAdQuality.getInstance().initialize(context, APP_KEY, config);
    }

    /**
     * Must run before any show or load call: until it does, both ad fields are null, so those
     * methods log and return false or return early. Calling it again replaces both ad objects with
     * new, unloaded ones.
     */
    public void createAd(){
        setUserId(AdManager.getInstance().getUserId());
    	interstitialAd = new LevelPlayInterstitialAd(INTERSTITIAL_UNITE_ID);
        rewardedAd = new LevelPlayRewardedAd(REWARD_UNIT_ID);
    }

    private final int RETRY_COUNT = 3;
    /**
     * Shared by the rewarded and interstitial paths, so while both are loading, failures of one
     * use up the other's retry budget.
     */
    private int retryAttempt = 0;
    /**
     * Counts a failure. While the count is at most RETRY_COUNT, it schedules a reload of the given
     * type in two seconds and returns true; otherwise it returns false so the caller reports the
     * failure. From a reset count of 0, failures 1 to 3 each schedule a retry and the fourth
     * returns false, so one load plus three retries are tried.
     */
    private boolean loadRetry(AdType adType) {
        retryAttempt++;

        Log.d(LOG_TAG,"onAdLoadFailed　失敗回数: " + retryAttempt);
        if( RETRY_COUNT < retryAttempt){
            return false;
        }

        // A Handler built without a Looper binds to the calling thread's Looper, so the reload
        // runs on the thread that delivered the failure callback.
        new Handler().postDelayed(new Runnable(){
            public void run(){
                // Any type other than INTERSTITIAL is reloaded as rewarded.
                if( adType == AdType.INTERSTITIAL ) {
                    Log.d(LOG_TAG, "interstitialAd reload.　retryAttempt = " + retryAttempt);
                    loadInterstitialAd();
                } else {
                    Log.d(LOG_TAG, "rewardedAd reload.　retryAttempt = " + retryAttempt);
                    loadRewardedAd();
                }
            }
        }, 2 * 1000);

        return true;
    }

    /**
     * Only this overload rejects a null activity; the two-argument form stores whatever it is
     * given.
     */
    public boolean showRewardedAd(Activity activity){
        if( activity == null ) {
            return false;
        }

        return showRewardedAd(activity,false);
    }
    /**
     * Returns true both when the ad was shown and when autoLoad started a load. It returns false
     * when createAd has not run, or when the ad is not ready and autoLoad is off. The activity is
     * stored first so that a load started here can later be shown on it.
     */
    public boolean showRewardedAd(Activity activity, boolean autoLoad){
        this.activity = activity;
        if( rewardedAd == null ) {
            Log.d(LOG_TAG,"showRewardedAd is null.");
            return false;
        }

        Log.d(LOG_TAG,"showRewardedAd isAdReady "+ rewardedAd.isAdReady() );
        if (rewardedAd.isAdReady()) {
            // 広告の表示
            rewardedAd.showAd(activity);
            return true;
        } else {
            if( autoLoad ) {
                // Resets the shared counter so this load gets its full three retries.
                retryAttempt = 0;
                loadRewardedAd();
                return true;
            } else {
                return false;
            }
        }
    }

    public void loadRewardedAd() {
    	// rewardedAdをロード
    	Log.d(LOG_TAG,"load RewardedAd");


        if( rewardedAd == null) {
            Log.d(LOG_TAG,"rewardedAd: init error.");
            return;
        }
        rewardedAd.setListener(rewardedAdListener);
        rewardedAd.loadAd();
    }
    private final LevelPlayRewardedAdListener rewardedAdListener = new LevelPlayRewardedAdListener() {

            @Override public void onAdLoaded(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
                Log.d(LOG_TAG,"RewardedAd：onAdLoaded");
                retryAttempt = 0;
                managerListener.onAdLoaded(AdManager.AdType.REWARDED);
                // Uses the one-argument overload. With the ad now ready it is displayed on the
                // stored activity, and if no activity was ever stored it returns false and nothing
                // is shown.
                showRewardedAd(activity);
            }

            @Override public void onAdLoadFailed(@NonNull LevelPlayAdError error) {
                Log.d(LOG_TAG,"RewardedAd：onAdLoadFailed | " + error.getErrorCode() + " | " + error.getErrorMessage());
                // Reports to the manager only once loadRetry gives up; while a retry is scheduled
                // the failure is only logged.
                if ( !loadRetry(AdType.REWARDED) && managerListener != null) {
                    managerListener.onFailed(AdManager.AdType.REWARDED, error.getErrorCode());
                }
            }

            @Override public void onAdDisplayed(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
                Log.d(LOG_TAG,"RewardedAd：onAdDisplayed (" + levelPlayAdInfo.getAdNetwork() + ")");
            }

            @Override public void onAdRewarded(@NonNull LevelPlayReward levelPlayReward, @NonNull LevelPlayAdInfo levelPlayAdInfo) {
            	Log.d(LOG_TAG,"RewardedAd：onAdRewarded");
            }

            @Override public void onAdClosed(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
            	Log.d(LOG_TAG,"RewardedAd：onAdClosed (" + levelPlayAdInfo.getAdNetwork() + ")");
                managerListener.onAdHidden(AdManager.AdType.REWARDED);
            }
        };

    public boolean showInterstitialAd(Activity activity) {
        if( activity == null ) {
            return false;
        }

        return showInterstitialAd(activity, false);
    }

    /**
     * Same flow as showRewardedAd, applied to the interstitial ad and its own listener.
     */
    public boolean showInterstitialAd(Activity activity, boolean autoLoad) {
        this.activity = activity;
        if( interstitialAd == null ) {
            Log.d(LOG_TAG,"interstitialAd is null.");
            return false;
        }
        Log.d(LOG_TAG,"showInterstitialAd isAdReady "+ interstitialAd.isAdReady() );

        if (interstitialAd.isAdReady()) {
            interstitialAd.showAd(activity);
            return true;
        } else {
            if( autoLoad ) {
                retryAttempt = 0;
                loadInterstitialAd();
                return true;
            } else {
                return false;
            }
        }
	}

    public void loadInterstitialAd() {
    	// interstitialAdをロード
    	Log.d(LOG_TAG,"load InterstitialAd");

        if( interstitialAd == null) {
            Log.d(LOG_TAG,"interstitialAd: init error.");
            return;
        }
        interstitialAd.setListener(interstitialAdListener);
        interstitialAd.loadAd();
    }

    private final LevelPlayInterstitialAdListener interstitialAdListener = new LevelPlayInterstitialAdListener() {

            @Override public void onAdLoaded(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
                Log.d(LOG_TAG,"InterstitialAd：onAdLoaded");
                retryAttempt = 0;
                managerListener.onAdLoaded(AdType.INTERSTITIAL);
                // Shows the freshly loaded interstitial on the stored activity, the same way the
                // rewarded listener does.
                showInterstitialAd(activity);
            }

            @Override public void onAdLoadFailed(@NonNull LevelPlayAdError error) {
                Log.d(LOG_TAG,"InterstitialAd：onAdLoadFailed | " + error.getErrorCode() + " | " + error.getErrorMessage());
                // As on the rewarded path, the failure reaches the manager only after the fourth
                // failure since the last reset.
                if( !loadRetry(AdType.INTERSTITIAL) && managerListener != null ) {
                    managerListener.onFailed(AdType.INTERSTITIAL, error.getErrorCode());
                }
            }

            @Override public void onAdDisplayed(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
                Log.d(LOG_TAG,"InterstitialAd：onAdDisplayed (" + levelPlayAdInfo.getAdNetwork() + ")");
            }

            @Override public void onAdClosed(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
            	Log.d(LOG_TAG,"InterstitialAd：onAdClosed (" + levelPlayAdInfo.getAdNetwork() + ")");
                managerListener.onAdHidden(AdType.INTERSTITIAL);
            }
        };

	/**
	 * Pass the host activity's resume and pause on to IronSource.
	 */
	public void onResume(Activity args){
		IronSource.onResume(args);
    }

	public void onPause(Activity args){
		IronSource.onPause(args);
    }

}
