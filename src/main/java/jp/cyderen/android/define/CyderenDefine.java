/*
 * Holds the app's shared constants and some process-wide mutable state: server endpoint strings,
 * header, preference and intent keys, notification, sound and vibration timings, 1/0 int flag
 * values, and enums for settings, dialogs, themes and resource types. The static initializer
 * chooses the endpoint set once from DebugOptions.SERVER_TYPE through initUrlIfNeeded.
 * createInstance must receive the app's Resources before getInstance, SETTING_SCREEN_THEME_NO_LIST
 * or TIMELINE_OVER_EXPIRATION_DATE are read, because until then they are null.
 * getPushNoticeLockObj hands every caller one shared lock object, created on first request.
 */
package jp.cyderen.android.define;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.cyderen.android.R;
import jp.cyderen.android.log.CyderenLog;
import jp.cyderen.android.model.DeviceModelInfo;

public class CyderenDefine {

    public static final String TAG_LOG = "CyderenForAndroid";

    /**
     * API Version
     * メジャーアップデート
     */
    public static final String API_VERSION_MAJOR = "1";

    /**
     * API Version
     * 機能追加・修正リビジョン
     */
    public static final String API_VERSION_MINOR = "0";

    /**
     * API Version
     * 改訂リビジョン
     */
    public static final String API_VERSION_REVISION = "0";
    /**
     * URL
     */
    public static String HTTP_URI_DOMAIN = "";
    /**
     * This initial value holds until initUrlIfNeeded assigns the server-specific page. If no
     * server type matches, it stays as declared, and the other non-final endpoint fields below
     * stay empty strings.
     */
    public static String HTTP_URI_TOS_PAGE = "https://user.notify-service.example/application/android/agree.html";
    public static String HTTP_URI_ACCOUNT_ID_AUTH = "";
    public static String HTTP_URI_MESSAGE_REQUEST = "";
    public static String HTTP_URI_ACCOUND_UPDATE = "";
    /**
     * The admin, menu, form and BBS page templates set in initUrlIfNeeded each end in id=%s, so
     * they must be formatted with one id argument before they are used as a URL.
     */
    public static String HTTP_URI_MENU_PAGE_ADMIN = "";

    public static String HTTP_URI_MENU_PAGE = "";
    public static String HTTP_URI_MENU_PAGE_FORM = "";
    public static String HTTP_URI_BBS_PAGE = "";
    public static String HTTP_URI_INFO_DELIVERY_PAGE = "";

    /**
     * This field is final and is not touched by initUrlIfNeeded, so the help page is the same for
     * every server type.
     */
    public static final String HTTP_URI_HELP_PAGE = "http://www.notify-service.example/manual/appli/index.html";
    public static String HTTP_URI_DEVICE_ID_UPDATE = "";

    /**
     * Neither of these is assigned anywhere in this class, so they stay empty unless other code
     * sets them.
     */
    public static String REGIST_URL = "";
    public static String SERVER_URL = "";

    /**
     * HTTP タイムアウト(ミリ秒)
     */
    public static final int HTTP_CONNECTION_TIMEOUT = 10000;
    /**
     * Socket reads get 60000 ms, six times the 10000 ms allowed for connecting.
     */
    public static final int HTTP_SOCKET_TIMEOUT = 60000;

    /**
     * HTTP ヘッダー項目
     */
    public static final String HEADER_CYDEREN_AUTHKEY = "cyderenAuthKey";
    /**
     * These are HTTP header names. A header value is matched by name, so a change here must match
     * what the server expects.
     */
    public static final String HEADER_CYDEREN_ID = "cyderenId";

    /**
     * デバイス種別
     */
    public static final String DEVICE_TYPE = "ANDROID";

    /**
     * GCM通信時（FCM受信時）引数名
     */
    public static  String GCM_EXTRAKEY_ORGNAME = "orgname";
    /**
     * These extra keys are non-final, so any code can reassign them at run time. Among them only
     * GCM_EXTRAKEY_LEVEL is final.
     */
    public static String GCM_EXTRAKEY_LEVEL_JA = "level_ja";
    public static String GCM_EXTRAKEY_LEVEL_EN = "level_en";

    public static  String GCM_EXTRAKEY_MESSAGE = "message";
    public static  String GCM_EXTRAKEY_MESSAGE_ID = "message_id";

