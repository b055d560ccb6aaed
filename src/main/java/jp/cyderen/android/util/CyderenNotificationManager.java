/*
 * Holds notification preferences in a process-wide singleton and posts the app's status-bar and
 * new-message notifications. Settings values are copied into fields by loadSettings, which runs
 * once during singleton creation and can be called again to refresh them. Before API 26,
 * showNotification applies sound, vibration and LED from those fields. From API 26,
 * showNotificationAtNotificationChannel relies on the channels created by
 * CyderenNotificationChannelManager. notifyNewMessage posts one notification per message on a
 * background thread, then may launch a full-screen notification activity, choosing it from the
 * screen state and the view flags. The NotificationManager is fetched lazily and kept in a field.
 */
package jp.cyderen.android.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.List;

import jp.cyderen.android.CyderenApplication;
import jp.cyderen.android.R;
import jp.cyderen.android.activity.SplashActivity;
import jp.cyderen.android.activity.notification.NotificationActivity;
import jp.cyderen.android.activity.notification.NotificationSleepActivity;
import jp.cyderen.android.activity.notification.dto.NotificationMessageDto;
import jp.cyderen.android.activity.notification.dto.NotificationMessageDtoList;
import jp.cyderen.android.activity.timeline.TimelineActivity;
import jp.cyderen.android.activity.tos.TosActivity;
import jp.cyderen.android.configure.Setting;
import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.log.CyderenLog;

public class CyderenNotificationManager {

    // 新着メッセージの通知IDのプリフィックス
    private static String NOTIFICATION_NEW_MESSAGE = "NEW";

    // ステータスのアイコン表示を実行するための通知ID
    private static final int ICON_NOTIFICATION_ID_DEFAULT = 1000;

    // サウンドと、バイブレーションを実行するための通知ID
    private static final int SOUND_NOTIFICATION_ID_DEFAULT = 1001;

    // LEDのを実行するための通知ID
    private static final int LED_NOTIFICATION_ID_DEFAULT = 1002;

    /**
     * Every notification other than a new-message one is posted under this ID, so a new status
     * icon replaces the previous one. Passing an unknown icon type cancels it.
     */
    private int intIconNotificationId = ICON_NOTIFICATION_ID_DEFAULT;
    private String stringTickerText;
    private String stringExplainText;

    /**
     * Only isVibrationOn is read when posting. showNotification takes its vibration timings from
     * CyderenDefine constants rather than from the timing fields set by setVibration and
     * setVibrationEmergency.
     */
    private boolean isVibrationOn = false;
    private int intVibrationOnTime = 0;
    private int intVibrationOffTime = 0;
    private int intVibrationVivrateNum = 0;
    private int intVibrationOnTimeEmergency = 0;
    private int intVibrationOffTimeEmergency = 0;
    private int intVibrationVivrateNumEmergency = 0;
    private int intSoundNotificationId = SOUND_NOTIFICATION_ID_DEFAULT;
    private int intSoundOnTime = 0;
    private int intSoundOnTimeEmergency = 0;
    /**
     * Filled by loadSettings through Uri.parse. showNotification uses these as the legacy-path
     * sound for normal and emergency messages.
     */
    private Uri uriSoundUri = null;
    private Uri uriSoundEmergencyUri = null;

    /**
     * Stays null until setNotificationManager runs. cancelAllNotificationManager therefore does
     * nothing if nothing has been posted or cancelled through the other methods first.
     */
    private NotificationManager mNotificationManager;

    private final Context context;


    /**
     * CyderenNotificationManager
     */
    public static final CyderenNotificationManager getInstance() {
        // The first call loads Holder, whose static initializer builds the instance and applies
        // defaults exactly once, under the JVM's class-initialization locking.
        return CyderenNotificationManager.Holder.INSTANCE;
    }

    private static final class Holder {
        private static CyderenNotificationManager INSTANCE = null;
        static {
            // Must come before configureDefaultValues. That method calls getInstance again during
            // this same initialization, and the JVM then returns the partly initialized Holder, so
            // INSTANCE has to be assigned already or it would be null.
            INSTANCE = new CyderenNotificationManager();
            configureDefaultValues();
        }
    }

