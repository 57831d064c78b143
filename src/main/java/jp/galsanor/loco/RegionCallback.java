/*
 * Reports the result of a "region" log send: a 200 response deletes the sent region logs, while
 * other statuses and transport failures become send errors tagged "region".
 */
package jp.galsanor.loco;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class RegionCallback implements Callback {

    public final LocoResponseListener callbacks;

    public RegionCallback(LocoResponseListener callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * With no response at all, the IOException itself is reported as the error.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        ((LocoResponseHandler)callbacks).reportSendError("region", e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (response.body() != null) {
            if (response.code() == 200) {
                ((LocoResponseHandler) callbacks).deleteSentLogs("region");
                // Closing the body on each branch returns the connection to OkHttp.
                response.body().close();
            } else {
                String errorCode = response.header("x-amzn-errortype");
                Exception error = new Exception(errorCode + " :" + response.code());
                ((LocoResponseHandler)callbacks).reportSendError("region", error);
                response.body().close();
            }
        }
    }

}
