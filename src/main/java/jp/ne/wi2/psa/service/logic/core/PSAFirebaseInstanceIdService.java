/*
 * Turns Firebase Cloud Messaging token updates and incoming messages into API updates and system
 * notifications. A new token goes to SC2Manager, then to the device-update API together with the
 * current location-permission, GPS and notification state, and only on success is it registered
 * with Repro and AppsFlyer. An incoming message is first offered to Repro. If the app should
 * handle it, a message with notice_id becomes a rich notification that opens HomeActivity or a
 * LocalPushIntentService deep link, and any other message with a notification payload becomes an
 * SC2 notification. Both paths may start a timed beacon scan and fetch an optional image
 * synchronously before posting.
 */
package jp.ne.wi2.psa.service.logic.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import io.repro.android.Repro;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Random;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.background.service.LocalPushIntentService;
import jp.ne.wi2.psa.common.consts.REvent;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.DeviceUtil;
import jp.ne.wi2.psa.common.util.PermissionUtil;
import jp.ne.wi2.psa.common.util.ReproHelper;
import jp.ne.wi2.psa.common.util.StringUtil;
import jp.ne.wi2.psa.presentation.activity.home.HomeActivity;
import jp.ne.wi2.psa.service.beacon.BeaconManager;
import jp.ne.wi2.psa.service.facade.dto.regist.DeviceDto;
import jp.ne.wi2.psa.service.logic.api.MainThreadCallback;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;
import jp.ne.wi2.psa.service.marketing.SC2Manager;

import org.json.JSONObject;

public class PSAFirebaseInstanceIdService extends FirebaseMessagingService {
    private final String TAG = PSAFirebaseInstanceIdService.class.getSimpleName();


    /**
     * Keys of the data map in Repro pushes: "url" carries the deep link and "ble_stop_time" the
     * value passed to beaconScanStart, while "notice_id" both marks a message as a Repro push and
     * is forwarded to HomeActivity.
     */
    private final String KEY_TITLE = "title";
    private final String KEY_MESSAGE = "body";
    private final String KEY_IMAGE_URL = "image_url";
    private final String KEY_LINK_URL = "url";
    private final String KEY_TIME = "ble_stop_time";
    private final String KEY_NOTICE_ID = "notice_id";

    /* SC2のプッシュメッセージ*/
    private final String KEY_CLICK_URL = "click_url";
    /**
     * Read only in the SC2 branch, where they are copied into HomeActivity intent extras under the
     * same keys.
     */
    private final String KEY_EVENT = "event";

    /**
     * One instance is reused for every message; its next int serves as both the notification id
     * and the PendingIntent request code, so separate pushes normally get separate notifications
     * and FLAG_CANCEL_CURRENT does not replace an earlier push's tap intent.
     */
    private final Random mRandom = new Random();

