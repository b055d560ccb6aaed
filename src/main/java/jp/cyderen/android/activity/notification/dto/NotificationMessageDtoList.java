/*
 * Holds a serializable list of notification messages plus a screen-on flag. copy gives a new
 * holder with its own list but the same message objects, so adding to or removing from one list
 * leaves the other unchanged.
 */
package jp.cyderen.android.activity.notification.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * # 汎用median・通知確認画面
 */
public class NotificationMessageDtoList implements Serializable {

    /**
     * Starts empty, so addMessage works without first calling setMessages.
     */
    private List<NotificationMessageDto> messages = new ArrayList<>();

    private boolean isScreenOn = false;

    public List<NotificationMessageDto> getMessages() {
        return messages;
    }

    public void setMessages(List<NotificationMessageDto> messages) {
        this.messages = messages;
    }

    public void addMessage(NotificationMessageDto message) {
        this.messages.add(message);
    }

    public boolean isScreenOn() {
        return isScreenOn;
    }
    public void setScreenOn(boolean screenOn) {
        isScreenOn = screenOn;
    }

    public NotificationMessageDtoList copy() {
        NotificationMessageDtoList newList = new NotificationMessageDtoList();
        newList.isScreenOn = this.isScreenOn;
        // addAll copies references only, so both holders share the same message objects.
        newList.messages.addAll(this.messages);
        return newList;
    }
}
