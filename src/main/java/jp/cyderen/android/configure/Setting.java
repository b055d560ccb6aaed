/*
 * Holds the app's user settings in static fields behind a lazily created singleton, filling them
 * from the settings record via DaoSetting.getRecord and writing them back column by column via
 * DaoSetting.update, keyed by ColumnSetting names. Call createInstance, or getInstance on first
 * use, before the getters, because the fields stay 0 or null until a record is loaded. Each setter
 * changes memory and persists its own column at once, while Save rewrites all twelve columns
 * together. Flag settings are kept as ints and read out as booleans by comparing them with ON
 * constants from CyderenDefine.
 */
package jp.cyderen.android.configure;

import java.util.HashMap;

import jp.cyderen.android.DB.Dao.DaoSetting;
import jp.cyderen.android.define.CyderenDBDefine.ColumnSetting;
import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.log.CyderenLog;

public class Setting {
	
	/**
	 * All fields are static, so every Setting reference and the this-qualified writes in the
	 * setters share one copy of each value.
	 */
	private static int communicationInterval;
	private static int isNotifyNewMsg;
	private static int isPreferredManor;
	/**
	 * Kept as the string form of a URI, returned exactly as loaded or set, with no parsing.
	 */
	private static String notificationSoundUri;							//TODO:Uri型に格納しなおすのはアリ
	private static String notificationSoundEmergencyUri;					//TODO:Uri型に格納しなおすのはアリ
	private static int isVibrate;
	private static int isShowCommunicationIcons;
	private static int isBootStartup;
	private static int screenThemeNo;
	private static int isLed;
	private static int isNotificationOnScreen;
	private static int isNotificationOffScreen;
	
	/**
	 * Single shared instance, set only inside the synchronized createInstance.
	 */
	private static Setting instance = null;
	
	/**
	 * Synchronized, so two threads that both see a null instance in getInstance still end up with
	 * a single instance.
	 */
	public static synchronized void createInstance() {

		if(instance == null) {
			instance = new Setting();
		} else {
			CyderenLog.i("Settings Instance is already existed.");
		}
		// Runs even when the instance already exists, so each call overwrites all in-memory values
		// with what the database record holds.
		loadSettingValues();
	}
	
	/**
	 * Creates and loads the instance on first use only; later calls return it without reloading.
	 */
	public static Setting getInstance() {
		if(instance == null) {
			createInstance();
			if(instance == null) {
				CyderenLog.i("Settings Instance not exist.");
				return null;
			}
		}
		return instance;
	}

	
	public void setCommunicationInterval(int communicationInterval) {
		// The static field is updated first and the same value is written to its column
		// immediately, so it survives a later reload; every setter below follows this pattern.
		this.communicationInterval = communicationInterval;
		DaoSetting.update(ColumnSetting.communicationInterval.toString(), communicationInterval);
	}
	public int getCommunicationInterval() {
		return communicationInterval;
	}
	
	public void setIsNotifyNewMsg(int isNotifyNewMsg) {
		this.isNotifyNewMsg = isNotifyNewMsg;
		DaoSetting.update(ColumnSetting.isNotifyNewMsg.toString(), isNotifyNewMsg);
	}
	public boolean getIsNotifyNewMsg() {
		// Returns true only when the stored int equals the ON constant, so any other value,
		// including an unexpected one, reads as false.
		return changeInt2Boolean(isNotifyNewMsg, CyderenDefine.SETTING_NOTIFY_NEW_MSG_ON);
	}
	public void setIsPreferredManor(int isPreferredManor) {
		this.isPreferredManor = isPreferredManor;
		DaoSetting.update(ColumnSetting.isPreferredManor.toString(), isPreferredManor);
	}
	public boolean getIsPreferredManor() {
		return changeInt2Boolean(isPreferredManor, CyderenDefine.SETTING_PREFERRED_MANOR_ON);
	}

	public void setNotificationSoundURI(String notificationSoundUri) {
		this.notificationSoundUri = notificationSoundUri;
		DaoSetting.update(ColumnSetting.notificationSoundURI.toString(), notificationSoundUri);
	}
	public String getNotificationSoundURI() {					//TODO:Uri型
		return notificationSoundUri;
	}
	
	public void setNotificationSoundEmergencyUri(String notificationSoundEmergencyUri) {
		this.notificationSoundEmergencyUri = notificationSoundEmergencyUri;
		DaoSetting.update(ColumnSetting.notificationSoundEmergencyURI.toString(), notificationSoundEmergencyUri);
	}
	public String getNotificationSoundEmergencyUri() {	//TODO:Uri型
		return notificationSoundEmergencyUri;
	}
		
	public void setIsVibrate(int isVibrate) {
		this.isVibrate = isVibrate;
		DaoSetting.update(ColumnSetting.isVibrate.toString(), isVibrate);
	}
	public boolean getIsVibrate() {
		return changeInt2Boolean(isVibrate, CyderenDefine.SETTING_VIBRATE_ON);
	}
	
	public void setIsShowCommunicationIcons(int isShowCommunicationIcons) {
		this.isShowCommunicationIcons = isShowCommunicationIcons;
		DaoSetting.update(ColumnSetting.isShowCommunicationIcons.toString(), isShowCommunicationIcons);
	}
	public boolean getIsShowCommunicationIcons() {
		return changeInt2Boolean(isShowCommunicationIcons, CyderenDefine.SETTING_SHOW_COMMUNICATION_ICONS_ON);
	}

