/*
 * Classifies Android Location fixes by source, works out distance and speed between fixes, and
 * filters fixes that move too fast or fall outside a fixed latitude/longitude box. getLocType is
 * the hub: getProviderCode, getColor and the log builders all reduce a fix to its type string
 * first. getSpeed, in metres per minute by default, feeds both the log line and isLongJump.
 * getExtraData fills a map that should come from createExtraData, so every key exists even when a
 * reading is missing or rejected. Calls to Log go to this package's own Log class, not
 * android.util.Log.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellSignalStrengthLte;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 位置情報ユーティリティクラス
 */
public class LocationUtil {

    private static final String TAG = "LocationUtil";

    /**
     * Type strings that getLocType returns or that callers pass in. getColor and
     * getSearchdPointColor compare against them with equals, so spelling and case must match
     * exactly, and any unmatched string, including null, falls to gray.
     */
    static final String LOCTYPE_GPS = "gps";
    static final String LOCTYPE_WIFI = "wifi";
    static final String LOCTYPE_CELL = "cell";
    static final String LOCTYPE_FUSED = "fused";
    static final String LOCTYPE_GTP_WIFI = "GTP-AP-WIFI";
    static final String LOCTYPE_GTP_CELL = "GTP-CELL";
    static final String LOCTYPE_TEL = "tel";
    static final String LOCTYPE_PASSIVE = "passive";

    /**
     * Unit selectors for getSpeed(double, long, int); any other value makes it return 0.
     */
    static final int SPEED_UNIT_TYPE_METER_PER_SECOND = 1;  //メートル毎秒
    static final int SPEED_UNIT_TYPE_METER_PER_MINUTE = 2;  //メートル毎分
    static final int SPEED_UNIT_TYPE_KILO_PER_HOUR = 3;     //キロメートル毎時

    /**
     * isLongJump compares this against a speed in metres per minute, so the limit is 5000 m/min,
     * or 300 km/h.
     */
    static final int SPEED_LIMIT = 5000;
    static final int ELAPSED_TIME = 60*1000;
    static final int CELL_DISTANCE = 3000;
    static final int STAYPOINT_ALARM_INTERVAL = 900;

    /**
     *　提供元からロケーションプロバイダーの種類(gps/wifi/cell)を取得
     */
    static String getLocType(String provider) {
        // A Location built from only the provider name has no extras, so only the name decides the
        // result, and "network" gives "none" rather than wifi or cell.
        return getLocType(new Location(provider));
    }

    /**
     * ロケーションプロバイダーの種類を取得
     */
    static String getLocType(Location location) {
        String provider = location.getProvider();
        String locType;

        // A null provider gives "", which getProviderCode maps to 4 and getColor maps to gray.
        if (provider == null) {
            Log.d(TAG, "getLocType() provider = null");
            locType = "";
        
        } else if (provider.equals(LocationManager.GPS_PROVIDER)) {
            // probider=="gps" なら "gps"
            locType = LocationUtil.LOCTYPE_GPS;
        
        } else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
            // probider=="network" なら　extras.getStringで取得する
            Bundle extras = location.getExtras();
            // For network fixes the type comes from extras: "networkLocationType" first, then the
            // second key. If both are missing the result is null, which callers treat as unknown
            // (code 4, gray).
            if (extras != null) {
                locType = extras.getString("networkLocationType");
                if (locType == null) {
                    // networkLocationType が無い場合は Qualcomm の情報源キーで取得する
                	locType = extras.getString("com.qualcomm.location.nlp:source-technology");
                }
            } else {
                // "wifi"/"cell" の種類は取れないので none
                locType = "none";
            }
        
        } else if (provider.equals( LocationUtil.LOCTYPE_FUSED )) {
        	locType = LocationUtil.LOCTYPE_FUSED;
        } else {
            // Any other provider name, such as "passive", is returned unchanged.
            locType = provider;
        }

