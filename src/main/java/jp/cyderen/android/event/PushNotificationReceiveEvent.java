/*
 * Event object that carries one received push payload; the constructor stores the payload and the
 * getter hands back that same reference.
 */
package jp.cyderen.android.event;

import java.io.Serializable;

import jp.cyderen.android.FcmMessagingService;

/**
 * ポータル通知受信時にPush対応端末の場合に送信するEvent
 */
public class PushNotificationReceiveEvent implements Serializable {

    private final FcmMessagingService.CyderenPushData payload;
    public PushNotificationReceiveEvent(FcmMessagingService.CyderenPushData payload) {
        this.payload = payload;
    }
    public FcmMessagingService.CyderenPushData getPayload() {
        return payload;
    }
}
