/*
 * Turns the outcome of a "battery" HTTP send into listener calls: status 200 deletes the sent
 * battery logs, and any other status or a transport failure is reported as a send error.
 */
package jp.galsanor.loco;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class BatteryCallback implements Callback {

    public final LocoResponseListener callbacks;

    public BatteryCallback(LocoResponseListener callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        ((LocoResponseHandler)callbacks).reportSendError("battery", e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.body() != null) {
            if (response.code() == 200) {
                ((LocoResponseHandler) callbacks).deleteSentLogs("battery");
                response.body().close();
            } else {
                // The error text joins the error-type header value and the status, so a 503
                // without that header gives "null :503".
                String errorCode = response.header("x-amzn-errortype");
                Exception error = new Exception(errorCode + " :" + response.code());
                ((LocoResponseHandler)callbacks).reportSendError("battery", error);
                response.body().close();
            }
        }
    }

}
