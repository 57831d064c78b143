/*
 * Receives the result of an OkHttp upload and passes it to the listener, which must be a
 * LocoResponseHandler, under the "device" log type.
 */
package jp.galsanor.loco;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class LocoHttpCallback implements Callback {

    public final LocoResponseListener listener;

    public LocoHttpCallback(LocoResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        ((LocoResponseHandler) listener).reportSendError("device", e);
    }

    @Override
    public final void onResponse(Call call, Response response) {
        // A response without a body is ignored. A non-200 code reports the x-amzn-errortype header
        // and the status. A 200 deletes the sent device logs.
        if (response.body() != null) {
            if (response.code() != 200) {
                ((LocoResponseHandler) listener).reportSendError("device", new Exception(response.header("x-amzn-errortype") + " :" + response.code()));
                response.body().close();
                return;
            }

            ((LocoResponseHandler) listener).deleteSentLogs("device");
            response.body().close();
        }
    }
}