    /**
     * Copies the current Setting values into the singleton. Call it again after settings change,
     * because the posting methods read only the copied fields.
     */
    public static void loadSettings() {
        getInstance().setIsVibrationOn(Setting.getInstance().getIsVibrate());
        getInstance().setUriSoundUri(Setting.getInstance().getNotificationSoundURI());
        getInstance().setUriSoundEmergencyUri(Setting.getInstance().getNotificationSoundEmergencyUri());
        getInstance().setPreferredManner(Setting.getInstance().getIsPreferredManor());
        getInstance().setIsLed(Setting.getInstance().getIsLed());
        getInstance().setIsNotificationOnScreen(Setting.getInstance().getIsNotificationOnScreen());
        getInstance().setIsNotificationOffScreen(Setting.getInstance().getIsNotificationOffScreen());
    }

    private static void configureDefaultValues() {
        CyderenNotificationManager notificationManager = getInstance();

        loadSettings();

        // Both view flags start false, so notifyNewMessage chooses its activity from the screen
        // state until a caller sets one of them.
        notificationManager.setIsNotificationView(false);
        notificationManager.setIsNotificationSleepView(false);
        notificationManager.setSoundOnTime(CyderenDefine.SOUND_ON_TIME);
        notificationManager.setSoundOnTimeEmergency(CyderenDefine.SOUND_ON_TIME_EMERGENCY);
        notificationManager.setVibration(CyderenDefine.VIBRATE_ON_TIME, CyderenDefine.VIBRATE_OFF_TIME, CyderenDefine.VIBRATE_NUM);
        notificationManager.setVibrationEmergency(CyderenDefine.VIBRATE_ON_TIME_EMERGENCY, CyderenDefine.VIBRATE_OFF_TIME_EMERGENCY, CyderenDefine.VIBRATE_NUM_EMERGENCY);
    }

    /**
     * CyderenNotificationManager
     */
    private CyderenNotificationManager() {
        context = CyderenApplication.getAppContext();
    }

    /**
     * コンテキスト取得
     *
     * @return Context Context
     */
    Context getApplicationContext() {
        return this.context;
    }

    /**
     * ステータス表示の通知IDを取得
     *
     * @return intIconNotificationId intIconNotificationId
     */
    public int getIconNotificationId() {
        return intIconNotificationId;
    }

    /**
     * ステータス表示の通知IDを設定
     *
     * @param intIconNotificationId intIconNotificationId
     */
    public void setIconNotificationId(int intIconNotificationId) {
        this.intIconNotificationId = intIconNotificationId;
    }

    /**
     * ステータス表示の例AndroidOSでは、通知に失敗した場合　これをトーストで表示する
     *
     * @return stringTickerText stringTickerText
     */
    public String getTickerText() {
        return stringTickerText;
    }

    /**
     * ステータス表示の例AndroidOSでは、通知に失敗した場合　これをトーストで表示する
     *
     * @param stringTickerText stringTickerText
     */
    public void setTickerText(String stringTickerText) {
        this.stringTickerText = stringTickerText;
    }

    /**
     * ステータス表示の説明文
     *
     * @return stringExplainText stringExplainText
     */
    public String getExplainText() {
        return stringExplainText;
    }

    /**
     * ステータス表示の説明文
     *
     * @param stringExplainText stringExplainText
     */
    public void setExplainText(String stringExplainText) {
        this.stringExplainText = stringExplainText;
    }

    /**
     * バイブレーションのOn,Off取得
     *
     * @return isVibrationOn isVibrationOn
     */
    public boolean getIsVibrationOn() {
        return isVibrationOn;
    }

    /**
     * バイブレーションのOn,Offを設定
     *
     * @param isVibrationOn isVibrationOn
     */
    public void setIsVibrationOn(boolean isVibrationOn) {
        this.isVibrationOn = isVibrationOn;
    }

    /**
     * バイブレーション振動時間(時間)を取得
     *
     * @return intVibrationOnTime intVibrationOnTime
     */
    public int getVibrationOnTime() {
        return intVibrationOnTime;
    }

    /**
     * バイブレーション振動間隔(時間)を取得
     *
     * @return intVibrationOffTime intVibrationOffTime
     */
    public int getVibrationOffTime() {
        return intVibrationOffTime;
    }

