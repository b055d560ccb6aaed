/*
 * Reads and writes rows of the CyderenAuth table through the select, count, insert, update and
 * delete helpers inherited from CyderenDatabase. Each condition is built as a "column = ?" clause
 * with a matching argument array. Lookups key on cyderenId or authToken, or filter on the
 * resultCode and isAccountEnable flags; single-row lookups return the first match or null. Every
 * write catches SQLException, logs it and reports the failure as false, so callers get a boolean
 * rather than that exception.
 */
package jp.cyderen.android.DB.Dao;

import android.content.ContentValues;
import android.database.SQLException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.cyderen.android.DB.CyderenDatabase;
import jp.cyderen.android.define.CyderenDBDefine;
import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.log.CyderenLog;

public class DaoCyderenAuth extends CyderenDatabase {

	public static List<HashMap<String, String>> getRecordAll() {
		// Sorts by userName, then by orgName among rows that share a userName; there is no filter,
		// so every row is returned.
		String orderBy = CyderenDBDefine.ColumnCyderenAuth.userName.toString() + "," + CyderenDBDefine.ColumnCyderenAuth.orgName.toString();
		return select(CyderenDBDefine.CyderenTable.dtbCyderenAuth, null, null, null, null, null, orderBy, null);
	}

	/**
	 * Returns the first row with the given cyderenId, or null when none matches.
	 */
	public static HashMap<String, String> getRecord(String cyderenID) {
		String whereClause = CyderenDBDefine.ColumnCyderenAuth.cyderenId.toString() + " = ?";
		String[] whereArgs = {
				cyderenID
		};
		List<HashMap<String, String>> resultList
		= select(CyderenDBDefine.CyderenTable.dtbCyderenAuth, null, whereClause, whereArgs, null, null, null, null);

		if (resultList.size() == 0) {
			return null;
		} else {
			return resultList.get(0);
		}
	}

	/**
	 * The same first-match-or-null lookup as getRecord, keyed on the authToken column instead of
	 * cyderenId.
	 */
	public static HashMap<String, String> getRecordAuthToken(String authToken) {
		String whereClause = CyderenDBDefine.ColumnCyderenAuth.authToken.toString() + " = ?";
		String[] whereArgs = {
				authToken
		};
		List<HashMap<String, String>> resultList
		= select(CyderenDBDefine.CyderenTable.dtbCyderenAuth, null, whereClause, whereArgs, null, null, null, null);

		if (resultList.size() == 0) {
			return null;
		} else {
			return resultList.get(0);
		}
	}

	public static List<HashMap<String, String>> getRecordEnabledAll() {
		// Both flags must hold: resultCode equals ACCOUNT_RESULT_CODE_OK and isAccountEnable
		// equals ACCOUNT_ENABLE; the two values are passed as strings in the same order as the
		// placeholders.
		String whereClause
		= CyderenDBDefine.ColumnCyderenAuth.resultCode.toString() + " = ?"
				+ " AND " + CyderenDBDefine.ColumnCyderenAuth.isAccountEnable.toString() + " = ?";
		String[] whereArgs = {
				String.valueOf(CyderenDefine.ACCOUNT_RESULT_CODE_OK),
				String.valueOf(CyderenDefine.ACCOUNT_ENABLE)
		};
		return select(CyderenDBDefine.CyderenTable.dtbCyderenAuth, null, whereClause, whereArgs, null, null, null, null);
	}

	/**
	 * CyderenAuthテーブルのレコード数を取得する
	 * @return num そのテーブルが登録ししているレコード数
	 */
	public static long getRecordCount() {
		return count(CyderenDBDefine.CyderenTable.dtbCyderenAuth, null, null);
	}

	/**
	 * CyderenAuthテーブルの認証済みのレコード数を取得する
	 * @return Long num 認証済みレコード数
	 */
	public static long getRecordAuthenticatedAllCount() {
		// Counts rows with resultCode ACCOUNT_RESULT_CODE_OK without regard to isAccountEnable, so
		// this count can exceed the size of getRecordEnabledAll's result.
		String whereClause = CyderenDBDefine.ColumnCyderenAuth.resultCode.toString() + " = ?";
		String[] whereArgs = {
				String.valueOf(CyderenDefine.ACCOUNT_RESULT_CODE_OK)
		};
		return count(CyderenDBDefine.CyderenTable.dtbCyderenAuth, whereClause, whereArgs);
	}
	/**
	 * 認証失敗以外のすべてのレコードを取得
	 * 
	 * @return List<HashMap<String, String>>
	 */
	public static List<HashMap<String, String>> getRecordOtherThanNG() {
		// A row matches when it is OK and enabled, or when its resultCode is
		// ACCOUNT_RESULT_CODE_INVALIDATION whatever its isAccountEnable value; the three arguments
		// follow the placeholders from left to right.
		String whereClause
		= "(" + CyderenDBDefine.ColumnCyderenAuth.resultCode.toString() + " = ?"
			+ " AND " + CyderenDBDefine.ColumnCyderenAuth.isAccountEnable.toString() + " = ?) OR "
				+ CyderenDBDefine.ColumnCyderenAuth.resultCode.toString() + " = ?";
		String[] whereArgs = {
				String.valueOf(CyderenDefine.ACCOUNT_RESULT_CODE_OK),
				String.valueOf(CyderenDefine.ACCOUNT_ENABLE),
				String.valueOf(CyderenDefine.ACCOUNT_RESULT_CODE_INVALIDATION)
		};
		return select(CyderenDBDefine.CyderenTable.dtbCyderenAuth, null, whereClause, whereArgs, null, null, null, null);
	}