	// OS起動時の自動起動設定
	public void setIsBootStartup(int isBootStartup) {
		this.isBootStartup = isBootStartup;
		DaoSetting.update(ColumnSetting.isBootStartup.toString(), isBootStartup);
	}
	public boolean getIsBootStartup() {
		return changeInt2Boolean(isBootStartup, CyderenDefine.SETTING_BOOT_STARTUP_ON);
	}

	public void setScreenThemeNo(int screenThemeNo) {
		this.screenThemeNo = screenThemeNo;
		DaoSetting.update(ColumnSetting.screenThemeNo.toString(), screenThemeNo);
	}
	public int getScreenThemeNo() {
		return screenThemeNo;
	}

	// LED点滅設定
	public void setIsLed(int isLed) {
		this.isLed = isLed;
		DaoSetting.update(ColumnSetting.isLed.toString(), isLed);
	}
	public boolean getIsLed() {
		// Same equality test as changeInt2Boolean, written inline.
		return isLed == CyderenDefine.SETTING_LED_ON;
	}

	// 画面ON状態でプッシュ受信時のポップアップ表示設定
	public void setIsNotificationOnScreen(int isNotificationOnScreen) {
		this.isNotificationOnScreen = isNotificationOnScreen;
		DaoSetting.update(ColumnSetting.isNotificationOnScreen.toString(), isNotificationOnScreen);
	}
	public boolean getIsNotificationOnScreen() {
		// Both popup settings compare against the same SETTING_NOTIFICATION_ON constant.
		return isNotificationOnScreen == CyderenDefine.SETTING_NOTIFICATION_ON;
	}

	// 画面OFF状態でプッシュ受信時のポップアップ表示設定
	public void setIsNotificationOffScreen(int isNotificationOffScreen) {
		this.isNotificationOffScreen = isNotificationOffScreen;
		DaoSetting.update(ColumnSetting.isNotificationOffScreen.toString(), isNotificationOffScreen);
	}
	public boolean getIsNotificationOffScreen() {
		return isNotificationOffScreen == CyderenDefine.SETTING_NOTIFICATION_ON;
	}

	
	/**
	 * Copies one settings record into the static fields, parsing the int columns and taking the
	 * URI columns as they are.
	 */
	private static void loadSettingValues() {
		
		HashMap<String, String> setting = DaoSetting.getRecord();
		
		// With no record, every field keeps its previous value, which is 0 or null if nothing has
		// loaded before.
		if(setting != null) {
			
			CyderenLog.d("Setting class Load()");

 			// Integer.parseInt throws NumberFormatException for a missing (null) or non-numeric
 			// column, which stops the load partway, leaving the fields before it updated and the
 			// ones after it unchanged.
 			communicationInterval = Integer.parseInt(setting.get(ColumnSetting.communicationInterval.toString()));
			isNotifyNewMsg = Integer.parseInt(setting.get(ColumnSetting.isNotifyNewMsg.toString()));
			isPreferredManor = Integer.parseInt(setting.get(ColumnSetting.isPreferredManor.toString()));
			notificationSoundUri = setting.get(ColumnSetting.notificationSoundURI.toString());
			notificationSoundEmergencyUri = setting.get(ColumnSetting.notificationSoundEmergencyURI.toString());
			isVibrate = Integer.parseInt(setting.get(ColumnSetting.isVibrate.toString()));
			isShowCommunicationIcons = Integer.parseInt(setting.get(ColumnSetting.isShowCommunicationIcons.toString()));
			isBootStartup = Integer.parseInt(setting.get(ColumnSetting.isBootStartup.toString()));
			screenThemeNo = Integer.parseInt(setting.get(ColumnSetting.screenThemeNo.toString()));
			isLed = Integer.parseInt(setting.get(ColumnSetting.isLed.toString()));
			isNotificationOnScreen = Integer.parseInt(setting.get(ColumnSetting.isNotificationOnScreen.toString()));
			isNotificationOffScreen = Integer.parseInt(setting.get(ColumnSetting.isNotificationOffScreen.toString()));
			
		}
	};
	
	/**
	 * Writes all twelve in-memory values back to their columns, one update per column.
	 */
	public static void Save() {
		
		CyderenLog.d("Setting class Save()");
		
		DaoSetting.update(ColumnSetting.communicationInterval.toString(), communicationInterval);
		DaoSetting.update(ColumnSetting.isNotifyNewMsg.toString(), isNotifyNewMsg);
		DaoSetting.update(ColumnSetting.isPreferredManor.toString(), isPreferredManor);
		// Calling toString on a String returns that same string, and on a null field it throws
		// NullPointerException, so both URI fields must be non-null here.
		DaoSetting.update(ColumnSetting.notificationSoundURI.toString(), notificationSoundUri.toString());
		DaoSetting.update(ColumnSetting.notificationSoundEmergencyURI.toString(), notificationSoundEmergencyUri.toString());
		DaoSetting.update(ColumnSetting.isVibrate.toString(), isVibrate);
		DaoSetting.update(ColumnSetting.isShowCommunicationIcons.toString(), isShowCommunicationIcons);
		DaoSetting.update(ColumnSetting.isBootStartup.toString(), isBootStartup);
		DaoSetting.update(ColumnSetting.screenThemeNo.toString(), screenThemeNo);
		DaoSetting.update(ColumnSetting.isLed.toString(), isLed);
		DaoSetting.update(ColumnSetting.isNotificationOnScreen.toString(), isNotificationOnScreen);
		DaoSetting.update(ColumnSetting.isNotificationOffScreen.toString(), isNotificationOffScreen);
	}
	
	/**
	 * For example, with positiveBase 1, a val of 1 gives true, and a val of 0 or 2 gives false.
	 */
	private boolean changeInt2Boolean(int val, int positiveBase) {
		return val == positiveBase;
	}
	
}
