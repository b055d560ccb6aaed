/*
 * Routes all table access to either an SQLCipher-encrypted or a plain SQLite backend. The choice
 * depends on two things: the device model must not be on a blocklist, and a shared-preferences
 * flag must mark the database as encrypted. initialize creates the matching open helper. select,
 * count, max, insert, update and delete go through a lazily cached query object, which
 * closeConnection and refreshConnection clear so the next call picks the backend again.
 * encryptDatabase migrates an existing plain file: it copies it, exports into a new encrypted file
 * at the original path, restores from the copy on failure, and sets the flag and refreshes only on
 * success. loadSQLCipherLibraries keeps an attempt counter in preferences around the native
 * library load.
 */
package jp.cyderen.android.DB;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.List;

import jp.cyderen.android.DB.helper.CyderenNoEncryptedSQLiteOpenHelper;
import jp.cyderen.android.DB.helper.CyderenSQLiteOpenHelper;
import jp.cyderen.android.DB.query.ICyderenQuery;
import jp.cyderen.android.DB.query.CyderenDbQuery;
import jp.cyderen.android.DB.query.CyderenNoEncryptedDbQuery;
import jp.cyderen.android.CyderenApplication;
import jp.cyderen.android.CyderenNonFatalException;
import jp.cyderen.android.define.CyderenDBDefine;
import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.define.CyderenRemoteConfig;
import jp.cyderen.android.log.CyderenLog;
import jp.cyderen.android.model.DeviceModelInfo;

public class CyderenDatabase {
    public static final String DATABASE_NAME = CyderenDBDefine.DB_CYDEREN_DATABASE_NAME;
    public static final int DATABASE_VERSION = CyderenDBDefine.DB_CYDEREN_DATABASE_VERSION;

    /**
     * Cached backend for the query methods. It is null until first use and again after
     * closeConnection or refreshConnection, so the next query picks the backend from the current
     * flag and device state.
     */
    private static ICyderenQuery delegateQuery;

    /**
     * DB全リセット
     * @param context context
     * @return 成功ならtrue
     */
    public static boolean deleteDatabaseFile(Context context) {
        // Returns true only when the file existed and SQLiteDatabase.deleteDatabase removed it. It
        // returns false when no file exists or when an exception is logged.
        try {
            // Androidの正式な手続きでDBを削除する
            File dbFile = context.getDatabasePath(DATABASE_NAME);
            if (dbFile.exists()) {
                // 削除前にDBのクローズ
                closeConnection();
                // Both helpers and the cached query are released first, so no open handle points
                // at the removed file and the next query chooses a backend again.
                return SQLiteDatabase.deleteDatabase(dbFile);
            }
        } catch (Exception e) {
            CyderenLog.e(e);
        }

        return false;
    }

