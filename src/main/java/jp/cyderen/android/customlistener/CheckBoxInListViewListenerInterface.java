/*
 * Callback for a checkbox clicked in a list row, reporting the parent view, checked state and row
 * position.
 */
package jp.cyderen.android.customlistener;

import android.view.ViewGroup;

import java.util.EventListener;

public interface CheckBoxInListViewListenerInterface extends EventListener {
	void onClickedCheckBoxInListView(ViewGroup view, boolean isChecked, int position);
}