    /**
     * バイブレーション振動回数を取得
     *
     * @return intVibrationVivrateNum intVibrationVivrateNum
     */
    public int getVibrationVivrateNum() {
        return intVibrationVivrateNum;
    }

    /**
     * バイブレーションの設定(時間) 振動時間
     *
     * @param intVibrationOnTime     intVibrationOnTime
     * @param intVibrationOffTime    intVibrationOffTime
     * @param intVibrationVivrateNum intVibrationVivrateNum
     */
    public void setVibration(int intVibrationOnTime, int intVibrationOffTime, int intVibrationVivrateNum) {

        this.intVibrationOnTime = intVibrationOnTime;
        this.intVibrationOffTime = intVibrationOffTime;
        this.intVibrationVivrateNum = intVibrationVivrateNum;

    }

    /**
     * 緊急発令設定
     *
     * @param intVibrationOnTime     intVibrationOnTime
     * @param intVibrationOffTime    intVibrationOffTime
     * @param intVibrationVivrateNum intVibrationVivrateNum
     */
    public void setVibrationEmergency(int intVibrationOnTime, int intVibrationOffTime, int intVibrationVivrateNum) {

        this.intVibrationOnTimeEmergency = intVibrationOnTime;
        this.intVibrationOffTimeEmergency = intVibrationOffTime;
        this.intVibrationVivrateNumEmergency = intVibrationVivrateNum;

    }

    /**
     * サウンドとバイブレーションを実行する
     * intSoundNotificationId取得
     *
     * @return intSoundNotificationId intSoundNotificationId
     */
    public int getSoundNotificationId() {
        return intSoundNotificationId;
    }

    /**
     * サウンドとバイブレーションを実行する
     * intSoundNotificationId
     *
     * @param intSoundNotificationId intSoundNotificationId
     */
    public void setSoundNotificationId(int intSoundNotificationId) {
        this.intSoundNotificationId = intSoundNotificationId;
    }

    /**
     * サウンドの再生時間
     *
     * @return intSoundOnTime intSoundOnTime
     */
    public int getSoundOnTime() {
        return intSoundOnTime;
    }

    /**
     * サウンドの再生時間
     *
     * @param intSoundOnTime
     */
    public void setSoundOnTime(int intSoundOnTime) {
        this.intSoundOnTime = intSoundOnTime;
    }

    /**
     * 緊急のサウンドの再生時間
     *
     * @return intSoundOnTimeEmergency
     */
    public int getSoundOnTimeEmergency() {
        return intSoundOnTimeEmergency;
    }

    /**
     * 緊急のサウンドの再生時間
     *
     * @param intSoundOnTimeEmergency
     */
    public void setSoundOnTimeEmergency(int intSoundOnTimeEmergency) {
        this.intSoundOnTimeEmergency = intSoundOnTimeEmergency;
    }

    /**
     * サウンドのUri
     *
     * @return 音のUriなし：""があり：音のUri
     */
    public String getUriSoundUri() {
        // Returns the empty string only when no URI is held. Otherwise it returns the parsed URI's
        // string form.
        if(uriSoundUri != null) {
            return uriSoundUri.toString();
        } else {
            return "";
        }
    }

    /**
     * 緊急のサウンドのUri
     *
     * @return 音のUriなし：""があり：音のUri
     */
    public String getUriSoundEmergencyUri() {
        if(uriSoundEmergencyUri != null) {
            return uriSoundEmergencyUri.toString();
        } else {
            return "";
        }
    }

    /**
     * 音のUriを設定
     *
     * @param uriSoundUri 音のUri
     */
    public void setUriSoundUri(String uriSoundUri) {
        // Stores the parsed form. getUriSoundUri turns it back into a string.
        this.uriSoundUri = Uri.parse(uriSoundUri);
    }

    /**
     * 緊急の音のUriを設定
     *
     * @param uriSoundEmergencyUri 緊急の音のUri
     */
    public void setUriSoundEmergencyUri(String uriSoundEmergencyUri) {
        this.uriSoundEmergencyUri = Uri.parse(uriSoundEmergencyUri);
    }

