package jp.galsanor.loco;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The SDK's network layer: the online check, the authorisation that downloads master data, and the
 * five log uploads. Requests are JSON posts with the key in the "x-api-key" header: the app's API key
 * for the authorisation, the server's httpKey for uploads. The URLs come from urlSettings, whose
 * base URLs are built from the string resource loco_base_url.
 */
public class ConnectivityChecker {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /** BASE_URL_TYPE_API, BASE_URL_TYPE_LOGS and one ENDPOINT_*LOG path per log type. */
    public final Map<String, String> urlSettings = new HashMap<>();

    /** The response handler given to the last requestAuthorization; the upload callbacks report to it. */
    public LocoResponseListener listener;

    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    private String httpKey;

    public ConnectivityChecker(Context context) {
        final String base = context.getString(jp.ne.wi2.psa.R.string.loco_base_url);
        urlSettings.put("BASE_URL_TYPE_API", base + "api/");
        urlSettings.put("BASE_URL_TYPE_LOGS", base + "logs/");
        urlSettings.put("ENDPOINT_BEACONLOG", "beacon");
        urlSettings.put("ENDPOINT_BATTERYLOG", "battery");
        urlSettings.put("ENDPOINT_EVENTLOG", "event");
        urlSettings.put("ENDPOINT_REGIONLOG", "region");
        urlSettings.put("ENDPOINT_DEVICELOG", "device");
    }

    public static boolean isConnected(Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo network = (null != manager) ? manager.getActiveNetworkInfo() : null;
        return null != network && network.isConnected();
    }

    /** Replaces URL settings; null keeps the current ones. */
    public void configure(Map<String, String> networkParam) {
        if (null != networkParam) {
            urlSettings.putAll(networkParam);
        }
    }

    /** The key for uploads whose task was given none. */
    public void setHttpKey(String httpKey) {
        this.httpKey = httpKey;
    }

    /**
     * Asks the server for the key's settings and, when they changed since lastUpdate, the master
     * data. The answer reaches cb on the main thread through ResponseHandler.
     */
    public void requestAuthorization(LocoResponseListener cb, String apiToken, String lastUpdate, String requestType,
                                     String bundleId) {
        this.listener = cb;
        final Map<String, String> body = new HashMap<>();
        body.put("lastUpdate", lastUpdate);
        body.put("type", requestType);
        body.put("bundleId", bundleId);
        post(urlSettings.get("BASE_URL_TYPE_API") + "authorization", apiToken, body,
                new ResponseHandler(this, new Handler(Looper.getMainLooper())));
    }

    public void sendBeaconLogs(List<BeaconRssiRecord> logs, String requestKey, String bundleId) {
        sendLogs("ENDPOINT_BEACONLOG", logs, requestKey, bundleId, new BeaconCallback(listener));
    }

    public void sendBatteryLogs(List<BeaconBatteryRecord> logs, String requestKey, String bundleId) {
        sendLogs("ENDPOINT_BATTERYLOG", logs, requestKey, bundleId, new BatteryCallback(listener));
    }

    public void sendEventLogs(List<EventLogEntry> logs, String requestKey, String bundleId) {
        sendLogs("ENDPOINT_EVENTLOG", logs, requestKey, bundleId, new EventCallback2(listener));
    }

    public void sendRegionLogs(List<RegionLogEntry> logs, String requestKey, String bundleId) {
        sendLogs("ENDPOINT_REGIONLOG", logs, requestKey, bundleId, new RegionCallback(listener));
    }

    public void sendDeviceLogs(List<DeviceLogEntry> logs, String requestKey, String bundleId) {
        sendLogs("ENDPOINT_DEVICELOG", logs, requestKey, bundleId, new LocoHttpCallback(listener));
    }

    /** A 200 answer whose body is no master data: reported to the manager as error. */
    public void reportError(ErrorCode code, Exception e) {
        ((LocoResponseHandler) listener).manager.raiseError(code, e);
    }

    private void sendLogs(String endpoint, List<?> logs, String requestKey, String bundleId, Callback callback) {
        final Map<String, Object> body = new HashMap<>();
        body.put("bundleId", bundleId);
        body.put("logs", logs);
        post(urlSettings.get("BASE_URL_TYPE_LOGS") + urlSettings.get(endpoint), (null != requestKey) ? requestKey : httpKey,
                body, callback);
    }

    private void post(String url, String key, Map<String, ?> body, Callback callback) {
        final Request request = new Request.Builder().url(url).header("x-api-key", key)
                .post(RequestBody.create(gson.toJson(body), JSON)).build();
        client.newCall(request).enqueue(callback);
    }
}
