/* Stand-in for the JPush client's NotificationMessage: a notification as shown. */
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationTitle;
    public String notificationContent;
}
