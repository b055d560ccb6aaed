/*
 * Keeps one process-wide Android SQLiteOpenHelper for the unencrypted database, created lazily
 * from the application context under a lock. The framework's onCreate and onUpgrade callbacks wrap
 * their database in ISQLiteDatabase and pass it to the shared default schema methods of
 * ICyderenSQLiteOpenHelper. getReadableDb and getWritableDb hand out wrapped connections from the
 * current singleton. closeConnection drops the singleton so that the next getInstance builds a new
 * one.
 */
package jp.cyderen.android.DB.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import jp.cyderen.android.CyderenApplication;
import jp.cyderen.android.define.CyderenDBDefine;
import jp.cyderen.android.log.CyderenLog;

/**
 * 暗号化されていないSQLiteのOpen Helper
 */
public class CyderenNoEncryptedSQLiteOpenHelper extends SQLiteOpenHelper
            implements ICyderenSQLiteOpenHelper {

    /**
     * Current singleton. It is null before the first creation and again after closeConnection.
     */
    private static CyderenNoEncryptedSQLiteOpenHelper helper;
    private static final Object HELPER_INIT_LOCK = new Object();

    /**
     * インスタンスを取得する
     *
     * @return インスタンス
     */
    public static CyderenNoEncryptedSQLiteOpenHelper getInstance() {
        // Read once, as closeConnection on another thread may clear the field at any time.
        CyderenNoEncryptedSQLiteOpenHelper instance = helper;
        return instance != null ? instance : createInstance(CyderenApplication.getAppContext());
    }

    public static CyderenNoEncryptedSQLiteOpenHelper createInstance(Context context) {
        // The lock makes the null check and the construction one step, so threads racing through
        // getInstance all get the same helper. A later call only logs a warning and returns the
        // existing helper.
        synchronized (HELPER_INIT_LOCK) {
            if (helper == null) {
                CyderenLog.i("Create CyderenNoEncryptedSQLiteOpenHelper");
                helper = new CyderenNoEncryptedSQLiteOpenHelper(context);
            } else {
                CyderenLog.w("CyderenNoEncryptedSQLiteOpenHelper Instance is already existed.");
            }
            return helper;
        }
    }

    public static void closeConnection() {
        // Closes the open connection and clears the field, so the next getInstance or
        // createInstance constructs a new helper.
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    /**
     * Closing first is required: createInstance builds a helper only when the field is null, so
     * without it the old instance would simply be returned.
     */
    public static synchronized void refreshConnection(Context context) {
        closeConnection();
        createInstance(context);
    }

    /**
     * オブジェクトを生成する
     */
    private CyderenNoEncryptedSQLiteOpenHelper(Context context) {
        // Same file name and version as CyderenSQLiteOpenHelper. Version 5 must match the last
        // onUpgrade step.
        super(context,
                CyderenDBDefine.DB_CYDEREN_DATABASE_NAME, //ファイルシステムのデータベース名
                null,
                CyderenDBDefine.DB_CYDEREN_DATABASE_VERSION);

    }

    /**
     * Bridges the framework callback to the shared schema code in ICyderenSQLiteOpenHelper.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        onCreate(ISQLiteDatabase.wrap(db));
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(ISQLiteDatabase.wrap(db), oldVersion, newVersion);
    }

    @Override
    public ISQLiteDatabase getReadableDb() {
        // Goes through getInstance rather than this, so the connection comes from the current
        // singleton, which after a refresh is a different object from this one.
        return ISQLiteDatabase.wrap(getInstance().getReadableDatabase());
    }

    @Override
    public ISQLiteDatabase getWritableDb() {
        return ISQLiteDatabase.wrap(getInstance().getWritableDatabase());
    }
}