    /**
     * SQLCipher暗号化DB利用時の初期化を実行済みか判定
     * @return 実行済みの場合true
     */
    public static boolean isAlreadyEncrypted() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(CyderenApplication.getAppContext());
        // Any stored value other than DB_UNENCRYPT counts as encrypted. A missing key reads as
        // DB_UNENCRYPT, so a fresh install reports false. This relies on the application context
        // already being set.
        return (prefs.getInt(CyderenDefine.SQLCIPHER_PASS_KEY, CyderenDefine.DB_UNENCRYPT) != CyderenDefine.DB_UNENCRYPT);
    }

    /**
     * SQLCipher暗号化DBサポートの可否
     * @return サポートされている場合はtrue
     */
    public static boolean isSupportedEncryption() {
        // デバイスの種類でサポート可否を判定
        if (CyderenDefine.UNSUPPORTED_ENCRYPT_DB_DEVICES.contains(DeviceModelInfo.CURRENT_DEVICE)) {
            // A match in the built-in list returns false without consulting the remote list. A
            // device on either list is treated as unsupported.
            return false;
        }

        // リモート設定の未サポート端末リストでサポート可否を判定
        return !CyderenRemoteConfig.UNSUPPORTED_ENCRYPT_DB_DEFAULT_DEVICES.contains(DeviceModelInfo.CURRENT_DEVICE);
    }

    /**
     * DB処理の初期化
     */
    public static synchronized void initialize(Context context) {
        // The encrypted helper needs both conditions. A supported device whose flag is still unset
        // keeps the plain helper until setAlreadyEncryptedDatabase stores the flag.
        if (isSupportedEncryption() && isAlreadyEncrypted()) {
            CyderenSQLiteOpenHelper.createInstance(context.getApplicationContext());
        } else {
            CyderenNoEncryptedSQLiteOpenHelper.createInstance(context.getApplicationContext());
        }
    }

    /**
     * DBのクローズ
     */
    public static synchronized void closeConnection() {
        // Clearing the cache makes the next query call choose the backend again. Both helpers are
        // closed because either one may be the open one.
        delegateQuery = null;
        CyderenSQLiteOpenHelper.closeConnection();
        CyderenNoEncryptedSQLiteOpenHelper.closeConnection();
    }

    /**
     * DBをリフレッシュ
     */
    public static synchronized void refreshConnection(Context context) {
        // Only the helper that matches the current flag and device state is refreshed. After
        // setAlreadyEncryptedDatabase stores the flag, this refreshes the encrypted helper and the
        // cache then resolves to CyderenDbQuery.
        delegateQuery = null;
        if (isSupportedEncryption() && isAlreadyEncrypted()) {
            CyderenSQLiteOpenHelper.refreshConnection(context.getApplicationContext());
        } else {
            CyderenNoEncryptedSQLiteOpenHelper.refreshConnection(context.getApplicationContext());
        }
    }

    private static synchronized ICyderenQuery createQuery() {
        // The check is repeated under the class lock because several threads may reach here from
        // getQuery with a null field. Only the first one builds the instance, and the rest reuse
        // it.
        if (delegateQuery == null) {
            if (isSupportedEncryption() && isAlreadyEncrypted()) {
                delegateQuery = CyderenDbQuery.getInstance();
            } else {
                delegateQuery = CyderenNoEncryptedDbQuery.getInstance();
            }
        }
        return delegateQuery;
    }

    private static ICyderenQuery getQuery() {
        // Read once, as another thread may clear the field at any time.
        ICyderenQuery query = delegateQuery;
        // Fast path with no lock. Only a null cache enters the synchronized createQuery.
        if (query == null) {
            query = createQuery();
        }

        return query;
    }

    public static List<HashMap<String, String>> select(
            CyderenDBDefine.CyderenTable fromTable,
            String[] selectColumns,
            String whereClause,
            String[] whereArgs,
            final String groupBy,
            final String having,
            final String orderBy,
            final String limit
    ) {
        // Each query method passes its arguments unchanged to the backend from getQuery. Results
        // and error handling come from that backend.
        return getQuery().select(fromTable, selectColumns, whereClause, whereArgs, groupBy, having, orderBy, limit);
    }

    public static long count(
            CyderenDBDefine.CyderenTable fromTable,
            String whereClause,
            String[] whereArgs
    ) {
        return getQuery().count(fromTable, whereClause, whereArgs);
    }

    public static String max(
            CyderenDBDefine.CyderenTable fromTable,
            String maxColumn,
            String whereClause,
            String[] whereArgs
    ) {
        return getQuery().max(fromTable, maxColumn, whereClause, whereArgs);
    }

    public static long insert(CyderenDBDefine.CyderenTable insertTable, ContentValues values) {
        return getQuery().insert(insertTable, values);
    }

    public static long update(CyderenDBDefine.CyderenTable tableName, ContentValues values, String whereClause, String[] whereArgs) {
        return getQuery().update(tableName, values, whereClause, whereArgs);
    }

    public static long delete(CyderenDBDefine.CyderenTable deleteTable, String whereClause, String[] whereArgs) {
        return getQuery().delete(deleteTable, whereClause, whereArgs);
    }

    /**
     * SQLCipherライブラリのロード
     */
    public static synchronized void loadSQLCipherLibraries(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int loadCount = prefs.getInt(CyderenDefine.SQLCIPHER_LOAD_LIB_TRY_COUNT_KEY, 0);
        // Trace: each call saves the count plus one before loading and resets it to 0 after. Two
        // launches that die inside loadLibs leave 2 stored, so the third call reports before
        // trying again. The load is attempted even after reporting.
        if (loadCount >= 2) {
            // 過去2回以上ロードが完了していないならクラッシュしている可能性があるので、非致命的例外として記録する
            CyderenNonFatalException e = new CyderenNonFatalException("May be can't use sqlcipher. " + DeviceModelInfo.CURRENT_DEVICE.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // 読み込み前にカウンタを進める
        loadCount++;
        // commit writes the counter synchronously, so the raised value is already stored if the
        // native load on the next line crashes the process.
        prefs.edit().putInt(CyderenDefine.SQLCIPHER_LOAD_LIB_TRY_COUNT_KEY, loadCount).commit();

        net.sqlcipher.database.SQLiteDatabase.loadLibs(context);

        // ロードに成功した場合、カウンタをリセットする
        prefs.edit().putInt(CyderenDefine.SQLCIPHER_LOAD_LIB_TRY_COUNT_KEY, 0).commit();
    }

    /**
     * SQLCipherDBの初期化済み設定を行う。
     */
    public static void setAlreadyEncryptedDatabase(Context context) {
        setAlreadyEncryptedDatabase(context, true);
    }

    /**
     * SQLCipherDBの初期化済み設定を行う。
     *
     * @param refresh true:DB Connectionをリフレッシュする。
     */
    public static void setAlreadyEncryptedDatabase(Context context, boolean refresh) {
        // Unsupported devices never get the flag, so isAlreadyEncrypted stays false there and the
        // plain helper stays in use.
        if (!isSupportedEncryption()) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // commit stores the flag before the optional refresh, which reads it to choose the
        // encrypted helper.
        prefs.edit().putInt(CyderenDefine.SQLCIPHER_PASS_KEY, CyderenDefine.DB_ENCRYPT).commit();
        if (refresh) {
            refreshConnection(context);
        }
    }

    /**
     * DB暗号化処理
     */
    public static synchronized void encryptDatabase(Context context) {
        if (!isSupportedEncryption()) {
            return;
        }
        File normalDbFile = context.getDatabasePath(DATABASE_NAME);
        // The working copy lives in the same databases directory as the main file.
        File copyDbFile = context.getDatabasePath("copy.db");
        if (!normalDbFile.exists()) {
            // DBファイルが無い場合は、新規インストールと判断して暗号化済みを保存して終了
            setAlreadyEncryptedDatabase(context);
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An already-migrated database returns before any file is touched. This check comes after
        // the missing-file case, so a missing file re-sets the flag and refreshes even when the
        // flag is already set.
        if (prefs.getInt(CyderenDefine.SQLCIPHER_PASS_KEY, CyderenDefine.DB_UNENCRYPT) == CyderenDefine.DB_ENCRYPT) {
            return;
        }

        // 暗号化処理開始


        //-----------------------------------------
        //
        // 手順1 : 暗号化前にバックアップする。
        //
        //-----------------------------------------
        // 暗号化前のバックアップファイルを作成する。
        // copy.db is both the backup and the plaintext source for the export below.
        try (FileChannel original = new FileInputStream(normalDbFile).getChannel();
             FileChannel copy = new FileOutputStream(copyDbFile).getChannel()) {
            try {
                // Copies the whole file starting at offset 0. Any failure returns before the
                // original is deleted, with the flag still unset, so a later call starts again.
                original.transferTo(0L, original.size(), copy);
            } catch (IOException e) {
                // 正常に複製ができなかった場合は何もしないで終了し、次回起動時にまた試す。
                CyderenLog.e(e);
                return;
            }
        } catch (IOException e) {
            CyderenLog.e(e);
            // Also covers failing to open either stream, for example when the copy file cannot be
            // created.
            return;
        }


        //-----------------------------------------
        //
        // 手順2 : 暗号化処理
        //
        //-----------------------------------------
        boolean isDbExportFailed = true;
        // The native SQLCipher code has to be loaded before any net.sqlcipher database can be
        // opened.
        loadSQLCipherLibraries(context);
        // The copy is opened instead of the original because the original path is deleted next and
        // then reused for the encrypted file.
        net.sqlcipher.database.SQLiteDatabase normalDb =
                net.sqlcipher.database.SQLiteDatabase.openOrCreateDatabase(copyDbFile, "", null);

        // ここで暗号化済みのファイルを作るので既存のファイルが残っていると処理に失敗するので削除
        normalDbFile.delete();

        try {
            // ATTACH creates the encrypted database at the original path. Single quotes in the key
            // text are doubled so that it stays one literal inside the quoted KEY clause.
            normalDb.rawExecSQL(
                    String.format(
                            "ATTACH DATABASE '%s' AS encrypted KEY '%s'",
                            normalDbFile.getAbsolutePath(),
                            "x'REPLACE_WITH_DB_KEY_HEX'".replace("'", "''")
                    )
            );
            // sqlcipher_export copies the schema and rows of the opened copy into the attached
            // encrypted database.
            normalDb.rawExecSQL("select sqlcipher_export('encrypted')");
            normalDb.rawExecSQL("DETACH DATABASE encrypted");
            // Reached only when ATTACH, export and DETACH all succeed. Any exception leaves the
            // flag true, which triggers the restore below.
            isDbExportFailed = false;
        } catch (Exception e) {
            // ここで例外が出た場合は、ファイル自体が壊れている可能性があるけれど、バックアップは取っているので何もしない
            CyderenLog.e(e);
        } finally {
            // Closed on both paths, so the copy is not held open during the restore or the delete
            // that follow.
            normalDb.close();
        }


        // DBの暗号化に失敗しておかしな状態にしているかもしれないので、一度バックアップファイルから復元（暗号化前の状態）
        if (isDbExportFailed) {
            // Puts the plain file back from the backup. The flag stays unset, so the next launch
            // starts the migration over. A failed restore is only logged, and the backup is then
            // kept.
            try (FileChannel original = new FileInputStream(copyDbFile).getChannel();
                 FileChannel copy = new FileOutputStream(normalDbFile).getChannel()) {
                try {
                    original.transferTo(0L, original.size(), copy);
                } catch (IOException e) {
                    CyderenLog.e(e);
                    return;
                }
            } catch (IOException e) {
                CyderenLog.e(e);
                return;
            }

            // コピーファイル削除
            copyDbFile.delete();
            return;
        }

        // コピーファイル削除
        copyDbFile.delete();

        //-----------------------------------------
        //
        // 手順3 : 暗号化済み設定を保存
        //
        //-----------------------------------------
        setAlreadyEncryptedDatabase(context);

    }
}
