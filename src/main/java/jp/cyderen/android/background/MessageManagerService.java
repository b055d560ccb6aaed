/*
 * Sends message-check requests and stores the server's reply. requestMessage posts the request
 * text and appends the reply to a buffer from the caller. registMessage parses a reply, matches
 * each result to its request entry by request ID, then updates auth records, inserts new messages
 * and deletes or updates push entries. Results are handled in order, and the first failed auth
 * update returns false, leaving earlier writes in place.
 */
package jp.cyderen.android.background;

import android.content.ContentValues;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import jp.cyderen.android.DB.Dao.DaoMessage;
import jp.cyderen.android.DB.Dao.DaoCyderenAuth;
import jp.cyderen.android.DB.Dao.DaoPush;
import jp.cyderen.android.define.CyderenDBDefine;
import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.define.CyderenJsonDefine;
import jp.cyderen.android.http.CyderenHttp;
import jp.cyderen.android.log.CyderenLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * メッセージマネージャーサービス.
 */
public class MessageManagerService {

	/**
	 * メッセージリクエスト処理.
	 * @param requestText メッセージリクエストテキスト
	 * @param responseText メッセージレスポンステキスト
	 * @return true:正常終了　false:異常終了
	 */
	public static boolean requestMessage(String requestText, StringBuffer responseText) {
		// A null reply counts as failure and leaves the buffer untouched.
		String responseString = CyderenHttp.httpRequest(CyderenDefine.HTTP_URI_MESSAGE_REQUEST, requestText);
		if (responseString != null) {
			// The reply is appended, not replacing the buffer, so any text already in the buffer
			// stays in front of it.
			responseText.append(responseString);
			return true;
		}
		return false;
	}

