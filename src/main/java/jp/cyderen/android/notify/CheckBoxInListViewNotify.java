package jp.cyderen.android.notify;

import android.view.ViewGroup;

public class CheckBoxInListViewNotify {

	private CheckBoxInListViewListenerInterface listener = null;

	/**
	 * チェックを付けた親要素、対象のチェックがついたかどうかを通知するメソッド
	 * @param e 親のViewGroup要素
	 * @param checked オンだったらTrue
	 * @param no アタッチしたオブジェクトの配列番号
	 */
	public void notifyActivity(ViewGroup e, boolean checked, int no) {
		// Only one listener is held. Calling this with none set, or after removeListener, throws
		// NullPointerException.
		listener.onClickedCheckBoxInListView(e, checked, no);
	}

	/**
	 * リスナーの登録
	 */
	public void setListener(CheckBoxInListViewListenerInterface listener) {
		// This replaces any earlier listener.
		this.listener = listener;
	}

	/**
	 * リスナーの開放<br>
	 * できればActivityのonDestroy()ないしonPause()内などで実行するのが望ましい
	 */
	public void removeListener() {
		this.listener = null;
	}
};