    /**
     * マナーモード優先設定
     */
    private boolean isPreferredManner = false;

    /**
     * マナーモード優先設定
     *
     * @param set true/false
     */
    public void setPreferredManner(boolean set) {
        isPreferredManner = set;
    }

    /**
     * LED 設定
     */
    private boolean isLed = false;

    /**
     * LED 設定 取得
     *
     * @return isLed isLed
     */
    public boolean getIsLed() {
        return isLed;
    }

    /**
     * LED 設定 設定
     *
     * @param isLed isLed
     */
    public void setIsLed(boolean isLed) {
        this.isLed = isLed;
    }

    /**
     * スクリーンONの通知対応　  取得
     * true : ON    false : OFF
     */
    private boolean isNotificationOnScreen = false;

    public boolean getIsNotificationOnScreen() {
        return isNotificationOnScreen;
    }

    /**
     * スクリーンONの通知対応　　設定
     * true : ON    false : OFF
     */
    public void setIsNotificationOnScreen(boolean isNotificationOnScreen) {
        this.isNotificationOnScreen = isNotificationOnScreen;
    }

    /**
     *  スクリーンOFFの通知対応　 取得
     * true : ON    false : OFF
     */
    private boolean isNotificationOffScreen = false;

    public boolean getIsNotificationOffScreen() {
        return isNotificationOffScreen;
    }

    /**
     *  スクリーンOFFの通知対応　 設定
     * true : ON    false : OFF
     */
    public void setIsNotificationOffScreen(boolean isNotificationOffScreen) {
        this.isNotificationOffScreen = isNotificationOffScreen;
    }

    /**
     * [詳細表示]画面から表示
     * スクリーンONの通知対応　　取得
     */
    private boolean isNotificationView = false;

    public boolean getIsNotificationView() {
        return isNotificationView;
    }

    /**
     * [詳細表示]画面から表示
     * スクリーンONの通知対応　　設定
     */
    public void setIsNotificationView(boolean isNotificationView) {
        this.isNotificationView = isNotificationView;
    }

    /**
     * [スリープ]画面から表示
     * スクリーンOFFの通知対応　 取得
     */
    private boolean isNotificationSleepView = false;

    public boolean getIsNotificationSleepView() {
        return isNotificationSleepView;
    }

    /**
     * [スリープ]画面から表示
     * スクリーンOFFの通知対応　 設定
     */
    public void setIsNotificationSleepView(boolean isNotificationSleepView) {
        this.isNotificationSleepView = isNotificationSleepView;
    }

    /**
     * アイコンタイプ
     */
    public enum IconTypeEnum {
        /**
         * The numbers are what callers pass as iconType. NON's 0 is also used as the small-icon
         * resource ID, and the posting code treats that value as "remove the status icon".
         */
        NON(0),                       //アイコンなし
        COMMUNICATION_STOP(1),        //通信停止中アイコン
        COMMUNICATION(2),             //通信中アイコン
        NEW_MESSAGE(3);                //新着アイコン

        private final int number;

        private IconTypeEnum(int number) {
            this.number = number;
        }

        public int intValue() {
            return number;
        }
    }

    /**
     * Android標準通知実行
     * 古いのでAndroid Oreoでは使用はしない
     *
     *  Android 通知 アイコン
     *  Android 通知 mainIntent
     *  Android 通知　AndroidOSでは、通知に失敗した場合　これをトーストで表示します。
     *  Android 通知 詳細
     *  messageのNo　mainIntentより
     *  Android 通知 緊急発報
     *
     */
    public void showNotification (int iconType, String tickerText, String contentText,int msgNo,boolean  isEmergency) {

        // Builds without a channel ID, so this path only suits versions before API 26.
        // notifyNewMessage routes accordingly.
        Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext());

