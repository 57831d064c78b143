/*
 * Holds process-wide flags and the last connected APN in static fields, with getters and setters
 * that log each access. Nothing is written to storage, so every value returns to its initial state
 * when the process restarts and is not visible to other processes.
 */
package com.lanretix.android.cheis.utils;

/**
 * Volatile Preferences
 */
public abstract class VolatilePreferences
{
    private static final String LOG_TAG = "VolatilePreferences";

    /**
     * getIsDualSim can return null, so callers must check it before unboxing into a boolean, which
     * would otherwise throw a NullPointerException.
     */
    private static Boolean sIsDualSim = null;   // null until the SIM hardware type is set
    /**
     * Has no initializer, so getLastConnectedApn returns null until an APN is set.
     */
    private static String sLastConnectedApn;
    private static boolean sIsSetForegroundServiceStatus = false;
    private static boolean sIsNrBoosted = false;
    private static boolean sIsChargeBoosted = false;

    /*
     * SIM Hardware Version
     */
    public static Boolean getIsDualSim()
    {
        Log.d(LOG_TAG, "getIsDualSim(): " + sIsDualSim);
        return sIsDualSim;
    }

    public static void setIsDualSim(boolean isDualSim)
    {
        Log.d(LOG_TAG, "setIsDualSim(): " + isDualSim);
        // The primitive argument is autoboxed, so once set, the field cannot return to null
        // through this class.
        sIsDualSim = isDualSim;
    }

    public static String getLastConnectedApn()
    {
        Log.d(LOG_TAG, "getLastConnectedApn(): " + sLastConnectedApn);
        return sLastConnectedApn;
    }

    public static void setLastConnectedApn(String apn)
    {
        Log.d(LOG_TAG, "setLastConnectedApn(): " + apn);
        sLastConnectedApn = apn;
    }

    public static boolean getIsSetForegroundServiceStatus(){
        Log.d(LOG_TAG, "getIsSetForegroundServiceStatus(): " + sIsSetForegroundServiceStatus);
        return sIsSetForegroundServiceStatus;
    }

    public static void setIsSetForegroundServiceStatus(boolean isSet){
        Log.d(LOG_TAG, "setIsSetForegroundServiceStatus(): " + isSet);
        sIsSetForegroundServiceStatus = isSet;
    }

    public static boolean getIsNrBoosted()
    {
        Log.d(LOG_TAG, "getIsNrBoosted(): " + sIsNrBoosted);
        return sIsNrBoosted;
    }

    public static void setIsNrBoosted(boolean isNrBoosted)
    {
        Log.d(LOG_TAG, "setIsNrBoosted(): " + isNrBoosted);
        sIsNrBoosted = isNrBoosted;
    }

    public static boolean getIsChargeBoosted()
    {
        Log.d(LOG_TAG, "getIsChargeBoosted(): " + sIsChargeBoosted);
        return sIsChargeBoosted;
    }

    public static void setIsChargeBoosted(boolean isCharged)
    {
        Log.d(LOG_TAG, "setIsChargeBoosted(): " + isCharged);
        sIsChargeBoosted = isCharged;
    }
}
