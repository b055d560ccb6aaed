/*
 * Holds the schema logic shared by both open helpers, written against ISQLiteDatabase so it runs
 * on both the Android and the SQLCipher database. onCreate builds each of the five tables only
 * when sqlite_master lacks it, and seeds the setting and state tables with one default row each.
 * onUpgrade applies version steps in order, so a database several versions behind receives every
 * later step. createTable turns a CyderenTable value into its CREATE TABLE statement, and each
 * helper supplies getReadableDb and getWritableDb.
 */
package jp.cyderen.android.DB.helper;

import static jp.cyderen.android.define.CyderenDBDefine.SETTING_DEFAULT_VALUE_IS_NOTIFICATION_OFF_SCREEN;
import static jp.cyderen.android.define.CyderenDBDefine.SETTING_DEFAULT_VALUE_IS_NOTIFICATION_ON_SCREEN;
import static jp.cyderen.android.define.CyderenDBDefine.SETTING_DEFULT_VALUE_COMMUNICATION_INTERVAL;
import static jp.cyderen.android.define.CyderenDBDefine.SETTING_DEFULT_VALUE_IS_BOOT_STARTUP;
import static jp.cyderen.android.define.CyderenDBDefine.SETTING_DEFULT_VALUE_IS_LED;
import static jp.cyderen.android.define.CyderenDBDefine.SETTING_DEFULT_VALUE_IS_NOTIFY_NEW_MSG;
import static jp.cyderen.android.define.CyderenDBDefine.SETTING_DEFULT_VALUE_IS_PREFERRED_MANOR;
import static jp.cyderen.android.define.CyderenDBDefine.SETTING_DEFULT_VALUE_IS_SHOW_COMMUNICATION_ICONS;
import static jp.cyderen.android.define.CyderenDBDefine.SETTING_DEFULT_VALUE_IS_VIBRATE;
import static jp.cyderen.android.define.CyderenDBDefine.SETTING_DEFULT_VALUE_NOTIFICATION_SOUND_EMERGENCY_URI;
import static jp.cyderen.android.define.CyderenDBDefine.SETTING_DEFULT_VALUE_NOTIFICATION_SOUND_URI;
import static jp.cyderen.android.define.CyderenDBDefine.SETTING_DEFULT_VALUE_SCREEN_THEME_NO;
import static jp.cyderen.android.define.CyderenDBDefine.STATE_DEFULT_VALUE_IS_NEW_MESSAGE;
import static jp.cyderen.android.define.CyderenDefine.SETTING_SHOW_COMMUNICATION_ICONS_OFF;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import jp.cyderen.android.define.CyderenDBDefine.ColumnMesssage;
import jp.cyderen.android.define.CyderenDBDefine.ColumnCyderenAuth;
import jp.cyderen.android.define.CyderenDBDefine.ColumnPush;
import jp.cyderen.android.define.CyderenDBDefine.ColumnSetting;
import jp.cyderen.android.define.CyderenDBDefine.ColumnState;
import jp.cyderen.android.define.CyderenDBDefine.CyderenTable;
import jp.cyderen.android.log.CyderenLog;

public interface ICyderenSQLiteOpenHelper {

    /**
     * Each table is created only if it is missing, so running this on a partly built database
     * fills in just the absent tables. Default rows go in only alongside a newly created setting
     * or state table, never into one that already exists.
     */
    default void onCreate(ISQLiteDatabase db) {
        /* 認証情報用テーブル作成 */
        if (!isExistTable(db, CyderenTable.dtbCyderenAuth)) {
            createTable(db, CyderenTable.dtbCyderenAuth);
        }

        /* 受信済みメッセージ用テーブル作成 */
        if (!isExistTable(db, CyderenTable.dtbMessage)) {
            createTable(db, CyderenTable.dtbMessage);
        }

        /* アプリ設定用テーブル作成 */
        if (!isExistTable(db, CyderenTable.dtbSetting)) {
            createTable(db, CyderenTable.dtbSetting);
            // Seeds the settings row only right after the table is created, so existing settings
            // are left as they are.
            insertDefaultSetting(db);
        }

        /* 端末状態テーブル作成 */
        if (!isExistTable(db, CyderenTable.dtbState)) {
            createTable(db, CyderenTable.dtbState);
            // DaoState.getRecord returns null for an empty state table; this insert gives it a row
            // from the start.
            insertDefaultState(db);
        }

        /* プッシュ通知テーブル作成 */
        if (!isExistTable(db, CyderenTable.dtbPush)) {
            createTable(db, CyderenTable.dtbPush);
        }
    }