        if (iconType == IconTypeEnum.COMMUNICATION_STOP.intValue()) {
            notificationBuilder.setSmallIcon(R.drawable.statusbar_icon_communication_stop);

        } else if (iconType == IconTypeEnum.COMMUNICATION.intValue()) {
            notificationBuilder.setSmallIcon(R.drawable.statusbar_icon_communication);
            // Ongoing keeps the user from swiping the communication icon away.
            notificationBuilder.setOngoing(true);

        } else if (iconType == IconTypeEnum.NEW_MESSAGE.intValue()) {
            notificationBuilder.setSmallIcon(R.drawable.statusbar_icon_new);

            Uri useNotificationSound = null;
            Integer useVibrationOnTime = 0;
            Integer useVibrationOffTime = 0;
            Integer useVibrationVivrateNum = 0;

            // Emergency messages use the emergency sound URI and the emergency vibration
            // constants. All other messages use the normal ones.
            if (isEmergency) {
                useNotificationSound = this.uriSoundEmergencyUri;
                useVibrationOnTime = CyderenDefine.VIBRATE_ON_TIME_EMERGENCY;
                useVibrationOffTime = CyderenDefine.VIBRATE_OFF_TIME_EMERGENCY;
                useVibrationVivrateNum = CyderenDefine.VIBRATE_NUM_EMERGENCY;
            } else {
                useNotificationSound = this.uriSoundUri;
                useVibrationOnTime = CyderenDefine.VIBRATE_ON_TIME;
                useVibrationOffTime = CyderenDefine.VIBRATE_OFF_TIME;
                useVibrationVivrateNum = CyderenDefine.VIBRATE_NUM;
            }

            Boolean isPermissionByMannerMode = false;
            AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            // Vibration follows the user's vibration setting, except when manner-mode preference
            // is on and the ringer is in vibrate mode; then it always vibrates. For example, with
            // preference on, ringer in vibrate mode and vibration off, the result is true. With
            // preference off, it simply equals isVibrationOn.
            if (!this.isPreferredManner || (this.isPreferredManner && audioManager.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE)) {
                isPermissionByMannerMode = this.isVibrationOn;
            } else {
                isPermissionByMannerMode = true;
            }
            if (isPermissionByMannerMode) {
                // バイブレーション発令
                long[] longVibrateTiming = new long[2 * useVibrationVivrateNum + 1];
                longVibrateTiming[0] = 0;
                for (int i = 0; i < useVibrationVivrateNum; i++) {
                    longVibrateTiming[2 * i + 1] = useVibrationOnTime;
                    longVibrateTiming[2 * i + 2] = useVibrationOffTime;
                }

                notificationBuilder.setVibrate(longVibrateTiming);
            } else {
                // A single zero delay with no on-time makes the notification silent to the
                // vibrator.
                notificationBuilder.setVibrate(new long[]{0});
            }
            if (this.isPreferredManner) {
                // マナーモード優先時は通知音量のストリームで鳴らす
                notificationBuilder.setSound(useNotificationSound, AudioManager.STREAM_NOTIFICATION);
            } else {
                // Without manner-mode preference, the sound plays on the alarm stream instead of
                // the notification stream.
                notificationBuilder.setSound(useNotificationSound, AudioManager.STREAM_ALARM);
            }

            // The LED is only considered for new-message notifications and uses the green color
            // with the on/off durations from CyderenDefine.
            if(this.getIsLed()) {
                notificationBuilder.setLights(Color.GREEN, CyderenDefine.LED_ON_MS, CyderenDefine.LED_OFF_MS);
                notificationBuilder.build().flags |= Notification.FLAG_SHOW_LIGHTS;
            }
        } else {
            // Any iconType other than 1, 2 or 3 ends here. The resulting 0 icon makes the code
            // below cancel the status icon instead of posting.
            notificationBuilder.setSmallIcon(IconTypeEnum.NON.intValue());
        }

        notificationBuilder.setTicker(tickerText);

