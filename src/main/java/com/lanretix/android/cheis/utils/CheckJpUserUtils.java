/*
 * Decides whether the device is on a Japanese carrier contract and stores the outcome in
 * SharedPreferences as one of three states, along with a retry start time and a count of undecided
 * checks. checkJpUser decides from the phone state last stored by setPhoneState and from the
 * values returned by SystemServices.getCommSystem; an undecided result stamps a retry start time.
 * checkAndStartRetrySend later reads the stored state and time. When a phone-state transition
 * involves 4 or 9, it sends a package-local broadcast to restart log resending.
 */
package com.lanretix.android.cheis.utils;

import android.content.Context;
import android.content.Intent;

import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.catalog.CatalogUtils;
import com.lanretix.android.cheis.system.SystemServices;

/**
 * 日本ユーザーかどうかの判定を行う判定
 */
public class CheckJpUserUtils
{
    private static final String TAG = "CheckJpUserUtils";

    /** 日本キャリアユーザー */
    public static final int JP_USER = 0;

    /** 日本キャリアユーザーか判定できないユーザー */
    public static final int UNKNOWN_JP_USER = 1;

    /** 日本キャリア以外のユーザー */
    public static final int NOT_JP_USER = 2;

    /** 端末の最終状態を保存 */
    private static int mPhoneState;

    /**
     * 日本キャリア契約check共通関数
     *
     * @param context                   Context
     * @param catalogParameter          カタログ情報
     * @param isSendTimeout             ログ送信実行期限オーバーかどうか？
     * @param isSendNotJpContractNumber 判定不明回数をカウントアップするか
     * @return true:日本キャリア契約あり false:なし
     */
    public static boolean checkJpUser(final Context context, final CatalogParameter catalogParameter,
        boolean isSendTimeout, boolean isSendNotJpContractNumber)
    {
        Log.d(TAG, "checkJpUser()");
        // Starts true, so without a catalog no judgment is made, no stored state changes, and the
        // caller is told a contract exists.
        boolean isJpContract = true;

        // カタログの取得あり
        if (CatalogUtils.existCatalog(context) == true)
        {
            // Any one of these makes the user undecided: a nonzero stored phone state, a nonzero
            // element 0, or an element 1 other than 4, 9 or 2. The array needs at least two
            // elements. mPhoneState stays 0 until setPhoneState is called in this process.
            int[] commSystem = SystemServices.getCommSystem(context, "", -1, true);
            // 通信状態判定
            if ((mPhoneState != 0) ||
                (commSystem[0] != 0) ||
                ((commSystem[1] != 4) &&
                    (commSystem[1] != 9) &&
                    (commSystem[1] != 2)))
            {
                // ログ送信実行期限切れの場合はリトライしない
                if (isSendTimeout == false)
                {
                    // ログ送信実行期限切れでない
                    // リトライ時間設定
                    setRetryTime(context);
                    // The count persists across calls and is reset only by a Japanese-carrier
                    // result. When isSendNotJpContractNumber is false the stored count is compared
                    // unchanged, so a count already at the threshold still yields NOT_JP_USER.
                    int count = SharedPreferencesUtils.getJpContractUnknownCount(context);
                    if (isSendNotJpContractNumber == true)
                    {
                        count++;
                        SharedPreferencesUtils.setJpContractUnknownCount(context, count);
                    }
                    // 判定不明回数が閾値（0は無効）以上なら日本キャリア以外と判定
                    if ((catalogParameter.paramNotJpUserCount != 0) &&
                        (count >= catalogParameter.paramNotJpUserCount))
                    {
                        // Example: paramNotJpUserCount 3 and a stored count of 2 with incrementing
                        // gives 3 >= 3, so NOT_JP_USER is stored. A threshold of 0 always leads to
                        // UNKNOWN_JP_USER instead.
                        SharedPreferencesUtils.setRetrySendLogState(context, NOT_JP_USER);
                        Log.d(TAG, "checkJpUser(): judge Not Jp User");
                    }
                    else
                    {
                        // UNKNOWN_JP_USER together with the retry time just set is the combination
                        // checkStartRetrySend needs in order to restart sending.
                        SharedPreferencesUtils.setRetrySendLogState(context, UNKNOWN_JP_USER);
                        Log.d(TAG, "checkJpUser(): judge Unknown Jp User");
                    }
                }
                else
                {
                    // タイムアウトの場合
                    SharedPreferencesUtils.setRetrySendLogState(context, UNKNOWN_JP_USER);
                    Log.d(TAG, "checkJpUser(): judge Unknown Jp User. and not retry");
                }
                // Both undecided branches report false. In the timeout branch the retry start time
                // is left untouched, so an earlier stamp can still trigger checkStartRetrySend,
                // while a cleared one (0) cannot.
                isJpContract = false;
            }
            else
            {
                // Resetting the count and clearing the retry time to 0 means a later undecided
                // check counts from zero again. No retry restart fires until setRetryTime runs
                // again.
                Log.d(TAG, "checkJpUser(): judge Jp User");
                // 送信チェックカウントクリア
                SharedPreferencesUtils.setJpContractUnknownCount(context, 0);
                // リトライ送信状態を日本キャリアユーザーに設定
                SharedPreferencesUtils.setRetrySendLogState(context, JP_USER);
                // リトライ時間をクリア
                clearRetryTime(context);
            }
        }

        Log.d(TAG, "checkJpUser(): " + isJpContract);
        return isJpContract;
    }

