/*
 * Handles Firebase Cloud Messaging callbacks. New tokens go to device registration. Data messages
 * whose message-type entry equals the new-message value become a CyderenPushData, a notification
 * and an event on the app event bus. The notification step is skipped when the user setting is off
 * or the message ID already exists, and its duplicate check and database insert run while holding
 * a lock object from CyderenDefine. The message ID is stored in the push table before the
 * notification is shown.
 */
package jp.cyderen.android;

import android.content.ContentValues;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.cyderen.android.DB.Dao.DaoMessage;
import jp.cyderen.android.DB.Dao.DaoPush;
import jp.cyderen.android.configure.Setting;
import jp.cyderen.android.define.CyderenDBDefine;
import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.event.PushNotificationReceiveEvent;
import jp.cyderen.android.log.CyderenLog;
import jp.cyderen.android.util.GCMUtil;
import jp.cyderen.android.util.CyderenEventBus;
import jp.cyderen.android.util.CyderenNotificationManager;
import jp.cyderen.android.util.CyderenUtil;

/**
 * プッシュ通知受信用Service
 */
public class FcmMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        GCMUtil.registDeviceIfNeeded(this.getApplicationContext(), token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        CyderenLog.d("onMessageReceived" + message.toString());

        Map<String, String> data = message.getData();
        // Messages with no data payload, such as notification-only messages, are ignored.
        if (data == null || data.isEmpty()) {
            return;
        }

        CyderenLog.d("メッセージ正常受信,body:" + data);

        // 通知処理
        if (CyderenDefine.CYDEREN_NEW_MESSAGE.equals(data.get(CyderenDefine.GCM_EXTRAKEY_MESSAGE))) {

            CyderenPushData pushData = CyderenPushData.fromMap(data);

            // showNotification catches its own exceptions and returns early when notifications are
            // off or the ID is a duplicate. The event below is still posted in all those cases.
            showNotification(pushData);

            // 通知のイベントを投げる(通知UIの更新等)
            CyderenEventBus.getInstance().post(new PushNotificationReceiveEvent(pushData));
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();

        CyderenLog.d("メッセージ削除:onDeletedMessages");
    }

    @Override
    public void onSendError(String msgId, Exception exception) {
        super.onSendError(msgId, exception);

        CyderenLog.d("送信エラー:" + exception);
    }

    private void showNotification(CyderenPushData pushData) {
        try {
            if (!Setting.getInstance().getIsNotifyNewMsg()) {
                // 通知しない設定なので何もしない
                return;
            }

            // スレッド同期
            synchronized (CyderenDefine.getPushNoticeLockObj()) {
                // The lock object comes from CyderenDefine, so any code that synchronizes on it is
                // serialized with this whole block.
                if(DaoMessage.isExistMessage(pushData.getMessageId())) {
                    // 既に受信済みのメッセージIDなので何もしない
                    return;
                }

                // 複数の通知パターン対応のため、配列で定義（ただし現時点では１件しか対応していません）
                List<String> messageIdList = new ArrayList<>();
                List<String> orgNameList = new ArrayList<>();
                List<String> messageBodyList = new ArrayList<>();
                List<String> noticeDateList = new ArrayList<>();

                // "API:"付きのメッセージIDは負の数に変換する
                String messageId = pushData.getMessageId();
                // For example, "API:12" becomes "-12", while "34" is kept as is. A null ID or a
                // non-numeric remainder throws, and the outer catch logs it, so nothing is stored
                // or shown.
                messageIdList.add(messageId.contains("API:") ?
                        String.valueOf(Integer.parseInt(messageId.replace("API:", "")) * -1) :
                        messageId);

                orgNameList.add(pushData.getOrganizationName());

                // 言語設定から通知文言を選択
                String currentLocale = Locale.getDefault().toString();
                String bodyStr;
                // Locale.toString gives forms like "ja_JP". Only that value (ignoring case) or an
                // empty string selects Japanese, so "ja" alone or "en_US" gets the English level
                // text.
                if (!currentLocale.isEmpty() && !currentLocale.equalsIgnoreCase("ja_JP")) {
                    // 日本語以外は英語
                    bodyStr = pushData.getLevelStringEN() + pushData.getMessageBody();
                } else {
                    bodyStr = pushData.getLevelStringJA() + pushData.getMessageBody();
                }
                messageBodyList.add(bodyStr);

                noticeDateList.add(CyderenUtil.getCurrentDateString());

                //緊急
                boolean isUrgent = Integer.parseInt(pushData.getLevelValue()) == CyderenDefine.MESSAGE_IS_LEVEL_EMERGENCY;

                // この時点で受信データをDBに保存
                ContentValues values = new ContentValues();
                // Before this line the level value has already been parsed. A non-numeric or
                // missing level throws there, before anything is saved. Only the converted ID is
                // stored, so an "API:" ID is saved as its negative number.
                values.put(CyderenDBDefine.ColumnMesssage.messageId.toString(), messageIdList.get(0));
                // If the insert throws, the catch below skips the notification.
                DaoPush.insert(values);

                // DBに保存出来たタイミングで通知表示
                CyderenNotificationManager manager = CyderenNotificationManager.getInstance();
                // Each list holds exactly one entry here, and the new-message argument is always
                // true.
                manager.notifyNewMessage(
                        true, // 新着メッセージ
                        isUrgent, // 緊急判定
                        messageIdList, // 受信済みのメッセージIDリスト
                        orgNameList, // 団体名リスト
                        messageBodyList); // メッセージリスト
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so the caller continues and still posts the event.
            CyderenLog.e(e);
        }

    }

    /**
     * Serializable holder for one push payload. Every field is a string taken as is from the data
     * map.
     */
    public static class CyderenPushData implements Serializable {

        private String messageId;
        private String messageBody;
        private String organizationName;
        private String levelValue;
        private String levelStringJA;
        private String levelStringEN;

        /**
         * Keys absent from the map leave the matching field null. No parsing or validation happens
         * here.
         */
        public static CyderenPushData fromMap(Map<String, String> map) {
            CyderenPushData data = new CyderenPushData();
            data.setMessageId(map.get(CyderenDefine.GCM_EXTRAKEY_MESSAGE_ID));
            data.setMessageBody(map.get(CyderenDefine.GCM_EXTRAKEY_MESSAGE_STR));
            data.setOrganizationName(map.get(CyderenDefine.GCM_EXTRAKEY_ORGNAME));
            data.setLevelValue(map.get(CyderenDefine.GCM_EXTRAKEY_LEVEL));
            data.setLevelStringJA(map.get(CyderenDefine.GCM_EXTRAKEY_LEVEL_JA));
            data.setLevelStringEN(map.get(CyderenDefine.GCM_EXTRAKEY_LEVEL_EN));
            return data;
        }

        public String getMessageId() {
            return messageId;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }

        public String getMessageBody() {
            return messageBody;
        }

        public void setMessageBody(String messageBody) {
            this.messageBody = messageBody;
        }

        public String getOrganizationName() {
            return organizationName;
        }

        public void setOrganizationName(String organizationName) {
            this.organizationName = organizationName;
        }

        public String getLevelValue() {
            return levelValue;
        }

        public void setLevelValue(String levelValue) {
            this.levelValue = levelValue;
        }

        public String getLevelStringJA() {
            return levelStringJA;
        }

        public void setLevelStringJA(String levelStringJA) {
            this.levelStringJA = levelStringJA;
        }

        public String getLevelStringEN() {
            return levelStringEN;
        }

        public void setLevelStringEN(String levelStringEN) {
            this.levelStringEN = levelStringEN;
        }

        /**
         * Inverse of fromMap using the same six keys. A round trip keeps every value, and null
         * fields become null entries.
         */
        public HashMap<String, String> asHashMap() {
            HashMap<String,String> hashMap = new HashMap<>();
            hashMap.put(CyderenDefine.GCM_EXTRAKEY_MESSAGE_ID, getMessageId());
            hashMap.put(CyderenDefine.GCM_EXTRAKEY_MESSAGE_STR, getMessageBody());
            hashMap.put(CyderenDefine.GCM_EXTRAKEY_ORGNAME, getOrganizationName());
            hashMap.put(CyderenDefine.GCM_EXTRAKEY_LEVEL, getLevelValue());
            hashMap.put(CyderenDefine.GCM_EXTRAKEY_LEVEL_JA, getLevelStringJA());
            hashMap.put(CyderenDefine.GCM_EXTRAKEY_LEVEL_EN, getLevelStringEN());
            return hashMap;
        }

    }
}