    public static String GCM_EXTRAKEY_MESSAGE_STR = "message_str";
    public static final String GCM_EXTRAKEY_LEVEL = "level";

    public static String CYDEREN_NEW_MESSAGE = "Cyderen_New_Message";

    /**
     * 通知チャンネルID
     */
    public static final String NOTIFICATION_CHANNEL_ID_CONNECTING = "CONNECTING";
    /**
     * Android keeps a channel's user-chosen sound and importance under its ID. Changing one of
     * these strings therefore creates a new channel with default settings, and the old one keeps
     * its settings.
     */
    public static final String NOTIFICATION_CHANNEL_ID_EMERGENCY = "EMERGENCY";
    public static final String NOTIFICATION_CHANNEL_ID_NORMAL = "NORMAL";

    /**
     * プリファレンスキー
     */
    public static final String PREFERENCES_GCM_KEY = "GCM_KEY";
    /**
     * Values already saved under a key stay under that exact string, so renaming a key here makes
     * earlier saved values unreachable.
     */
    public static final String PREFERENCES_TOS_STATE_KEY = "TosState";
    public static final String PREFERENCES_UUID_KEY = "UUID_KEY";
    public static final String PREFERENCES_VERSION_UP_INFO_KEY = "VersionUpInfo";

    /**
     * 利用規約の同意状態
     */
    public static final int TOS_STATE_AGREE = 1;
    public static final int TOS_STATE_DISAGREE = 0;

    /**
     * ACTIVITY_RESULT
     */
    public static final int ACTIVITY_RESULT_ACCOUNT_INFDEL = 3;
    public static final int ACTIVITY_RESULT_ACCOUNT_NORMAL = 2;
    /**
     * These codes (2, 3 and 100) and RESULT_APP_QUIT (10000) all have distinct values, so no
     * result code can be mistaken for another.
     */
    public static final int ACTIVITY_RESULT_SETTING = 100;

    /**
     * アプリ終了時の結果コード
     */
    public static final int RESULT_APP_QUIT = 10000;


    /**
     * CydeRen ID有効／無効状態
     */
    public enum AccountStatus {
        NO_DEFINE,
        ENABLE,
        DISABLE,
        DURING_AUTH,
        AUTH_NG,
        INVALIDATION
    }

    public static final String SETTING_NOTIFICATION_SOUND_URI_NONE = "";

    /**
     * アカウントの有効／無効
     */
    public static final int ACCOUNT_ENABLE = 1;
    public static final int ACCOUNT_DISABLE = 0;

    /**
     * アカウント処理の結果コード
     */
    public static final int ACCOUNT_RESULT_CODE_OK = 0;
    public static final int ACCOUNT_RESULT_CODE_NG = 1;
    /**
     * Account processing results are 0 for OK, 1 for a plain failure and 2 for an invalidated
     * account. A caller therefore has to check 2 separately from 1.
     */
    public static final int ACCOUNT_RESULT_CODE_INVALIDATION = 2;

    /**
     * DB暗号化状態
     */
    public static final int DB_ENCRYPT = 1;
    /**
     * The encryption state is stored as an int, 1 for encrypted and 0 for not encrypted.
     */
    public static final int DB_UNENCRYPT = 0;

    /**
     * 設定項目リスト
     */
    public enum SettingList {
        COMMUNICATION_INTERVAL_SETTING,
        NOTIFY_NEW_MSG_SETTING,
        NOTIFICATION_ON_SCREEN,
        NOTIFICATION_OFF_SCREEN,
        PREFERRED_MANNER_SETTING,
        NOTIFICATION_SOUND_URI_SETTING,
        NOTIFICATION_SOUND_EMERGENCY_URI_SETTING,
        VIBRATE_SETTING,
        SHOW_COMMUNICATION_ICONS_SETTING,
        BOOT_STARTUP_SETTING,
        SCREEN_THEME_NO_SETTING,
        VERSION_INFO,
        COPYRIGHT_INFO,
        HELP,
        TRANSITION_NOTIFICATION_SETTING,
        RESET_NOTIFICATION_SETTING,
        TRANSITION_ALERT_WINDOW_SETTING
    }

    public enum SettingShowType {
        NO_DEFINE,
        CHECK_BOX,
        ARROW,
        TextView
    }

