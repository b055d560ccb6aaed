/*
 * Reads and writes the device state table through the static select and update helpers inherited
 * from CyderenDatabase. getRecord returns the first row as a column-name-to-value map. update
 * writes one integer column and does not restrict which rows it touches.
 */
package jp.cyderen.android.DB.Dao;

import android.content.ContentValues;
import android.database.SQLException;

import java.util.HashMap;
import java.util.List;

import jp.cyderen.android.DB.CyderenDatabase;
import jp.cyderen.android.define.CyderenDBDefine;
import jp.cyderen.android.log.CyderenLog;

/**
 * 端末状態管理テーブルのアクセスを行うクラス.
 *
 */
public class DaoState extends CyderenDatabase {
    /**
     * 端末状態情報を取得する.
     *
     * @return 取得した情報
     */
    public static HashMap<String, String> getRecord() {
        List<HashMap<String, String>> list = select(
                CyderenDBDefine.CyderenTable.dtbState, null, null,
                null, null, null, null, null);
        // An empty table gives null rather than an empty map, so callers must check for null
        // before reading a column.
        if (list.size() == 0) {
            /* 取得レコード数が0 */
            return null;
        } else {
            /* 取得出来た */
            return list.get(0); // 1行分を返す
        }
    }
    /**
     * 指定したカラムを更新する。
     *
     * @param columnName 更新カラム名
     * @param value 入れたい値
     * @return 成否
     */
    public static boolean update (String columnName, int value) {
        ContentValues values = new ContentValues();

        values.put(columnName, value);

        try {
            // No where clause or arguments are passed. Only SQLException is caught, logged and
            // turned into false.
            update(CyderenDBDefine.CyderenTable.dtbState, values, null, null);
            return true;
        } catch (SQLException e) {
            CyderenLog.e(e);
            return false;
        }
    }
}
