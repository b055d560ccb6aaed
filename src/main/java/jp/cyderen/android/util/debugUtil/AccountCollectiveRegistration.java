/*
 * Holds constants only: an auth key string and a list of ids. The static block fills the list when
 * the class loads, and the private constructor prevents instances.
 */
package jp.cyderen.android.util.debugUtil;

import java.util.ArrayList;
import java.util.List;

public class AccountCollectiveRegistration {

	/** Ocrengerの認証キー */
	public static final String AUTH_KEY = "YOUR_AUTH_KEY";

	/**
	 * After class load it holds ten 13-digit strings, 1 through 10 padded with leading zeros.
	 */
	public static final List<String> ids = new ArrayList<String>();

	static {
		ids.add("0000000000001");
		ids.add("0000000000002");
		ids.add("0000000000003");
		ids.add("0000000000004");
		ids.add("0000000000005");
		ids.add("0000000000006");
		ids.add("0000000000007");
		ids.add("0000000000008");
		ids.add("0000000000009");
		ids.add("0000000000010");
	}


	/**
	 * コンストラクタです。 <br/>
	 */
	private AccountCollectiveRegistration() {}
}
