/*
 * Downloads the auto-log test file over HTTP on a background thread and reports timing and byte
 * counts to the inherited result listener. execute() starts the task on a shared thread pool, and
 * download() moves through choosing the URL, opening the connection, reading the response header
 * and reading the body. The listener is told when connection setup starts, when the header ends,
 * after each body chunk, and once at the end with a result code. Cancelling sets a flag that the
 * loop checks, and the task then reports through onCancelled.
 */
package com.lanretix.android.cheis.dl;

import android.net.TrafficStats;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.lanretix.android.cheis.crypt.EncryptedDataUtils;
import com.lanretix.android.cheis.debug.DebugConfig;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

public class DownloadFileAutoLogHttp extends DownloadFileAutoLog {

	private static final String TAG = "DownloadFileAutoLogHttp";

	/**
	 * There is one task per instance, and an AsyncTask can run only once, so each instance
	 * supports a single execute().
	 */
	private final DownloadFileTask mTask = new DownloadFileTask();

	private final int mConnectionTimeout;

	private final int mReadTimeout;

	/**
	 * Timeouts are matched by exact class name, so only this class counts as a timeout, not its
	 * subclasses.
	 */
	private static final String TIMEOUT_EXCEPTION_VALUE = "java.net.SocketTimeoutException";

	/**
	 * Both values are in milliseconds and go straight to HttpURLConnection, where 0 means no
	 * timeout.
	 */
	public DownloadFileAutoLogHttp(int connectionTimeout, int readTimeout) {
		Log.d(TAG, "DownloadFileAutoLogHttp(): connectionTimeout = " + connectionTimeout + " readTimeout = "
				+ readTimeout);

		this.mConnectionTimeout = connectionTimeout;
		this.mReadTimeout = readTimeout;
	}

	@Override
	public void execute() {
		Log.d(TAG, "execute()");
		// Runs on the shared cached pool rather than AsyncTask's default serial executor, so it is
		// not queued behind other tasks.
		mTask.executeOnExecutor(CommonUtils.COMMON_CACHED_THREAD_POOL);
	}

	@Override
	public void cancel() {
		Log.d(TAG, "cancel()");
		// Passing true interrupts the worker thread, and AsyncTask then calls onCancelled instead
		// of onPostExecute.
		mTask.cancel(true);
	}

	private class DownloadFileTask extends AsyncTask<String, Void, Integer> {

		/**
		 * Set only after a 200 response, and read by onCancelled to pick the code it reports.
		 */
		private boolean mConnection = false;

		private long mEndDownloadTime = 0;

		/**
		 * Holds the device-wide received byte total from TrafficStats, not the size of this file.
		 */
		private long mEndRxDataSize = 0;


		@Override
		protected Integer doInBackground(String... params) {
			Log.d(TAG, "DownloadFileTask::doInBackground()");
			Integer result = download();
			Log.d(TAG, "DownloadFileTask::doInBackground():" + result);
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			Log.d(TAG, "DownloadFileTask::onPostExecute(): result = " + result);
			if (mResultListener != null) {
				mResultListener.onEndTask(result, mEndDownloadTime, mEndRxDataSize);
			}
		}

		@Override
		protected void onCancelled() {
			Log.d(TAG, "DownloadFileTask::onCancelled()");
			if (mResultListener != null) {
				// 2 once the HTTP header was received, 1 before that
				if (mConnection) {
					mResultListener.onEndTask(2, mEndDownloadTime, mEndRxDataSize);
				} else {
					mResultListener.onEndTask(1, mEndDownloadTime, mEndRxDataSize);
				}
			}
		}

