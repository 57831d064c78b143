/*
 * Copies Wi-Fi scan results into four parallel lists on a CMLogResult (BSSID, SSID, RSSI and
 * band), leaving out the access point whose BSSID and SSID match the connected-AP extras carried
 * on the WiFiLogInfo intent. setWiFiApInfo first converts the raw results through sortWiFiApList
 * into WiFiApScanResult entries, then filters each one through chkConnectWiFiAp before appending
 * it. On a null or empty result list it writes a single placeholder row instead.
 */
package com.lanretix.android.cheis.service.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.lanretix.android.cheis.log.CMLogResult;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WiFiApInfo {
	
	private static final String TAG = "WiFiApInfo";

	private Context mContext = null;
	
	public WiFiApInfo(Context context){
		Log.d(TAG, "WiFiApInfo()");
		mContext = context;
	}

	@SuppressWarnings({ "rawtypes", "deprecation" })
	public void setWiFiApInfo(List<ScanResult> results ,CMLogResult cl, MgrService.WiFiLogInfo wi) {
		
		Log.d(TAG, "setWiFiApInfo()");

		String sBssid = "";
		String sSsid = "";
		List<ScanResult> apList = new ArrayList<ScanResult>();
		apList = results;
		
		// The four lists are replaced on every call, so earlier contents are dropped; entries at
		// the same index across the lists always describe the same access point.
		cl.mWiFiApBSSID = new ArrayList<String>();
		cl.mWiFiApSSID = new ArrayList<String>();
		cl.mWiFiApRSSI = new ArrayList<Integer>();
		cl.mWiFiApBAND = new ArrayList<Integer>();
		
		if( apList != null && apList.size() > 0 ){
			
			Log.d(TAG, "apList.size() = " + apList.size());
			ArrayList<WiFiApScanResult> slist = sortWiFiApList(apList);
			// Either extra may be null; chkConnectWiFiAp then never matches, and every access
			// point is kept.
			sBssid = wi.intent.getStringExtra("wifi_connect_bssid");
			sSsid = wi.intent.getStringExtra("wifi_connect_ssid");

			// The currently connected AP is left out of the list
			for (WiFiApScanResult result : slist) {

				boolean bChkStatus = chkConnectWiFiAp(result , sBssid ,sSsid);
				if(!bChkStatus){
					cl.mWiFiApBSSID.add(result.getBSSID());
					cl.mWiFiApSSID.add(result.getSSID());
					cl.mWiFiApRSSI.add(result.getRSSI());
					cl.mWiFiApBAND.add(result.getBAND());
				}
			}
		}
		else{
			Log.d(TAG, "apList null");
			// In this case each list holds exactly one element: empty BSSID and SSID, RSSI 0 and
			// band -1.
			cl.mWiFiApBSSID.add("");
			cl.mWiFiApSSID.add("");
			cl.mWiFiApRSSI.add(0);
			cl.mWiFiApBAND.add(-1);
		}
		return;
	}

	private boolean chkConnectWiFiAp(WiFiApScanResult result , String sBssid, String sSsid) {

		boolean bRet = false;

		if (sBssid != null && sSsid != null) {
			Log.d(TAG, "Connect sBssid" + sBssid
					+ " Connect sSsid=" + sSsid);

			// Quotes are stripped before comparing, so a connected SSID of "\"home\"" matches a
			// scan entry whose SSID is home. A match needs both BSSID and SSID to be equal.
			sSsid = sSsid.replaceAll("\"" ,"");

			if (sBssid.equals(result.getBSSID()) && sSsid.equals(result.getSSID())) {
				bRet = true;
				Log.d(TAG, "bRet = true  sBssid=" + sBssid
						+ " sSsid=" + sSsid);
			}
		}

		return bRet;
	}

	private ArrayList<WiFiApScanResult> sortWiFiApList(List<ScanResult> list) {
		Log.d(TAG, "sortWiFiApList()");
		ArrayList<WiFiApScanResult> sortList = new ArrayList<>();
		boolean sort = true;
		for (ScanResult result : list) {
			long times = result.timestamp;
			// A timestamp of -1 uses the constructor without a timestamp, and a single such entry
			// turns off sorting for the whole list, which then keeps the scan order.
			if(times != -1){
				Log.d(TAG, "result.BSSID = " + result.BSSID);
				Log.d(TAG, "result.SSID = " + result.SSID);
				Log.d(TAG, "result.level = " + result.level);
				Log.d(TAG, "result.frequency = " + result.frequency);
				Log.d(TAG, "timestamp add :" + times);
				
				WiFiApScanResult r = new WiFiApScanResult(result.BSSID,
						result.SSID, result.level, result.frequency, times);
				sortList.add(r);
			}
			else{
				WiFiApScanResult r = new WiFiApScanResult(result.BSSID,
						result.SSID, result.level, result.frequency);
				sortList.add(r);
				sort = false;
			}
		}
		// Sorting only happens when every result has a timestamp
		if(sort){
			Collections.sort(sortList, new WiFiApListComparator());
			// Reversing after the sort leaves the list in the opposite order to the one
			// WiFiApListComparator defines.
			Collections.reverse(sortList);
		}
		return sortList;

	}
}
