/*
 * Reads notification messages from an intent extra, accumulates them across intents, sorts them
 * and shows them in a NotificationFragment dialog. onCreate shows the dialog and binds to
 * BackgroundService. Once connected, it reports an open event whose kind depends on whether the
 * concrete subclass is NotificationActivity. onNewIntent dismisses the current dialog and shows a
 * new one holding the earlier messages plus the new ones. onDestroy reports a close event if the
 * service is still connected, then unbinds.
 */
package jp.cyderen.android.activity.notification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.WindowManager;

import java.io.Serializable;
import java.util.Collections;

import jp.cyderen.android.activity.BaseFragmentActivity;
import jp.cyderen.android.activity.notification.dto.NotificationMessageDtoComparator;
import jp.cyderen.android.activity.notification.dto.NotificationMessageDtoList;
import jp.cyderen.android.background.BackgroundService;
import jp.cyderen.android.background.BackgroundServiceInterface;
import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.log.CyderenLog;

public abstract class NotificationBaseActivity extends BaseFragmentActivity {

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; it is null before the first
     * connection.
     */
    private BackgroundServiceInterface mBackgroundServiceInterface;

    /**
     * Never cleared. A second intent's dialog therefore shows the first intent's messages together
     * with the new ones.
     */
    NotificationMessageDtoList stackMessageList = new NotificationMessageDtoList();
    /**
     * Dialog currently on screen; it is replaced each time showNotificationDialog gets a message
     * list.
     */
    private NotificationFragment notificationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog is shown before binding, so it does not wait for the service connection. If
        // the intent has no list, finish is called but the bind below still runs.
        showNotificationDialog(getIntent());

        bindService(new Intent(this, BackgroundService.class), BackgroundServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The old dialog is dismissed before a new one with the merged list is shown, so two
        // dialogs are not stacked.
        notificationFragment.dismiss();

        showNotificationDialog(intent);
    }

    private void showNotificationDialog(Intent intent) {

        NotificationMessageDtoList messageList = getMessageList(intent);
        // A missing extra, or one of another type, ends the activity without showing a dialog.
        if (messageList == null) {
            finish();
            return;
        }

        stackMessageList.getMessages().addAll(messageList.getMessages());
        // Sorting after the merge keeps the combined list ordered by
        // NotificationMessageDtoComparator, whatever order the intents arrived in.
        Collections.sort(stackMessageList.getMessages(), new NotificationMessageDtoComparator());

        // The window flags are added only when the incoming list says the screen was off.
        if (!messageList.isScreenOn())
        {
            // Wake the device and show the dialog over the lock screen
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        // The fragment receives the whole accumulated list, but only the latest intent's screen-on
        // flag.
        notificationFragment = NotificationFragment.newInstance(stackMessageList, messageList.isScreenOn());
        notificationFragment.show(getSupportFragmentManager(), "cyderen_notification_dialog");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The interface is set only while the service is connected. Otherwise the close event is
        // skipped; the bind made in onCreate is always released.
        if (mBackgroundServiceInterface != null) {
            try {
                mBackgroundServiceInterface.notifyEvent(CyderenDefine.NotifyMethodNames.NOTIFICATION_VIEW_CLOSE.toString(), null);
            } catch (Exception e) {
                CyderenLog.e(e);
            }
        }
        unbindService(BackgroundServiceConnection);
    }

    private ServiceConnection BackgroundServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            CyderenLog.d("onServiceConnected");

            // Standard AIDL step that wraps the raw binder in a callable interface.
            mBackgroundServiceInterface = BackgroundServiceInterface.Stub.asInterface(service);

            try{
                // Example: a NotificationActivity sends NOTIFICATION_VIEW_OPEN, and a
                // NotificationSleepActivity sends NOTIFICATION_VIEW_SLEEP_OPEN.
                if (getActivity() instanceof NotificationActivity) {
                    mBackgroundServiceInterface.notifyEvent(CyderenDefine.NotifyMethodNames.NOTIFICATION_VIEW_OPEN.toString(), null);

                } else {
                    mBackgroundServiceInterface.notifyEvent(CyderenDefine.NotifyMethodNames.NOTIFICATION_VIEW_SLEEP_OPEN.toString(), null);
                }
            }
            catch (Exception e) {
                // A failed remote call is only logged; the interface stays set for later calls.
                CyderenLog.e("", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            CyderenLog.d("onServiceDisconnected");

            mBackgroundServiceInterface = null;
        }
    };

    private NotificationMessageDtoList getMessageList(Intent intent) {

        NotificationMessageDtoList messageList = null;

        Serializable messagelistSerializable = intent.getSerializableExtra(CyderenDefine.INTENT_BACKGROUND_TO_NOTIFICATION_MSG);
        // Any other Serializable type is treated like an absent extra and yields null.
        if (messagelistSerializable != null && messagelistSerializable instanceof NotificationMessageDtoList) {
            messageList = (NotificationMessageDtoList) messagelistSerializable;
        }

        return messageList;
    }

    /**
     * Returns the concrete activity; onServiceConnected checks its type to choose which open event
     * to send.
     */
    protected abstract Activity getActivity();

}