        return locType;
    }


    /**
     * Numeric form of getLocType: gps 1, wifi 2, cell 3, and 4 for every other result, including
     * fused, "none", "" and null.
     */
    static int getProviderCode( Location location ){
        String locType = getLocType( location );
        int code;
        if( LocationUtil.LOCTYPE_GPS.equals( locType )){
            code = 1;
        }
        else if( LocationUtil.LOCTYPE_WIFI.equals( locType )){
            code = 2;
        }
        else if( LocationUtil.LOCTYPE_CELL.equals( locType )){
            code = 3;
        }
        else{
            // fused などその他
            code = 4;
        }
        return code;
    }

    /**
     * ロケーションプロバイダーの種類に対応する色を取得
     */
    static String getColor(Location location) {
        return getColor(LocationUtil.getLocType(location));
    }

    /**
     * ロケーションプロバイダーの種類に対応する色を取得
     */
    static String getColor(String locType) {
        // Each GTP type shares the colour of its plain counterpart: cell and GTP-CELL are yellow,
        // wifi and GTP-AP-WIFI are orange.
        String color;

        if (LocationUtil.LOCTYPE_CELL.equals(locType)) {
            color = "yellow";

        } else if (LocationUtil.LOCTYPE_GTP_CELL.equals(locType)) {
            color = "yellow";

        } else if (LocationUtil.LOCTYPE_WIFI.equals(locType)) {
            color = "orange";

        } else if (LocationUtil.LOCTYPE_GTP_WIFI.equals(locType)) {
            color = "orange";

        } else if (LocationUtil.LOCTYPE_GPS.equals(locType)) {
            color = "red";

        } else if (LocationUtil.LOCTYPE_FUSED.equals(locType)) {
            color = "blue";

        } else {
            color = "gray";
        }

        return color;
    }

    /**
     * 　検索地点の色取得
     */
    static String getSearchdPointColor(String locType) {
        // Unlike getColor, this palette does not match the GTP types, so they fall to gray.
        String color;

        if (LocationUtil.LOCTYPE_CELL.equals(locType)) {
            color = "Violet";

        } else if (LocationUtil.LOCTYPE_WIFI.equals(locType)) {
            color = "Magenta";

        } else if (LocationUtil.LOCTYPE_GPS.equals(locType)) {
            color = "Cyan";

        } else if (LocationUtil.LOCTYPE_FUSED.equals(locType)) {
            color = "green";

        } else {
            color = "gray";
        }

        return color;
    }


    /**
     * 位置情報計測結果ログ出力
     * 
     * @param lastLocation
     *            前回の位置情報
     * @param newLocation
     *            最新の位置情報
     * @param toastMes
     *            ログ末尾に付加するメッセージ
     */
    static void loggingLocation(Location lastLocation, Location newLocation, String toastMes) {
        // The line is prefixed with "LocationLog" and a tab; an empty line is still logged when
        // newLocation is null.
        Log.d(TAG, "LocationLog\t" + LocationUtil.getLocationLog(lastLocation, newLocation, toastMes));
    }


    /**
     *  位置情報をログ出力するために位置情報1点分のログを構築する
     *
     * @param lastLocation: 前回計測位置情報
     * @param newLocation: 今回計測位置情報
     * @param toastMes: ログ末尾に付加するメッセージ
     */
    static String getLocationLog(KlopLocation lastLocation, KlopLocation newLocation, String toastMes){
        // Both points are converted with toLocation and passed to the Location overload. A null
        // newLocation gives "", and a null lastLocation is passed on as null, which leaves
        // distance and speed at 0.
        String log = "";
        
        if (newLocation == null){
        	//処理なし
        }else if( lastLocation != null ){
            log = LocationUtil.getLocationLog(lastLocation.toLocation(), newLocation.toLocation(), toastMes );
        }else{
            log = LocationUtil.getLocationLog(null, newLocation.toLocation(), toastMes );
        }
        return log;
    }


    /**
     *  位置情報をログ出力するために位置情報1点分のログを構築する
     * 
     * @param lastLocation: 前回計測位置情報
     * @param newLocation: 今回計測位置情報
     * @param toastMes: ログ末尾に付加するメッセージ
     */
    static String getLocationLog(Location lastLocation, Location newLocation, String toastMes) {
        // Without a previous fix, distance and speed stay 0. Speed uses the fix timestamps: two
        // fixes 600 m apart whose times differ by 60000 ms give 600 m/min. The line holds time,
        // latitude, longitude and colour separated by tabs, then type, accuracy, distance in m and
        // speed in m/min separated by spaces.
        String log = "";
        
        if (newLocation == null){
        	//処理なし
        }else {
            String locType = LocationUtil.getLocType(newLocation);
            // 前回計測からの距離を算出
            double distance = 0;
            if (lastLocation != null) {
                distance = LocationUtil.getDistance(lastLocation.getLatitude(),
                        lastLocation.getLongitude(), newLocation.getLatitude(),
                        newLocation.getLongitude());
            }
            // 前回位置と今回位置ので速度を算出
            float speed = 0;
            if (lastLocation != null) {
                speed = LocationUtil.getSpeed(distance, newLocation.getTime() - lastLocation.getTime(), SPEED_UNIT_TYPE_METER_PER_MINUTE);
            }

            // The leading space is added only when there is a message, so no trailing separator
            // appears without one.
            if( toastMes != null ){toastMes = " "+toastMes;}
            else{toastMes = "";}

            String color = LocationUtil.getColor(locType);

            // ログ
            log =  ConvertUtil.getTime(newLocation)
            + "\t" + ConvertUtil.formatLatLng(newLocation.getLatitude())
            + "\t" + ConvertUtil.formatLatLng(newLocation.getLongitude())
            + "\t" + color
            + "\t" + " type=" + locType
            + " acc=" + ConvertUtil.formatValue(newLocation.getAccuracy())
            + " distance=" + ConvertUtil.formatValue(distance)
            + "m speed=" + ConvertUtil.formatValue(speed) + "m/min" + toastMes;
        }

        return log;
    }

    /**
     * ロングジャンプ判定
     *
     * @param before       : 前回位置情報
     * @param after        : 今回位置情報
     * @param afterLocType : 今回位置情報種別
     */
    static boolean isLongJump(KlopLocation before, KlopLocation after, String afterLocType) {
        // With either point missing there is nothing to compare, so the fix is accepted.
        if (before == null || after == null) {
            return false;
        }
        return isLongJump(before.toLocation(), after.toLocation(), afterLocType);
    }

    /**
     * ロングジャンプ判定
     *
     * @param before       : 前回位置情報
     * @param after        : 今回位置情報
     * @param afterLocType : 今回位置情報種別
     */
    static boolean isLongJump(Location before, Location after, String afterLocType) {
        Log.v(TAG, "isLongJump() provider=" + afterLocType);

        // Without a previous fix nothing is compared, and the fix counts as normal movement;
        // afterLocType is only logged.
        if (before != null) {
            // 前回計測からの移動速度(m/min)
            double speed = LocationUtil.getSpeed(before, after);

            // A negative speed comes from a timestamp earlier than before's. Equal timestamps with
            // a non-zero distance give infinity, which reaches SPEED_LIMIT and is rejected. Zero
            // distance then gives NaN, which fails both checks and is accepted. 6000 m in one
            // minute, 6000 m/min, is rejected.
            if (speed < 0) {
                Log.d(TAG, "移動速度がマイナス値の時には測位結果が怪しいのではじく");
                return true;
            }

            // 前回計測からの移動速度判定
            if (speed >= LocationUtil.SPEED_LIMIT) {
                Log.d(TAG, "前回位置から移動が速すぎ " + ConvertUtil.formatValue(speed) + "m/min"
                        + " wifi=" + ConvertUtil.formatLatLng(after.getLatitude()) + ","
                        + ConvertUtil.formatLatLng(after.getLongitude()));
                return true;
            }
        }

        Log.d(TAG, " ロングジャンプではなく通常の移動と判断する");
        return false;
    }


    /**
     * loc must be non-null because its mLocType goes into the toast text.
     */
    static void notifyLocationUpdated(Context context, KlopLocation loc) {
    	Util.toast(context, "測位成功 locType=" + loc.mLocType);
        // Read as the comment's OFF/ON order: 0 ms off, 100 ms on, 300 ms off, 1000 ms on.
        long[] pattern = {0, 100, 300, 1000}; // OFF/ON/OFF/ON....
        Util.vibrate(context, pattern);
    }

    /**
     * 取得した位置情報が国内判定する
     * @return 判定結果(true:日本国内と判定、false:日本国外と判定)
     */
    static boolean isEffectiveRange(KlopLocation newLocation) {
    	// A rectangle test with bounds included: a point passes when 20.42527 <= lat <= 45.55722
    	// and 122.93361 <= lon <= 153.98638. Any point inside the rectangle passes, and only the
    	// first bound that fails is logged.
    	Log.d(TAG, "取得した位置情報の国内外チェック");

        //最北端
        final double MAX_LAT = 45.55722;
        //最東端
        final double MAX_LON = 153.98638;
        //最南端
        final double MIN_LAT = 20.42527;
        //最西端
        final double MIN_LON = 122.93361;

        if(newLocation.latitude > MAX_LAT) {
        	Log.d(TAG, "最北端より北の位置のため弾く  lat=" + newLocation.latitude + "\t lon="+newLocation.longitude);
            return false;
        }
        if(newLocation.latitude < MIN_LAT) {
        	Log.d(TAG, "最南端より南の位置のため弾く  lat=" + newLocation.latitude + "\t lon="+newLocation.longitude);
            return false;
        }
        if(newLocation.longitude > MAX_LON) {
        	Log.d(TAG, "最東端より東の位置のため弾く  lat=" + newLocation.latitude + "\t lon="+newLocation.longitude);
            return false;
        }
        if(newLocation.longitude < MIN_LON) {
        	Log.d(TAG, "最西端より西の位置のため弾く  lat=" + newLocation.latitude + "\t lon="+newLocation.longitude);
            return false;
        }
        Log.d(TAG, "日本国内の位置情報と判定");    	
        return true;
    }

    
    /**
     * 拡張データ項目の初期値設定
     */
    static Map<String, String> createExtraData() {
        // All 25 keys start as "", so consumers can read every key even when getExtraData skips or
        // rejects a reading; getExtraData only overwrites keys in this map.
        Map<String, String> ext_dt = new HashMap<>();

        ext_dt.put("speed", ""); // 速度
        ext_dt.put("bearing", ""); // 方角
        ext_dt.put("meas_mode", ""); // 測位モード
        ext_dt.put("rsrp", ""); // RSRP
        ext_dt.put("rsrq", ""); // RSRQ
        ext_dt.put("sinr", ""); // SINR
        ext_dt.put("enbid", ""); // ENBID(start)
        ext_dt.put("sectorid", ""); // SECTORID(start)
        ext_dt.put("pci", ""); // PCI(start)
        ext_dt.put("backlight", ""); // バックライト
        ext_dt.put("start_system", ""); // 通信システム(start)
        ext_dt.put("mcc_code", ""); // MCCコード
        ext_dt.put("mnc_code", ""); // MNCコード
        ext_dt.put("apn", ""); // アクセスポイント名
        ext_dt.put("start_earfcn", ""); // 周波数(start)
        ext_dt.put("end_earfcn", ""); // 周波数(end)
        ext_dt.put("ss_rsrp_ave", ""); // SS-RSRP(ave)
        ext_dt.put("ss_rsrq_ave", ""); // SS-RSRQ(ave)
        ext_dt.put("ss_sinr", ""); // SS-SINR
        ext_dt.put("network_mode_info", ""); // Network Mode
        ext_dt.put("start_5g_nci", ""); // 5G-NCI(start)
        ext_dt.put("start_5g_pci", ""); // 5G-PCI(start)
        ext_dt.put("start_5g_arfcn", ""); // 5G-ARFCN(start)
        ext_dt.put("start_ca_nr", ""); // CA_NRの状態(start)
        ext_dt.put("gps_ne_altitude", ""); // 高度

        return ext_dt;
    }

    /**
     * 端末に結合されている情報を取得し、MAPに格納する
     *
     * @param context : Contextライクなインスタンス
     * @param ext_dt  : 拡張データ項目MAP
     */
	static void getExtraData(Context context, Map<String, String> ext_dt) {
	    // Fills ext_dt in a fixed order: backlight, communication system, MCC and MNC, APN,
	    // network mode (API 30 and below), then LTE cell readings. A value is written only when it
	    // passes its check, so a rejected or unavailable value leaves "". The early returns in the
	    // LTE part keep the keys already filled.
	    TelephonyManager telephonyManager;
	    List<CellInfo> cellInfos = null;
	    int commSystem, backLight, networkMode;
	    int[] arrayHelperData;
	    String[] resultData;
	    String strCommSystem, strBackLight, mcc, mnc, apn, strNetworkMode;
	
	    Log.d(TAG, "getExtraData");
	
	    //---------------------------------
	    // 端末情報取得
	    //---------------------------------
	    // バックライト
	    DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
	    // Only the first display returned is checked: "1" when its state is STATE_ON, "0" for any
	    // other state.
	    if (displayManager != null && displayManager.getDisplays() != null) {
	        Display[] displays =  displayManager.getDisplays();
	        if (displays.length > 0) {
	            Display display = displays[0];
	            Log.d(TAG, "最初に見つかったディスプレイを見てON/OFFを判断する");
	            backLight = (Display.STATE_ON == display.getState()) ? 1 : 0;
	            strBackLight = String.valueOf(backLight);
	            ext_dt.put("backlight", strBackLight);
	        }
	    }
	    // 通信システム
	    arrayHelperData = Util.getCommSystem(context, 0);
	    // Index 1 of the helper's result is used as the system code, and it is stored only if
	    // Util.checkLogParams accepts it.
	    commSystem = arrayHelperData[1];
	    strCommSystem = Util.convertStr(1, commSystem);
	    if (Util.checkLogParams(commSystem, 0L, 99L, 2L)) {
	    	ext_dt.put("start_system", strCommSystem);
	    }
	    Log.d(TAG, "getExtraData(): startCommSystem = " + strCommSystem);
	    // MCC
	    resultData = Util.getSimOperator(context);
	    mcc = resultData[0];
	    strCommSystem = Util.convertStr(2, mcc);
	    if (!TextUtils.isEmpty(mcc)) {
	    	try {
		        if (Util.checkLogParams(mcc, 200, 799, 10) ||
		                Util.checkLogParams(mcc, 900, 999, 10)) {
		        	ext_dt.put("mcc_code", strCommSystem);
		        }
	    	} catch (NumberFormatException e) {
	    		Log.d(TAG , "getExtraData(): " + e);
	    	}
	    }
	    Log.d(TAG, "getExtraData(): mcc = " + strCommSystem);
	    // MNC
	    mnc = resultData[1];
	    strCommSystem = Util.convertStr(2, mnc);
	    if (!TextUtils.isEmpty(mnc)) {
	    	try {
	    		if (Util.checkLogParams(mnc, 0, 999, 10)) {
	    			ext_dt.put("mnc_code", strCommSystem);
	    		}
	        } catch (NumberFormatException e) {
	        	Log.d(TAG , "getExtraData(): " + e);
	        }
	    }
	    Log.d(TAG, "getExtraData(): mnc = " + strCommSystem);
	    // APN
		apn = Util.getApn(context);
		strCommSystem = Util.convertStr(2, apn);
		// APN follows the MCC pattern, using the checkLogParams overload that takes 30 and
		// "UTF-8".
		if (!TextUtils.isEmpty(apn)) {
			try {
				if (Util.checkLogParams(apn, 30, "UTF-8")) {
					ext_dt.put("apn", strCommSystem);
				}
			} catch (NumberFormatException e) {
				Log.d(TAG , "getExtraData(): " + e);
			}
		}
		Log.d(TAG, "getExtraData(): apn = " + strCommSystem);
	    // NetworkModeの取得
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            networkMode = Util.convertPreferredNetworkModeForLog(Util.getPreferredNetworkMode(context));
            strNetworkMode = String.valueOf(networkMode);
            if (Util.checkLogParams(networkMode, 0L, 99L, 2L)) {
            	ext_dt.put("network_mode_info", strNetworkMode);
            }
            Log.d(TAG , "getExtraData(): networkMode = " + strNetworkMode);
        }
	
	    //---------------------------------
	    // 端末情報取得(LTE)
	    //---------------------------------
	    if (context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
		    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		    if (telephonyManager != null) {
		    	cellInfos= telephonyManager.getAllCellInfo();
		    } else {
		    	 Log.d(TAG, "getExtraData() mgr = null");
		    }
	    }
	    CellInfoLte cellInfoLte = null;
	    // cellInfos stays null without ACCESS_FINE_LOCATION or a TelephonyManager, or when
	    // getAllCellInfo returns null; each case ends the method with no LTE key set.
	    if (cellInfos == null) {
	    	Log.d(TAG, "LTE網情報が取得できないのでスキップ");
	    	return;
	
	    } else {
	        // Only the first CellInfoLte in the list is used, whether or not it is registered;
	        // cells of other technologies are skipped.
	        for (CellInfo info : cellInfos) {
	            if (info instanceof CellInfoLte) {
	            	Log.d(TAG, "最初に見つかったLTE網の情報を取得する");
	                cellInfoLte = (CellInfoLte) info;
	                break;
	            }
	        }
	    }
	    if (cellInfoLte == null) {
	    	Log.d(TAG, "LTE網が掴めていない場合は情報が取得できないのでスキップ");
	    	return;
	    }
	
	    //RSRPの設定
	    CellSignalStrengthLte cellSignalStrengthLte = cellInfoLte.getCellSignalStrength();
	    int rsrp = cellSignalStrengthLte.getRsrp();
	    // Integer.MAX_VALUE, the value the telephony API reports for an unavailable field.
	    final int NO_IMPAIRED = 2147483647;
	    // The digit count of the absolute value bounds each reading: an RSRP of -140 (3 digits) is
	    // kept and one beyond ±999 is dropped. RSRQ and SINR allow at most 2 digits, so ±99.
	    if(rsrp != NO_IMPAIRED  && String.valueOf(Math.abs(rsrp)).length() <= 3) {
	    	ext_dt.put("rsrp", String.valueOf(rsrp));
	    }
	
	    //RSRQの設定
	    int rsrq = cellSignalStrengthLte.getRsrq();
	    if(rsrq != NO_IMPAIRED  && String.valueOf(Math.abs(rsrq)).length() <= 2) {
	    	ext_dt.put("rsrq", String.valueOf(rsrq));
	    }
	
	    //SINRの設定
	    int sinr = cellSignalStrengthLte.getRssnr();
	    if(sinr != NO_IMPAIRED  && String.valueOf(Math.abs(sinr)).length() <= 2) {
	    	ext_dt.put("sinr", String.valueOf(sinr));
	    }
	
	    //ENBID, SECTORIDの設定
	    CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();
	    int ci = cellIdentityLte.getCi();
	    int enbid, sectorid;
	    // Bits 8 to 30 give the eNB ID and the low 8 bits give the sector. For ci = 0x01234567,
	    // enbid is 0x012345 = 74565 and sectorid is 0x67 = 103.
	    if(ci != NO_IMPAIRED) {
	        enbid = (ci & 0x7FFFFF00) >>> 8;
	        ext_dt.put("enbid", String.valueOf(enbid));
	        sectorid = ci & 255;
	        ext_dt.put("sectorid", String.valueOf(sectorid));
	    }
	
	    //PCIの設定
	    if(cellIdentityLte.getPci() != NO_IMPAIRED) {
	    	ext_dt.put("pci", String.valueOf(cellIdentityLte.getPci()));
	    }
	
	    // EARFCNの設定
	    int earfcn = cellInfoLte.getCellIdentity().getEarfcn();
	    // The single reading fills both start_earfcn and end_earfcn when Util.checkLogParams
	    // accepts it with arguments 1, 262143 and 7.
	    if (Util.checkLogParams(earfcn, 1L, 262143L, 7L)) {
	    	ext_dt.put("start_earfcn", Util.convertStr(1,  earfcn));
	    	ext_dt.put("end_earfcn", Util.convertStr(1,  earfcn));
	    }
	    Log.d(TAG, "setExtraCommonData(): earfcn = " + earfcn);

	
	    //ログ出力
	    Log.d(TAG, "return:" + ext_dt.toString());
    }

    // ２点間の距離を算出
    static double getDistance(KlopLocation from ,KlopLocation to ) {
        // from and to must be non-null; their fields go straight to the double overload.
        return getDistance(from.latitude,from.longitude,to.latitude,to.longitude);
    }

    // ２点間の距離を算出
    static double getDistance(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {

        // Location.distanceBetween writes the distance in metres into element 0; the float is
        // widened to double on return.
        float[] intDistance = { 0 };
        Location.distanceBetween(fromLatitude, fromLongitude, toLatitude, toLongitude, intDistance);
        return intDistance[0];
    }

    /**
     * 移動距離と時間の算出
     * 
     * @param distance 距離(m)
     * @param elapsedTime 時間(msec)
     * @param type 速度単位
     * @return 移動速度
     */
    static float getSpeed(double distance, long elapsedTime, int type) {

        // elapsedTime is in milliseconds and is converted to the unit's time base before dividing.
        // 1500 m over 90000 ms gives 16.7 m/s, 1000 m/min or 60 km/h. Zero time gives infinity, or
        // NaN for zero distance, and a negative time gives a negative speed.
        float speed; // 移動速度
        double second; // 時間(秒)

        switch (type) {
            case SPEED_UNIT_TYPE_METER_PER_SECOND:
                // メートル毎秒
                // 時間：秒
                second = (elapsedTime / 1000.0);
                // 移動速度(m/sec)
                speed = (float) (distance / second);
                Log.v(TAG, "getSpeed() " + ConvertUtil.formatValue(speed) + "m/sec");
                Log.v(TAG, "time=" + ConvertUtil.formatValue(second) + "sec"
                        + " dis=" + ConvertUtil.formatValue(distance) + "m");
                break;

            case SPEED_UNIT_TYPE_METER_PER_MINUTE:
                // メートル毎分
                // 時間：分
                double minute = (elapsedTime / (60 * 1000.0));
                // 移動速度(m/min)
                speed = (float) (distance / minute);
                Log.v(TAG, "getSpeed() " + ConvertUtil.formatValue(speed) + "m/min");
                Log.v(TAG, "time=" + ConvertUtil.formatValue(minute) + "min"
                        + " dis=" + ConvertUtil.formatValue(distance) + "m");
                break;

            case SPEED_UNIT_TYPE_KILO_PER_HOUR:
                // キロメートル毎時
                // 時間：時
                double hour = (elapsedTime / (60 * 60 * 1000.0)); // 時間：時
                // 移動速度(km/h)
                speed = (float) ((distance / 1000.0) / hour); // 移動速度(km)
                Log.v(TAG, "getSpeed() " + ConvertUtil.formatValue(speed) + "km/h");
                Log.v(TAG, "time=" + ConvertUtil.formatValue(hour) + "h"
                        + " dis=" + ConvertUtil.formatValue(distance) + "km");
                break;

            default:
                // 上記以外は速度0
                speed = 0;
                break;
        }
        return speed;
    }

    /**
     * 移動距離と時間の算出
     * 
     * @param fromLocation  from 位置情報
     * @param toLocation to 位置情報
     * @param type 速度単位
     * @return 移動速度
     */
    static float getSpeed(Location fromLocation, Location toLocation, int type) {

        float speed; // 移動速度
        // Either side null gives 0, which isLongJump treats as normal movement. Elapsed time is to
        // minus from, so from must be the earlier fix for a positive speed.
        if (fromLocation != null && toLocation != null) {
            // ２点間の距離を算出
            double distance = LocationUtil.getDistance(fromLocation.getLatitude(),
                    fromLocation.getLongitude(), toLocation.getLatitude(),
                    toLocation.getLongitude());
            long elapsedTime = (toLocation.getTime() - fromLocation.getTime());
            speed = LocationUtil.getSpeed(distance,elapsedTime,type);
        }else {
            speed = 0;
            Log.v(TAG, "from か to がnull");
        }
        return speed;

    }

    /**
     * 移動距離と時間の算出　（単位：m/min)
     *
     * @param fromLocation  from 位置情報
     * @param toLocation to 位置情報
     * @return 移動速度
     */
    static float getSpeed(Location fromLocation, Location toLocation){
        // m/min is the unit isLongJump compares with SPEED_LIMIT.
        return getSpeed(fromLocation,toLocation,LocationUtil.SPEED_UNIT_TYPE_METER_PER_MINUTE);
    }


    /**
     * 位置情報設定が有効か無効かを取得する
     * 
     * @param context
     * @return true: 有効 / false　無効
     */
    static boolean isLocationSettingEnabled(Context context) {
        // A missing LocationManager also gives false, so callers can't tell that case from
        // location being turned off.
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isEnabled = false;
        if (lm != null) {
            isEnabled = lm.isLocationEnabled();
        }else {
            Log.d(TAG, "isLocationSettingEnabled() lm = null");
        }
        Log.d(TAG, "isLocationSettingEnabled() return=" + isEnabled);
        
        return isEnabled;
    }
}
