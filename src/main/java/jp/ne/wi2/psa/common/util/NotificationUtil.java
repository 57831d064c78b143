/*
 * Builds and posts the app's notifications: the ongoing notification for a foreground service,
 * local pushes for spot, VPN and wi-cert events, a reboot notice and two stamp pushes. Each path
 * registers a NotificationChannel with the NotificationManager and then posts a notification built
 * for that channel, using a fixed resource id as the notification id so a newer push of the same
 * kind replaces the older one. Taps reopen SplashActivity with an extra marking the source, except
 * the wi-cert push, which starts LocalPushIntentService. Spot and VPN pushes also depend on the
 * SETTING_NOTIFICATION flag written by MyStatus.setNotification.
 */
package jp.ne.wi2.psa.common.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.background.service.LocalPushIntentService;
import jp.ne.wi2.psa.presentation.activity.home.SplashActivity;
import jp.ne.wi2.psa.service.logic.vo.api.PoikatsuStampVo;

/**
 * 通知関連<br>
 * Notificationと名前かぶっているのでわかりづらい
 *
 */
public class NotificationUtil {
    /**
     * フォアグランドサービス用のノーティフィケーションオブジェクトを作成して返す。
     * @return フォアグランドサービス用のノーティフィケーションオブジェクト
     */
    public static Notification getNotification(Context context) {
        final NotificationManager notificationManager
                = ContextCompat.getSystemService(context, NotificationManager.class);

        // The channel is created on every call; for an id that already exists Android keeps the
        // importance and sound already set, so changing them here needs a new channel id.
        NotificationChannel channel = new NotificationChannel(
                ResourceUtil.getString(R.string.foreground_channel_id_v2),
                ResourceUtil.getString(R.string.foreground_channel_name),
                NotificationManager.IMPORTANCE_LOW
        );
        // Low importance, no sound and a single zero-length vibration keep the ongoing
        // notification quiet; VISIBILITY_SECRET below hides it on the lock screen.
        channel.setVibrationPattern(new long[]{ 0 });
        channel.setShowBadge( false );
        channel.enableVibration( true );
        channel.setSound( null, null );
        notificationManager.createNotificationChannel(channel);

        Notification.Builder builder = new Notification.Builder(context, context.getString(R.string.foreground_channel_id_v2));
        builder
                .setContentTitle(context.getString(R.string.foreground_content_title))
                .setContentText(context.getString(R.string.foreground_content_text))
                .setSmallIcon(R.mipmap.ic_notification)
                .setChannelId(context.getString(R.string.foreground_channel_id_v2))
                .setVisibility(Notification.VISIBILITY_SECRET)
        ;
        Notification notification = builder.build();
        Intent notificationIntent = new Intent(context, SplashActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The tap target is attached to the built object rather than through the builder;
        // CLEAR_TOP with SINGLE_TOP reuses an existing SplashActivity at the top of its task
        // instead of stacking another.
        notification.contentIntent = PendingIntent.getActivity( context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE );

        return notification;
    }

    /**
     * ローカルPush
     * @param cechannel wi2スポットのECID
     * @param ssid      wi2スポットのSSID
     * @param pushType  通知の種類
     */
    public static void sendLocalPush( String cechannel, String ssid, final int pushType ){
        // The wi-cert push is shown even when the user turned notifications off; the other types
        // need SETTING_NOTIFICATION, which defaults to true.
        Context context = PSAApp.getContext();

        // 通知設定がONの場合 または wi-cert認証の場合に通知
        if( R.integer.local_push_wicert == pushType ||
            PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SETTING_NOTIFICATION", true)) {
            // 通知タイトル
            String title;

            // 通知テキスト
            String text;

            // 通知を出すときのIntent
            PendingIntent activityIntent;
            String channelId, name;
            // pushType is matched against the R.integer resource identifiers themselves, so
            // callers must pass those constants, not the integer values they define; any other
            // value returns without posting.
            switch (pushType) {
                case R.integer.local_push_spot:
                    // cechannel fills the format placeholder in the spot text; the VPN case below
                    // uses neither cechannel nor ssid.
                    text   = String.format(context.getString(R.string.spot_localpush_content_text), cechannel);
                    title = context.getString(R.string.spot_localpush_content_title);
                    channelId = context.getString(R.string.spot_localpush_channel_id);
                    name = context.getString(R.string.spot_localpush_channel_name);
                    activityIntent = null;
                    break;
                case R.integer.local_push_vpn:
                    text   = context.getString(R.string.vpn_localpush_sub_text);
                    title = context.getString(R.string.vpn_localpush_content_text);
                    channelId = context.getString(R.string.vpn_localpush_channel_id);
                    name = context.getString(R.string.vpn_localpush_channel_name);
                    activityIntent = null;
                    break;
                case R.integer.local_push_wicert:
                    // Request code pushType with FLAG_UPDATE_CURRENT means a later wi-cert push
                    // updates the extras of the existing PendingIntent, so a tap acts on the most
                    // recent ssid.
                    activityIntent = PendingIntent.getService(context, pushType,
                            LocalPushIntentService.startActionWicertPushTap(context, ssid),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    // wi-cert認証
                    text   = context.getString(R.string.wicert_localpush_sub_text);
                    title = String.format(context.getString(R.string.wicert_localpush_content_text), cechannel);
                    channelId = context.getString(R.string.wicert_localpush_channel_id_v2);
                    name = context.getString(R.string.wicert_localpush_channel_name);
                    break;
                default:
                    return;
            }
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            Uri soundUri = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );

            // High importance with the default notification sound and vibration off; as with the
            // foreground channel, an existing channel keeps its earlier sound and importance.
            NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(false);
            channel.setSound(soundUri, null );
            channel.setShowBadge( false );

            notificationManager.createNotificationChannel(channel);

            // Each push type gets its own group, named after its channel id.
            Notification.Builder notify = new Notification.Builder(context, channelId).setGroup( channelId );
            notify.setContentTitle(title)
                  .setContentText(text)
                  .setSmallIcon(R.mipmap.ic_notification)
                  .setContentIntent(activityIntent)
                  .setAutoCancel(true);

            // Only security-mode users get the large icon; otherwise the builder is left without
            // one.
            Bitmap largeIcon = getNotificationLargeIcon();
            if (largeIcon != null) {
                notify.setLargeIcon(largeIcon);
            }

            // Using pushType as the id means one visible notification per type; a second spot push
            // replaces the first.
            notificationManager.notify(pushType, notify.build());
        }

    }

    public static void sendBootLocalPush(){
        final Context context = PSAApp.getContext();

        // 通知タイトル
        String title = ResourceUtil.getString(R.string.reboot_localpush_content_text);

        // 通知テキスト
        String text = ResourceUtil.getString(R.string.reboot_localpush_sub_text);

        // Built without a channel in the constructor; setChannelId below supplies it before build,
        // without which Android 8 and later would not show the notification.
        Notification.Builder notify = new Notification.Builder(context);

        notify.setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.mipmap.ic_notification)
                .setAutoCancel(true);

        // 通知を出すときのIntent
        Intent intent = new Intent(context, SplashActivity.class);
        // The REBOOT_APP extra marks intents that come from this notification.
        intent.putExtra( "REBOOT_APP", true );

        // The reboot resource id serves both as the PendingIntent request code and as the
        // notification id, keeping this intent apart from the other activity PendingIntents
        // created here with other request codes.
        PendingIntent activityIntent = PendingIntent.getActivity(context, R.integer.local_push_reboot, intent, PendingIntent.FLAG_IMMUTABLE);
        notify.setContentIntent(activityIntent);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = context.getString(R.string.reboot_localpush_channel_id);
        notify.setChannelId(channelId);
        // Nothing overrides this channel's sound or vibration, so it keeps what a new
        // NotificationChannel starts with.
        NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.reboot_localpush_channel_name), NotificationManager.IMPORTANCE_HIGH);
        notify.setGroupSummary(true);

        notificationManager.createNotificationChannel(channel);
        notificationManager.notify(R.integer.local_push_reboot, notify.build());

    }

    public static void sendPoikatsuLocalPush(PoikatsuStampVo.PushType type){
        final Context context = PSAApp.getContext();

        // 通知設定に関わらず常に表示

        // channel
        String channelId = context.getString(R.string.poikatsu_localpush_channel_id);
        String channelName = context.getString(R.string.poikatsu_localpush_channel_name);

        // text等
        String title = "";
        String subTxt = "";
        // Only FIRST and FULL produce a push; any other PushType returns before a channel is
        // created.
        switch (type){
            case FIRST:
                title = context.getString(R.string.poikatsu_localpush_first_title_text);
                subTxt = context.getString(R.string.poikatsu_localpush_first_sub_text);
                break;
            case FULL:
                title = context.getString(R.string.poikatsu_localpush_full_title_text);
                subTxt = context.getString(R.string.poikatsu_localpush_full_sub_text);
                break;
            default:
                return;
        }

        // 通知を出すときのIntent
        Intent intent = new Intent(context, SplashActivity.class);
        // Same reuse flags as the foreground notification, with this extra marking launches from a
        // stamp push.
        intent.putExtra("KEY_IS_POIKATSU_STAMP_URL_SCHEME", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent activityIntent = PendingIntent.getActivity(context, R.integer.local_push_poikatsu_stamp,
                intent,
                PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        Uri soundUri = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.enableVibration(false);
        channel.setSound(soundUri, null );
        channel.setShowBadge(false);

        notificationManager.createNotificationChannel(channel);

        Notification.Builder notify = new Notification.Builder(context, channelId).setGroup(channelId) ;
        notify.setContentTitle(title).setContentText(subTxt)
                .setSmallIcon(R.mipmap.ic_notification)
                .setContentIntent(activityIntent)
                .setAutoCancel(true);

        // Posted without the large icon that sendLocalPush adds in security mode.
        notificationManager.notify(R.integer.local_push_poikatsu_stamp, notify.build());

    }

    @Nullable
    private static Bitmap getNotificationLargeIcon() {
        // The bitmap is decoded from resources on each call; security mode means the stored
        // PLAN_TYPE is 6, as checked in MyStatus.isSecurityMode.
        if (MyStatus.getInstance().isSecurityMode()) {
            final Resources resources = PSAApp.getContext().getResources();
            return BitmapFactory.decodeResource(resources, R.drawable.icon_notification_ponta);
        }
        return null;
    }
}
