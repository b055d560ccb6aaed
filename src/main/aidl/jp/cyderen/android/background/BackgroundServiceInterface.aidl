package jp.cyderen.android.background;

import jp.cyderen.android.background.BackgroundServiceCallbackInterface;

/** BackgroundService's binder: NotifyMethodNames events and the callback registration. */
interface BackgroundServiceInterface {
    void notifyEvent(String methodName, String args);
    boolean notifyIsStopCommunication();
    void registCallBack(BackgroundServiceCallbackInterface callback);
    void unregistCallBack(BackgroundServiceCallbackInterface callback);
    void showConnectingNotification();
}
