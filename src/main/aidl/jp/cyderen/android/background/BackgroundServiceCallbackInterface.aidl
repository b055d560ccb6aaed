package jp.cyderen.android.background;

/** Calls from BackgroundService back to the bound timeline. */
interface BackgroundServiceCallbackInterface {
    void notifyNewMessageCallback(String messageNos);
    void notifyRequestNewMessageErrorCallback();
    void notifyRequestNewMessageFinishiCallback(int notifyResult);
}