        PendingIntent contentIntent = null;
        //Timeline
        if (iconType == IconTypeEnum.NEW_MESSAGE.intValue()) {
            Intent intent = new Intent(getApplicationContext(), TimelineActivity.class);
            intent.putExtra(CyderenDefine.INTENT_NOTIFICATION_TO_TIMELINE_MSG_NO, msgNo);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Using msgNo as the request code, together with FLAG_UPDATE_CURRENT, gives each
            // message its own PendingIntent. Tapping message 5 or 6 then opens the timeline with
            // its own number, rather than one sharing the other's extras.
            contentIntent = PendingIntent.getActivity(getApplicationContext(), msgNo, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        } else {
            // When the terms-of-service key is missing, it defaults to "disagree", so the tap
            // opens the terms screen. Only a stored "agree" value leads to the splash screen.
            Intent intent = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt(CyderenDefine.PREFERENCES_TOS_STATE_KEY, CyderenDefine.TOS_STATE_DISAGREE) == CyderenDefine.TOS_STATE_AGREE ? new Intent(getApplicationContext(), SplashActivity.class) : new Intent(getApplicationContext(), TosActivity.class);
            // Every status-icon notification shares request code 0 with no flags, so they reuse
            // one PendingIntent slot.
            contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
        }

        notificationBuilder.setContentTitle(tickerText);
        notificationBuilder.setContentText(contentText);
        notificationBuilder.setContentIntent(contentIntent);


        //	NotificationManagerを作成
        setNotificationManager();
        //	NotificationManagerで通知を実行
        if (notificationBuilder.build().icon != IconTypeEnum.NON.intValue()) {
            // New messages are posted under tag "NEW" plus msgNo, so each message gets its own
            // entry. The others share intIconNotificationId and replace each other.
            if( iconType != IconTypeEnum.NEW_MESSAGE.intValue()) {
                mNotificationManager.notify(intIconNotificationId, notificationBuilder.build());
            } else {
                mNotificationManager.notify(NOTIFICATION_NEW_MESSAGE, msgNo,  notificationBuilder.build());
            }
        } else {
            // Removes only the shared status-icon entry. New-message entries remain.
            mNotificationManager.cancel(intIconNotificationId);
        }


    }

