/*
 * Handles taps on local push notifications as an IntentService that works on its own background
 * thread. Two static factories build an explicit intent to this service, each carrying one of two
 * actions and the target URL as an extra. onHandleIntent dispatches by action; the Repro action
 * first reports the open to Repro when the intent has a "repro" extra. Both actions then open the
 * URL through an ACTION_VIEW activity start.
 */
package jp.ne.wi2.psa.background.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import io.repro.android.Repro;

import jp.ne.wi2.psa.common.log.Log;

/**
 * ローカルプッシュからの起動ボタンがタップされた時に、インテントを受け取って処理を実行するサービス。
 *
 */
public class LocalPushIntentService extends IntentService {
    private final String LOG_TAG = LocalPushIntentService.class.getSimpleName();

    //ローカルプッシュタップ時の起動ブロードキャストのアクション
    private static final String WICERT_LOCAL_PUSH_TAP = "wicert_local_push_Tap";
    private static final String REPRO_LOCAL_PUSH_TAP = "repro_local_push_Tap";

    //インテント引数
    private static final String LP_URL = "lp_url";

    /**
     * コンストラクタ
     */
    public LocalPushIntentService() {
        super("LocalPushIntentService");
    }

    /**
     * ローカルプッシュタップ時の起動ブロードキャストのインテント取得
     * @param context
     * @param url
     * @return
     */
    public static Intent startActionWicertPushTap(Context context, String url) {
        // The factories only build the intent; starting it, or wrapping it for a notification, is
        // left to the caller.
        Intent intent = new Intent(context, LocalPushIntentService.class);
        intent.setAction(WICERT_LOCAL_PUSH_TAP);
        intent.putExtra(LP_URL, url);
        return intent;
    }

    /**
     * ローカルプッシュタップ時の起動ブロードキャストのインテント取得
     * (Repro用のプッシュ作成)
     * @param context
     * @param url
     * @return
     */
    public static Intent startActionReproPushTap(Context context, String url) {
        // This factory does not add a "repro" extra, so open tracking in onHandleIntent happens
        // only if the caller puts that key on the intent.
        Intent intent = new Intent(context, LocalPushIntentService.class);
        intent.setAction(REPRO_LOCAL_PUSH_TAP);
        intent.putExtra(LP_URL, url);
        return intent;
    }

    /**
     * インテントの解析
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or an unknown action does nothing.
        if (intent != null) {
            final String action = intent.getAction();

            //WicertサーバーからのPush通知

            if (WICERT_LOCAL_PUSH_TAP.equals(action)) {
                final String paramUrl = intent.getStringExtra(LP_URL);
                handleActionWicertLocalPushTap(paramUrl);

            } else if (REPRO_LOCAL_PUSH_TAP.equals(action)) {
                final Bundle bundle = intent.getExtras();
                if (bundle != null && bundle.containsKey("repro")) {
                    Repro.trackNotificationOpened(bundle.getString("repro"));
                    Log.d(LOG_TAG," track notification opend. key = " + bundle.getString("repro") );
                }
                final String paramUrl = intent.getStringExtra(LP_URL);
                handleActionWicertLocalPushTap(paramUrl);
            }

        }
    }

    /**
     * ローカルプッシュをタップされた時に起動する処理<br>
     * URLの値をもとに、ブラウザまたはアプリを起動
     *
     * @param param ローカルプッシュ通知のURL
     */
    private void handleActionWicertLocalPushTap(String param) {
        // A null or empty URL is ignored; any other string is passed to Uri.parse without checks.
        if (param != null && param.length() > 0) {
            Uri uri = Uri.parse(param);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is needed because the activity is started from a Service context, which has
            // no task of its own.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            //500ms待機してから起動する
            try{Thread.sleep(500);}catch(InterruptedException e){ Log.d(LOG_TAG,"handleActionWicertLocalPushTap sleep error:" + e.getMessage());}

            startActivity(i);
        }
    }
}
