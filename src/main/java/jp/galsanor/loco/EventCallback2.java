/*
 * Reports the result of an "event" HTTP send to the listener: a 200 response deletes the sent
 * event logs, and any other status or an IOException is passed on as an "event" send error.
 */
package jp.galsanor.loco;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class EventCallback2 implements Callback {

    public final LocoResponseListener callbacks;

    public EventCallback2(LocoResponseListener callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        ((LocoResponseHandler)callbacks).reportSendError("event", e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.body() != null) {
            if (response.code() == 200) {
                ((LocoResponseHandler) callbacks).deleteSentLogs("event");
                response.body().close();
            } else {
                String errorCode = response.header("x-amzn-errortype");
                // A 404 whose error-type header is "X" produces the message "X :404".
                Exception error = new Exception(errorCode + " :" + response.code());
                ((LocoResponseHandler)callbacks).reportSendError("event", error);
                response.body().close();
            }
        }
    }

}
