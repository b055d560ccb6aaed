package jp.cyderen.android;

import static jp.cyderen.android.AndroidHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import jp.cyderen.android.DB.Dao.DaoMessage;
import jp.cyderen.android.activity.timeline.wigets.TimelineDtoInflater;
import jp.cyderen.android.define.CyderenDefine.DialogType;

public class MessageTest extends AppTestBase {

    /**
     * Callers add keys such as "expirationDate" or "api" with put, which returns the same object.
     * In these tests levels 1 and 2 end up on the NORMAL channel and level 3 on EMERGENCY.
     */
    static JSONObject message(String org, String title, int level) throws Exception {
        return new JSONObject().put("orgName", org).put("title", title).put("level", level);
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Titles come in adapter order, so the last check of confirmNewFetchesMessagesOnce expects the
     * later-sent "大雨警報" before "避難訓練のお知らせ". The cast requires every item to be a
     * TimelineDtoInflater.
     */
    List<String> titles(int listId) {
        List<String> titles = new ArrayList<>();
        ListView list = timeline.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TimelineDtoInflater) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** Presses the timeline's "confirm new" button and waits for the result toast. */
    void confirmNew() {
        // The count is taken before the click, so only a toast shown after it ends the wait.
        int toasts = ShadowToast.shownToastCount();
        timeline.findViewById(R.id.menuConfirmNew).performClick();
        // A failed fetch shows the fail dialog fragment instead of a toast, so either one ends the
        // wait.
        waitUntil(() -> ShadowToast.shownToastCount() > toasts
                || timeline.getSupportFragmentManager().findFragmentByTag(DialogType.DIALOG_ID_TIMELINE_NEW_MSG_RECEIVE_FAIL.name()) != null);
    }

    /** "confirm new" fetches the sent messages once; the timeline, toast and notifications show them. */
    @Test
    public void confirmNewFetchesMessagesOnce() throws Exception {
        startApp();
        registerAccounts("1000000001", "sakura-key-1");
        send(message("さくら市役所", "避難訓練のお知らせ", 1));
        // The registered account gets only the first message, so the toast counts 1 and the list
        // has one title.
        send(message("みどり小学校", "ほかの組織あて", 1));
        confirmNew();
        assertEquals("1件の新着メッセージがあります", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("避難訓練のお知らせ"), titles(R.id.listViewTimelineNew));
        waitUntil(() -> !notifications().isEmpty());
        assertEquals("NORMAL", notifications().get(0).getChannelId());

        send(message("さくら市役所", "大雨警報", 3));
        confirmNew();
        waitUntil(() -> notifications().stream().anyMatch(n -> "EMERGENCY".equals(n.getChannelId())));
        // With nothing new, the third press says there is nothing and exactly 2 records are
        // stored, so repeated fetches add no duplicates.
        confirmNew();
        assertEquals("新着メッセージはありません", ShadowToast.getTextOfLatestToast());
        assertEquals(2, DaoMessage.getRecordAll().size());
        assertEquals(List.of("大雨警報", "避難訓練のお知らせ"), titles(R.id.listViewTimelineNew));
    }

    /** The service fetches again when its alarm goes off; each new message gets a notification that opens it. */
    @Test
    public void alarmFetchesAtTheInterval() throws Exception {
        startApp();
        registerAccounts("1000000001", "sakura-key-1");
        assertEquals(30, ServiceTest.alarmMinutes());
        // The next alarm is taken after registering, when the interval reads 30 minutes.
        ShadowAlarmManager.ScheduledAlarm alarm = ServiceTest.alarms().peekNextScheduledAlarm();

        leaveFront();
        for (String title : List.of("一通目", "二通目", "三通目")) {
            send(message("さくら市役所", title, 2));
        }
        // The alarm's saved intent is started by hand, and runStartedServices then runs it.
        app().startService(shadowOf(alarm.operation).getSavedIntent());
        runStartedServices();
        waitUntil(() -> titles(R.id.listViewTimelineNew).contains("二通目"));
        // The three level-2 messages give three NORMAL notifications, one per message.
        waitUntil(() -> notifications().stream().filter(n -> "NORMAL".equals(n.getChannelId())).count() == 3);

        installBrowser();
        Notification second = notifications().stream()
                .filter(n -> "二通目".equals(n.extras.getString(Notification.EXTRA_TEXT))).findFirst().get();
        launch(shadowOf(second.contentIntent).getSavedIntent());
        // Opening one notification marks only that message read: "二通目" becomes "1" while "一通目"
        // stays "0".
        waitUntil(() -> "1".equals(TimelineTest.stored("二通目").get("isReading")));
        // The next started activity carries that message's accessURL, which is why a browser is
        // installed first.
        assertEquals(TimelineTest.stored("二通目").get("accessURL"), nextStartedActivity().getDataString());
        assertEquals("0", TimelineTest.stored("一通目").get("isReading"));
    }

    /** An expired unprotected message is deleted at the next fetch; a failed fetch shows its dialog. */
    @Test
    public void expiredMessagesGoAndFailuresShow() throws Exception {
        startApp();
        registerAccounts("1000000001", "sakura-key-1");
        // The expiration date is one hour (3,600,000 ms) in the past.
        send(message("さくら市役所", "期限切れ", 1).put("expirationDate", System.currentTimeMillis() - 3600_000));
        send(message("さくら市役所", "有効", 1));
        confirmNew();
        assertEquals(List.of("有効"), titles(R.id.listViewTimelineNew));
        assertEquals(1, DaoMessage.getRecordAll().size());

        serverDown();
        try {
            confirmNew();
            assertNotNull(timeline.getSupportFragmentManager().findFragmentByTag(DialogType.DIALOG_ID_TIMELINE_NEW_MSG_RECEIVE_FAIL.name()));
        } finally {
            serverUp();
        }
    }
}
