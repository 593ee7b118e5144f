package cn.jpush.android.api;

/** Stand-in for JPush's NotificationMessage (the push SDK is not served): the notification data the code reads. */
public class NotificationMessage {
    /**
     * The only field here; JPush's NotificationMessage also carries the title and content.
     */
    public String notificationExtras;
}