	/**
	 * The result reflects only whether the insert threw SQLException; any other exception
	 * propagates to the caller.
	 */
	public static boolean insert(ContentValues values) {
		boolean ret = true;
		try {
			insert(CyderenDBDefine.CyderenTable.dtbCyderenAuth, values);
		} catch(SQLException e) {
			CyderenLog.e(e);
			ret = false;
		}
		return ret;
	}

	/**
	 * Removes the rows matching cyderenId. The count of removed rows is not examined, so true
	 * means only that no SQLException was thrown.
	 */
	public static boolean delete(String cyderenId) {
		String whereClause = CyderenDBDefine.ColumnCyderenAuth.cyderenId.toString() + " = ?";
		String[] whereArgs = {
				cyderenId
		};
		boolean ret = true;
		try {
			delete(CyderenDBDefine.CyderenTable.dtbCyderenAuth, whereClause, whereArgs);
		} catch(SQLException e) {
			CyderenLog.e(e);
			ret = false;
		}
		return ret;
	}

	/**
	 * Applies the given values to the rows with this cyderenId; as with the other writes, false
	 * means an SQLException was caught and logged.
	 */
	public static boolean updateAll(String cyderenId, ContentValues values) {
		String whereClause = CyderenDBDefine.ColumnCyderenAuth.cyderenId.toString() + " = ?";
		String[] whereArgs = {
				cyderenId
		};
		boolean ret = true;
		try {
			update(CyderenDBDefine.CyderenTable.dtbCyderenAuth, values, whereClause, whereArgs);
		} catch(SQLException e) {
			CyderenLog.e(e);
			ret = false;
		}
		return ret;
	}

	/**
	 * Works like updateAll, but selects the rows by authToken.
	 */
	public static boolean updateAuthToken(String authToken, ContentValues values) {
		String whereClause = CyderenDBDefine.ColumnCyderenAuth.authToken.toString() + " = ?";
		String[] whereArgs = {
				authToken
		};
		boolean ret = true;
		try {
			update(CyderenDBDefine.CyderenTable.dtbCyderenAuth, values, whereClause, whereArgs);
		} catch(SQLException e) {
			CyderenLog.e(e);
			ret = false;
		}
		return ret;
	}


	public static boolean updateIsAccountEnable(String cyderenId, boolean isAccountEnable) {
		// The boolean is stored as the ACCOUNT_ENABLE or ACCOUNT_DISABLE constant; ACCOUNT_ENABLE
		// is the value that getRecordEnabledAll and getRecordOtherThanNG filter on.
		ContentValues values = new ContentValues();
		values.put(
				CyderenDBDefine.ColumnCyderenAuth.isAccountEnable.toString(),
				isAccountEnable ? CyderenDefine.ACCOUNT_ENABLE : CyderenDefine.ACCOUNT_DISABLE);

		String whereClause = CyderenDBDefine.ColumnCyderenAuth.cyderenId.toString() + " = ?";
		String[] whereArgs = {
				cyderenId
		};
		boolean ret = true;
		try {
			update(CyderenDBDefine.CyderenTable.dtbCyderenAuth, values, whereClause, whereArgs);
		} catch(SQLException e) {
			CyderenLog.e(e);
			ret = false;
		}
		return ret;
	}

	public static boolean updateResultCode(String cyderenId, int resultCode) {
		// resultCode is stored as given. Storing ACCOUNT_RESULT_CODE_OK makes the row count in
		// getRecordAuthenticatedAllCount and, when the row is also enabled, appear in
		// getRecordEnabledAll.
		ContentValues values = new ContentValues();
		values.put(
				CyderenDBDefine.ColumnCyderenAuth.resultCode.toString(),
				resultCode);

		String whereClause = CyderenDBDefine.ColumnCyderenAuth.cyderenId.toString() + " = ?";
		String[] whereArgs = {
				cyderenId
		};
		boolean ret = true;
		try {
			update(CyderenDBDefine.CyderenTable.dtbCyderenAuth, values, whereClause, whereArgs);
		} catch(SQLException e) {
			CyderenLog.e(e);
			ret = false;
		}
		return ret;
	}

	public static boolean updateCheckTime(String cyderenId, String checkTime) {
		CyderenLog.d("cyderenId = " + cyderenId);
		CyderenLog.d("checkTime = " + checkTime);

		ContentValues values = new ContentValues();
		// checkTime must be a decimal number of milliseconds, as Date(long) expects. A non-numeric
		// string throws NumberFormatException, which is not caught here because only SQLException
		// is handled below.
		Long time = Long.parseLong(checkTime);
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String timestamp = sdf.format(date);
		CyderenLog.d("checkTime = " + timestamp);
		// The raw checkTime string is what gets stored; the yyyy/MM/dd HH:mm:ss text built above
		// appears only in the debug log.
		values.put(CyderenDBDefine.ColumnCyderenAuth.lastCheckTime.toString(), checkTime);

		String whereClause = CyderenDBDefine.ColumnCyderenAuth.cyderenId.toString() + " = ?";
		String[] whereArgs = {
				cyderenId
		};
		boolean ret = true;
		try {
			// Each logged value ends with "#", which marks where the printed text stops.
			CyderenLog.d("CyderenTable.dtbCyderenAuth = " + CyderenDBDefine.CyderenTable.dtbCyderenAuth.toString() + "#");
			CyderenLog.d("values = " + values.toString() + "#");
			CyderenLog.d("whereClause = " + whereClause.toString() + "#");
			CyderenLog.d("whereArgs[0] = " + whereArgs[0].toString() + "#");
			update(CyderenDBDefine.CyderenTable.dtbCyderenAuth, values, whereClause, whereArgs);
		} catch(SQLException e) {
			CyderenLog.e(e);
			ret = false;
		}
		return ret;
	}
}
