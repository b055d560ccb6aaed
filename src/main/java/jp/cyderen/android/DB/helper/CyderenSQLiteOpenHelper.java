/*
 * Encrypted counterpart of the plain helper, built on SQLCipher's SQLiteOpenHelper with the same
 * database name and version constants. It keeps one lazily created process-wide instance and opens
 * the file with a fixed password. Constructing it also loads the SQLCipher native libraries. Its
 * create and upgrade callbacks are wrapped into ISQLiteDatabase so that the shared schema code in
 * ICyderenSQLiteOpenHelper runs unchanged against this backend.
 */
package jp.cyderen.android.DB.helper;

import android.content.Context;

import jp.cyderen.android.DB.CyderenDatabase;
import jp.cyderen.android.CyderenApplication;
import jp.cyderen.android.define.CyderenDBDefine;
import jp.cyderen.android.log.CyderenLog;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * 暗号化されたSQLiteのOpen Helper
 * SQLiteOpenHelperを継承してはいるが、net.sqlcipher.database.SQLiteOpenHelperを継承していることに注意!!
 */
public class CyderenSQLiteOpenHelper extends SQLiteOpenHelper implements ICyderenSQLiteOpenHelper {

    private static CyderenSQLiteOpenHelper helper;
    private static final Object HELPER_INIT_LOCK = new Object();

    /**
     * Key passed on every open, readable or writable. It must match the key the file was created
     * with.
     */
    private static final String PASSWORD = "DB_PASSWORD_PLACEHOLDER";

    /**
     * インスタンスを取得する
     *
     * @return インスタンス
     */
    public static CyderenSQLiteOpenHelper getInstance() {
        // Read once, as closeConnection on another thread may clear the field at any time.
        CyderenSQLiteOpenHelper instance = helper;
        return instance != null ? instance : createInstance(CyderenApplication.getAppContext());
    }

    public static CyderenSQLiteOpenHelper createInstance(Context context) {
        synchronized (HELPER_INIT_LOCK) {
            // Creation happens under the lock, so concurrent callers share one helper. A second
            // call only logs a warning and returns the existing helper.
            if (helper == null) {
                helper = new CyderenSQLiteOpenHelper(context);
                CyderenLog.i("Create CyderenSQLiteOpenHelper");
            } else {
                CyderenLog.w("CyderenSQLiteOpenHelper Instance is already existed.");
            }
            return helper;
        }
    }

    public static void closeConnection() {
        // Clears the field after closing, so the next getInstance creates a new helper.
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    /**
     * Must close before creating, because createInstance keeps any existing helper and would
     * otherwise return the old one.
     */
    public static synchronized void refreshConnection(Context context) {
        closeConnection();
        createInstance(context);
    }

    /**
     * オブジェクトを生成する
     */
    private CyderenSQLiteOpenHelper(Context context) {
        super(context,
                CyderenDBDefine.DB_CYDEREN_DATABASE_NAME, //ファイルシステムのデータベース名
                null,
                CyderenDBDefine.DB_CYDEREN_DATABASE_VERSION);

        // Loads the SQLCipher native code during construction, before any getReadableDb or
        // getWritableDb call can open the file.
        CyderenDatabase.loadSQLCipherLibraries(context);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        onCreate(ISQLiteDatabase.wrap(database));
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(ISQLiteDatabase.wrap(db), oldVersion, newVersion);
    }

    @Override
    public ISQLiteDatabase getReadableDb() {
        // Reads from the current singleton through getInstance and supplies PASSWORD, which the
        // SQLCipher open calls take.
        return ISQLiteDatabase.wrap(getInstance().getReadableDatabase(PASSWORD));
    }

    @Override
    public ISQLiteDatabase getWritableDb() {
        return ISQLiteDatabase.wrap(getInstance().getWritableDatabase(PASSWORD));
    }
}
