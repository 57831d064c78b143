/*
 * Reads the 5G NR signal-strength entry from the platform telephony service, and decides from a
 * stored AreaQualityInfo whether NR readings are present and whether NR counts as connected. The
 * Context overload fetches a SignalStrength and passes it to the SignalStrength overload, which
 * picks the first NR entry. isNrConnected builds on isValidSignalStrengthNr. Every method first
 * checks for API level 29 (Android 10) and returns null or false below it. A fixed-value NR object
 * can also be built from a Parcel for debugging.
 */
package com.lanretix.android.cheis.telephony.nr;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.telephony.CellSignalStrengthNr;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.klop2.common.areaqualityinfo.data.AreaQualityInfo;

import java.util.List;

/**
 *　5G/NR Util
 */
public abstract class NrUtils
{
    private static final String LOG_TAG = "NrUtils";

    /** Access Network に起因する SS-RSRP 値の最小値(Min 値) */
    public static final int MIN_SS_RSRP = -140;
    /** Access Network に起因する SS-RSRP 値の最大値(Max 値) */
    public static final int MAX_SS_RSRP = -44;
    /** Access Network に起因する SS-RSRQ 値の最小値(Min 値) */
    public static final int MIN_SS_RSRQ = -43;
    /** Access Network に起因する SS-RSRQ 値の最大値(Max 値) */
    public static final int MAX_SS_RSRQ = 20;
    /** Access Network に起因する SS-SINR 値の最小値(Min 値) */
    public static final int MIN_SS_SINR = -23;
    /** Access Network に起因する SS-SINR 値の最大値(Max 値) */
    public static final int MAX_SS_SINR = 40;


    /**
     * デバッグ用のダミー NR 信号強度を生成する
     *
     * @return NR Information (Android 10 未満は null)
     */
    public static CellSignalStrengthNr getDebugCellSignalStrengthNr()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            // 固定のダミー値を Parcel に詰めて復元する
            Parcel parcel = Parcel.obtain();
            // The platform CREATOR reads these ints back in write order, so their count and order
            // must match what it reads; the values are fixed and are not a measurement.
            parcel.writeInt(0);
            parcel.writeInt(0);
            parcel.writeInt(0);
            parcel.writeInt(0);
            parcel.writeInt(0);
            parcel.writeInt(-50);
            parcel.writeInt(-3);
            parcel.writeInt(40);
            parcel.writeInt(0);
            // Rewinding to position 0 makes createFromParcel start at the first written int
            // instead of at the end of the written data.
            parcel.setDataPosition(0);
            return CellSignalStrengthNr.CREATOR.createFromParcel(parcel);
        }
        return null;
    }

    /**
     * 5G 通信情報の取得
     */
    public static CellSignalStrengthNr getCellSignalStrengthNr(final Context context)
    {
        CellSignalStrengthNr cellSignalStrengthNr = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            // SignalStrength 情報を取得
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null)
            {
                // A null SignalStrength here is passed on, and the overload below turns it into a
                // null result.
                SignalStrength signalStrength = telephonyManager.getSignalStrength();
                cellSignalStrengthNr = getCellSignalStrengthNr(signalStrength);
            }
        }

        Log.d(LOG_TAG, "getCellSignalStrengthNr(): " + cellSignalStrengthNr);
        return cellSignalStrengthNr;
    }

    /**
     * 5G 通信情報の取得
     */
    public static CellSignalStrengthNr getCellSignalStrengthNr(final SignalStrength signalStrength)
    {
        CellSignalStrengthNr cellSignalStrengthNr = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            if (signalStrength != null)
            {
                // Only the first NR entry is used: when several NR cells are reported the rest are
                // ignored, and an empty list leaves the result null.
                List<CellSignalStrengthNr> list = signalStrength.getCellSignalStrengths(CellSignalStrengthNr.class);
                if (list.size() > 0)
                {
                    cellSignalStrengthNr = list.get(0);
                }
            }
        }

        Log.d(LOG_TAG, "getCellSignalStrengthNr(): " + cellSignalStrengthNr);
        return cellSignalStrengthNr;
    }

    /**
     * SS-RSRP、SS-RSRQ値の有効性チェック判定
     */
    public static boolean isValidSignalStrengthNr(final AreaQualityInfo areaQualityInfo)
    {
        boolean result = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            if ((areaQualityInfo != null) && (areaQualityInfo.cellularData5G != null))
            {
                int ssRsrp = areaQualityInfo.cellularData5G.ssRsrp;
                int ssRsrq = areaQualityInfo.cellularData5G.ssRsrq;

                // Integer.MIN_VALUE and Integer.MAX_VALUE mark a missing reading, and one usable
                // value is enough. Example: ssRsrp = Integer.MAX_VALUE with ssRsrq = -12 gives
                // true, while both at Integer.MAX_VALUE give false.
                if (((ssRsrp != Integer.MIN_VALUE) && (ssRsrp != Integer.MAX_VALUE)) ||
                    ((ssRsrq != Integer.MIN_VALUE) && (ssRsrq != Integer.MAX_VALUE)))
                {
                    result = true;
                }
            }
        }

        Log.d(LOG_TAG, "isValidSignalStrengthNr(): " + result);
        return result;
    }

    /**
     * NRの通信状況確認
     * 信号値が有効で、nw_type が 4 以外の場合に接続中と判定する。
     */
    public static boolean isNrConnected(final AreaQualityInfo areaQualityInfo, int nw_type)
    {
        boolean connected = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            // Both conditions are required. Valid NR readings do not count as connected when
            // nw_type is 4, and any other nw_type counts only together with a valid reading.
            if (isValidSignalStrengthNr(areaQualityInfo) &&
                (nw_type != 4))
            {
                connected = true;
            }
        }

        Log.d(LOG_TAG, "isNrConnected(): " + connected);
        return connected;
    }
}
