/*
 * Answers connectivity questions through ConnectivityManager and probes real internet reachability
 * over a chosen network. The three status checks look only at the active network; getWiFiSocket
 * searches all networks for a Wi-Fi one, and isInternetReachable sends one HTTP request bound to
 * the network it is given and inspects the reply.
 */
package jp.ne.wi2.psa.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import androidx.annotation.Nullable;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.SocketFactory;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.log.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * ネットワーク関係
 *
 */
public class NetworkUtil {
	private static final String LOG_TAG = "NetworkUtil";

	/**
	 * インターネットに接続しているかかを返します。
	 * @return true 接続してる false 接続してない
	 */
	public static final boolean isConnectedNetwork(){
		Context ctxt =  PSAApp.getInstance().getApplicationContext();
		ConnectivityManager cm = (ConnectivityManager)ctxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if(info != null){
			// Only a fully connected active network counts; one that is still connecting gives
			// false here.
			return info.isConnected(); // true or false
		}
		return false;
	}

	/**
	 * モバイルネットワークに接続しているかを返します。
	 * @return true 接続してる false 接続していない
	 */
	public static boolean isMobileConneted() {
		ConnectivityManager cm = (ConnectivityManager)PSAApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = cm.getActiveNetworkInfo();
		if(info != null){
        	// Decided solely by the active network's type, so with no active network, or an active
        	// network of another type such as Wi-Fi, the result is false.
        	if(info.getType() == ConnectivityManager.TYPE_MOBILE){
        		// 4G接続
        		return true;
        	}
        }

		return false;
	}

	/**
	 * Wifiに接続しているかを返します。
	 * @return true 接続してる false 接続していない
	 */
	public static boolean isWiFiConneted() {
		ConnectivityManager cm = (ConnectivityManager)PSAApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = cm.getActiveNetworkInfo();
		if(info != null){
        	// Same rule as isMobileConneted but for TYPE_WIFI; a non-Wi-Fi active network gives
        	// false even if Wi-Fi is also up.
        	if(info.getType() == ConnectivityManager.TYPE_WIFI){
        		// wifi接続
        		return true;
        	}
        }

		return false;
	}

	/**
	 * WifiのSocketFactoryを取得
	 *
	 */
	@Nullable
	public static SocketFactory getWiFiSocket(){
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) PSAApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			Network[] nwArray = connectivityManager.getAllNetworks();
			// Returns the socket factory of the first network with Wi-Fi transport in the order
			// ConnectivityManager lists them; null when none has it, when capabilities are
			// unavailable, or when an exception is thrown and logged.
			for (Network nw : nwArray) {
				Log.d(LOG_TAG, nw.toString());
				NetworkCapabilities nwCap = connectivityManager.getNetworkCapabilities(nw);
				if (nwCap != null) {
					boolean isWifi = nwCap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
					if (isWifi) {
						return nw.getSocketFactory();
					}
				}
			}
		}
		catch( Exception e ){
			Log.e(LOG_TAG, "getWiFiSocket() 例外", e);
		}
		return null;
	}

	/**
	 * インターネットに接続されているか確認
	 * インターネットに接続されている場合のみtrue
	 * @param network wifiのネットワーク
	 * @return true:インターネットに接続されている
	 */
	public static boolean isInternetReachable(Network network) {
		OkHttpClient httpClient;
		Response response = null;
		try {
			OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
			// Binding the socket factory sends the probe over the given network regardless of
			// which network is the default; a null network throws here and ends in the catch,
			// giving false.
			httpClientBuilder.socketFactory(network.getSocketFactory());
			// Each phase gets a 3-second limit, and redirects are not followed, so a server
			// answering with a redirect yields its 3xx status and fails the 200 check below.
			httpClient = httpClientBuilder
					.connectTimeout(3, TimeUnit.SECONDS)
					.readTimeout(3, TimeUnit.SECONDS)
					.writeTimeout(3, TimeUnit.SECONDS)
					.followRedirects(false)
					.build();

			Request request = new Request.Builder()
					.url(ResourceUtil.getString(R.string.check_reachable_domain))
					.build();

			response = FirebasePerfOkHttpClient.execute(httpClient.newCall(request));
			String body = "";
			int status = response.code();
			if (null != response.body()) {
				// string() reads the whole body, which the exact comparison below needs; only its
				// length is logged.
				body = response.body().string();
			}
			Log.d(LOG_TAG, String.format(Locale.getDefault(), "isCaptivePortal: status=%d body=%d", status, body.length()));
			// Reachable only for status 200 with the body exactly "Microsoft NCSI"; any other
			// status, a different or empty body, or a timeout gives false.
			if (status == 200 && body.equals("Microsoft NCSI")) {
				Log.d(LOG_TAG, "isInternetReachable: インターネット疎通OK");
				return true;
			}
			Log.e(LOG_TAG, "isInternetReachable: インターネット疎通NG");
			return false;
		} catch (Exception e) {
			Log.e(LOG_TAG, "isInternetReachable: インターネット疎通NG(例外)", e);
			return false;
		} finally {
			// Runs on every path, including after a return, so body and response are closed
			// whether the probe passed, failed or threw.
			if (null != response) {
				if (null != response.body()) {
					response.body().close();
					Log.d(LOG_TAG, "isInternetReachable: response.body() closed");
				}
				response.close();
				Log.d(LOG_TAG, "isInternetReachable: response closed");
			}
		}
	}
}
