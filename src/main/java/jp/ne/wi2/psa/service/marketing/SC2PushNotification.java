/*
 * Holds one push message as plain fields, each set separately through its setter. Nothing is
 * checked or defaulted, so any field that is never set stays null. The nested NotificationEvent
 * groups the delivery's ids in the same way, and a message has no event until setEvent is called.
 */
package jp.ne.wi2.psa.service.marketing;

/**
 * An SC2 push message as SC2PushNotificationHelper reads it from the push data: what to show,
 * where a tap leads, and the event that identifies the delivery.
 */
public class SC2PushNotification {
    private String title;
    private String body;
    private String imageUrl;
    /**
     * Where a tap leads. It is stored as given, with no check that it forms a valid URL.
     */
    private String clickUrl;
    /**
     * Kept as the text from the push data; this class does not parse or compare it.
     */
    private String beaconStopTime;
    private String noticeId;
    /**
     * Null until setEvent is called, so getEvent returns null for a message built without one.
     */
    private NotificationEvent event;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getBeaconStopTime() {
        return beaconStopTime;
    }

    public void setBeaconStopTime(String beaconStopTime) {
        this.beaconStopTime = beaconStopTime;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public NotificationEvent getEvent() {
        return event;
    }

    public void setEvent(NotificationEvent event) {
        this.event = event;
    }

    /**
     * The delivery the message belongs to (schedule, message and delivery ids).
     */
    public static class NotificationEvent {
        /**
         * All three ids are plain strings set independently, so an event may carry any subset of
         * them, with the rest left null.
         */
        private String scheduleId;
        private String id;
        private String deliveryId;

        public String getScheduleId() {
            return scheduleId;
        }

        public void setScheduleId(String scheduleId) {
            this.scheduleId = scheduleId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDeliveryId() {
            return deliveryId;
        }

        public void setDeliveryId(String deliveryId) {
            this.deliveryId = deliveryId;
        }
    }
}
