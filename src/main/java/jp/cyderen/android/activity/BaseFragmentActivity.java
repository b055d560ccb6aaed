/*
 * Base for fragment-hosting screens: onCreate runs the platform setup first, then logs the runtime
 * subclass's simple name so each subclass screen's creation shows in the log.
 */
package jp.cyderen.android.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import jp.cyderen.android.log.CyderenLog;

/**
 * フラグメントを使うアクティビティのベース画面。<br>
 * ダイアログだけを表示する画面（通知画面）が継承する。
 */
public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CyderenLog.d(this.getClass().getSimpleName() + " onCreate");
    }
}
