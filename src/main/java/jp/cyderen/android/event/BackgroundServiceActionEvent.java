/*
 * Immutable request from a screen to the background service: a NotifyMethodNames value plus an
 * optional string argument. Both are final and set once in the constructor; SettingActivity posts
 * these with a null argument.
 */
package jp.cyderen.android.event;

import jp.cyderen.android.define.CyderenDefine;

/**
 * 画面からバックグラウンドサービスへ処理を依頼するEvent。<br>
 * BackgroundService が受け取り、バインダーの notifyEvent と同じ処理を行う。
 */
public class BackgroundServiceActionEvent {

    private final CyderenDefine.NotifyMethodNames methodName;
    private final String args;

    public BackgroundServiceActionEvent(CyderenDefine.NotifyMethodNames methodName, String args) {
        this.methodName = methodName;
        this.args = args;
    }

    public CyderenDefine.NotifyMethodNames getMethodName() {
        return methodName;
    }

    public String getArgs() {
        return args;
    }
}
