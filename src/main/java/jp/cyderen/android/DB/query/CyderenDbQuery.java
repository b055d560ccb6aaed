package jp.cyderen.android.DB.query;

import jp.cyderen.android.DB.helper.ICyderenSQLiteOpenHelper;
import jp.cyderen.android.DB.helper.ISQLiteDatabase;
import jp.cyderen.android.DB.helper.CyderenSQLiteOpenHelper;

import net.sqlcipher.database.SQLiteQueryBuilder;

/**
 * Singleton query object for the SQLCipher-encrypted database, paired with
 * CyderenSQLiteOpenHelper. Its builder comes from the same SQLCipher library as that helper's
 * database.
 */
public class CyderenDbQuery implements ICyderenQuery {

    private static final CyderenDbQuery INSTANCE = new CyderenDbQuery();

    public static CyderenDbQuery getInstance() {
        return INSTANCE;
    }

    private CyderenDbQuery() {}

    @Override
    public ICyderenSQLiteOpenHelper getSQLiteOpenHelper() {
        return CyderenSQLiteOpenHelper.getInstance();
    }

    @Override
    public ISQLiteDatabase.ISQLiteQueryBuilder newSQLiteBuilder() {
        return ISQLiteDatabase.ISQLiteQueryBuilder.wrap(new SQLiteQueryBuilder());
    }
}
