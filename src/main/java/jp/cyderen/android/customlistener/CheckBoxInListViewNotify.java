/*
 * Holds at most one checkbox-click listener and forwards notifyActivity calls to it; setListener
 * must be called before notifyActivity, and removeListener clears it.
 */
package jp.cyderen.android.customlistener;

import android.view.ViewGroup;

public class CheckBoxInListViewNotify {
	private CheckBoxInListViewListenerInterface listener = null;

	public void notifyActivity(ViewGroup parentView, boolean isChecked, int position){
		listener.onClickedCheckBoxInListView(parentView, isChecked, position);
	}
	
	public void setListener(CheckBoxInListViewListenerInterface listener){
		this.listener = listener;
	}

	public void removeListener(){
		this.listener = null;
	}
}