    /**
     * ダイアログタイプ
     */
    public enum DialogType {
        DIALOG_ID_ACCOUNT_REGIST,
        DIALOG_ID_ACCOUNT_DUPLICATION,
        DIALOG_ID_ACCOUNT_OCRENGERID_IS_EMPTY,
        DIALOG_ID_ACCOUNT_AUTHKEY_IS_EMPTY,
        DIALOG_ID_ACCOUNT_REAUTH,
        DIALOG_ID_ACCOUNT_DUPLICATION_REAUTH,
        DIALOG_ID_ACCOUNT_OCRENGERID_IS_EMPTY_REAUTH,
        DIALOG_ID_ACCOUNT_AUTHKEY_IS_EMPTY_REAUTH,
        DIALOG_ID_ACCOUNT_LOCKOUT,
        DIALOG_ID_ACCOUNT_DELETE,
        DIALOG_ID_ACCOUNT_CYDEREN_SERVER_FAIL,
        DIALOG_ID_ACCOUNT_SETTING_ERROR,

        DIALOG_ID_TIMELINE_MESSAGE_DELETE,
        DIALOG_ID_TIMELINE_MESSAGE_PROTECTION_FALSE,
        DIALOG_ID_TIMELINE_NEW_MSG_RECEIVE_FAIL,
        DIALOG_ID_TIMELINE_NOTHING_DEFAULT_BROWSER,
        DIALOG_ID_TIMELINE_NEW_MESSAGE_ERROR;
    }

    /**
     * IS_READING
     */
    public static final int MESSAGE_IS_READING_FALSE = 0;
    /**
     * Like the other IS_ flags below, this one uses 0 for false and 1 for true, not a Java
     * boolean.
     */
    public static final int MESSAGE_IS_READING_TRUE = 1;

    /**
     * IS_NEW
     */
    public static final int STATE_IS_NEW_MESSAGE_FALSE = 0;
    public static final int STATE_IS_NEW_MESSAGE_TRUE = 1;

    /**
     * IS_PROTECTION
     */
    public static final int MESSAGE_IS_PROTECTION_FALSE = 0;
    public static final int MESSAGE_IS_PROTECTION_TRUE = 1;

    /**
     * LEVEL
     */
    public static final int MESSAGE_IS_LEVEL_NORMAL = 1;
    public static final int MESSAGE_IS_LEVEL_IMPORTANT = 2;
    /**
     * Message levels run from 1 to 3 and there is no level 0. A level read as 0 or above 3 matches
     * none of these constants.
     */
    public static final int MESSAGE_IS_LEVEL_EMERGENCY = 3;

    /**
     * ACCOUNT_DETAIL_CODE
     */
    public static final int ACCOUNT_DETAIL_CODE_NOTIHNG = 0;
    /**
     * Only detail codes 0 and 2 are defined here, so any other value, 1 included, matches neither
     * constant.
     */
    public static final int ACCOUNT_DETAIL_CODE_ACCOUNT_LOCKOUT = 2;

    /**
     * 管理者フラグ
     */
    public static final int ACCOUNT_ADMIN_ENABLE = 1;
    public static final int ACCOUNT_ADMIN_DISABLE = 0;

    /**
     * 回答フォーム利用フラグ
     */
    public static final int ANSWER_FORM_ENABLE = 1;
    public static final int ANSWER_FORM_DISABLE = 0;

    /**
     * 通信アイコン表示（設定）
     */
    public static final int SETTING_SHOW_COMMUNICATION_ICONS_ON = 1;
    public static final int SETTING_SHOW_COMMUNICATION_ICONS_OFF = 0;

    /**
     * 同期間隔（共通）
     */
    public static final int COMMUNICATION_INTERVAL_MIN = 0;

    /**
     * 通知（設定）
     */
    public static final int SETTING_NOTIFICATION_ON = 1;
    public static final int SETTING_NOTIFICATION_OFF = 0;

    /**
     * 自動起動（設定）
     */
    public static final int SETTING_BOOT_STARTUP_ON = 1;
    public static final int SETTING_BOOT_STARTUP_OFF = 0;

    /**
     * LEDの点灯・消灯間隔(ミリ秒)
     */
    public static final int LED_ON_MS = 2000;

    /**
     * Equal on and off spans of 2000 ms make one full blink cycle 4000 ms long.
     */
    public static final int LED_OFF_MS = 2000;


