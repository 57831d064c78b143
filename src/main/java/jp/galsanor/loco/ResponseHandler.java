/*
 * Receives the HTTP response of a configuration fetch and posts the outcome as a task to the given
 * Handler, so follow-up work runs on that Handler's thread rather than on OkHttp's callback
 * thread. A 200 body is parsed to choose between a full task and a key-only task, while 304 and
 * other statuses each post their own task.
 */
package jp.galsanor.loco;

import android.os.Handler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通信のレスポンスを処理するクラスです。
 *
 */
public final class ResponseHandler implements Callback {

    public final Handler handler;
    public final ConnectivityChecker owner;

    public ResponseHandler(ConnectivityChecker owner, Handler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        final String message = e.getMessage();
        e.printStackTrace();
        // The exception message, which may be null, is posted as an error task.
        handler.post(new ErrorEventTask(this, message));
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {

        if (response.body() != null) {

            final int code = response.code();

            switch (code) {
                case 200:
                    // string() reads the whole body once, and that single copy is what the posted
                    // task receives.
                    final String message = response.body().string();
                    response.body().close();
                    try {
                        // The full path is taken only when the payload has "clusters". A payload
                        // without it, such as {"payload":{}}, takes the key-only path, and a
                        // missing payload or invalid JSON lands in the catch.
                        JSONObject json = (new JSONObject(message)).getJSONObject("payload");
                        if(json.has("clusters")) {
                            handler.post(new NormalEventTask(this, message));
                        }else{
                            handler.post(new KeyOnlyEventTask(this, message));
                        }
                    } catch (JSONException e) {
                        // A parse failure is reported to the checker and also posted as an
                        // error-message task carrying the raw body.
                        owner.reportError(ErrorCode.BCLERROR_JSONPARSE, e);
                        handler.post(new ErrorMessageTask(this, message));
                        e.printStackTrace();
                    }
                    break;
                // The body of a 304 response is posted as read, without any parsing.
                case 304:
                    final String body = response.body().string();
                    handler.post(new NotModifiedEventTask(this, body));
                    break;
                // Any status other than 200 or 304 sends the raw body text to the listener through
                // ErrorNotifier.
                default:
                    final String responseMessage = response.body().string();
                    handler.post(new ErrorNotifier(this, responseMessage));
                    break;
            }
        }
    }

}