    /**
     * 通知チャンネルを使った通知実行
     * Android Oreo以降で使用する
     *
     *  Android 通知 アイコン
     *  Android 通知 mainIntent
     *  Android 通知　AndroidOSでは、通知に失敗した場合　これをトーストで表示します。
     *  Android 通知 詳細
     *  messageのNo　mainIntentより
     *  Android 通知 緊急発報
     *
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void showNotificationAtNotificationChannel (int iconType, String tickerText, String contentText,int msgNo,boolean  isEmergency) {

        // Path for API 26 and later. Channel IDs must match those created in
        // CyderenNotificationChannelManager, and sound, vibration and lights come from the
        // channel, not from the fields of this class.
        Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext());

        // Both communication states go to the low-importance connecting channel, so showing either
        // one makes no sound.
        if (iconType == IconTypeEnum.COMMUNICATION_STOP.intValue()) {
            notificationBuilder.setChannelId(CyderenDefine.NOTIFICATION_CHANNEL_ID_CONNECTING);
            notificationBuilder.setSmallIcon(R.drawable.statusbar_icon_communication_stop);

        } else if (iconType == IconTypeEnum.COMMUNICATION.intValue()) {
            notificationBuilder.setChannelId(CyderenDefine.NOTIFICATION_CHANNEL_ID_CONNECTING);
            notificationBuilder.setSmallIcon(R.drawable.statusbar_icon_communication);

        } else if (iconType == IconTypeEnum.NEW_MESSAGE.intValue()) {
            // The channel, not this class's fields, decides sound, vibration and lights. Only the
            // emergency/normal choice is made here.
            if (isEmergency) {
                notificationBuilder.setChannelId(CyderenDefine.NOTIFICATION_CHANNEL_ID_EMERGENCY);
            } else {
                notificationBuilder.setChannelId(CyderenDefine.NOTIFICATION_CHANNEL_ID_NORMAL);
            }
            notificationBuilder.setSmallIcon(R.drawable.statusbar_icon_new);
        } else {
            // As in showNotification, an unknown iconType leaves icon 0, and the code below then
            // cancels the status icon.
            notificationBuilder.setSmallIcon(IconTypeEnum.NON.intValue());
        }

        notificationBuilder.setTicker(tickerText);

        PendingIntent contentIntent = null;
        //Timeline
        if (iconType == IconTypeEnum.NEW_MESSAGE.intValue()) {
            Intent intent = new Intent(getApplicationContext(), TimelineActivity.class);
            intent.putExtra(CyderenDefine.INTENT_NOTIFICATION_TO_TIMELINE_MSG_NO, msgNo);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contentIntent = PendingIntent.getActivity(getApplicationContext(), msgNo, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        } else {
            Intent intent = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt(CyderenDefine.PREFERENCES_TOS_STATE_KEY, CyderenDefine.TOS_STATE_DISAGREE) == CyderenDefine.TOS_STATE_AGREE ? new Intent(getApplicationContext(), SplashActivity.class) : new Intent(getApplicationContext(), TosActivity.class);
            contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
        }

        notificationBuilder.setContentTitle(tickerText);
        notificationBuilder.setContentText(contentText);
        notificationBuilder.setContentIntent(contentIntent);

        // Built once so that the flag change below applies to the same object that gets posted.
        Notification notification = notificationBuilder.build();
        if (iconType != IconTypeEnum.NEW_MESSAGE.intValue()) {
            // Status icons cannot be dismissed with "clear all". New-message notifications stay
            // clearable.
            notification.flags |= Notification.FLAG_NO_CLEAR;
        }

        //	NotificationManagerを作成
        setNotificationManager();
        //	NotificationManagerで通知を実行
        if (notification.icon != IconTypeEnum.NON.intValue()) {
            // As in showNotification, NEW_MESSAGE gets its own entry keyed by tag "NEW" and msgNo,
            // while every other type shares intIconNotificationId.
            if (iconType != IconTypeEnum.NEW_MESSAGE.intValue()) {
                mNotificationManager.notify(intIconNotificationId, notification);
            } else {
                mNotificationManager.notify(NOTIFICATION_NEW_MESSAGE, msgNo, notification);
            }
        } else {
            mNotificationManager.cancel(intIconNotificationId);
        }
    }

    /**
     * 新着並列通知
     *
     * @param isEmergency      緊急発令時か True:緊急発令 False:通常
     * @param isAllReceivedIds 取得対象あり True:有 False 無
     * @param msgNoList        取得したデータ
     */
    public void notifyNewMessage(final boolean isAllReceivedIds, final boolean isEmergency,
                                 List<String> msgNoList,
                                 final List<String> arrOrganizationName,
                                 final List<String> arrTitle) {
        // Posting runs off the calling thread, while the overlay launch below runs on the caller.
        // The two can therefore happen in either order.
        Thread notificationThread = new Thread(() -> {
            if (isAllReceivedIds) {
                try {
                    for (int i = 0; i < msgNoList.size(); i++) {
                        // An entry that is not a number throws. The catch below logs it and
                        // abandons the remaining entries on this thread.
                        int msgNo = Integer.parseInt(msgNoList.get(i));
                        // Builds a ticker such as the app name followed by "[Org]".
                        // arrOrganizationName and arrTitle must have at least as many entries as
                        // msgNoList.
                        String tickerText = getApplicationContext().getString(R.string.APP_NAME) + "[" + arrOrganizationName.get(i) + "]";
                        String contentText = arrTitle.get(i);

                        // API 26 and later need a channel ID, so the choice between the two
                        // posting methods is made at run time for each message.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            showNotificationAtNotificationChannel(IconTypeEnum.NEW_MESSAGE.intValue(), tickerText, contentText, msgNo, isEmergency);

                        } else {
                            showNotification(IconTypeEnum.NEW_MESSAGE.intValue(), tickerText, contentText, msgNo, isEmergency);
                        }
                    }
                } catch (Exception e) {
                    // 握りつぶし
                    CyderenLog.e("notifyNewMessage:" , e);
                }
            }
        });
        notificationThread.start();


