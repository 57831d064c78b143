/*
 * Reads the device phone number (MDN) and compares it with the value last stored in Preference to
 * detect a changed SIM, and offers two model-capability checks that return true. getMdn chooses
 * its source from the stored family_policy value and the API level, turning permission failures
 * and null results into an empty string. getCorrectMdn stores a non-empty result under "mdn", and
 * isSimChanged reads that stored value before calling getCorrectMdn, which may overwrite it. Two
 * shared static NumberFormat instances are configured by the constructor.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;

/**
 * 電話関連情報(MDN等)取得のユーティリティクラス
 */
class TelephonyUtil {
    private static final String TAG="TelephonyUtil";

    /**
     * Shared formatters that the constructor sets to exactly 3 (f) and 8 (lf) fraction digits;
     * until an instance is created they keep NumberFormat's defaults.
     */
    static NumberFormat f = NumberFormat.getInstance();
    static NumberFormat lf = NumberFormat.getInstance();

    TelephonyUtil() {
        // Because the formatters are static, every construction resets them for all callers.
        // Example: in a locale using a period, f then formats 1.5 as 1.500 and lf as 1.50000000.
        f.setMaximumFractionDigits(3);
        f.setMinimumFractionDigits(3);
        lf.setMaximumFractionDigits(8);
        lf.setMinimumFractionDigits(8);
    }

    /**
     * Returns the MDN, or an empty string when the policy type, API level, simcheck flag, a
     * missing permission or a null platform result prevents reading one; exceptions other than
     * SecurityException are not caught here.
     */
    static String getMdn(Context context, boolean simcheck){
        String mdn = "";

        try {
            // ファミリーポリシー種別取得
            int type = Preference.getInt(context, "family_policy", 0);
            Log.d(TAG, "getMdn(): type=" + type);
            if(type == 0){
                // 通常ケースの場合はgetLine1Number()でMDNを取得する
                TelephonyManager telManager = (TelephonyManager)context.getSystemService(context.TELEPHONY_SERVICE);
                // MDNを取得
                if (telManager != null) {

                    mdn = telManager.getLine1Number();

                    Log.d(TAG, "getMdn(): getLine1Number");
                }
            }
            else{
                // SIM確認時のみMDNを取得する
                if(simcheck){
                    // Android13以上の時はSDKにあるgetPhoneNumber(int subId)を使用してMDNを取得する
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                        SubscriptionManager subscriptionManager = (SubscriptionManager)context.getSystemService(context.TELEPHONY_SUBSCRIPTION_SERVICE);
                        if (subscriptionManager != null) {
                            // Reads the number of the subscription currently active for data, so
                            // on a multi-SIM device the result belongs to that subscription.
                            mdn = subscriptionManager.getPhoneNumber(subscriptionManager.getActiveDataSubscriptionId());
                            Log.d(TAG, "getMdn(): getPhoneNumber");
                        }
                    }
                    else{
                        // Android13未満の場合は空文字を返す
                        Log.d(TAG, "getMdn(): android13未満でファミリーポリシーが0以外の時は空文字を返す");
                    }
                }
                else{
                    Log.d(TAG, "getMdn(): sim確認時以外でファミリーポリシーが0以外の時は空文字を返す");
                }
            }
        }
        catch(SecurityException e){
            Log.d(TAG, "getMdn(): 「電話」のPermissionがOFFの時は空文字を返す");
        }

        // Either platform call may return null; replacing it here means callers always receive a
        // non-null string from this method.
        if(mdn == null){
            Log.d(TAG, "getMdn(): MDNがnullの時は空文字を返す");
            mdn = "";
        }