    /**
     * 音を鳴らす時間
     * <p/>
     * 緊急通知時には通常メッセージより長めの時間とする
     */
    public static final int SOUND_ON_TIME = 3500 ;
    /**
     * An emergency sound plays for 10000 ms, against 3500 ms for a normal message, nearly three
     * times as long.
     */
    public static final int SOUND_ON_TIME_EMERGENCY = 10000;


    /**
     * バイブの振動回数（緊急は8回で鳴動する）
     */
    public static final int VIBRATE_NUM = 3 ;

    public static final int VIBRATE_NUM_EMERGENCY = 8;

    /**
     * バイブを鳴らすON状態の時間
     * <p/>
     * 緊急通知時には通常メッセージより長めの時間とする
     */
    public static final int VIBRATE_ON_TIME = 500;

    public static final int VIBRATE_ON_TIME_EMERGENCY = 700;

    /**
     * バイブを鳴らすOFF状態の時間
     */
    public static final int VIBRATE_OFF_TIME = 700;

    /**
     * The on and off times swap between the two modes. Normal is 500 ms on and 700 ms off,
     * emergency is 700 ms on and 500 ms off, so one pulse plus its gap is 1200 ms either way.
     */
    public static final int VIBRATE_OFF_TIME_EMERGENCY = 500;

    /**
     * アラート通知（設定）
     */
    public static final int SETTING_NOTIFY_NEW_MSG_ON = 1;
    public static final int SETTING_NOTIFY_NEW_MSG_OFF = 0;

    /**
     * 通常マナー設定（設定）
     */
    public static final int SETTING_PREFERRED_MANOR_ON = 1;

    public static final int SETTING_PREFERRED_MANOR_OFF = 0;

    /**
     * バイブレーション（設定）
     */
    public static final int SETTING_VIBRATE_ON = 1;
    public static final int SETTING_VIBRATE_OFF = 0;

    /**
     * LED（設定）
     */
    public static final int SETTING_LED_ON = 1;
    public static final int SETTING_LED_OFF = 0;

    /**
     * タイマー項目
     */
    public static final int SETTING_SPINNER_MINUTE_INTERVAL = 5;
    /**
     * Minute choices stop at 55, the last multiple of the 5-minute step below 60. Hours stop at
     * 23, the last hour of a day.
     */
    public static final int SETTING_SPINNER_MINUTE = 55;
    public static final int SETTING_SPINNER_HOUR = 23;
    public static final int SETTING_SPINNER_DAY = 7;


    /**
     * GCM（FCM）送信者ID
     */
    public static String SENDER_ID = "YOUR_SENDER_ID";


    /**
     * ダイアログ引数キー
     */
    public enum DialogInputKey {
        DIALOG_TYPE_KEY,
        CYDEREN_ID,
        AUTH_KEY,
        DET_INFO
    }

    /**
     * 処理用メソッド名
     */
    public enum NotifyMethodNames {
        APPLICATION_EXIT,
        REQUEST_NEW_MESSAGE,
        START_COMMUNICATION,
        STOP_COMMUNICATION,
        COMMUNICATION_INTERVAL_SETTING,
        NOTIFY_NEW_MSG_SETTING,
        SHOW_COMMUNICATION_ICONS_SETTING,
        END_READING_NEW_MESSAGE,
        CANCEL_NEW_NOTIFICATION,
        NOTIFICATION_VIEW_OPEN,
        NOTIFICATION_VIEW_SLEEP_OPEN,
        NOTIFICATION_VIEW_CLOSE
    }

    /**
     *他画面遷移時のintent引数
     */
    public static final String INTENT_NOTIFICATION_TO_TIMELINE_MSG_NO = "INTENT_NOTIFICATION_MSG_NO";
    public static final String INTENT_BACKGROUND_TO_NOTIFICATION_MSG = "INTENT_NOTIFICATION_MSG_NO";

    /**
     * 暗号化DBに対応しないデバイス
     */
    public static final Set<DeviceModelInfo> UNSUPPORTED_ENCRYPT_DB_DEVICES = new HashSet<DeviceModelInfo>() {{
        // Each entry pairs a lower-case model name with an OS version. Membership tests depend on
        // the equals and hashCode of DeviceModelInfo. CyderenRemoteConfig fills a separate set
        // from the server, and this one stays fixed.
        add(new DeviceModelInfo("kyv36", "5.1.1"));
        add(new DeviceModelInfo("kyv37", "5.1.1"));
        add(new DeviceModelInfo("m02", "5.1.1"));
        add(new DeviceModelInfo("rm02", "5.1.1"));
        add(new DeviceModelInfo("asus_z00ed", "5.0.2"));
    }};

