/*
 * Robolectric tests that drive the background service through its binder, then check the BBS
 * screen and the message page. Each binder test sends one `NotifyMethodNames` event with
 * `notifyEvent` and reads the result from the shadow alarm and notification managers, the
 * `Setting` singleton or `CyderenNotificationManager`. The static helpers `alarms`, `alarmMinutes`
 * and `iconNotification` are also imported by `SettingTest`. Steps run in order and share the
 * service that `service()` returns, so each assert depends on the settings left by the steps
 * before it.
 */
package jp.cyderen.android;

import static jp.cyderen.android.AndroidHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import jp.cyderen.android.activity.bbs.BbsActivity;
import jp.cyderen.android.activity.message.MessageActivity;
import jp.cyderen.android.background.BackgroundService;
import jp.cyderen.android.background.BackgroundServiceInterface;
import jp.cyderen.android.configure.Setting;
import jp.cyderen.android.define.CyderenDefine.NotifyMethodNames;
import jp.cyderen.android.util.CyderenNotificationManager;

public class ServiceTest extends AppTestBase {

    /**
     * Shadow of the app's alarm manager, so tests can inspect the scheduled alarms without waiting
     * for them to fire.
     */
    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    static long alarmMinutes() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // Minutes until the next scheduled alarm, rounded so the few milliseconds between
        // scheduling and checking drop out; -1 when none is pending. Example: a 30-minute alarm
        // checked 20 ms later gives 1,799,980 / 60000 = 29.9997, which rounds to 30.
        return alarm == null ? -1 : Math.round((alarm.getTriggerAtMs() - System.currentTimeMillis()) / 60000.0);
    }

    /** The status-bar icon the service shows (notification 1000). */
    static android.app.Notification iconNotification() {
        // Returns null when notification 1000 is not showing, which lets tests assert that the
        // icon was hidden.
        return shadowOf((android.app.NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000);
    }

    /** Each binder call has its effect on the service. */
    @Test
    public void binderCallsReachTheService() throws Exception {
        startApp();
        // The binder comes straight from `onBind` in the same process, so `notifyEvent` calls go
        // to the service without IPC.
        BackgroundServiceInterface binder = BackgroundServiceInterface.Stub.asInterface(service().onBind(new Intent()));
        waitForFetch();

        android.app.NotificationManager manager = (android.app.NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The icon setting is on before the stop, so the stopped-state icon can be checked below.
        Setting.getInstance().setIsShowCommunicationIcons(1);
        binder.notifyEvent(NotifyMethodNames.STOP_COMMUNICATION.name(), null);
        assertTrue(binder.notifyIsStopCommunication());
        // -1 means no alarm is pending: stopping communication leaves no fetch scheduled.
        assertEquals(-1, alarmMinutes());
        assertEquals(R.drawable.statusbar_icon_communication_stop, iconNotification().getSmallIcon().getResId());
        assertNotNull("the stopped icon has a channel", iconNotification().getChannelId());
        // The channel must also be registered with the manager, not just named on the
        // notification.
        assertNotNull(manager.getNotificationChannel(iconNotification().getChannelId()));
        Setting.getInstance().setIsShowCommunicationIcons(0);
        binder.notifyEvent(NotifyMethodNames.START_COMMUNICATION.name(), null);
        assertFalse(binder.notifyIsStopCommunication());
        // Restarting schedules the next fetch at the current interval of 30 minutes.
        assertEquals(30, alarmMinutes());
        waitForFetch();

        Setting.getInstance().setCommunicationInterval(60);
        // The interval event re-reads `Setting`, so the alarm moves to 60 minutes only after both
        // the store and the event.
        binder.notifyEvent(NotifyMethodNames.COMMUNICATION_INTERVAL_SETTING.name(), null);
        assertEquals(60, alarmMinutes());

        Setting.getInstance().setIsShowCommunicationIcons(1);
        binder.notifyEvent(NotifyMethodNames.SHOW_COMMUNICATION_ICONS_SETTING.name(), null);
        assertNotNull(iconNotification());
        binder.notifyEvent(NotifyMethodNames.END_READING_NEW_MESSAGE.name(), null);
        // Ending reading clears only new-message notifications, not the communication icon 1000.
        assertNotNull("the communication icon stays after reading", iconNotification());
        Setting.getInstance().setIsShowCommunicationIcons(0);
        binder.notifyEvent(NotifyMethodNames.SHOW_COMMUNICATION_ICONS_SETTING.name(), null);
        assertNull(iconNotification());

        // Posts two new-message notifications; the asserts below find them under tag "NEW" with
        // ids 1001 and 1002, the numbers of the given message ids.
        CyderenNotificationManager.getInstance().notifyNewMessage(true, false, java.util.List.of("1001", "1002"),
                java.util.List.of("さくら市役所", "さくら市役所"), java.util.List.of("一通目", "二通目"));
        // Posting may finish off the calling thread, hence the wait rather than an immediate
        // assert.
        waitUntil(() -> shadowOf(manager).getNotification("NEW", 1001) != null && shadowOf(manager).getNotification("NEW", 1002) != null);
        // The payload string names the one message whose notification is cancelled.
        binder.notifyEvent(NotifyMethodNames.CANCEL_NEW_NOTIFICATION.name(), "1001");
        assertNull(shadowOf(manager).getNotification("NEW", 1001));
        assertNotNull("only that message's notification goes", shadowOf(manager).getNotification("NEW", 1002));

        binder.notifyEvent(NotifyMethodNames.NOTIFICATION_VIEW_SLEEP_OPEN.name(), null);
        assertTrue(CyderenNotificationManager.getInstance().getIsNotificationSleepView());
        // Opening the normal view also clears the sleep-view flag set just before.
        binder.notifyEvent(NotifyMethodNames.NOTIFICATION_VIEW_OPEN.name(), null);
        assertTrue(CyderenNotificationManager.getInstance().getIsNotificationView());
        assertFalse(CyderenNotificationManager.getInstance().getIsNotificationSleepView());
        binder.notifyEvent(NotifyMethodNames.NOTIFICATION_VIEW_CLOSE.name(), null);
        assertFalse(CyderenNotificationManager.getInstance().getIsNotificationView());

        // A service just created has not set itself up yet; an event it gets then still has its effect.
        BackgroundService early = org.robolectric.Robolectric.buildService(BackgroundService.class).create().get();
        BackgroundServiceInterface.Stub.asInterface(early.onBind(new Intent()))
                .notifyEvent(NotifyMethodNames.END_READING_NEW_MESSAGE.name(), null);
        // The event sent to the service that was only created still removes the remaining
        // new-message notification 1002.
        assertNull(shadowOf(manager).getNotification("NEW", 1002));
        // Lets the work started by the early service run before the app is told to exit.
        settle(100);

        binder.notifyEvent(NotifyMethodNames.APPLICATION_EXIT.name(), null);
        // Exit makes the bound service stop itself.
        assertTrue(shadowOf(service()).isStoppedBySelf());
    }

    /** Several accounts give a list whose choice opens that BBS page; one opens at once; none, a toast. */
    @Test
    public void bbsOpensTheChosenAccountsPage() throws Exception {
        startApp();
        timeline.findViewById(R.id.menuBBS).performClick();
        // With no accounts, the menu shows a toast and the BBS screen finishes at once.
        assertEquals("有効なアカウントがありません", ShadowToast.getTextOfLatestToast());
        BbsActivity none = launch(BbsActivity.class);
        assertTrue(none.isFinishing());

        registerAccounts("1000000001", "sakura-key-1");
        timeline.findViewById(R.id.menuBBS).performClick();
        // With one account, the screen opens the account's BBS list URL (its id in the query) and
        // finishes without showing a list.
        BbsActivity one = launchNext();
        assertTrue(one.isFinishing());
        assertEquals("https://user.notify-service.example/bbslist?id=1000000001", nextStartedActivity().getDataString());

        // Assigns the base class's `account` field to a fresh account screen before the second
        // account is registered.
        account = launch(jp.cyderen.android.activity.account.AccountActivity.class);
        registerAccounts("1000000002", "midori-key-2");
        BbsActivity two = launch(BbsActivity.class);
        ListView list = two.findViewById(R.id.listViewBBS);
        assertEquals(2, list.getAdapter().getCount());
        // Clicking position 1 opens the page of one of the two ids, and the list screen stays
        // open.
        list.performItemClick(null, 1, 1);
        String opened = nextStartedActivity().getDataString();
        assertTrue(opened, opened.startsWith("https://user.notify-service.example/bbslist?id="));
        assertFalse(two.isFinishing());
    }

    /** The message page loads its URL and closes with its button. */
    @Test
    public void messagePageLoadsAndCloses() throws Exception {
        // Stores the value that the terms screen saves on agreement.
        prefs().edit().putInt("TosState", 1).commit();
        MessageActivity page = launch(new Intent(app(), MessageActivity.class).putExtra("URL", "https://user.notify-service.example/m/1001"));
        // The WebView loads the URL passed in the "URL" extra.
        assertEquals("https://user.notify-service.example/m/1001", shadowOf((WebView) page.findViewById(R.id.webViewMessage)).getLastLoadedUrl());
        // A theme changed while it is in the background restarts it on the same page.
        leaveFront();
        Setting.getInstance().setScreenThemeNo(2);
        backTo(page);
        // The restart carries the same "URL" extra, so the page reopens where it was.
        assertEquals("https://user.notify-service.example/m/1001", nextStartedActivity().getStringExtra("URL"));
        page.findViewById(R.id.btnMessage).performClick();
        assertTrue(page.isFinishing());
    }
}
