/*
 * Maps the result of a "beacon" HTTP send onto the listener: a 200 response deletes the sent
 * beacon logs, while other statuses and transport failures become send errors tagged "beacon".
 */
package jp.galsanor.loco;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class BeaconCallback implements Callback {

    public final LocoResponseListener callbacks;

    public BeaconCallback(LocoResponseListener callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        ((LocoResponseHandler)callbacks).reportSendError("beacon", e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // With a null body neither branch runs, so the listener hears nothing about that response.
        if (response.body() != null) {
            if (response.code() == 200) {
                ((LocoResponseHandler) callbacks).deleteSentLogs("beacon");
                response.body().close();
            } else {
                String errorCode = response.header("x-amzn-errortype");
                // The error text is the header value, a space, a colon and the status code.
                Exception error = new Exception(errorCode + " :" + response.code());
                ((LocoResponseHandler)callbacks).reportSendError("beacon", error);
                response.body().close();
            }
        }
    }

}
