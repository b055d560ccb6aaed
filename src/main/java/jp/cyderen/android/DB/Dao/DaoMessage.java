/*
 * Queries and modifies the message table through CyderenDatabase's helpers. Several reads and
 * writes act on a set of message numbers: they pass the list to makeMessageNoWhereInString, which
 * writes a "messageNo IN (?, ...)" clause and fills the argument array. Some of them then append
 * further conditions whose arguments follow the list's. A null list in getRecordNew and
 * getRecordUnread means no number filter, while the update, delete and expiry methods need a
 * non-null list. getRecordMessageId maps a negative numeric id to the "API:" form that
 * DaoPush.updateMessageNo maps back.
 */
package jp.cyderen.android.DB.Dao;

import android.content.ContentValues;
import android.database.SQLException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.cyderen.android.DB.CyderenDatabase;
import jp.cyderen.android.define.CyderenDBDefine;
import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.log.CyderenLog;
import jp.cyderen.android.util.CyderenUtil;

public class DaoMessage extends CyderenDatabase {
	public static List<HashMap<String, String>> getRecordAll() {
		return select(CyderenDBDefine.CyderenTable.dtbMessage, null, null, null, null, null, null, null);
	}

	public static String getRecordMaxMessageNo() {
		// Returns the largest messageNo as a string, as the superclass max helper computes it over
		// the whole table.
		return max(CyderenDBDefine.CyderenTable.dtbMessage, CyderenDBDefine.ColumnMesssage.messageNo.toString(), null, null);
	}

	public static boolean isExistMessageIdAuthtoken(String messageId, String authToken) {
		// True only when a single row carries both this messageId and this authToken; a row with
		// the same id under another token does not count.
		String whereClause = CyderenDBDefine.ColumnMesssage.messageId.toString() + " = ?" + " AND " + CyderenDBDefine.ColumnMesssage.authToken.toString() + " = ?";
		String[] whereArgs = new String[] {
				messageId,
				authToken
		};

		List<HashMap<String, String>> recordList = select(CyderenDBDefine.CyderenTable.dtbMessage, null, whereClause, whereArgs, null, null, null, null);
		if (recordList.size() > 0) {
			return true;
		}
		return false;
	}

	public static boolean isExistMessage(String messageId) {
		String whereClause = CyderenDBDefine.ColumnMesssage.messageId.toString() + " = ?";
		String[] whereArgs = new String[] {
				messageId
		};

		List<HashMap<String, String>> recordList = select(CyderenDBDefine.CyderenTable.dtbMessage, null, whereClause, whereArgs, null, null, null, null);
		if (recordList.size() > 0) {
			return true;
		}
		return false;
	}

	public static List<HashMap<String, String>> getRecordMessageId(String messageId) {
		String whereClause = CyderenDBDefine.ColumnMesssage.messageId.toString() + " = ?";
		// A messageId that does not parse as an int, for example "API:5", leaves messageIdVal at 0
		// and is searched as given. A negative number is rewritten, so "-5" becomes "API:5". Other
		// numbers, such as "12", are used unchanged.
		int messageIdVal = 0;
		try {
			messageIdVal = Integer.parseInt(messageId);
		} catch(Exception e) {
			CyderenLog.e(e.getMessage());
		}
		String[] whereArgs = new String[] {
				messageIdVal < 0 ? "API:" + (messageIdVal * -1) : messageId
		};

		return select(CyderenDBDefine.CyderenTable.dtbMessage, null, whereClause, whereArgs, null, null, null, null);
	}

	public static List<HashMap<String, String>> getRecordMessageNo(long messageNo) {
		String whereClause = CyderenDBDefine.ColumnMesssage.messageNo.toString() + " = ?";
		String[] whereArgs = new String[] {
				String.valueOf(messageNo)
		};

		return select(CyderenDBDefine.CyderenTable.dtbMessage, null, whereClause, whereArgs, null, null, null, null);
	}

	public static List<HashMap<String, String>> getRecordNewRegist(long messageNo) {
		// The comparison is strictly greater than, so passing the current maximum from
		// getRecordMaxMessageNo returns only rows numbered after it.
		String whereClause = CyderenDBDefine.ColumnMesssage.messageNo.toString() + " > ?";
		String[] whereArgs = new String[] {
				String.valueOf(messageNo)
		};

		return select(CyderenDBDefine.CyderenTable.dtbMessage, null, whereClause, whereArgs, null, null, null, null);
	}

	public static boolean insert(ContentValues values) {
		boolean ret = true;
		try {
			insert(CyderenDBDefine.CyderenTable.dtbMessage, values);
		} catch(SQLException e) {
			CyderenLog.e(e);
			ret = false;
		}
		return ret;
	}

