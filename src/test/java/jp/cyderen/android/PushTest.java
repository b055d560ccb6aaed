package jp.cyderen.android;

import static jp.cyderen.android.AndroidHost.*;
import static jp.cyderen.android.MessageTest.message;
import static jp.cyderen.android.MessageTest.notifications;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

import jp.cyderen.android.DB.Dao.DaoMessage;
import jp.cyderen.android.DB.Dao.DaoPush;
import jp.cyderen.android.activity.notification.NotificationActivity;
import jp.cyderen.android.activity.notification.NotificationSleepActivity;
import jp.cyderen.android.activity.timeline.TimelineActivity;
import jp.cyderen.android.configure.Setting;
import jp.cyderen.android.define.CyderenDefine.DialogType;
import jp.cyderen.android.util.CyderenNotificationManager;

public class PushTest extends AppTestBase {

    /** The organisation sends; the server answers the push, which the system delivers to this device. */
    JSONObject push(String title, int level, boolean api) throws Exception {
        // send returns the server's push request, with a "devices" array and a "data" payload. Its
        // first device must equal the token that startApp waited for the timeline to store.
        JSONObject sent = send(message("さくら市役所", title, level).put("api", api));
        assertEquals(jp.cyderen.android.util.GCMUtil.getRegistrationId(app()), sent.getJSONArray("devices").getString(0));
        deliverPush(sent.getJSONObject("data"));
        return sent.getJSONObject("data");
    }

    /** A push notifies; the timeline then fetches the message; the same push again notifies no more. */
    @Test
    public void pushNotifiesAndTimelineFetches() throws Exception {
        startApp();
        registerAccounts("1000000001", "sakura-key-1");
        leaveFront();
        JSONObject data = push("避難所開設のお知らせ", 3, false);
        waitUntil(() -> notifications().size() == 1);
        Notification shown = notifications().get(0);
        assertEquals("EMERGENCY", shown.getChannelId());
        // Level 3 goes to the EMERGENCY channel, and the text is the title prefixed with
        // "[Emergency] ".
        assertEquals("[Emergency] 避難所開設のお知らせ", shown.extras.getString(Notification.EXTRA_TEXT));
        // The push's message_id is recorded in the push table before any fetch happens.
        assertTrue(DaoPush.isExistMessageId(data.getString("message_id")));

        backTo(timeline);
        // The same payload, delivered again with the timeline in front, is now fetched into the
        // message table and shows as one list entry.
        deliverPush(data);
        waitUntil(() -> DaoMessage.isExistMessage(data.optString("message_id")));
        ListView list = timeline.findViewById(R.id.listViewTimelineNew);
        waitUntil(() -> list.getAdapter().getCount() == 1);

        // After the fetch, the push table holds no records.
        assertTrue("the fetch empties the push table", DaoPush.getRecordAll().isEmpty());

        leaveFront();
        // A third delivery of the same payload with the app out of front adds no notification and
        // no second record.
        deliverPush(data);
        settle(500);
        assertTrue("the same message notifies once", notifications().isEmpty());
        assertEquals(1, DaoMessage.getRecordAll().size());

        // The message is deleted; the next one gets its number and is still notified.
        String pushedNo = DaoMessage.getRecordAll().get(0).get("messageNo");
        backTo(timeline);
        timeline.findViewById(R.id.buttonAllSelectOn).performClick();
        timeline.findViewById(R.id.buttonMessageDelete).performClick();
        // The delete confirmation is found by its DialogType tag and accepted with OK.
        ok(dialog(timeline, DialogType.DIALOG_ID_TIMELINE_MESSAGE_DELETE));
        send(message("さくら市役所", "次のお知らせ", 1));
        timeline.findViewById(R.id.menuConfirmNew).performClick();
        // Nothing was notified before this point, so a size of 1 counts only the new message,
        // fetched by the button with no push.
        waitUntil(() -> notifications().size() == 1);
        assertEquals(pushedNo, DaoMessage.getRecordAll().get(0).get("messageNo"));
    }

    /** With notifications turned off a push shows none (the timeline still fetches). */
    @Test
    public void notificationsOffShowNone() throws Exception {
        startApp();
        registerAccounts("1000000001", "sakura-key-1");
        Setting.getInstance().setIsNotifyNewMsg(0);
        // The flag is set to 0 before the push arrives.
        JSONObject data = push("通知なし", 1, false);
        // Waiting for the stored record shows the fetch still ran. The pause after it gives any
        // notification time to appear before the check.
        waitUntil(() -> DaoMessage.isExistMessage(data.optString("message_id")));
        settle(500);
        assertTrue(notifications().isEmpty());
    }

