/*
 * Debug switches fixed at compile time: which server to use, whether to insert test data, whether
 * to show GCM toasts, and whether to disable themes.
 */
package jp.cyderen.android.define;

public class DebugOptions {

	/**
	 * 通信を許可するサーバ
	 */
	public enum ServerType {
		MIO_DUMMY_SERVER,
		PASCAL_DEV_SERVER,
		RELEASE_SERVER
	}
	public static final ServerType SERVER_TYPE = ServerType.RELEASE_SERVER;

	/**
	 * DBに、テストデータを挿入するかどうかを指定する
	 */
	public static final boolean INSERT_TEST_DATA_INTO_DATABASE = false;

	/**
	 * GCM関連について、Toastを使って通知するかどうかを指定する。
	 */
	public static final boolean SHOW_TOAST_MESSAGE_RELATED_TO_GCM = false;

	/**
	 * テーマを使用しない事を指定する
	 */
	public static final boolean DISABLE_USING_THEME = false;

}
