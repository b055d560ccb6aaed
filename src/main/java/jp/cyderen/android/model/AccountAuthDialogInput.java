package jp.cyderen.android.model;

/**
 * ログイン・ログアウトに使用するViewクラス.
 */
public class AccountAuthDialogInput {

	/** Cyderen ID. */
	private String cyderenId;
	/** 認証コード. */
	private String authKey;

	/**
	 * cyderenIDのgetter.
	 * 
	 * @return cyderenId Cyderen ID
	 */
	public String getCyderenId() {
		return cyderenId;
	}

	/**
	 * cyderenIDのsetter.
	 * 
	 * @param cyderenId
	 *            Cyderen ID
	 */
	public void setCyderenId(String cyderenId) {
		// Values are stored as given, without trimming or validation, and stay null until set.
		this.cyderenId = cyderenId;
	}

	/**
	 * authKeyのgetter.
	 * 
	 * @return authKey 認証コード
	 */
	public String getAuthKey() {
		return authKey;
	}

	/**
	 * authKeyのsetter.
	 * 
	 * @param authKey
	 *            認証コード
	 */
	public void setAuthKey(String authKey) {
		this.authKey = authKey;
	}
}