	/**
	 * メッセージ登録処理.
	 *
	 * @param requestMaps メッセージリクエストペア
	 * @param responseJSON メッセージレスポンスJSON
	 * @param fromPush プッシュ通知経由かどうか
	 * @return true:正常終了　false:異常終了
	 */
	public static boolean registMessage(List<HashMap<String, String>> requestMaps, String responseJSON, boolean fromPush) {

		try {
			JSONObject entity = new JSONObject(responseJSON);
			// toString(4) pretty-prints with a four-space indent; the output is used only for the
			// log.
			CyderenLog.d(entity.toString(4));

			// Any top-level code other than the OK value returns false before anything is written.
			if (Integer.parseInt(entity.get(CyderenJsonDefine.ColumnMessageCheckResultList.resultCode.toString()).toString()) != CyderenJsonDefine.MESSAGE_CHECK_RESULT_LIST_CODE_OK) {
				return false;
			}

			JSONArray results = entity.getJSONArray(CyderenJsonDefine.ColumnMessageCheckResultList.results.toString());
			if (results.length() > 0) {
				// One formatter is reused for every date in the reply and uses the device's
				// default time zone.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				for (int loop = 0; loop < results.length(); loop++) {
					JSONObject json = results.getJSONObject(loop);
					String requestId = json.get(CyderenJsonDefine.ColumnMessageCheckResult.referenceRequestId.toString()).toString();
					HashMap<String, String> map = null;
					// A linear search where the first entry with a matching requestId wins; map
					// stays null when none matches.
					for (int requestMapCnt = 0; requestMapCnt < requestMaps.size(); requestMapCnt++) {
						HashMap<String, String> tmpMap = requestMaps.get(requestMapCnt);
						if (requestId.equals(tmpMap.get(CyderenJsonDefine.ColumnMessageCheckRequest.requestId.toString()))) {
							map = tmpMap;
							break;
						}
					}
					// Response codes other than the three cases fall out of the switch with
					// nothing written for that result.
					switch (Integer.parseInt(json.get(CyderenJsonDefine.ColumnMessageCheckResult.responseCode.toString()).toString())) {
					case CyderenJsonDefine.MESSAGE_CHECK_RESULT_CODE_AUTH_INVALID: // OCRエンジャAPIサーバへの問合せ中にエラーが発生.
						// The account is marked invalid through the cyderenId taken from the
						// matched request entry.
						if (!DaoCyderenAuth.updateResultCode(map.get(CyderenDBDefine.ColumnCyderenAuth.cyderenId.toString()), CyderenDefine.ACCOUNT_RESULT_CODE_INVALIDATION)) {
							return false;
						}
						break;
					case CyderenJsonDefine.MESSAGE_CHECK_RESULT_CODE_MESSAGEE_NOTHING: // 正常.認証情報が正常でメッセージの新着なし.
						// With no new messages, only the server's checkTime is stored for the
						// account.
						if (!DaoCyderenAuth.updateCheckTime(map.get(CyderenDBDefine.ColumnCyderenAuth.cyderenId.toString()),
								json.get(CyderenJsonDefine.ColumnMessageCheckResult.checkTime.toString()).toString())) {
							return false;
						}
						break;
					case CyderenJsonDefine.MESSAGE_CHECK_RESULT_CODE_MESSAGE_EXIST: // 認証情報が正常でメッセージの新着あり
						JSONArray jsonMessages = json.getJSONArray(CyderenJsonDefine.ColumnMessageCheckResult.messages.toString());
						if (jsonMessages.length() > 0) {
							for (int jsonMessageCnt = 0; jsonMessageCnt < jsonMessages.length(); jsonMessageCnt++) {
								JSONObject jsonMessage = jsonMessages.getJSONObject(jsonMessageCnt);
								ContentValues insertValues = new ContentValues();
								insertValues.put(CyderenDBDefine.ColumnMesssage.authToken.toString(), map.get(CyderenJsonDefine.ColumnMessageCheckRequest.authToken.toString()));
								insertValues.put(CyderenDBDefine.ColumnMesssage.title.toString(), jsonMessage.get(CyderenJsonDefine.ColumnReferenceMessage.title.toString()).toString());
								insertValues.put(CyderenDBDefine.ColumnMesssage.accessURL.toString(), jsonMessage.get(CyderenJsonDefine.ColumnReferenceMessage.accessURL.toString()).toString());
								// sendTime and expirationDate arrive as epoch milliseconds, are
								// parsed as long, and are stored as text in the formatter's
								// pattern.
								insertValues.put(CyderenDBDefine.ColumnMesssage.sendTime.toString(), simpleDateFormat.format(new Date(Long.parseLong(jsonMessage.get(CyderenJsonDefine.ColumnReferenceMessage.sendTime.toString()).toString()))));
								insertValues.put(CyderenDBDefine.ColumnMesssage.orgName.toString(), jsonMessage.get(CyderenJsonDefine.ColumnReferenceMessage.orgName.toString()).toString());
								insertValues.put(CyderenDBDefine.ColumnMesssage.isReading.toString(), String.valueOf(CyderenDefine.MESSAGE_IS_READING_FALSE));
								insertValues.put(CyderenDBDefine.ColumnMesssage.isProtection.toString(), String.valueOf(CyderenDefine.MESSAGE_IS_PROTECTION_FALSE));
								insertValues.put(CyderenDBDefine.ColumnMesssage.expirationDate.toString(), simpleDateFormat.format(new Date(Long.parseLong(jsonMessage.get(CyderenJsonDefine.ColumnReferenceMessage.expirationDate.toString()).toString()))));
								insertValues.put(CyderenDBDefine.ColumnMesssage.level.toString(), jsonMessage.get(CyderenJsonDefine.ColumnReferenceMessage.level.toString()).toString());
								insertValues.put(CyderenDBDefine.ColumnMesssage.messageId.toString(), jsonMessage.get(CyderenJsonDefine.ColumnReferenceMessage.messageId.toString()).toString());
								// Insertion is skipped when a row with the same messageId and
								// authToken exists, so repeated checks do not duplicate messages.
								if (!DaoMessage.isExistMessageIdAuthtoken(insertValues.get(CyderenDBDefine.ColumnMesssage.messageId.toString()).toString(), insertValues.get(CyderenDBDefine.ColumnMesssage.authToken.toString()).toString())) {
									DaoMessage.insert(insertValues);
								}

								// プッシュ通知経由だった場合、プッシュ通知を削除する.
								if (fromPush) {
									String messageId = jsonMessage.get(CyderenJsonDefine.ColumnReferenceMessage.messageId.toString()).toString();
									// IDs carrying "API:" have the prefix removed and are negated
									// before deletion. For example, "API:12" becomes "12" and then
									// "-12".
									if (messageId.contains("API:")) {
										messageId = messageId.replace("API:", "");
										messageId = String.valueOf(Integer.parseInt(messageId) * -1);
									}
									DaoPush.delete(messageId);
								}
								else {
									DaoPush.updateMessageNo(jsonMessage.get(CyderenJsonDefine.ColumnReferenceMessage.messageId.toString()).toString());
								}
							}
						}
						// The check time is stored after all messages of the result are processed,
						// even when the messages array is empty.
						if (!DaoCyderenAuth.updateCheckTime(map.get(CyderenDBDefine.ColumnCyderenAuth.cyderenId.toString()),
								json.get(CyderenJsonDefine.ColumnMessageCheckResult.checkTime.toString()).toString())) {
							return false;
						}
						break;
					}
				}
			}
		} catch (JSONException e) {
			// Writes made before a JSON error stay in place, and the result is a failure.
			CyderenLog.e(e);
			return false;
		}

		// Reached after every result is handled, or when the results array is empty.
		return true;
	}

}
