/*
 * Handles the HTTP response of a file download and saves the body to wifi_config.profile in the
 * app files directory, reporting through onSuccess or onFail. On a 401 or 403 it reissues the
 * access token through ApiAccessorImpl and enqueues a new request built from baseUrl with this
 * same callback; tokenRenewed allows that retry only once. setGetFileRequestParam must be called
 * before the first response, since the retry reads baseUrl.
 */
package jp.ne.wi2.psa.service.logic.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.service.facade.dto.regist.AccessTokenDto;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;
import jp.ne.wi2.psa.service.logic.vo.api.AccessTokenVo;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class FileGetCallback implements Callback {
    private static final String LOG_TAG = "FileGetCallback";
    private String baseUrl = null;
    /**
     * Set only after a successful token reissue and cleared by the next response, so a retried
     * request that again gets 401 or 403 fails instead of retrying again.
     */
    private volatile boolean tokenRenewed = false;

    public abstract void onSuccess();

    public abstract void onFail(final Exception e);



    @Override
    public void onFailure(final Call call, final IOException e) {
		runOnUiThread(new Runnable() {
			public void run() {
                e.printStackTrace();
                onFail(e);
			}
		});
	}

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // string() reads the whole body and closes it, so the entire file is held in memory as
        // text before anything is written.
        final String data = response.body().string();
        final int code = response.code();

        Log.d(LOG_TAG, PSAApp.getContext().getFilesDir() + "/wifi_config.profile");
        Log.d(LOG_TAG, String.valueOf(data.length()));
        Log.d(LOG_TAG, String.valueOf(code));

        // Read and reset first, so the retry flag applies to exactly one following response.
        final boolean renewed = tokenRenewed;
        tokenRenewed = false;
        // A 401 or 403 on the first try starts a token reissue; e.g. a 401 after a reissue falls
        // to the next branch and fails with "FileGetException 401 Error".
        if ((code == 401 || code == 403) && !renewed) {
            final ApiAccessorImpl apiAccessor = ApiAccessorImpl.getInstance();
            AccessTokenDto accessTokenDto = new AccessTokenDto();
            accessTokenDto.setPrefAccessTokenParam();
            final FileGetCallback callback = this;
            apiAccessor.callCreateAccessTokenApi(accessTokenDto, new MainThreadCallback() {
                @Override
                public void onFail(Exception e) {
                    FileGetCallback.this.onFail(e);
                }

                @Override
                public void onSuccess(JSONObject response) {
                    AccessTokenVo accessTokenVo = new AccessTokenVo(response);
                    // Only response code "201" counts as a successful reissue; the token data is
                    // updated before the request is rebuilt from baseUrl.
                    if ("201".equals(accessTokenVo.getResponse_code())) {
                        accessTokenVo.updateTokenData();
                        tokenRenewed = true;
                        // Passes this same callback, so the retried response comes back through
                        // onResponse with tokenRenewed set.
                        Call callGetFile = apiAccessor.getOkHttpClient().newCall(apiAccessor.createGetFileRequest(baseUrl));
                        FirebasePerfOkHttpClient.enqueue(callGetFile, callback);
                    } else {
                        onFail(new Exception("AccessToken再発行失敗"));
                    }
                }
            });

            // Returns without touching the file; the outcome arrives later through the retry or
            // onFail.
            return;
        } else if (!response.isSuccessful()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    onFail(new Exception("FileGetException " + code + " Error"));
                }
            });
            return;
        }

        // The write runs inside the posted Runnable on the main thread, so onSuccess follows a
        // completed write and onFail receives any I/O error.
        runOnUiThread(new Runnable() {
            public void run() {
                try {

                    // Overwrites any earlier profile; the finally block closes the stream even
                    // when write or flush throws.
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                            new FileOutputStream(PSAApp.getContext().getFilesDir() + "/wifi_config.profile"));
                    try {
                        // Writes the UTF-8 bytes of the decoded string, not the raw response
                        // bytes.
                        bufferedOutputStream.write(data.getBytes("UTF-8"));
                        bufferedOutputStream.flush();
                    } finally {
                        bufferedOutputStream.close();
                    }

                    onSuccess();

                } catch (FileNotFoundException e) {
                    Log.e(LOG_TAG, "FileNotFound" + PSAApp.getContext().getFilesDir() + "/wifi_config.profile", e);
                    onFail(e);
                } catch(Exception e) {
                    Log.e(LOG_TAG, "Failed File Output", e);
                    onFail(e);
                }
            }
        });
    }

    /**
     * Stores the value passed to createGetFileRequest on a retry; it is not read anywhere else.
     */
    public void setGetFileRequestParam(String method) {
        this.baseUrl = method;
    }

	/**
	 * メインスレッドにRunnableをポスティング
	 * @param action
	 */
	private void runOnUiThread(Runnable action) {
        // Posts to the main looper, so the action runs later on the main thread even when called
        // from it.
        new Handler(Looper.getMainLooper()).post(action);
	}
}