    @Override
    public void onNewToken(final String pushToken) {

        // SC2にもセット
        SC2Manager.getInstance().setPushToken(pushToken);
        Log.d(TAG, "setPushToken." + pushToken);

        // The three permission states are folded by DeviceDto.getLocationService into the single
        // location-service value sent with the token.
        boolean coarseLocationStat =
                PermissionUtil.checkCoarseLocationPermissions(getApplicationContext());
        boolean fineLocationStat =
                PermissionUtil.checkLocationPermissions(getApplicationContext());
        boolean backgroundStat =
                PermissionUtil.checkBackgroundLocationPermissions(getApplicationContext());

        final String locationsService=
                DeviceDto.getLocationService(coarseLocationStat, fineLocationStat, backgroundStat);
        final boolean gpsIsOn = DeviceUtil.isGpsEnabled();
        final boolean pushIsOn = DeviceUtil.areNotificationsEnabled();

        // The call completes through MainThreadCallback; a failure is only logged, and in that
        // case neither Repro nor AppsFlyer receives the new token.
        ApiAccessorImpl.getInstance().callUpdateDeviceApi(
                new DeviceDto(pushToken, locationsService, gpsIsOn, pushIsOn)
                , new MainThreadCallback() {
            @Override
            public void onFail(Exception e) {
                Log.e(TAG, e.getMessage());

            }

            @Override
            public void onSuccess(JSONObject result) {

                Log.d(TAG, "success refresh fcm token");
                // Repro にもセット
                 Repro.setPushRegistrationID(pushToken);

                // AppsFlyer にもセット
                AppsFlyerLib.getInstance().updateServerUninstallToken( getApplicationContext(), pushToken);
            }
        });
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // プッシュ通知毎にidが必要なのでrandomなidを取得
        int id = mRandom.nextInt();

        // リモートメッセージ
        Map<String, String> data = remoteMessage.getData();

        // SDK側で処理するPUSHかどうか判定
        if (!Repro.applicationShouldHandlePushNotification(this, data)){
            // Repro's SDK shows this push itself, so returning here keeps the app from posting a
            // second notification for it.
            Log.d(TAG, "Ignore push notification: it will be handled by SDK: " + data.toString());
            return;
        }

        // RepronのPUSHかどうか判定
        if (data.containsKey(KEY_NOTICE_ID)){

            Log.d(TAG, "Mark push notification as received: " + data.toString());
            // The receipt is reported and tracked for every notice_id message, even when no
            // notification is posted later because both title and body are blank.
            Repro.markPushNotificationReceived(this, data);

            // repro計測送信
            ReproHelper.shared().track(REvent.Main.PUSH_NOTIFY_RECEIVED);

            // リッチ通知

            String message = "";
            // Empty defaults let the isEmpty and isNotBlank checks below treat absent keys as
            // missing text.
            String title = "";
            String notice_id = "";
            String deepLink = "";
            String deepLinkTxt = KEY_LINK_URL;

            if (data.containsKey(KEY_MESSAGE)) {
                message = data.get(KEY_MESSAGE);
                Log.d(TAG, "message" + message);
            }

            if (data.containsKey(KEY_TITLE)) {
                title = data.get(KEY_TITLE);
                Log.d(TAG, "title" + title);
            }

            // 通知ID
            if (data.containsKey(KEY_NOTICE_ID)) {
                notice_id = data.get(KEY_NOTICE_ID);
                Log.d(TAG, "notice_id = " + notice_id);
            }
                // 　Deeplink
            if (data.containsKey(deepLinkTxt)) {
                deepLink = data.get(deepLinkTxt);
                Log.d(TAG, "deepLink = " + deepLink);
            }

            // ビーコンスキャンストップ時間
            if (data.containsKey(KEY_TIME)) {
                // The raw string is passed on; parsing and range checks happen in beaconScanStart.
                String time = data.get(KEY_TIME);
                Log.d(TAG, "time : " + time);
                beaconScanStart(time);
            }

            // The bitmap stays null when there is no image_url or the download fails; any
            // exception is caught, so a bad URL or network error still produces a text-only
            // notification.
            Bitmap bitmap = null;
            try {
                // Image
                if(data.containsKey(KEY_IMAGE_URL)){
                    // The fetch goes through the Firebase Performance wrapper so the request is
                    // measured, and try-with-resources closes the stream; a failed cast of the
                    // content object is caught by the outer handler as well.
                    try (InputStream imageStream = (InputStream) FirebasePerfUrlConnection.getContent(new URL(data.get(KEY_IMAGE_URL)))) {
                        bitmap = BitmapFactory.decodeStream(imageStream);
                    }

                }
            }catch (Exception e){
                Log.e(TAG, e.getMessage());
            }

            Notification.BigPictureStyle style = null;

            if (bitmap != null) {

                // BigPictureStyle スタイル
                style = new Notification.BigPictureStyle();
                // Clearing the large icon in the expanded view keeps the picture from showing
                // twice once the notification is expanded.
                style.bigPicture(bitmap).bigLargeIcon((Bitmap) null);

            }

            // The Repro and SC2 branches use the same channel id and name resources, so both kinds
            // of push share one channel.
            String channelId = getString(R.string.repro_channel_id);
            String name = getString(R.string.repro_channel_name);
            Notification.Builder notificationBuilder =
                    new Notification.Builder(this)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setSmallIcon(R.mipmap.ic_notification)
                            // カスタムの通知ステータスバーアイコンとしてIconを指定
                            .setLargeIcon(bitmap)
                            // 画像を返す
                            .setStyle(style)

                            .setAutoCancel(true);



            if (!notice_id.isEmpty()){

                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra(KEY_NOTICE_ID, notice_id);
                // The Repro payload rides along in the tap intent so the handler that opens can
                // pass it on.
                String reproData = data.get("repro");
                if (reproData != null) {
                    intent.putExtra("repro", reproData);
                }
                // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions, and
                // the random id as request code keeps intents of different pushes apart.
                PendingIntent reproDetailsPendingIntent =
                        PendingIntent.getActivity(this, id, intent,
                                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
                notificationBuilder.setContentIntent(reproDetailsPendingIntent);

            }else if (!deepLink.isEmpty()){

                // Here the tap starts a service with the deep link instead of opening an activity
                // directly.
                Intent intent = LocalPushIntentService.startActionReproPushTap(this, deepLink);
                String reproData = data.get("repro");
                if (reproData != null) {
                    intent.putExtra("repro", reproData);
                }
                PendingIntent reproDetailsPendingIntent =
                        PendingIntent.getService(this, id, intent,
                                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
                notificationBuilder.setContentIntent(reproDetailsPendingIntent);
            }

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationBuilder.setChannelId(channelId);

            // Create a Notification Channel Group (for grouped cards in
            // settings) and a Notification Channel.
            NotificationChannel groupChannel = null;
                // The group and channel are created again for every message; for an id that
                // already exists, Android keeps the channel and ignores the repeated creation
                // apart from name updates.
                groupChannel =
                        new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
            NotificationChannelGroup group =
                    new NotificationChannelGroup(channelId, name);
            notificationBuilder.setGroup(group.getId());
            notificationBuilder.setGroupSummary(true);
            groupChannel.setGroup(group.getId());
            notificationManager.createNotificationChannelGroup(group);
            notificationManager.createNotificationChannel(groupChannel);

            // 画面に Push通知を表示する為に必要なコード
            if (StringUtil.isNotBlank(title) || StringUtil.isNotBlank(message)) {
                Log.d(TAG, "Repro PUSH通知");
                notificationManager.notify(id, notificationBuilder.build());
            }




            // SoftCate2経由のプッシュ受信時
        }else if(remoteMessage.getNotification() != null){

            // Reached only for messages without notice_id that carry a notification payload;
            // messages with neither are dropped without a notification.
            Bitmap bitmap = null;

            if (data.containsKey(KEY_TIME)) {
                String time = data.get(KEY_TIME);
                Log.d(TAG, "time : " + time);
                beaconScanStart(time);
            }

            try {
                // Image
                if(remoteMessage.getNotification().getImageUrl() != null){
                    try (InputStream imageStream = (InputStream) FirebasePerfUrlConnection.getContent(new URL(remoteMessage.getNotification().getImageUrl().toString()))) {
                        bitmap = BitmapFactory.decodeStream(imageStream);
                    }
                }
            }catch (Exception e){
                Log.e(TAG, e.getMessage());
            }

            // Unlike the Repro branch, no BigPictureStyle is applied, so the image is shown only
            // as the large icon.
            Notification.Builder pushcateBuilder =
                    new Notification.Builder(this)
                            .setContentTitle(remoteMessage.getNotification().getTitle())
                            .setContentText(remoteMessage.getNotification().getBody())
                            .setSmallIcon(R.mipmap.ic_notification)
                            // カスタムの通知ステータスバーアイコンとしてIconを指定
                            .setLargeIcon(bitmap)
                            .setAutoCancel(true);

            NotificationManager soft_notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String SC2_channelId = getString(R.string.repro_channel_id);
            String SC2_name = getString(R.string.repro_channel_name);
            pushcateBuilder.setChannelId(SC2_channelId);

            NotificationChannel SC2_GroupChannel = null;
            SC2_GroupChannel =
                    new NotificationChannel(SC2_channelId, SC2_name, NotificationManager.IMPORTANCE_HIGH);
            NotificationChannelGroup SC2_Group =
                    new NotificationChannelGroup(SC2_channelId, SC2_name);
            pushcateBuilder.setGroup(SC2_Group.getId());
            pushcateBuilder.setGroupSummary(true);
            SC2_GroupChannel.setGroup(SC2_Group.getId());
            soft_notificationManager.createNotificationChannelGroup(SC2_Group);
            soft_notificationManager.createNotificationChannel(SC2_GroupChannel);


            // Without click_url no content intent is set, so tapping this notification opens
            // nothing.
            if (remoteMessage.getData().containsKey(KEY_CLICK_URL)){
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra(KEY_CLICK_URL, remoteMessage.getData().get(KEY_CLICK_URL));
                if (remoteMessage.getData().containsKey(KEY_EVENT)) {
                    intent.putExtra(KEY_EVENT, remoteMessage.getData().get(KEY_EVENT));
                }
                PendingIntent softcatePendingIntent =
                        PendingIntent.getActivity(this, id, intent,
                                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
                pushcateBuilder.setContentIntent(softcatePendingIntent);
            }
            Log.d(TAG, "SC2 PUSH通知");
            // Posted unconditionally, unlike the Repro branch, which requires a non-blank title or
            // body.
            soft_notificationManager.notify(id, pushcateBuilder.build());


        }

    }


    /**
     * Starts a beacon scan for the pushed stop time: "30" calls scanStart(30), while "0", "-5" and
     * blank do nothing, and "abc" only logs the NumberFormatException.
     */
    private void beaconScanStart(String time){

        if (StringUtil.isBlank(time)) {
            return;
        }

        try {
            final int stopTime = Integer.parseInt(time);
            if (stopTime > 0) {
                // The scan is posted to the main looper so scanStart runs on the main thread
                // instead of the messaging thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BeaconManager.getInstance().scanStart(stopTime);
                    }
                });
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, e.getMessage());
        }
    }



}
