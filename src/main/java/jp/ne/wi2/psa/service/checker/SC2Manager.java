/*
 * Wraps the SC2 SDK in one shared instance that starts it up and holds the user ID, push token and
 * a pending visitor-ID renewal until start-up finishes. setup() calls SC2App.init, and that call
 * is asynchronous: its callback sets initialized and then replays what was stored. If no account
 * user ID exists, it replays a pending renewal. Otherwise it sends the stored user ID. Before
 * that, the public setters only store their values. Registering the user ID chains into sending
 * the push token, so the token reaches SC2 only once a user ID is set.
 */
package jp.ne.wi2.psa.service.checker;

import android.content.Context;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.MyStatus;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.obnotia.sc2.OnCompleteCallback;
import jp.obnotia.sc2.SC2App;
import jp.obnotia.sc2.logger.LogLevel;
import jp.obnotia.sc2.push.SC2Push;

public class SC2Manager {
    private static final String LOG_TAG = SC2Manager.class.getSimpleName();

    private static SC2Manager instance = new SC2Manager();

    /**
     * Written only by the init callback; while it is false, every public method stores its input
     * and returns.
     */
    private boolean initialized = false;
    /**
     * Set on each renewVisitorId call so that a call made before start-up can be replayed; cleared
     * once a renewal request is issued.
     */
    private boolean isRenewVisitorId = false;

    private String mUserId = "";
    private String mPushToken = "";

    private SC2Manager() {
    }

    public void setup(Context context) {
        // SC2 set log level
        SC2App.setLogLevel(LogLevel.VERBOSE);

        // SC2 初期化
        Log.d(LOG_TAG, "SC2 init");
        SC2App.init(context, ResourceUtil.getString(R.string.sc2_app_key), null, false, new OnCompleteCallback() {
            @Override
            public void onCompleted(boolean isNoticeSetted) {
                Log.d(LOG_TAG, "SC2 setup invoke = " + isNoticeSetted);
                initialized = true;

                // アカウント未設定なら保留中のビジターID更新を行う
                if (MyStatus.getInstance().getAccountUserId().isEmpty()) {
                    if (isRenewVisitorId) {
                        renewVisitorId(null);
                    }
                } else {
                    // ユーザID
                    if (!mUserId.isEmpty()) {
                        setUserId(mUserId);
                    }
                }
            }
        });
    }

    /**
     * Stores the ID even before start-up so that the init callback can send it later; an empty ID
     * is stored but never sent.
     */
    public void setUserId(String userId) {
        Log.d(LOG_TAG, "setUserId " + userId);
        mUserId = userId;
        if (!initialized) {
            return;
        }
        setUserId();
    }

    /**
     * A null userId renews without a user and forgets the stored ID. A userId different from the
     * stored one renews and then registers that ID. A userId equal to the stored one sends
     * nothing.
     */
    public void renewVisitorId(String userId) {
        Log.d(LOG_TAG, "renewVisitorId " + userId);

        isRenewVisitorId = true;
        if (!initialized) {
            return;
        }

        if (userId == null) {
            Log.d(LOG_TAG, "SC2 renewVisitorId = null");
            SC2App.renewVisitorId(null, new OnCompleteCallback() {
                @Override
                public void onCompleted(boolean b) {
                    Log.d(LOG_TAG, "SC2 renewVisitorId result=" + b);
                }
            });

            isRenewVisitorId = false;
            // Clearing the ID means a later setPushToken will not send the token until a user ID
            // is set again.
            mUserId = "";

        } else if (!mUserId.equals(userId)) {
            Log.d(LOG_TAG, "SC2 renewVisitorId = " + userId);
            // Final copy so that the anonymous callback can capture it.
            final String userId2 = userId;
            SC2App.renewVisitorId(userId2, new OnCompleteCallback() {
                @Override
                public void onCompleted(boolean b) {
                    // Runs after the renewal completes, so the new ID is registered, and the token
                    // then sent, against the renewed visitor.
                    setUserId(userId2);
                }
            });
            // Cleared as soon as the request is issued, without waiting for its result.
            isRenewVisitorId = false;
        }
    }

    public void setPushToken(String pushToken) {
        // The token itself is kept out of the log.
        Log.d(LOG_TAG, "setPushToken XXXXXXXX");
        mPushToken = pushToken;
        if (!initialized) {
            return;
        }
        // Without a user ID the token is only stored; the setUserId callback sends it later.
        if (!mUserId.isEmpty()) {
            setPushToken();
        }
    }

    private void setPushToken() {
        // Reached from the setUserId callback even when no token has arrived yet, so an empty
        // token is skipped.
        if (mPushToken.isEmpty()) {
            Log.d(LOG_TAG, "SC2 setPushToken token is empty.");
            return;
        }
        Log.d(LOG_TAG, "SC2 setPushToken = XXXXXXXX");
        SC2Push.setPushToken(mPushToken, new OnCompleteCallback() {
            @Override
            public void onCompleted(boolean b) {
                Log.d(LOG_TAG, "SC2 setPushToken result=" + b);
            }
        });
    }

    private void setUserId() {
        if (mUserId.isEmpty()) {
            return;
        }
        Log.d(LOG_TAG, "SC2 setUserId = " + mUserId);

        SC2App.setUserId(mUserId, new OnCompleteCallback() {
            @Override
            public void onCompleted(boolean b) {
                Log.d(LOG_TAG, "SC2 setUserId result=" + b);
                // Chained here so that the token is always sent after the user ID is registered,
                // never before.
                setPushToken();
            }
        });
    }

    public static SC2Manager getInstance() {
        return instance;
    }
}
