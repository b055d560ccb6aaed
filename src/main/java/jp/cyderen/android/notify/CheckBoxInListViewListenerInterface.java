package jp.cyderen.android.notify;

import android.view.ViewGroup;

import java.util.EventListener;

/**
 * リスト表示でチェックボタンが操作された時のリスナー.<br>
 * 
 * @see CheckBoxInListViewNotify
 */
public interface CheckBoxInListViewListenerInterface extends EventListener {
	/**
	 * 
	 * リスト内要素のチェックが変更された時にコールされる関数
	 * 
	 * @param parent
	 *            親要素
	 * @param isCheck
	 *            Checkが付いた場合はTrue
	 * @param index
	 *            リストでの項目番号（0スタート）
	 */
	public void onClickedCheckBoxInListView(ViewGroup parent, boolean isCheck,
			int index);
}