    /**
     * 日本キャリアユーザー判定状態を取得
     *
     * @param context Context
     * @return JP_USER:日本キャリアユーザー<br>
     * UNKNOWN_JP_USER:日本キャリアユーザーか判定できないユーザー<br>
     * NOT_JP_USER:日本キャリア以外のユーザー
     */
    public static int getJpUserState(final Context context)
    {
        int state = SharedPreferencesUtils.getRetrySendLogState(context);
        return state;
    }

    /**
     * 端末の状態を保存
     */
    public static void setPhoneState(final int state)
    {
        // Held only in memory, so it is 0 in each new process until set; only checkJpUser reads
        // it.
        mPhoneState = state;
    }

    /**
     * リトライ時間をクリアする
     *
     * @param context Context
     */
    public static void clearRetryTime(final Context context)
    {
        Log.d(TAG, "clearRetryTime()");
        SharedPreferencesUtils.setRetrySendLogStartTime(context, 0);
    }

    /**
     * リトライ時間をセット
     *
     * @param context  Context
     */
    public static void setRetryTime(final Context context)
    {
        Log.d(TAG, "setRetryTime()");
        SharedPreferencesUtils.setRetrySendLogStartTime(context, System.currentTimeMillis());
    }

    /**
     * リトライ送信状態か判断する
     *
     * @param context Context
     */
    private static boolean isRetrySendState(final Context context)
    {
        long recordTime = SharedPreferencesUtils.getRetrySendLogStartTime(context);
        // clearRetryTime writes 0 and setRetryTime writes the wall-clock time, so any positive
        // value means a retry is pending.
        return recordTime > 0;
    }

    /**
     * リトライ送信を再開するかの判断関数
     *
     * @param context                      Context
     * @param prephoneState_state_modenum  前回の状態
     * @param postphoneState_state_modenum 現在の状態
     * @return リトライ再開ならtrue
     */
    private static boolean checkStartRetrySend(final Context context, int prephoneState_state_modenum,
        int postphoneState_state_modenum)
    {
        // A 4 or 9 in either the previous or the current state is enough, but a retry must also be
        // pending and the stored state must be UNKNOWN_JP_USER; JP_USER and NOT_JP_USER never
        // restart sending. Example: states 0 then 9, with a positive start time and
        // UNKNOWN_JP_USER stored, give true.
        boolean isStartRetrySend = false;

        // 状態でのリトライ再開判定
        if (((prephoneState_state_modenum == 4) || (prephoneState_state_modenum == 9) ||
            (postphoneState_state_modenum == 4) || (postphoneState_state_modenum == 9)) &&
            isRetrySendState(context) == true)
        {
            // リトライ送信状態になっている場合
            int state = getJpUserState(context);
            if (state == UNKNOWN_JP_USER)
            {
                isStartRetrySend = true;
            }
        }

        Log.d(TAG, "checkStartRetrySend(): " + isStartRetrySend);

        return isStartRetrySend;
    }

    /**
     * リトライ送信ブロードキャスト発信判定関数
     *
     * @param context                      Context
     * @param prephoneState_state_modenum  前回の状態
     * @param postphoneState_state_modenum 現在の状態
     * @return 送信イベントが発行された場合はtrue
     */
    public static boolean checkAndStartRetrySend(final Context context, int prephoneState_state_modenum,
        int postphoneState_state_modenum)
    {
        boolean isSend = false;
        // 再開処理への切り替え
        if (checkStartRetrySend(context, prephoneState_state_modenum, postphoneState_state_modenum) == true)
        {
            // setPackage limits delivery to receivers in this app's own package, which identify
            // the request by the "event" extra value resendlog_start. The stored state is not
            // changed here, so each qualifying transition sends again.
            Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
            intent.putExtra("event", "resendlog_start");
            intent.setPackage(context.getPackageName());
            SendBroadcastWrapper.sendBroadcast(context, intent);
            // 送信イベントを発行
            isSend = true;
        }

        Log.d(TAG, "checkAndStartRetrySend(): " + isSend);

        return isSend;
    }
}
