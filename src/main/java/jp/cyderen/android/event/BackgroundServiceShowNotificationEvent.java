package jp.cyderen.android.event;

/**
 * ポータル通知受信時にPush対応端末の場合に送信するEvent
 */
public class BackgroundServiceShowNotificationEvent {
}
