/*
 * Reads the settings table as one record, which is the first row returned, or null when the table
 * is empty. It also writes single integer or string columns, returning false when an SQLException
 * is caught.
 */
package jp.cyderen.android.DB.Dao;

import android.content.ContentValues;
import android.database.SQLException;

import java.util.HashMap;
import java.util.List;

import jp.cyderen.android.DB.CyderenDatabase;
import jp.cyderen.android.define.CyderenDBDefine;
import jp.cyderen.android.log.CyderenLog;

public class DaoSetting extends CyderenDatabase {

	public static HashMap<String, String> getRecord() {
		List<HashMap<String, String>> resultList = select(CyderenDBDefine.CyderenTable.dtbSetting, null, null, null, null, null, null, null);

		if (resultList.size() == 0) {
			return null;
		} else {
			return resultList.get(0);
		}
	}

	public static boolean update(String colName, int val) {
		ContentValues values = new ContentValues();
		values.put(colName, val);

		boolean ret = true;
		try {
			// No condition is passed, in line with getRecord treating the table's first row as the
			// whole settings record.
			update(CyderenDBDefine.CyderenTable.dtbSetting, values, null, null);
		} catch(SQLException e) {
			CyderenLog.e(e);
			ret = false;
		}
		return ret;
	}

	/**
	 * Works like the int version, but stores a string value.
	 */
	public static boolean update(String colName, String val) {
		ContentValues values = new ContentValues();
		values.put(colName, val);

		boolean ret = true;
		try {
			update(CyderenDBDefine.CyderenTable.dtbSetting, values, null, null);
		} catch(SQLException e) {
			CyderenLog.e(e);
			ret = false;
		}
		return ret;
	}
}
