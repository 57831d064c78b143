/*
 * Answers permission questions for the location and phone features: which permissions the
 * installed package declares in its manifest, and which of them are currently granted at runtime.
 * checkPermission reads the declared list from PackageManager and filters a candidate array
 * against it, and isExistPermissionLocation builds on that. Grant checks go through
 * isPermissionState, with checkAllPermissions and isLocatPermissionState folding an array into one
 * all-granted result. The phone permission checked depends on both the app's target SDK and the
 * device SDK being R or later, tested the same way in getCheckPermissionList and
 * isReadPhoneNumberPermission, while geofence checks choose their array by device SDK alone.
 */
package com.lanretix.android.klop;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 許可関係のmanagerクラス。<br>
 */
public class PermissionUtil {
    private static final String TAG = "PermissionUtil";

    /** 許可（google support） リスト */
    static final String[] reqPermissions = {
        Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    /**
     * Geofence permissions checked on devices at S or later, where fine and background location
     * are both required.
     */
    static final String[] reqGeofencePermissionsForTargetS = {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION
    };

    /**
     * Geofence permissions checked on Q and R devices, where only background location is required.
     */
    static final String[] reqGeofencePermissionsForTargetQ = {
        Manifest.permission.ACCESS_BACKGROUND_LOCATION
    };

    /**
     * Phone permission used when either the app targets below R or the device runs below R.
     */
    static final String[] reqPhonePermissions = {
        Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Used instead of READ_PHONE_STATE only when both the target SDK and the device SDK are R or
     * later.
     */
    static final String[] reqPhonePermissionsForTarget30 = {
        Manifest.permission.READ_PHONE_NUMBERS
    };

    //debug---------------------------------------------------

    /**
     * 指定のPermissionが.apkに含まれているか？を返す。<br>
     * AndroidManifest記述の許可（android support）のデバッグ用<br>
     *
     * @param context コンテキスト
     * @param checkPermissions 確認するPermission
     * @return .apkに含まれているPermissionのリスト、取得できない場合はnull
     */
    static List<String> checkPermission(Context context, String[] checkPermissions) {
        // Keeps the order of checkPermissions; a name repeated in the input is added once per
        // occurrence.
        List<String> retList = new ArrayList<>();
        // Permissionが.apkに含まれているか？
        List<String> permission;
        try{
            // requestedPermissions is null when the manifest declares no permissions, so it is
            // mapped to a null list and reported below rather than wrapped.
            String[] requested = context.getPackageManager().getPackageInfo(
                            context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            permission = (requested == null) ? null : Arrays.asList(requested);
        } catch (PackageManager.NameNotFoundException e){
            Log.d(TAG, e);
            // Returning null, not an empty list, lets callers tell "could not read the package"
            // apart from "none of these are declared".
            return null;
        }

        if(permission == null){
            Log.d(TAG, "checkPermission() permission is null." + context );
            return null;
        }

        // For example, checkPermissions {A, B} against a manifest declaring {B, C} returns [B].
        for ( String cp : checkPermissions ) {
            if (permission.contains(cp)) {
                Log.d(TAG, "checkPermission() exists permission:" + cp );
                retList.add(cp);
            }
        }
        return retList;
    }

    /**
     * 位置情報Permissionが.apkに含まれているか？を返す。<br>
     *
     * @param context コンテキスト
     * @return true:有り、false:無し
     */
    static boolean isExistPermissionLocation(Context context){
        boolean isOk = true;
        List<String> permission = checkPermission(context, reqPermissions);
        if(null == permission){
            Log.d( TAG, "isExistPermissionLocation() list = null" );
            Log.d( TAG, "isExistPermissionLocation() isOk=" + false );
            return false;
        }
        // Counts matches rather than names; with the single entry in reqPermissions this is true
        // only when ACCESS_COARSE_LOCATION is declared.
        if(reqPermissions.length != permission.size()){
            isOk = false;
            Log.d( TAG, "Permissionが無い" );
        }
        Log.d( TAG, "isExistPermissionLocation() isOk=" + isOk );
        return isOk;
    }
    //----------------------------------------------------------

    /**
     * Permissionの状態を取得する。<br>
     *
     * @param context : コンテキスト
     * @param chkPermission: checkするPermission。
     * @return true:該当のPermissionが許可されている、false:許可されていない、
     */
    static boolean isPermissionState(Context context, String chkPermission) {
        Log.d( TAG, "isPermissionState() : " + chkPermission);
        boolean isOk = false;

        // checkSelfPermission reports the runtime grant, so a permission declared in the manifest
        // but refused by the user still yields false.
        if( (context.checkSelfPermission(chkPermission)) == PackageManager.PERMISSION_GRANTED ){
            isOk = true;
        }
        Log.d( TAG, "isPermissionState() isOk=" + isOk);
        return isOk;
    }
    /**
     * Permissionの状態を取得する。<br>
     *
     * @param context : コンテキスト
     * @return true:Permissionが許可されている、false:1つでも許可されていない？
     */

    static boolean isLocatPermissionState(Context context){
        boolean ret = true;
        // Does not stop at the first refusal, so every permission is checked and logged.
        for(int i = 0; i < reqPermissions.length; i++){
            // ひとつでも許可されていなければ、戻り値falseにする
            if(!isPermissionState(context, reqPermissions[i]) ){
                ret = false;
            }
        }
        Log.v(TAG, "isLocatPermissionState() ret=" + ret);
        return ret;
    }

    /**
     * Permissionの状態を取得する。<br>
     *
     * @param context : コンテキスト
     * @return true:Permissionが許可されている、false:1つでも許可されていない
     */
    static boolean isPermissions(Context context){
        // The permissions checked depend on the SDK levels, e.g. an app targeting R on an R device
        // checks ACCESS_COARSE_LOCATION and READ_PHONE_NUMBERS.
        boolean ret = checkAllPermissions(context, getCheckPermissionList(context));
        Log.d(TAG, "isPermissions()=" + ret);
        return ret;
    }

    /**
     * Builds the permission array for isPermissions: reqPermissions followed by the phone
     * permission chosen for the target and device SDK.
     */
    static String[] getCheckPermissionList(Context context) {
        // When no ApplicationInfo is returned, the condition below is false and READ_PHONE_STATE
        // is used.
        ApplicationInfo appInfo = PackageManagerUtil.getApplicationInfo(context, context.getPackageName());

        String[] phonePermissions;
        if (appInfo != null && appInfo.targetSdkVersion >= Build.VERSION_CODES.R
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            phonePermissions = reqPhonePermissionsForTarget30;
        } else {
            phonePermissions = reqPhonePermissions;
        }

        // Concatenates both arrays, location first, e.g. [ACCESS_COARSE_LOCATION,
        // READ_PHONE_STATE] on a device below R.
        String[] tmp = new String[reqPermissions.length + phonePermissions.length];
        System.arraycopy(reqPermissions, 0, tmp, 0, reqPermissions.length);
        System.arraycopy(phonePermissions, 0, tmp, reqPermissions.length, phonePermissions.length);

        List<String> permissionsList = new ArrayList<>(Arrays.asList(tmp));
        // Drops any null entries before the array is returned.
        permissionsList.removeAll(Collections.singleton(null));
        String[] checkPermissionList = permissionsList.toArray(new String[0]);

        Log.d(TAG, "permissionsList()=" + permissionsList);
        return checkPermissionList;
    }

    /**
     * Permissionの状態を取得する。<br>
     *
     * @param context : コンテキスト
     * @return true:Permissionが許可されている、false:1つでも許可されていない
     */
    static boolean checkAllPermissions(Context context, String[] checkPermissions){
        boolean ret = true;
        // An empty array leaves ret true, which is what isGeofencePermission relies on below Q.
        for(int i = 0; i < checkPermissions.length; i++){
            // ひとつでも許可されていなければ、false
            if(!isPermissionState(context, checkPermissions[i]) ){
                ret = false;
            }
        }
        Log.v(TAG, "isLocatPermissionState() ret=" + ret);
        return ret;
    }
    /**
     * 位置情報許可取得
     */
    public static boolean isLocationPermission(Context context, String strPackage){
        Log.v( TAG , "isLocationPermission()");
        boolean ret;
        // True only when getLocationUpdatableState returns 0 for the given package; every other
        // value counts as not permitted.
        ret = (KlopLocation.getLocationUpdatableState(context, strPackage) == 0);
        Log.v( TAG , "isLocationPermission() return=" + ret + "  package=" + strPackage);
        return ret;
    }

    /**
     * READ_PHONE_STATE/READ_PHONE_NUMBERS許可取得
     */
    public static boolean isReadPhoneNumberPermission(Context context){
        Log.v(TAG , "isReadPhoneNumberPermission()");

        ApplicationInfo appInfo = PackageManagerUtil.getApplicationInfo(context, context.getPackageName());
        // Without ApplicationInfo the target SDK is unknown, so the method reports not granted
        // instead of choosing a permission.
        if (appInfo == null) {
            Log.w(TAG, "ApplicationInfo not found.");
            return false;
        }

        String checkPermission;
        // Same SDK rule as getCheckPermissionList, so both methods agree on which phone permission
        // applies.
        if (appInfo.targetSdkVersion >= Build.VERSION_CODES.R
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            checkPermission = Manifest.permission.READ_PHONE_NUMBERS;
        } else {
            checkPermission = Manifest.permission.READ_PHONE_STATE;
        }

        boolean ret = (context.checkSelfPermission(checkPermission) == PackageManager.PERMISSION_GRANTED);
        Log.d(TAG, "check phone permission[" + checkPermission + "] ret=" + ret);

        return ret;
    }

    static String[] getCheckGeofencePermissionList() {
        // Below Q no geofence permission applies, so an empty array is returned.
        String[] ret = new String[0];
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            ret = reqGeofencePermissionsForTargetS;
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            ret = reqGeofencePermissionsForTargetQ;
        }
        return ret;
    }

    /**
     * Geofence位置情報許可取得
     */
    public static boolean isGeofencePermission(Context context){
        Log.v( TAG, "isGeofencePermission()");
        boolean ret = true;
        // Below Q nothing is checked and ret stays true.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            // Q以上で必要なPermissionがある
            boolean isOk = checkAllPermissions(context, getCheckGeofencePermissionList());
            if(isOk){
                Log.d(TAG, "Q以上で必要なPermissionがある");
            } else {
                ret = false;
            }
        } else {
            Log.d(TAG, "M以上で必要なPermissionがある");
        }
        Log.v( TAG, "isGeofencePermission() ret = " + ret);
        return ret;
    }
}
