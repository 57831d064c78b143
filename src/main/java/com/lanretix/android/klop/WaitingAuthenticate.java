/*
 * Bundles what a pending client needs once authentication finishes: package name, agreement value,
 * library version, POI category, listener and auidToken, all set once by the constructor.
 */
package com.lanretix.android.klop;

/**
 * 認証待ちのクライアント情報。ClientAuthentication.mObjectに載せて認証結果の受け取り側へ渡す。
 */
class WaitingAuthenticate {
    String mPackageName;
    int mAgreement;
    String mLibVersion;
    int mPoiCategory;
    ClientAuthenticationListener mAuthListener;
    String mAuidToken;

    WaitingAuthenticate(String packageName, int agreement, String libVersion, int poiCategory,
            ClientAuthenticationListener authListener, String auidToken) {
        mPackageName = packageName;
        mAgreement = agreement;
        mLibVersion = libVersion;
        mPoiCategory = poiCategory;
        mAuthListener = authListener;
        mAuidToken = auidToken;
    }
}
