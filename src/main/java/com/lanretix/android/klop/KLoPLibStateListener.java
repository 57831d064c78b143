/*
 * Keeps one process-wide registry of permission-state listeners, each tied to a package name, and
 * calls onChanged on those whose name matches the package passed to permissionStateChange. The
 * registry is a WeakHashMap, so a listener that nothing else references drops out without being
 * removed.
 */
package com.lanretix.android.klop;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

/*
 * 許諾状態の変更を通知する
 */
class KLoPLibStateListener {
    private static final String TAG = "KLoPLibStateListener";

    private static KLoPLibStateListener sInstance;

    private Context mContext;

    /* 許諾状態変更通知リスナー  */
    protected Map<KLoPLib.permissionStateListener, String> mPermissionStateListeners = new WeakHashMap<KLoPLib.permissionStateListener, String>();

    static KLoPLibStateListener getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new KLoPLibStateListener(context.getApplicationContext());
        }
        return sInstance;
    }

    private KLoPLibStateListener(Context context) {
        mContext = context;
    }

    /* 許諾状態変更を通知する */
    void permissionStateChange(String tag, int status) {
        Log.v(TAG, "permissionStateChange() packageName=" + tag);

        // Only listeners registered for exactly this package receive the status; a package with no
        // registered listener triggers no callback.
        for (KLoPLib.permissionStateListener listener : mPermissionStateListeners.keySet()) {
            if (tag.equals(mPermissionStateListeners.get(listener))) {
                Log.i(TAG, "permissionStateListener#onChanged() status=" + KLoPLib.statusCode(status) + " to=" + tag);
                listener.onChanged(status);
            }
        }
    }
}