    /**
     * initUrlIfNeeded sets this flag on its first run, before the switch. Every later call then
     * returns at once, even if no server type matched.
     */
    public static boolean hasInitServerUrl = false;

    static {
        // Java runs static initializers in textual order, so this call must stay below the URL
        // fields and hasInitServerUrl. If it sat above them, their initializers would run
        // afterwards, reset the URLs to their declared values and put the flag back to false.
        initUrlIfNeeded();
    }

    /**
     * 画面テーマNO
     */
    public enum ScreenThemeNo {
        PASSION,
        OCEAN,
        FOREST,
        SUNRISE,
        NOSTALGIA,
        HEALING
    }

    /**
     * Theme numbers start at 1, one above the matching ScreenThemeNo ordinal. For example, OCEAN
     * has ordinal 1 and theme number 2.
     */
    public static final int SETTING_SCREEN_THEME_NO_PASSION = 1;
    public static final int SETTING_SCREEN_THEME_NO_OCEAN = 2;
    public static final int SETTING_SCREEN_THEME_NO_FOREST = 3;
    public static final int SETTING_SCREEN_THEME_NO_SUNRISE = 4;
    public static final int SETTING_SCREEN_THEME_NO_NOSTALGIA = 5;
    public static final int SETTING_SCREEN_THEME_NO_HEALING = 6;

    /**
     * 画面テーマNOリスト
     */
    public static List<String> SETTING_SCREEN_THEME_NO_LIST;

    /**
     * タイムラインの有効期限切れメッセージ
     */
    public static String TIMELINE_OVER_EXPIRATION_DATE;

    /**
     * リソース
     */
    private static Resources resources = null;

    /**
     * リソースタイプ
     */
    public enum ResourceType {
        color_base,
        color_dark,
        drawable,
        style,
        notification_frame,
        notification_title,
        notification_button
    }

    /**
     * 通知状態の管理用ロックオブジェクト
     */
    private static Object pushNoticeLockObj;

    /**
     * スプラッシュ表示時間(ミリ秒)
     */
    public static final int SPLASH_DELAY_TIME = 1000;

    /**
     * FirebaseのRemote Configの初期化から設定値をフェッチするまでの待機時間(ミリ秒)
     */
    public static final int REMOTE_CONFIG_DELAY_TIME = SPLASH_DELAY_TIME + 2000;

    /**
     * SQLCipherロードの試行回数
     */
    public static final String SQLCIPHER_LOAD_LIB_TRY_COUNT_KEY = "SQLCipherLoadLibCount";

    /**
     * SQLCipherのPass初期化済み
     */
    public static final String SQLCIPHER_PASS_KEY = "SQLCipherPassSet";

    /**
     * SQLCipherのRawKey(256bit、16進表記)
     */
    public static final String SQLCIPHER_PASS = "x'YOUR_64_HEX_DIGIT_RAW_KEY'";


    /**
     * リソース取得
     */
    public static Resources getInstance() {
        // When createInstance has not run yet, this logs and then returns null, so callers must
        // handle a null result.
        if (resources == null) {
            CyderenLog.i("CyderenDefine Instance not exist.");
        }
        return resources;
    }

    /**
     * リソース保持とリソース由来の値の初期化
     */
    public static void createInstance(Resources resources) {
        // Keeps the passed Resources for getInstance. Each later call replaces both the stored
        // Resources and the values derived from them.
        CyderenDefine.resources = resources;

        /**
         * 画面テーマNOリスト
         */
        SETTING_SCREEN_THEME_NO_LIST = new ArrayList<String>();
        // Labels are added in theme-number order, so theme number n sits at index n - 1; SUNRISE,
        // number 4, is at index 3. Each call builds a new list, so a reference taken earlier keeps
        // the previous labels.
        SETTING_SCREEN_THEME_NO_LIST.add(CyderenDefine.resources.getString(R.string.SETTING_SCREEN_THEME_PASSION));
        SETTING_SCREEN_THEME_NO_LIST.add(CyderenDefine.resources.getString(R.string.SETTING_SCREEN_THEME_OCEAN));
        SETTING_SCREEN_THEME_NO_LIST.add(CyderenDefine.resources.getString(R.string.SETTING_SCREEN_THEME_FOREST));
        SETTING_SCREEN_THEME_NO_LIST.add(CyderenDefine.resources.getString(R.string.SETTING_SCREEN_THEME_SUNRISE));
        SETTING_SCREEN_THEME_NO_LIST.add(CyderenDefine.resources.getString(R.string.SETTING_SCREEN_THEME_NOSTALGIA));
        SETTING_SCREEN_THEME_NO_LIST.add(CyderenDefine.resources.getString(R.string.SETTING_SCREEN_THEME_HEALING));

        /**
         * タイムラインの有効期限切れメッセージリソース
         */
        TIMELINE_OVER_EXPIRATION_DATE = CyderenDefine.resources.getString(R.string.TIMELINE_OVER_EXPIRATION_DATE);

    }