    /**
     * The steps are cumulative. From version 1, every block runs in order. From version 3, only
     * the blocks for below 4 and below 5 run. Only a database at exactly version 1 runs the first
     * block. Nothing runs when oldVersion is not below newVersion.
     */
    default void onUpgrade(ISQLiteDatabase db, int oldVersion, int newVersion) {
        CyderenLog.w("UPDATE DATABSE");

        if (oldVersion < newVersion) {
            if (oldVersion == 1) {
                String alterSql1 = "ALTER TABLE dtbMessage ADD level INTEGER DEFAULT 1";
                db.execSQL(alterSql1); //レベルは旧仕様では1に設定しておく
                String alterSql2 = "ALTER TABLE dtbMessage ADD messageId INTEGER DEFAULT NULL";
                db.execSQL(alterSql2);

                alterSql1 = "ALTER TABLE dtbSetting ADD notificationSoundEmergencyURI TEXT";
                db.execSQL(alterSql1);
                alterSql2 = "ALTER TABLE dtbSetting ADD isLed INTEGER";
                db.execSQL(alterSql2);
                String alterSql3 = "ALTER TABLE dtbSetting ADD isNotificationOnScreen INTEGER";
                db.execSQL(alterSql3);
                String alterSql4 = "ALTER TABLE dtbSetting ADD isNotificationOffScreen INTEGER";
                db.execSQL(alterSql4);

                //dtbSettingのisShowCommunicationIconsだけ0に設定し直す。
                //そのほかはdefaultの値にする。
                ContentValues values = new ContentValues();
                values.put(ColumnSetting.isShowCommunicationIcons.toString(), SETTING_SHOW_COMMUNICATION_ICONS_OFF);

                values.put(ColumnSetting.notificationSoundEmergencyURI.toString(), SETTING_DEFULT_VALUE_NOTIFICATION_SOUND_EMERGENCY_URI);
                values.put(ColumnSetting.isLed.toString(), SETTING_DEFULT_VALUE_IS_LED);
                values.put(ColumnSetting.isNotificationOnScreen.toString(), SETTING_DEFAULT_VALUE_IS_NOTIFICATION_ON_SCREEN);
                values.put(ColumnSetting.isNotificationOffScreen.toString(), SETTING_DEFAULT_VALUE_IS_NOTIFICATION_OFF_SCREEN);

                // An empty where clause adds no WHERE, so every dtbSetting row gets these values.
                // The four columns added above have no DEFAULT and would otherwise stay NULL.
                db.update(CyderenTable.dtbSetting.toString(), values, "", null);

                String alterSql5 = "ALTER TABLE dtbCyderenAuth ADD isAdministrator INTEGER DEFAULT 0";
                db.execSQL(alterSql5);
            }
            // Runs for versions 1 and 2. A version-1 database reaches this after the block above.
            if (oldVersion < 3) {

                String alterSql = "ALTER TABLE dtbCyderenAuth ADD detailCode INTEGER DEFAULT 0";
                db.execSQL(alterSql);
            }
            // Databases below version 4 have no push table, so it is created here directly,
            // without the existence check that onCreate uses.
            if (oldVersion < 4) {

                //dtbPush追加のみ
                createTable(db, CyderenTable.dtbPush);
            }
            // Last step. A version-1 database has by now received every block above, in order.
            if (oldVersion < 5) {
                //dtbCyderenAuthにisEnableAnswerForm追加
                String alterSql = "ALTER TABLE dtbCyderenAuth ADD isEnableAnswerForm INTEGER DEFAULT 0";
                db.execSQL(alterSql);
            }
        }
    }

