package jp.ne.wi2.psa.presentation.fragment.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that handles its messages on the main looper through processMessage. A message that
 * arrives while the fragment is not resumed (paused, or not yet started) is kept and handled once
 * it is resumed, so processMessage can always use the activity and commit fragment transactions.
 */
public abstract class BaseHandlerFragment extends Fragment {

    private final List<Message> pendingMessages = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (isResumed()) {
                processMessage(msg);
            } else {
                pendingMessages.add(Message.obtain(msg));
            }
        }
    };

    public void sendMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    public abstract void processMessage(Message msg);

    @Override
    public void onResume() {
        super.onResume();
        while (!pendingMessages.isEmpty() && isResumed()) {
            Message msg = pendingMessages.remove(0);
            processMessage(msg);
            msg.recycle();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        pendingMessages.clear();
    }
}
