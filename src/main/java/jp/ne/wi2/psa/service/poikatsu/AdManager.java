/*
 * Singleton that reads ad settings from the default SharedPreferences. getUserId returns the
 * stored account user id, or an empty string when none is saved. getAdType draws INTERSTITIAL or
 * REWARDED at random, weighted by two stored ratios that default to 50 each.
 */
package jp.ne.wi2.psa.service.poikatsu;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Random;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.common.log.Log;

public class AdManager {
    public interface AdManagerListener {
        void onAdLoaded(AdType adType);

        void onAdHidden(AdType adType);

        void onFailed(AdType adType, int errorCode);
    }

    private static final String LOG_TAG =  AdManager.class.getSimpleName();

    public enum AdType {
        INTERSTITIAL,
        REWARDED,
    }

    private static AdManager instance = new AdManager();
    public static AdManager getInstance() { return instance; }
    private AdManager() {
    }

    final public String getUserId() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        String userId = pref.getString("ACCOUNT_USER_ID", "");
        return userId;
    }

    public AdType getAdType()
    {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        int interstitialRatio = pref.getInt("AD_RATIO_INTERSTITIAL", 50);
        int rewardedRatio = pref.getInt("AD_RATIO_REWARDED", 50);
        // 比率に応じて広告種別を抽選
        int dice = new Random().nextInt(interstitialRatio + rewardedRatio) + 1;
        // dice runs from 1 to the sum of both ratios, and values up to interstitialRatio pick
        // INTERSTITIAL; e.g. ratios 30 and 70 give dice 1..100, so 30 of 100 outcomes are
        // interstitial. The sum must be positive, or nextInt throws IllegalArgumentException.
        if(dice <= interstitialRatio)
        {
            Log.d(LOG_TAG, "AdType: INTERSTITIAL");
            return AdType.INTERSTITIAL;
        }

        Log.d(LOG_TAG, "AdType: REWARDED");
        return AdType.REWARDED;
    }
}
