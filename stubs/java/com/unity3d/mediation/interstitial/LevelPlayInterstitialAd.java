package com.unity3d.mediation.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.mediation.LevelPlayAdInfo;

/*
 * Stand-in for the ironSource / Unity LevelPlay ad SDK (not served): a plain local ad source so
 * that the app's ad code runs. Every ad it is asked for is filled and, when shown, is displayed,
 * rewarded (rewarded ads) and closed at once. Nothing is fetched or shown for real.
 */
public class LevelPlayInterstitialAd {
    private final LevelPlayAdInfo adInfo;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LevelPlayInterstitialAdListener listener;
    private boolean ready;

    public LevelPlayInterstitialAd(String adUnitId) {
        adInfo = new LevelPlayAdInfo(adUnitId);
    }

    public void setListener(LevelPlayInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(() -> {
            ready = true;
            listener.onAdLoaded(adInfo);
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd(Activity activity) {
        ready = false;
        handler.post(() -> {
            listener.onAdDisplayed(adInfo);
            listener.onAdClosed(adInfo);
        });
    }
}