		private int download() {
			Log.d(TAG, "DownloadFileTask::download()");

			int result = 0;
			URL url = null;
			mEndDownloadTime = 0;
			mEndRxDataSize = 0;
			try {
				String urlStr = EncryptedDataUtils.getAutoLogServerMasterUrl();

				// A non-empty debug URL replaces the server URL.
				String debugDownloadUrl = DebugConfig.getAutoLogDownloadUrl();
				if (!TextUtils.isEmpty(debugDownloadUrl)) {
					urlStr = debugDownloadUrl;
				}
				if (urlStr == null) {
					Log.d(TAG, "DownloadFileTask::download(): Invalid URL");
					return -1;
				}

				url = new URL(urlStr);
			} catch (MalformedURLException e) {
				Log.e(TAG, "DownloadFileTask::download()", e);
				// Code 4 means a malformed URL, while -1 covers other setup failures.
				return 4;
			} catch (Exception e) {
				Log.e(TAG, "DownloadFileTask::download()", e);
				return -1;
			}

			HttpURLConnection urlConnection = null;
			try {
				urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
			} catch (IOException e) {
				Log.e(TAG, "DownloadFileTask::download()", e);
				return 3;
			}
			try {
				urlConnection.setRequestMethod("GET");
			} catch (ProtocolException e) {
				urlConnection.disconnect();
				Log.e(TAG, "DownloadFileTask::download()", e);
				return -1;
			}
			urlConnection.setRequestProperty("Cache-Control", "no-store");
			urlConnection.setConnectTimeout(mConnectionTimeout);
			urlConnection.setReadTimeout(mReadTimeout);

			if ( mResultListener != null ) {
				mResultListener.onStartTcpTlsSessionEstablishment(System.currentTimeMillis());
			}

			try {
				// The connection and TLS handshake happen inside this call, so the time taken here
				// spans them plus the header wait.
				int responseCode = urlConnection.getResponseCode();
				long endTime = System.currentTimeMillis();

				if (responseCode == HttpURLConnection.HTTP_OK) {
					if ( mResultListener != null ) {
						mResultListener.onEndHttpHeaderDownload(endTime, 0);
					}
					mConnection = true;
				} else {
					if ( mResultListener != null ) {
						// Header status 9 marks any non-200 response, and the raw HTTP status (for
						// example 404) becomes the task result.
						mResultListener.onEndHttpHeaderDownload(endTime, 9);
					}
					urlConnection.disconnect();
					Log.e(TAG, "DownloadFileTask::download(): Response code = " + responseCode);
					return responseCode;
				}
			} catch (IOException e) {
				urlConnection.disconnect();
				if (TIMEOUT_EXCEPTION_VALUE.equals(e.getClass().getName())) {
					result = 1;
					Log.e(TAG, "DownloadFileTask::download(): connection timeout", e);
					if ( mResultListener != null ) {
						// Status 1 reports a header timeout, and the end time is 0 because no
						// header arrived.
						mResultListener.onEndHttpHeaderDownload(0, 1);
					}
				} else {
					result = 3;
					Log.e(TAG, "DownloadFileTask::download()", e);
					if ( mResultListener != null ) {
						mResultListener.onEndHttpHeaderDownload(0, 9);
					}
				}
				return result;
			}

			// A cancel during header download returns 1, the same as the code onCancelled uses
			// before a connection.
			if (isCancelled()) {
				urlConnection.disconnect();
				Log.d(TAG, "DownloadFileTask::download(): connection canceled");
				return 1;
			}

			if ( mResultListener != null ) {
				// The start total is paired with mEndRxDataSize so the listener can take the
				// difference between them.
				mResultListener.onStartHttpBodyDownload(System.currentTimeMillis(), TrafficStats.getTotalRxBytes());
			}

			InputStream inputStream = null;
			try {
				inputStream = urlConnection.getInputStream();
			} catch (IOException e) {
				Log.e(TAG, "DownloadFileTask::download()", e);
				return 3;
			}

			byte[] tempBuffer = new byte[10240];
			int nBufReaded = 0;
			long nDownloadContentSize = 0;
			try {
				if (inputStream != null) {
					// Progress is cumulative: reads of 10240 then 4000 bytes report 10240 and then
					// 14240.
					while ((nBufReaded = inputStream.read(tempBuffer)) != -1) {
						if(isCancelled()) {
							Log.d(TAG, "DownloadFileTask::download(): download canceled");
							// Returns from inside the try still pass through finally, so the
							// stream is closed and the connection dropped on every exit.
							return 2;
						}
						nDownloadContentSize = nDownloadContentSize + nBufReaded;
						if ( mResultListener != null ) {
							mResultListener.onHttpBodyDownloading(nDownloadContentSize);
						}
					}
					Log.d(TAG, "DownloadFileTask::download(): contents size(complete) = " + nDownloadContentSize);
				} else {
					Log.e(TAG, "DownloadFileTask::download(): abort!");
					return -1;
				}
			} catch (IOException e) {
				if (TIMEOUT_EXCEPTION_VALUE.equals(e.getClass().getName())) {
					Log.e(TAG, "DownloadFileTask::download(): download timeout");
					return 2;
				} else {
					Log.e(TAG, "DownloadFileTask::download()", e);
					return 3;
				}
			} finally {
				// a failed close overrides the result of a completed download
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					if (TIMEOUT_EXCEPTION_VALUE.equals(e.getClass().getName())) {
						result = 2;
					} else {
						result = 3;
					}
					Log.e(TAG, "DownloadFileTask::download()", e);
				}
				urlConnection.disconnect();

				// The early returns in the read block leave result at 0, so the end stamps are
				// recorded on those exits too.
				if ( result == 0 ) {
					mEndDownloadTime = System.currentTimeMillis();
					mEndRxDataSize = TrafficStats.getTotalRxBytes();
				}
			}

			Log.d(TAG, "DownloadFileTask::download()");
			return result;
		}
	}
}