	public static List<HashMap<String, String>> getRecordNew(List<Integer> mMessageNoList) {
		String whereClause = null;
		String[] whereArgs = null;
		// With a null list there is no WHERE clause, and every message is returned with the newest
		// sendTime first. An empty list instead yields "IN ()" and no rows.
		if (mMessageNoList != null) {
			StringBuffer strBuf = new StringBuffer();
			whereArgs = new String[mMessageNoList.size()];
			makeMessageNoWhereInString(mMessageNoList, strBuf, whereArgs);
			whereClause = strBuf.toString();
		}
		String orderBy = CyderenDBDefine.ColumnMesssage.sendTime.toString() + " DESC";
		return select(CyderenDBDefine.CyderenTable.dtbMessage, null, whereClause, whereArgs, null, null, orderBy, null);
	}

	public static List<HashMap<String, String>> getRecordNewByGroup(String groupName, List<Integer> mMessageNoList) {
		String whereClause = CyderenDBDefine.ColumnMesssage.orgName.toString() + " = ?";
		String[] whereArgs;
		if (mMessageNoList != null) {
			whereArgs = new String[mMessageNoList.size()];
			whereClause += " AND ";
			StringBuffer strBuf = new StringBuffer();
			makeMessageNoWhereInString(mMessageNoList, strBuf, whereArgs);
			whereClause += strBuf.toString();

			// The group name is inserted at index 0 because its placeholder in "orgName = ?" comes
			// before those of the IN list. For group "A" and [3, 7] the arguments become {"A",
			// "3", "7"}.
			List<String> msgNoList = new ArrayList<String>(Arrays.asList(whereArgs));
			msgNoList.add(0, groupName);
			whereArgs = (String[])msgNoList.toArray(new String[msgNoList.size()]);
		} else {
			// Without a list only the orgName condition applies, so every message of the group is
			// returned.
			whereArgs = new String[1];
			whereArgs[0] = groupName;
		}
		String orderBy = CyderenDBDefine.ColumnMesssage.sendTime.toString() + " DESC";
		return select(CyderenDBDefine.CyderenTable.dtbMessage, null, whereClause, whereArgs, null, null, orderBy, null);
	}

	public static List<HashMap<String, String>> getRecordUnread(List<Integer> mMessageNoList) {
		String whereClause = null;
		String[] whereArgs = null;
		if (mMessageNoList != null) {
			StringBuffer strBuf = new StringBuffer();
			whereArgs = new String[mMessageNoList.size()];
			makeMessageNoWhereInString(mMessageNoList, strBuf, whereArgs);
			whereClause = strBuf.toString();
		}
		// isReading is sorted ascending first, so rows are grouped by their isReading value, with
		// the newest sendTime first inside each group.
		String orderBy = CyderenDBDefine.ColumnMesssage.isReading.toString() + ", " + CyderenDBDefine.ColumnMesssage.sendTime.toString() + " DESC";
		return select(CyderenDBDefine.CyderenTable.dtbMessage, null, whereClause, whereArgs, null, null, orderBy, null);
	}

	public static List<HashMap<String, String>> getOrgName() {
		// Selecting only orgName and grouping by it yields one row per distinct orgName, sorted by
		// that name.
		String[] columns = {
				CyderenDBDefine.ColumnMesssage.orgName.toString()
		};
		String groupBy = CyderenDBDefine.ColumnMesssage.orgName.toString();
		String orderBy = CyderenDBDefine.ColumnMesssage.orgName.toString();
		return select(CyderenDBDefine.CyderenTable.dtbMessage, columns, null, null, groupBy, null, orderBy, null);
	}

	/**
	 * Appends "messageNo IN (?, ?, ...)" with one placeholder per element and fills whereArgs from
	 * index 0. For [3, 7] this gives "messageNo IN (?, ?)" with {"3", "7"}. The list must be
	 * non-null, and whereArgs must be at least as long as the list. An empty list appends
	 * "messageNo IN ()", which matches no row, and leaves whereArgs unchanged.
	 */
	private static void makeMessageNoWhereInString(List<Integer> mMessageNoList, StringBuffer strBuf, String[] whereArgs) {
		// Returning here leaves strBuf empty, so the caller's WHERE clause becomes an empty
		// string.
		if (strBuf == null || whereArgs == null) {
			CyderenLog.w("arg is null value DaoMessage - makeMessageNoWhereInString.");
			return;
		}
		// Without this branch an empty list would append nothing, and the caller would run with no
		// condition at all.
		if (mMessageNoList.isEmpty()) {
			strBuf.append(CyderenDBDefine.ColumnMesssage.messageNo.toString() + " IN ()");
		}
		for (int i = 0; i < mMessageNoList.size(); i++) {
			if (i == 0) {
				strBuf.append(CyderenDBDefine.ColumnMesssage.messageNo.toString() + " IN (?");
			} else {
				strBuf.append(", ?");
			}
			// The closing parenthesis is added after the last element, so a single-element list
			// gives "messageNo IN (?)".
			if (i == mMessageNoList.size() - 1) strBuf.append(")");
			whereArgs[i] = String.valueOf(mMessageNoList.get(i));
		}
	}
	/**
	 * 削除対象のmessageNoリストを取得
	 */
	public static List<HashMap<String, String>> getMessageNoOverExpiration(List<Integer> mMessageNoList) {
		if (mMessageNoList == null) {
			CyderenLog.w("messageNoList is null in DaoMessage - getMessageNoOverExpiration.");
			return null;
		}
		String[] columns = {
				CyderenDBDefine.ColumnMesssage.messageNo.toString()
		};
		// The argument array holds the list's values first, then the cut-off date at index n and
		// the protection flag at n+1, matching the order of the placeholders appended below. For
		// [3, 7] that is {"3", "7", date, flag}.
		int mesArgSize = mMessageNoList.size();
		String[] whereArgs = new String[mesArgSize + 2];
		StringBuffer strBuf = new StringBuffer();
		makeMessageNoWhereInString(mMessageNoList, strBuf, whereArgs);
		String whereClause = strBuf.toString();
		if (whereClause != null) {
			whereClause += " AND " + CyderenDBDefine.ColumnMesssage.expirationDate.toString() + " < ?";
			whereClause += " AND " + CyderenDBDefine.ColumnMesssage.isProtection.toString() + " = ?";
			whereArgs[mesArgSize] = CyderenUtil.getCurrentDateString();
			whereArgs[mesArgSize + 1] = String.valueOf(CyderenDefine.MESSAGE_IS_PROTECTION_TRUE);
		}
		return select(CyderenDBDefine.CyderenTable.dtbMessage, columns, whereClause, whereArgs, null, null, null, null);
	}

