/*
 * Keeps push records in the push table, keyed by messageId and messageNo, through
 * CyderenDatabase's helpers. A row's messageNo can still be null. updateMessageNo looks up the
 * matching message rows through DaoMessage.getRecordMessageId and hands each messageNo to
 * updateMessageNoVal, which writes it only into rows whose messageNo is still null. Deletes go by
 * messageNo, by a list of messageNos, by messageId or over the whole table, and they log
 * SQLException instead of returning a status.
 */
package jp.cyderen.android.DB.Dao;

import android.content.ContentValues;
import android.database.SQLException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.cyderen.android.DB.CyderenDatabase;
import jp.cyderen.android.define.CyderenDBDefine;
import jp.cyderen.android.log.CyderenLog;

public class DaoPush extends CyderenDatabase {

	public static List<HashMap<String, String>> getRecordAll() {
		return select(CyderenDBDefine.CyderenTable.dtbPush, null, null, null, null, null, null, null);
	}

	/**
	 * messageId と messageNo が一致するレコードが存在するか判定する
	 * @param messageId
	 * @param messageNo
	 * @return
	 */
	public static boolean isExistMessageIdMessageNo(String messageId, long messageNo) {
		String whereClause = CyderenDBDefine.ColumnPush.messageId.toString() + " = ? AND "
				+ CyderenDBDefine.ColumnPush.messageNo.toString() + " = ?";
		String[] whereArgs = new String[] {
				messageId,
				String.valueOf(messageNo)
		};

		// Both columns must match in the same row; the number is compared through its decimal
		// string.
		List<HashMap<String, String>> recordList = select(CyderenDBDefine.CyderenTable.dtbPush, null, whereClause, whereArgs, null, null, null, null);
		if (recordList.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * messageId が一致するレコードを取得する
	 * @param messageId
	 * @return List<HashMap<String, String>> recordList
	 */
	public static List<HashMap<String, String>> getRecordMessageId(long messageId) {
		// Takes a long, so a textual id such as "API:5" cannot be passed here; the value is
		// compared as its decimal string.
		String whereClause = CyderenDBDefine.ColumnPush.messageId.toString() + " = ?";
		String[] whereArgs = new String[] {
				String.valueOf(messageId)
		};

		return select(CyderenDBDefine.CyderenTable.dtbPush, null, whereClause, whereArgs, null, null, null, null);
	}

	/**
	 * messageNo が一致するレコードが存在するか判定する
	 * @param messageNo
	 * @return
	 */
	public static boolean isExistMessageNo(long messageNo) {
		String whereClause = CyderenDBDefine.ColumnPush.messageNo.toString() + " = ?";
		String[] whereArgs = new String[] {
				String.valueOf(messageNo)
		};

		List<HashMap<String, String>> recordList = select(CyderenDBDefine.CyderenTable.dtbPush, null, whereClause, whereArgs, null, null, null, null);
		if (recordList.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * messageId が一致するレコードが存在するか判定する
	 * @param messageId
	 * @return
	 */
	public static boolean isExistMessageId(String messageId) {
		String whereClause = CyderenDBDefine.ColumnPush.messageId.toString() + " = ?";
		String[] whereArgs = new String[] {
				messageId
		};

		List<HashMap<String, String>> recordList = select(CyderenDBDefine.CyderenTable.dtbPush, null, whereClause, whereArgs, null, null, null, null);
		if (recordList.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Reports false only when the insert throws SQLException, which is logged.
	 */
	public static boolean insert(ContentValues values) {
		boolean ret = true;
		try {
			insert(CyderenDBDefine.CyderenTable.dtbPush, values);
		} catch(SQLException e) {
			CyderenLog.e(e);
			ret = false;
		}
		return ret;
	}

	/**
	 * message table テーブルのmessage_id と PushテーブルのMessageID紐づけてMessageNoを更新する。
	 * @param messageId
	 * @return
	 */
	public static boolean updateMessageNo(String messageId){

		List<HashMap<String, String>> records = DaoMessage.getRecordMessageId(messageId);
		boolean ret = true;
		// No matching message rows means there is nothing to link, and that counts as success.
		if(records.size() == 0)return ret;
		Iterator<HashMap<String, String>> recordIter = records.iterator();
		while(recordIter.hasNext()) {
			HashMap<String, String> record = recordIter.next();
			String wMessageId = messageId;
			// Message rows keep these ids as "API:n", while push rows are matched on the negative
			// number. So "API:5" becomes "-5" here, the reverse of the mapping in
			// DaoMessage.getRecordMessageId.
			if(messageId.contains("API:"))wMessageId = String.valueOf(Integer.parseInt(messageId.replace("API:", "")) * -1);
			// 一度失敗した後は残りのレコードを更新しない
			if(ret && !updateMessageNoVal(Integer.parseInt(record.get(CyderenDBDefine.ColumnMesssage.messageNo.toString())), wMessageId)) ret = false;
		}
		return ret;
	}

	/**
	 * PushテーブルのMessageNoカラムをmessageNoの値で更新
	 * @param messageNo
	 * @param messageId
	 * @return
	 */
	public static boolean updateMessageNoVal(int messageNo, String messageId) {
		// A row that already holds this messageId and messageNo means the link exists, so nothing
		// is written and true is returned.
		if(isExistMessageIdMessageNo(messageId, messageNo))return true;
		ContentValues values = new ContentValues();
		values.put(CyderenDBDefine.ColumnPush.messageNo.toString(), messageNo);

		// Only rows for this messageId whose messageNo is null are filled, so a row already linked
		// to another number is left as it is.
		String whereClause = CyderenDBDefine.ColumnPush.messageId.toString() + " = ? AND "
				+ CyderenDBDefine.ColumnPush.messageNo.toString() + " is null";
		String[] whereArgs = new String[] {
				String.valueOf(messageId)
		};

		boolean ret = true;
		try {
			// 該当MessageIDが一致するレコードが存在しない場合は、更新しない
			List<HashMap<String, String>> recordList = select(CyderenDBDefine.CyderenTable.dtbPush, null, whereClause, whereArgs, null, null, null, null);
			if (recordList.size() > 0) {
				// The update reuses the condition of the select above, so it targets the rows the
				// select found.
				update(CyderenDBDefine.CyderenTable.dtbPush, values, whereClause, whereArgs);
			}
		} catch(SQLException e) {
			CyderenLog.e(e);
			ret = false;
		}
		return ret;
	}

	/**
	 * messageNo が一致するレコードを削除する
	 * @param messageNo
	 */
	public static void deleteMessageNo(long messageNo) {
		// Removes push rows with this messageNo; errors are logged and not reported to the caller.
		String whereClause = CyderenDBDefine.ColumnPush.messageNo.toString() + " = ?";
		String[] whereArgs = new String[] {
				String.valueOf(messageNo)
		};
		try {
			delete(CyderenDBDefine.CyderenTable.dtbPush, whereClause, whereArgs);
		} catch(SQLException e) {
			CyderenLog.e(e);
		}
	}

	public static void deleteMessageNos(List<Integer> mMessageNoList) {
		if (mMessageNoList == null || mMessageNoList.isEmpty()) {
			return;
		}
		StringBuffer strBuf = new StringBuffer();
		String[] whereArgs = new String[mMessageNoList.size()];
		// Builds the same "messageNo IN (?, ?, ...)" clause as DaoMessage's helper, here against
		// the push table; the guard above keeps the list from producing an empty IN.
		for (int i = 0; i < mMessageNoList.size(); i++) {
			if (i == 0) {
				strBuf.append(CyderenDBDefine.ColumnPush.messageNo.toString() + " IN (?");
			} else {
				strBuf.append(", ?");
			}
			if (i == mMessageNoList.size() - 1) strBuf.append(")");
			whereArgs[i] = String.valueOf(mMessageNoList.get(i));
		}

		try {
			delete(CyderenDBDefine.CyderenTable.dtbPush, strBuf.toString(), whereArgs);
		} catch(SQLException e) {
			CyderenLog.e(e);
		}
	}

	/**
	 * messageId が一致するレコードを削除する
	 * @param orgID
	 */
	public static void delete(String orgID) {
		// The value is matched against the messageId column.
		String whereClause = CyderenDBDefine.ColumnPush.messageId.toString() + " = ?";
		String[] whereArgs = new String[] {
				orgID
		};
		try {
			delete(CyderenDBDefine.CyderenTable.dtbPush, whereClause, whereArgs);
		} catch(SQLException e) {
			CyderenLog.e(e);
		}
	}

	public static void allDelete() {
		try {
			// The condition "1" holds for every row, so the whole table is cleared (delete refuses
			// to run with no condition at all).
			delete(CyderenDBDefine.CyderenTable.dtbPush, "1", null);
		} catch(SQLException e) {
			CyderenLog.e(e);
		}
	}
}