    /**
     * 通知状態の管理用ロックオブジェクト取得
     */
    public static synchronized Object getPushNoticeLockObj() {
        // The method is synchronized on the class, which makes the null check and the creation one
        // atomic step. Concurrent first callers therefore all receive the same object, never two
        // different locks.
        if (pushNoticeLockObj == null) {
            pushNoticeLockObj = new Object();
        }
        return pushNoticeLockObj;
    }

    /**
     * Assigns the endpoint fields once per process according to DebugOptions.SERVER_TYPE. Any
     * outside call first triggers class initialization, which already runs this method, so such a
     * call finds the flag set and does nothing.
     */
    public static void initUrlIfNeeded() {
        if (hasInitServerUrl) {
            return;
        }
        hasInitServerUrl = true;
        // Both cases fill the same ten fields. Any other SERVER_TYPE leaves every endpoint field
        // at its declared value.
        switch (DebugOptions.SERVER_TYPE) {
            case PASCAL_DEV_SERVER: // 開発サーバー
                HTTP_URI_TOS_PAGE = "https://user-c.notify-service.example/application/android/agree.html";
                HTTP_URI_ACCOUNT_ID_AUTH = "https://user-c.notify-service.example/api/IdAuth";
                HTTP_URI_MESSAGE_REQUEST = "https://user-c.notify-service.example/api/GetMessageList";
                HTTP_URI_ACCOUND_UPDATE = "https://user-c.notify-service.example/api/UpdAccounts";
                HTTP_URI_DEVICE_ID_UPDATE = "https://user-c.notify-service.example/api/UpdDeviceId";
                HTTP_URI_MENU_PAGE_ADMIN = "https://user-c.notify-service.example/admin/site/login?id=%s";
                HTTP_URI_MENU_PAGE = "https://user-c.notify-service.example/U02?id=%s";
                HTTP_URI_MENU_PAGE_FORM = "https://user-c.notify-service.example/s/form/list?id=%s";
                HTTP_URI_BBS_PAGE = "https://user-c.notify-service.example/bbslist?id=%s";
                HTTP_URI_INFO_DELIVERY_PAGE = "https://user-c.notify-service.example/InfoDeliveryRegister";
                break;
            // The release case puts the API calls and the admin login on their own hosts, while
            // the user pages share a third host.
            case RELEASE_SERVER: // 本番リリース用
                HTTP_URI_TOS_PAGE = "https://user.notify-service.example/application/android/agree.html";
                HTTP_URI_ACCOUNT_ID_AUTH = "https://api.notify-service.example/api/IdAuth";
                HTTP_URI_MESSAGE_REQUEST = "https://api.notify-service.example/api/GetMessageList";
                HTTP_URI_ACCOUND_UPDATE = "https://api.notify-service.example/api/UpdAccounts";
                HTTP_URI_DEVICE_ID_UPDATE = "https://api.notify-service.example/api/UpdDeviceId";
                HTTP_URI_MENU_PAGE_ADMIN = "https://admin.notify-service.example/admin/site/login?id=%s";
                HTTP_URI_MENU_PAGE = "https://user.notify-service.example/U02?id=%s";
                HTTP_URI_MENU_PAGE_FORM = "https://user.notify-service.example/s/form/list?id=%s";
                HTTP_URI_BBS_PAGE = "https://user.notify-service.example/bbslist?id=%s";
                HTTP_URI_INFO_DELIVERY_PAGE = "https://user.notify-service.example/InfoDeliveryRegister";
                break;
            default:
                break;
        }
    }
}