	/**
	 * Sets one integer column to val on the rows with this messageNo; colName is used directly as
	 * the column name.
	 */
	public static boolean update(String colName, int val, int messageNo) {
		ContentValues values = new ContentValues();
		values.put(colName, val);

		String whereClause = CyderenDBDefine.ColumnMesssage.messageNo.toString() + " = ?";
		String[] whereArgs = new String[] {
				String.valueOf(messageNo)
		};

		boolean ret = true;
		try {
			update(CyderenDBDefine.CyderenTable.dtbMessage, values, whereClause, whereArgs);
		} catch(SQLException e) {
			CyderenLog.e(e);
			ret = false;
		}
		return ret;
	}

	public static boolean update(String colName, int val, List<Integer> mMessageNoList) {
		ContentValues values = new ContentValues();
		values.put(colName, val);

		StringBuffer strBuf = new StringBuffer();
		// The list must be non-null, since its size is read before any check; an empty list yields
		// "IN ()", which updates no row.
		String[] whereArgs = new String[mMessageNoList.size()];
		makeMessageNoWhereInString(mMessageNoList, strBuf, whereArgs);
		String whereClause = strBuf.toString();

		boolean ret = true;
		try {
			update(CyderenDBDefine.CyderenTable.dtbMessage, values, whereClause, whereArgs);
		} catch(SQLException e) {
			CyderenLog.e(e);
			ret = false;
		}
		return ret;
	}

	public static boolean delete(List<Integer> mMessageNoList) {
		// An empty list is rejected before any delete is issued.
		if (mMessageNoList == null || mMessageNoList.size() == 0) {
			return false;
		}
		String[] whereArgs = new String[mMessageNoList.size()];
		StringBuffer strBuf = new StringBuffer();
		makeMessageNoWhereInString(mMessageNoList, strBuf, whereArgs);
		String whereClause = strBuf.toString();

		boolean ret = true;
		try {
			delete(CyderenDBDefine.CyderenTable.dtbMessage, whereClause, whereArgs);
		} catch(SQLException e) {
			CyderenLog.e(e);
			ret = false;
		}
		return ret;
	}

	/**
	 * 期限切れメッセージを削除する。
	 * @return void
	 */
	public static void deleteExpiration() {
		// Removes rows whose expirationDate is below CyderenUtil.getCurrentDateString() and whose
		// isProtection equals MESSAGE_IS_PROTECTION_FALSE. A caught SQLException is only logged,
		// so callers cannot tell whether the delete ran.
		String whereClause = CyderenDBDefine.ColumnMesssage.expirationDate.toString() + " < ?";
		whereClause += " AND " + CyderenDBDefine.ColumnMesssage.isProtection.toString() + " = ?";
		String[] whereArgs = new String[] {
				CyderenUtil.getCurrentDateString(),
				String.valueOf(CyderenDefine.MESSAGE_IS_PROTECTION_FALSE)
		};
		CyderenLog.d("deleteExpiration() whereClause =" + whereClause);
		CyderenLog.d("deleteExpiration() whereArgs[0] =" + whereArgs[0].toString());
		CyderenLog.d("deleteExpiration() whereArgs[1] =" + whereArgs[1].toString());
		try {
			delete(CyderenDBDefine.CyderenTable.dtbMessage, whereClause, whereArgs);
		} catch(SQLException e) {
			CyderenLog.e(e);
		}
	}
}
