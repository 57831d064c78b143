package com.unity3d.mediation.interstitial;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

/*
 * Stand-in for the ironSource / Unity LevelPlay ad SDK (not served): a plain local ad source so
 * that the app's ad code runs. Every ad it is asked for is filled and, when shown, is displayed,
 * rewarded (rewarded ads) and closed at once. Nothing is fetched or shown for real.
 */
public interface LevelPlayInterstitialAdListener {
    void onAdLoaded(LevelPlayAdInfo adInfo);

    void onAdLoadFailed(LevelPlayAdError error);

    void onAdDisplayed(LevelPlayAdInfo adInfo);

    void onAdClosed(LevelPlayAdInfo adInfo);
}