    /**
     * ocrengerテーブルを作成する
     *
     * @param db  対象データベース
     * @param tbl 対象テーブル
     * @return 成否
     */
    default boolean createTable(ISQLiteDatabase db, CyderenTable tbl) {
        // A null database returns false before any SQL is built.
        if (null == db) {
            return false;
        }

        String table = ""; /* 作成するテーブル */

        // The statements have no IF NOT EXISTS, so creating a table that already exists raises
        // SQLException. That exception is caught below and returned as false.
        switch (tbl) {
            /* 認証情報用テーブル */
            case dtbCyderenAuth:
                // cyderenId is the primary key, so the table holds at most one row per ID.
                table = "CREATE TABLE " + CyderenTable.dtbCyderenAuth + "("
                        + ColumnCyderenAuth.cyderenId.toString() + " TEXT PRIMARY KEY, "
                        + ColumnCyderenAuth.authKey.toString() + " TEXT, "
                        + ColumnCyderenAuth.authToken.toString() + " TEXT, "
                        + ColumnCyderenAuth.userName.toString() + " TEXT, "
                        + ColumnCyderenAuth.orgName.toString() + " TEXT, "
                        + ColumnCyderenAuth.unitName.toString() + " TEXT, "
                        + ColumnCyderenAuth.resultCode.toString() + " INTEGER, "
                        + ColumnCyderenAuth.detailCode.toString() + " INTEGER, "
                        + ColumnCyderenAuth.isAccountEnable.toString() + " INTEGER, "
                        + ColumnCyderenAuth.lastCheckTime.toString() + " TEXT, "
                        + ColumnCyderenAuth.isAdministrator.toString() + " INTEGER, "
                        + ColumnCyderenAuth.isEnableAnswerForm.toString() + " INTEGER"
                        + ");";
                break;
            /* 受信済みメッセージ用テーブル */
            case dtbMessage:
                // messageNo is an INTEGER PRIMARY KEY, which in SQLite is an alias for the rowid.
                table = "CREATE TABLE " + CyderenTable.dtbMessage + "("
                        + ColumnMesssage.messageNo.toString() + " INTEGER PRIMARY KEY, "
                        + ColumnMesssage.authToken.toString() + " TEXT, "
                        + ColumnMesssage.title.toString() + " TEXT, "
                        + ColumnMesssage.accessURL.toString() + " TEXT, "
                        + ColumnMesssage.sendTime.toString() + " TEXT, "
                        + ColumnMesssage.orgName.toString() + " TEXT, "
                        + ColumnMesssage.isReading.toString() + " INTEGER, "
                        + ColumnMesssage.isProtection.toString() + " INTEGER, "
                        + ColumnMesssage.expirationDate.toString() + " TEXT, "
                        + ColumnMesssage.level.toString() + " INTEGER, "
                        + ColumnMesssage.messageId.toString() + " TEXT"
                        + ");";
                break;

            /* 端末設定管理用テーブル */
            case dtbSetting:
                // No key column. onCreate adds one row through insertDefaultSetting, and onUpgrade
                // only updates existing rows.
                table = "CREATE TABLE " + CyderenTable.dtbSetting + "("
                        + ColumnSetting.communicationInterval.toString() + " INTEGER, "
                        + ColumnSetting.isNotifyNewMsg.toString() + " INTEGER, "
                        + ColumnSetting.isPreferredManor.toString() + " INTEGER, "
                        + ColumnSetting.notificationSoundURI.toString() + " TEXT, "
                        + ColumnSetting.isVibrate.toString() + " INTEGER, "
                        + ColumnSetting.isShowCommunicationIcons.toString() + " INTEGER, "
                        + ColumnSetting.isBootStartup.toString() + " INTEGER, "
                        + ColumnSetting.screenThemeNo.toString() + " INTEGER, "
                        + ColumnSetting.notificationSoundEmergencyURI.toString() + " TEXT, "
                        + ColumnSetting.isLed.toString() + " INTEGER, "
                        + ColumnSetting.isNotificationOnScreen.toString() + " INTEGER, "
                        + ColumnSetting.isNotificationOffScreen.toString() + " INTEGER"
                        + ");";
                break;

            /* 端末状態管理用テーブル */
            case dtbState:
                // A single integer column. Its row comes from insertDefaultState, is read by
                // DaoState.getRecord and is changed by DaoState.update.
                table = "CREATE TABLE " + CyderenTable.dtbState + "("
                        + ColumnState.isNewMessage.toString() + " INTEGER"
                        + ");";
                break;

            case dtbPush:
                table = "CREATE TABLE " + CyderenTable.dtbPush + "("
                        + ColumnPush.messageId.toString() + " TEXT, "
                        + ColumnPush.messageNo.toString() + " INTEGER"
                        + ");";
                break;

            // Reached only for an CyderenTable value with no case above; no SQL is executed.
            default:
                CyderenLog.e("Abnormality Tables was selected");
                return false;
        }

        // SQLException is logged and mapped to false, so callers learn of a failure only through
        // the return value.
        try {
            db.execSQL(table);
            return true;
        } catch (SQLException e) {
            CyderenLog.e(e);
            return false;
        }
    }