    /** Tapping the notification opens the timeline at that message (an "API:" one here), which is then read. */
    @Test
    public void tappingTheNotificationOpensTheMessage() throws Exception {
        startApp();
        registerAccounts("1000000001", "sakura-key-1");
        installBrowser();
        leaveFront();
        JSONObject data = push("タップで開く", 1, true);
        // With "api" true the server gives an id starting with "API:".
        assertTrue(data.getString("message_id").startsWith("API:"));
        waitUntil(() -> notifications().size() == 1);
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(TimelineActivity.class.getName(), tap.getComponent().getClassName());

        TimelineActivity opened = launch(tap);
        // Opening the tapped intent marks the message read and starts an ACTION_VIEW for its
        // accessURL. A browser is installed so that this activity can be started.
        waitUntil(() -> "1".equals(DaoMessage.getRecordMessageId(data.optString("message_id")).get(0).get("isReading")));
        Intent browser = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(DaoMessage.getRecordMessageId(data.optString("message_id")).get(0).get("accessURL"), browser.getDataString());
    }

    /** With the pop-up on, new messages open the pop-up; it pages, opens the timeline or closes. */
    @Test
    public void popUpPagesOpensAndCloses() throws Exception {
        startApp();
        registerAccounts("1000000001", "sakura-key-1");
        // loadSettings comes after the setting changes. The overlay permission and an interactive
        // screen then lead to NotificationActivity, while a non-interactive screen leads to
        // NotificationSleepActivity.
        Setting.getInstance().setIsNotificationOnScreen(1);
        CyderenNotificationManager.loadSettings();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((PowerManager) app().getSystemService(android.content.Context.POWER_SERVICE)).setIsInteractive(true);
        send(message("さくら市役所", "一通目", 1));
        Thread.sleep(1100);
        send(message("さくら市役所", "二通目", 1));
        timeline.findViewById(R.id.menuConfirmNew).performClick();
        waitUntil(() -> DaoMessage.getRecordAll().size() == 2);
        settle(300);
        Intent popUpIntent = nextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), popUpIntent.getComponent().getClassName());

        NotificationActivity popUp = launch(popUpIntent);
        DialogFragment fragment = (DialogFragment) popUp.getSupportFragmentManager().findFragmentByTag("cyderen_notification_dialog");
        TextView page = fragment.getView().findViewById(R.id.page);
        // The label shows position/count: next moves to "2/2" and before goes back to "1/2".
        assertEquals("1/2", page.getText().toString());
        assertTrue(CyderenNotificationManager.getInstance().getIsNotificationView());
        fragment.getView().findViewById(R.id.next).performClick();
        settle(200);
        assertEquals("2/2", page.getText().toString());
        fragment.getView().findViewById(R.id.before).performClick();
        settle(200);
        assertEquals("1/2", page.getText().toString());

        // The positive button starts TimelineActivity with a positive INTENT_NOTIFICATION_MSG_NO
        // and finishes the pop-up.
        fragment.getView().findViewById(R.id.positive_button).performClick();
        Intent toTimeline = nextStartedActivity();
        assertEquals(TimelineActivity.class.getName(), toTimeline.getComponent().getClassName());
        assertTrue(toTimeline.getIntExtra("INTENT_NOTIFICATION_MSG_NO", -1) > 0);
        assertTrue(popUp.isFinishing());
    }

    /** With the screen off, the sleep pop-up opens; closing it reports the close to the service. */
    @Test
    public void screenOffOpensSleepPopUp() throws Exception {
        startApp();
        registerAccounts("1000000001", "sakura-key-1");
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((PowerManager) app().getSystemService(android.content.Context.POWER_SERVICE)).setIsInteractive(false);
        send(message("さくら市役所", "夜間のお知らせ", 1));
        timeline.findViewById(R.id.menuConfirmNew).performClick();
        waitUntil(() -> DaoMessage.getRecordAll().size() == 1);
        settle(300);
        Intent popUpIntent = nextStartedActivity();
        assertEquals(NotificationSleepActivity.class.getName(), popUpIntent.getComponent().getClassName());
        // The activity is built with a controller rather than launch, so after the close it can be
        // driven through pause, stop and destroy. The sleep-view flag then reads false.
        org.robolectric.android.controller.ActivityController<NotificationSleepActivity> controller =
                org.robolectric.Robolectric.buildActivity(NotificationSleepActivity.class, popUpIntent).setup();
        settle(200);
        assertTrue(CyderenNotificationManager.getInstance().getIsNotificationSleepView());
        DialogFragment fragment = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("cyderen_notification_dialog");
        fragment.getView().findViewById(R.id.close_button).performClick();
        controller.pause().stop().destroy();
        settle(200);
        assertFalse(CyderenNotificationManager.getInstance().getIsNotificationSleepView());
    }
}