        Log.d(TAG, "getMdn(): mdn="+mdn);
        return mdn;
    }

    /**
     * MDNを正常に取得できるかを確認する。
     * 異常である場合に前回取得したいずれのMDNも削除してはいけないのでPreferenceを更新しない
     * @param context
     * @return
     */
    static String getCorrectMdn(Context context, boolean simcheck){
        Log.v(TAG, "getCorrectMdn()");

        // Example: with "X" stored and an empty read, this returns "" and leaves "X" in
        // Preference; a read of "Y" stores and returns "Y".
        String mdn = getMdn(context, simcheck);
        if(mdn == null || mdn.length() == 0){
            Log.d(TAG, "SIM無しの時はPreferenceを更新せずに空文字を返す");
            return "";
        }
        Log.d(TAG, "MDNを保存する");
        Preference.putString(context, "mdn", mdn);

        Log.v(TAG, "getCorrectMdn() return=" + mdn);
        return mdn;
    }

    /**
     * SIM Change 有 無 判定(true:SIM Change有 false:正常動作)
     * @param context
     * @return
     */
    static boolean isSimChanged(Context context){
        Log.v(TAG, "isSimChanged()");

        // 一つ前のMDNを取得
        String saveMdn = Preference.getString(context, "mdn");
        Log.d(TAG, "saveMdn=" + saveMdn);
        // 今回取得したMDNを取得
        String nowMdn = getCorrectMdn(context, true);
        Log.d(TAG, "nowMdn=" + nowMdn);
        // Example: stored "X" and current "Y" returns true and leaves "Y" stored, so the next call
        // that reads "Y" returns false; an empty value on either side always gives false.
        if(!TextUtils.isEmpty(saveMdn) && !TextUtils.isEmpty(nowMdn)) {
            if(nowMdn.equals(saveMdn)){
                // 一つ前のMDN = 今回のMDNなので前回から変更無しでの起動 => return false
                Log.d(TAG, "前回から変更なし");
                return false;
            }
           else{
                // 一つ前のMDN != 今回のMDNなので前回から変更された
                Log.d(TAG, "MDNが変更された");
                return true;
               }
        }
        else{
            // どちらかのMDNが空もしくはnullの場合は変更なしと判定する
            Log.d(TAG, "前回のMDNと今回のMDN、どちらかが空だった場合はMDN変更なしとして扱う");
            return false;
        }
    }

    /**
     * LTEのPCI取得可否判定(常にtrue)
     * @param context
     * @return
     */
    static boolean isSupportLtePci(Context context) {
        // Returns true for every model and SDK level; context is not used.
        Log.v(TAG, "isSupportLtePci()");

        Log.v(TAG, "「" + Build.MODEL + "」はLTE基地局のPCIを取得できる機種か：true SDK=" + Build.VERSION.SDK_INT);
        return true;
    }

    /**
     * LCD-OFF時にCell情報が更新される機種か判定する(常にtrue)
     * @return
     */
    static boolean isUpdateCellInfoInCaseOfLcdOff() {
        Log.v(TAG, "isUpdateCellInfoInCaseOfLcdOff()");

    /*
    * LCD-OFF時にCell情報更新されるか判定用model名
    */
    List<String> lcdOffUpdateCellInfo = Arrays.asList(
             "IS04","IS06","EIS01PT","ISW11K","IS11LG","IS11N"
            ,"IS11PT","IS11S","ISW11SC","IS11T","IS12F","ISW12HT","IS12M","INFOBAR C01","ISW13HT"
            ,"LGL21","SCL21","HTX21","HTL21","FJT21","FJL22","FJL21","CAL21","PTL21"
            ,"SOL21","LGL23","SOL23","SOL24","HTL22","LGL22","SCL22"
    );
    lcdOffUpdateCellInfo.contains(Build.MODEL);
    // The value returned is fixed at true for every model, whatever Build.MODEL is.
    boolean isLcdOffUpdateCellInfo = true;
    Log.v(TAG, "「" + Build.MODEL + "」はLCD-OFFでもCell情報が更新される機種か：" + isLcdOffUpdateCellInfo);
    return isLcdOffUpdateCellInfo;
    }
}