    /**
     * テーブルが存在するかチェックする
     *
     * @param db    対象データベース
     * @param table 対象テーブル
     * @return 成否
     */
    default boolean isExistTable(ISQLiteDatabase db, CyderenTable table) {
        // A null database reports the table as absent.
        if (null == db) {
            return false;
        }

        /* テーブル数を照会するSQL文 */
        String sql = "SELECT * "
                + " FROM sqlite_master WHERE type='table'"
                + "   AND name='" + table.toString() + "'";
        int recCount = 0; // レコード数

        /* sqliteマスターからテーブルデータ数を取得する */
        try {
            // Both wrappers run this text as raw SQL. The cursor count is the number of
            // sqlite_master rows whose type is table and whose name matches.
            Cursor cursor = db.query(sql);
            recCount = cursor.getCount();
            cursor.close();
        } catch (SQLException e) {
            // A failed lookup also gives false, so onCreate would then try to create the table.
            CyderenLog.e(e);
            return false;
        }

        if (0 != recCount) {
            return true; // テーブルだけなら，レコードは１つだけ
        } else {
            return false;
        }
    }

    /**
     * テーブル削除メソッド
     *
     * @param db    対象データベース
     * @param table 対象テーブル
     * @return 成否
     */
    default boolean dropTable(ISQLiteDatabase db, CyderenTable table) {
        // A null database returns false without running anything.
        if (null == db) {
            return false;
        }

        /* テーブルを削除するSQL文 */
        String sql = "DROP TABLE IF EXISTS " + table.toString();

        try {
            // IF EXISTS lets dropping a missing table succeed and return true.
            db.execSQL(sql);
            return true;
        } catch (SQLException e) {
            CyderenLog.e(e);
            return false;
        }
    }

    /**
     * 端末設定を新規登録する。
     * dtbSettingが空の場合に利用する。
     *
     * @param db 対象
     * @return 成否
     */
    default boolean insertDefaultSetting(ISQLiteDatabase db) {
        // Each of the twelve columns in the dtbSetting CREATE statement gets a default here, so
        // the seeded row has no NULL field unless a constant is null.
        ContentValues values = new ContentValues();

        values.put(ColumnSetting.communicationInterval.toString(), SETTING_DEFULT_VALUE_COMMUNICATION_INTERVAL);

        values.put(ColumnSetting.isNotifyNewMsg.toString(), SETTING_DEFULT_VALUE_IS_NOTIFY_NEW_MSG);

        values.put(ColumnSetting.isPreferredManor.toString(), SETTING_DEFULT_VALUE_IS_PREFERRED_MANOR);

        values.put(ColumnSetting.notificationSoundURI.toString(),
                SETTING_DEFULT_VALUE_NOTIFICATION_SOUND_URI);

        values.put(ColumnSetting.isVibrate.toString(), SETTING_DEFULT_VALUE_IS_VIBRATE);

        values.put(ColumnSetting.isShowCommunicationIcons.toString(), SETTING_DEFULT_VALUE_IS_SHOW_COMMUNICATION_ICONS);

        values.put(ColumnSetting.isBootStartup.toString(), SETTING_DEFULT_VALUE_IS_BOOT_STARTUP);

        values.put(ColumnSetting.screenThemeNo.toString(), SETTING_DEFULT_VALUE_SCREEN_THEME_NO);

        values.put(ColumnSetting.notificationSoundEmergencyURI.toString(),
                SETTING_DEFULT_VALUE_NOTIFICATION_SOUND_EMERGENCY_URI);

        values.put(ColumnSetting.isLed.toString(), SETTING_DEFULT_VALUE_IS_LED);

        values.put(ColumnSetting.isNotificationOnScreen.toString(), SETTING_DEFAULT_VALUE_IS_NOTIFICATION_ON_SCREEN);

        values.put(ColumnSetting.isNotificationOffScreen.toString(), SETTING_DEFAULT_VALUE_IS_NOTIFICATION_OFF_SCREEN);

        try {
            // The row ID returned by insert is ignored, so false comes only from a thrown
            // SQLException.
            db.insert(CyderenTable.dtbSetting.toString(), null, values);
            return true;
        } catch (SQLException e) {
            CyderenLog.e(e);
            return false;
        }
    }

    /**
     * 端末状態を新規登録する。
     * dtbStateが空の場合に利用する。
     *
     * @param db 対象
     * @return 成否
     */
    default boolean insertDefaultState(ISQLiteDatabase db) {
        ContentValues values = new ContentValues();

        values.put(ColumnState.isNewMessage.toString(), STATE_DEFULT_VALUE_IS_NEW_MESSAGE);

        try {
            // Inserts the single isNewMessage row. As above, only a thrown SQLException yields
            // false.
            db.insert(CyderenTable.dtbState.toString(), null, values);
            return true;
        } catch (SQLException e) {
            CyderenLog.e(e);
            return false;
        }
    }

    /**
     * Each helper implements these by wrapping the connection of its current singleton.
     */
    ISQLiteDatabase getReadableDb();
    ISQLiteDatabase getWritableDb();
}
