/*
 * Abstract BroadcastReceiver base that carries a message number, which is -1 until set; its
 * onReceive does nothing, so handling is left to subclasses.
 */
package jp.cyderen.android.activity.timeline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
* メッセージ番号を保持するBroadcastReceiver実装用の抽象クラス
**/
abstract class UnlockReceiver extends BroadcastReceiver {
    private int messageNo = -1;

    public void setMessageNo( int messageNo ) {
        this.messageNo = messageNo;
    }

    public int getMessageNo() {
        return messageNo;
    }

    @Override
    public void onReceive( Context context, Intent intent ) {
    }
}
