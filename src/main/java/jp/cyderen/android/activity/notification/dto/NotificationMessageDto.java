/*
 * Holds one notification message for display, filled through setters and read back by getters.
 * Being Serializable lets a whole instance travel in an Intent extra or a Fragment argument
 * Bundle.
 */
package jp.cyderen.android.activity.notification.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * 通知確認画面に表示するメッセージ一件分のデータ。Intent と Fragment の引数で渡すため Serializable。
 */
public class NotificationMessageDto implements Serializable {
    /**
     * A primitive int, so a message whose number was never set reads as 0 rather than null.
     */
    private int messageNo;
    private String organizationName;
    private String title;
    /** 送信日時。未設定の場合は null で、並び順はメッセージNoで決まる。 */
    private Date sendtime;

    public int getMessageNo() {
        return messageNo;
    }

    public void setMessageNo(int messageNo) {
        this.messageNo = messageNo;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getSendtime() {
        return sendtime;
    }
}
