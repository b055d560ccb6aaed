package jp.cyderen.android.DB.query;

import android.database.sqlite.SQLiteQueryBuilder;

import jp.cyderen.android.DB.helper.ICyderenSQLiteOpenHelper;
import jp.cyderen.android.DB.helper.ISQLiteDatabase;
import jp.cyderen.android.DB.helper.CyderenNoEncryptedSQLiteOpenHelper;

/**
 * Singleton query object for the unencrypted database, paired with
 * CyderenNoEncryptedSQLiteOpenHelper. It uses the platform SQLiteQueryBuilder to match that
 * helper's platform database.
 */
public class CyderenNoEncryptedDbQuery implements ICyderenQuery {

    private static final CyderenNoEncryptedDbQuery INSTANCE = new CyderenNoEncryptedDbQuery();

    public static CyderenNoEncryptedDbQuery getInstance() {
        return INSTANCE;
    }

    private CyderenNoEncryptedDbQuery() {}

    @Override
    public ICyderenSQLiteOpenHelper getSQLiteOpenHelper() {
        return CyderenNoEncryptedSQLiteOpenHelper.getInstance();
    }

    @Override
    public ISQLiteDatabase.ISQLiteQueryBuilder newSQLiteBuilder() {
        return ISQLiteDatabase.ISQLiteQueryBuilder.wrap(new SQLiteQueryBuilder());
    }
}
