/*
 * Common API of KLoPLib and KLoPLibLatest: add or delete permission, update the token, read the
 * last location and permission state, and notify foregrounding.
 */
package com.lanretix.android.klop;

/**
 * KLoPライブラリAPIの共通インターフェース（KLoPLib、KLoPLibLatest）
 */
interface KLoPLibIf {
    int addPermission(String auIDToken);

    void updateToken(String auIDToken);

    int deletePermission();

    KLoPLib.LocationData getLastLocation();

    int getPermissionState();

    void notifyOnAppForegrounded();
}