        // The overlay permission is only checked on API 29 and later. On older versions the launch
        // below proceeds as if it were granted.
        boolean hasCanDrawOverlays = true;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            hasCanDrawOverlays = Settings.canDrawOverlays(getApplicationContext());
        }

        // オーバーレイ表示の権限と、スクリーンON/OFF時の通知設定を確認
        if (hasCanDrawOverlays && (this.isNotificationOnScreen || this.isNotificationOffScreen)) {

            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            boolean isScreenOnByIsScreenOn = powerManager.isScreenOn();

            // An explicit view flag launches unconditionally. Otherwise the launch follows the
            // screen state: screen on needs the on-screen setting, screen off needs the off-screen
            // setting. For example, with the screen off and only the on-screen setting enabled,
            // nothing launches.
            if (this.isNotificationView || this.isNotificationSleepView ||
                    (isScreenOnByIsScreenOn && this.isNotificationOnScreen) ||
                    (!isScreenOnByIsScreenOn && this.isNotificationOffScreen)) {
                    NotificationMessageDtoList messageList = new NotificationMessageDtoList();
                // Runs on the caller's thread outside any try, so a non-numeric msgNo throws
                // NumberFormatException out of notifyNewMessage here.
                for (int i = 0; i < msgNoList.size(); i++) {
                    NotificationMessageDto message = new NotificationMessageDto();
                    message.setMessageNo(Integer.parseInt(msgNoList.get(i)));
                    message.setOrganizationName(arrOrganizationName.get(i));
                    message.setTitle(arrTitle.get(i));
                    messageList.addMessage(message);
                }
                // Records the screen state that was sampled above, which the launched activity
                // receives with the list.
                messageList.setScreenOn(isScreenOnByIsScreenOn);
                if (!isScreenOnByIsScreenOn) {
                    // 画面を点灯させる
                    final PowerManager.WakeLock wakeLock = powerManager.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "TAG");
                    // ACQUIRE_CAUSES_WAKEUP turns the screen on. The 10-second timeout releases
                    // the lock, because it is never released explicitly.
                    wakeLock.acquire(10 * 1000L);
                }

                // The detail view wins over the sleep view. With neither flag set, a lit screen
                // gets NotificationActivity and a dark one gets NotificationSleepActivity.
                Intent mainIntent = null;
                if (this.isNotificationView) {
                    // 直接：通知モードが[詳細表示]画面の場合
                    mainIntent = new Intent(getApplicationContext(), NotificationActivity.class);
                } else if (this.isNotificationSleepView) {
                    // 直接：通知モードが[スリープ]→画面の場合
                    mainIntent = new Intent(getApplicationContext(), NotificationSleepActivity.class);
                } else {
                    if (isScreenOnByIsScreenOn) {
                        // 間接：スクリーンONの場合
                        mainIntent = new Intent(getApplicationContext(), NotificationActivity.class);
                    } else {
                        mainIntent = new Intent(getApplicationContext(), NotificationSleepActivity.class);
                    }
                }
                mainIntent.putExtra(CyderenDefine.INTENT_BACKGROUND_TO_NOTIFICATION_MSG, messageList);
                PendingIntent contentIntent = null;
                // FLAG_CANCEL_CURRENT discards any earlier PendingIntent with request code 0, so
                // the launch carries this batch's message list rather than stale extras.
                contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                try {
                    // Sending fires the intent at once, opening the activity without waiting for a
                    // tap. A cancellation is only logged.
                    contentIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    CyderenLog.e(e);
                    }
            }
        }
    }

    /**
     * NotificationManagerのインスタンスを作成
     */
    private void setNotificationManager() {
        //	NotificationManagerを取得
        if(mNotificationManager == null) {
            // Fetched once and reused by every posting and cancelling method.
            mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    /**
     * すべてのNotification削除
     */
    @SuppressLint("NewApi")
    public void cancelAllNotificationManager() {
        CyderenLog.d("cancelAllNotificationManager");
        // Does nothing if the manager was never fetched. cancelAllNotification fetches it first
        // instead.
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }
    }

    /**
     * 新着ステータスのクリア
     *
     * @param msgNo 該当メッセージNo
     */
    public void cancelNewNotification(int msgNo) {
        setNotificationManager();
        // The tag-and-ID pair must match what the posting methods use, or this message's entry is
        // not removed. The fixed sound and LED IDs are cleared as well.
        mNotificationManager.cancel(NOTIFICATION_NEW_MESSAGE, msgNo);
        mNotificationManager.cancel(SOUND_NOTIFICATION_ID_DEFAULT);
        mNotificationManager.cancel(LED_NOTIFICATION_ID_DEFAULT);
    }

    /**
     * すべての通知のクリア
     */
    public void cancelAllNotification() {
        // Fetches the manager first, so unlike cancelAllNotificationManager it always clears,
        // including after a fresh start.
        setNotificationManager();
        mNotificationManager.cancelAll();
    }
}
