/*
 * Names the app's database, its tables and each table's columns as enums, and sets default values
 * for settings and state. Other code uses the constants' toString() names as keys; Setting, for
 * example, reads and writes its record through ColumnSetting names, so renaming a constant changes
 * the key used. The defaults cover every ColumnSetting column and the single ColumnState column.
 */
package jp.cyderen.android.define;

import android.media.RingtoneManager;
import android.net.Uri;

import jp.cyderen.android.R;

public class CyderenDBDefine {

	/**
	 * テーブル名
	 */
	public enum CyderenTable {
		dtbCyderenAuth,
		dtbMessage,
		dtbSetting,
		dtbState,
		dtbPush,
	}
	
	/**
	 * dtbCyderenAuthテーブル
	 * 認証情報などを格納
	 */
	public enum ColumnCyderenAuth {
		cyderenId,
		authKey,
		authToken,
		userName,
		orgName,
		unitName,
		resultCode,
		detailCode,
		isAccountEnable,	//TODO:アカウントの使用の可否を判定
		lastCheckTime,
		isAdministrator,
		isEnableAnswerForm
	}
	
	/**
	 * dtbMessageテーブル
	 * 人の伝言板へ表示するメッセージのタイトルや、連携先のURLを格納
	 */
	public enum ColumnMesssage {
		messageNo,
		authToken,
		title,
		accessURL,
		sendTime,
		orgName,
		isReading,
		isProtection,		//TODO:既読の変更を許可するかどうか
		expirationDate,		//TODO:期限を切るか判断
		level,				//TODO:重要度を数値で
		messageId
	}

	/**
	 * dtbSettingsテーブル
	 * 設定を格納
	 */
	public enum ColumnSetting {
		/**
		 * Declaration order here differs from the order in which Setting loads and saves these
		 * columns, because keys are matched by name.
		 */
		communicationInterval,
		isNotifyNewMsg,
		isPreferredManor,
		notificationSoundURI,
		isVibrate,
		isShowCommunicationIcons,
		isBootStartup,
		screenThemeNo,
		notificationSoundEmergencyURI,
		isLed,
		isNotificationOnScreen,
		isNotificationOffScreen
	}

	/**
	 * dtbStateテーブル
	 * プッシュ関連などの状態を格納
	 */
	public enum ColumnState {
		isNewMessage
	}

	/**
	 * dtbPushテーブル
	 */
	public enum ColumnPush {
		messageId,
		messageNo
	}

	// データベースの名前と、バージョンを定義
	public static final String DB_CYDEREN_DATABASE_NAME = "Cyderen.db";
	public static final int DB_CYDEREN_DATABASE_VERSION = 5;

	// 設定部分のデフォルト値を定義
	public static final String SETTING_DEFULT_VALUE_NOTIFICATION_SOUND_URI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString();
	/**
	 * Builds an android.resource URI from the app's package name and the raw resource id of the
	 * bundled warning sound; the ringtone default above is looked up through RingtoneManager when
	 * this class is first initialized.
	 */
	public static final String SETTING_DEFULT_VALUE_NOTIFICATION_SOUND_EMERGENCY_URI =
			Uri.parse("android.resource://jp.cyderen.android/" + R.raw.warning).toString();	
	/**
	 * The int defaults match the int-typed settings that Setting parses from the record, and the
	 * URI defaults above are strings, matching how Setting keeps them.
	 */
	public static final int SETTING_DEFULT_VALUE_COMMUNICATION_INTERVAL = 30;
	public static final int SETTING_DEFULT_VALUE_IS_NOTIFY_NEW_MSG = 1;
	public static final int SETTING_DEFULT_VALUE_IS_PREFERRED_MANOR = 1;
	public static final int SETTING_DEFULT_VALUE_IS_VIBRATE = 1;
	public static final int SETTING_DEFULT_VALUE_IS_SHOW_COMMUNICATION_ICONS = 0;
	public static final int SETTING_DEFULT_VALUE_IS_BOOT_STARTUP = 1;
	public static final int SETTING_DEFULT_VALUE_SCREEN_THEME_NO = 1;
	public static final int SETTING_DEFULT_VALUE_IS_LED = 1;
	public static final int SETTING_DEFAULT_VALUE_IS_NOTIFICATION_ON_SCREEN = 0;
	public static final int SETTING_DEFAULT_VALUE_IS_NOTIFICATION_OFF_SCREEN = 1;

	// メッセージテーブルの状態に関するデフォルト値を設定
	public static final int STATE_DEFULT_VALUE_IS_NEW_MESSAGE = 0;

}
