/*
 * Tests for the timeline's three tabs (new, unread, organisation) and its check-box menu. Each
 * test registers accounts, sends messages with `send(message(...))` and fetches them through the
 * confirm-new menu in `sendAndFetch`. Results are read from the adapter rows with `titles` and
 * from the stored records with `stored`. Rows are addressed by list position, with the newest
 * message first.
 */
package jp.cyderen.android;

import static jp.cyderen.android.AndroidHost.*;
import static jp.cyderen.android.MessageTest.message;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.cyderen.android.DB.Dao.DaoMessage;
import jp.cyderen.android.activity.timeline.wigets.TimelineDtoInflater;
import jp.cyderen.android.define.CyderenDefine.DialogType;

public class TimelineTest extends AppTestBase {

    ListView list(int id) {
        return timeline.findViewById(id);
    }

    /**
     * The organisation picker and the message lists share one helper: picker rows give the
     * organisation name, message rows the title.
     */
    List<String> titles(int listId) {
        List<String> titles = new ArrayList<>();
        ListView list = list(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TimelineDtoInflater row = (TimelineDtoInflater) list.getAdapter().getItem(i);
            titles.add(row.getIsOnlyShowOrg() ? row.getOrgName() : row.getTitle());
        }
        return titles;
    }

    void tab(String tag) {
        ((TabHost) timeline.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        settle(100);
    }

    /**
     * Builds the row's view so the click carries a real view, then waits for the screen to react.
     */
    void click(int listId, int position) {
        ListView list = list(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle(200);
    }

    /**
     * Toggles the row's check box; checking any row shows the control menu.
     */
    void check(int listId, int position) {
        ListView list = list(listId);
        ((CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.idCheckbox)).performClick();
    }

    /**
     * Returns the first stored record with that title, or null when none exists, which tests use
     * to assert deletion; titles are unique within a test.
     */
    static HashMap<String, String> stored(String title) {
        for (HashMap<String, String> row : DaoMessage.getRecordAll()) {
            if (title.equals(row.get("title"))) {
                return row;
            }
        }
        return null;
    }

    /**
     * Takes organisation and title in pairs, so an odd count throws on the missing title.
     */
    void sendAndFetch(String... orgsAndTitles) throws Exception {
        for (int i = 0; i < orgsAndTitles.length; i += 2) {
            send(message(orgsAndTitles[i], orgsAndTitles[i + 1], 1));
            // The 1.1-second spacing gives each message its own send time, so the newest-first
            // order is stable.
            Thread.sleep(1100); // one send time per second
        }
        // Counts toasts before the click and waits for a new one, which signals that the fetch has
        // ended.
        int toasts = ShadowToast.shownToastCount();
        timeline.findViewById(R.id.menuConfirmNew).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
    }

    /** The three tabs, their order, the organisation picker and opening a message. */
    @Test
    public void tabsOrganisationPickerAndOpeningAMessage() throws Exception {
        startApp();
        settle(200);
        // No accounts yet, so the first fetch only shows a toast.
        assertEquals("有効なアカウントがありません", ShadowToast.getTextOfLatestToast());
        registerAccounts("1000000001", "sakura-key-1", "1000000002", "midori-key-2");
        sendAndFetch("さくら市役所", "A", "みどり小学校", "B", "さくら市役所", "C");
        // Newest first: C, then B, then A.
        assertEquals(List.of("C", "B", "A"), titles(R.id.listViewTimelineNew));

        // Without a browser the message cannot open; with one it opens and is marked read.
        click(R.id.listViewTimelineNew, 2);
        // Without a browser the click shows the no-browser dialog, found by its `DialogType` name
        // as fragment tag.
        assertNotNull(timeline.getSupportFragmentManager().findFragmentByTag(DialogType.DIALOG_ID_TIMELINE_NOTHING_DEFAULT_BROWSER.name()));
        installBrowser();
        // Drops an already queued started-activity intent, so the next read is the browser's.
        nextStartedActivity();
        // Position 1 is B.
        click(R.id.listViewTimelineNew, 1);
        Intent browser = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(stored("B").get("accessURL"), browser.getDataString());
        assertEquals("1", stored("B").get("isReading"));
        // A counts as read too, from the click made before a browser was installed.
        assertEquals("1", stored("A").get("isReading"));

        tab("UNREAD");
        assertEquals(List.of("C", "B", "A"), titles(R.id.listViewTimelineUnread));

        tab("ORG");
        // The picker lists each organisation once.
        assertEquals(List.of("さくら市役所", "みどり小学校"), titles(R.id.listViewTimelineOrg));
        click(R.id.listViewTimelineOrg, 1);
        // Position 1 opens the second organisation's messages, only B.
        assertEquals(List.of("B"), titles(R.id.listViewTimelineOrg));
        timeline.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back returns from an organisation's messages to the picker.
        assertEquals(List.of("さくら市役所", "みどり小学校"), titles(R.id.listViewTimelineOrg));

        // A message's notification tapped here, while a check for new messages is loading, opens
        // it on the new list's tab, and no loading dialog is left behind.
        timeline.findViewById(R.id.menuConfirmNew).performClick();
        newIntent(timeline, new Intent(app(), jp.cyderen.android.activity.timeline.TimelineActivity.class)
                .putExtra("INTENT_NOTIFICATION_MSG_NO", Integer.parseInt(stored("A").get("messageNo"))));
        // Waits until the screen has started an activity for the message.
        waitUntil(() -> org.robolectric.Shadows.shadowOf(app()).peekNextStartedActivity() != null);
        settle(200);
        assertEquals("NEW", ((TabHost) timeline.findViewById(android.R.id.tabhost)).getCurrentTabTag());
        assertEquals(stored("A").get("accessURL"), nextStartedActivity().getDataString());
        // No loading dialog from the interrupted check may still be showing.
        assertFalse(org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
    }

    /** With one organisation the organisation tab goes straight to its messages. */
    @Test
    public void oneOrganisationSkipsThePicker() throws Exception {
        startApp();
        registerAccounts("1000000001", "sakura-key-1");
        sendAndFetch("さくら市役所", "A", "さくら市役所", "B");
        tab("ORG");
        // With one organisation the tab lists its messages, newest first, without a picker.
        assertEquals(List.of("B", "A"), titles(R.id.listViewTimelineOrg));
    }

    /** The check-box menu: select all, read, protect, delete (protected rows stay), clear. */
    @Test
    public void checkBoxMenu() throws Exception {
        startApp();
        registerAccounts("1000000001", "sakura-key-1");
        sendAndFetch("さくら市役所", "A", "さくら市役所", "B", "さくら市役所", "C");
        View menu = timeline.findViewById(R.id.linearLayoutControlMessageMenu);
        // The menu stays hidden until a row is checked.
        assertEquals(View.GONE, menu.getVisibility());
        check(R.id.listViewTimelineNew, 0);
        assertEquals(View.VISIBLE, menu.getVisibility());

        timeline.findViewById(R.id.buttonAllSelectOn).performClick();
        timeline.findViewById(R.id.buttonMessageReadingTrue).performClick();
        // Marking as read applies to every selected row and hides the menu.
        assertEquals(View.GONE, menu.getVisibility());
        for (String title : List.of("A", "B", "C")) {
            assertEquals("1", stored(title).get("isReading"));
        }

        // Position 0 is C, the newest message.
        check(R.id.listViewTimelineNew, 0);
        timeline.findViewById(R.id.buttonMessageReadingFalse).performClick();
        assertEquals("0", stored("C").get("isReading"));
        check(R.id.listViewTimelineNew, 0);
        timeline.findViewById(R.id.buttonMessageProtectionTrue).performClick();
        assertEquals("1", stored("C").get("isProtection"));

        check(R.id.listViewTimelineNew, 1);
        timeline.findViewById(R.id.buttonAllSelectOff).performClick();
        // Clearing the selection hides the menu again.
        assertEquals(View.GONE, menu.getVisibility());

        timeline.findViewById(R.id.buttonAllSelectOn).performClick();
        timeline.findViewById(R.id.buttonMessageDelete).performClick();
        ok(dialog(timeline, DialogType.DIALOG_ID_TIMELINE_MESSAGE_DELETE));
        // Deleting all after confirmation leaves only C, which was protected above.
        assertEquals(List.of("C"), titles(R.id.listViewTimelineNew));
        assertEquals(1, DaoMessage.getRecordAll().size());
    }

    /** Unprotecting keeps valid messages; an expired one is deleted after its confirmation. */
    @Test
    public void unprotectAsksBeforeDeletingExpired() throws Exception {
        startApp();
        registerAccounts("1000000001", "sakura-key-1");
        // Expires two seconds after sending, so it is expired by the time the wait below ends.
        send(message("さくら市役所", "すぐ期限切れ", 1).put("expirationDate", System.currentTimeMillis() + 2000));
        sendAndFetch("さくら市役所", "有効");
        timeline.findViewById(R.id.buttonAllSelectOn).performClick();
        timeline.findViewById(R.id.buttonMessageProtectionTrue).performClick();
        // Lets the first message pass its expiration while still protected.
        Thread.sleep(2500);

        // Only the expired one checked, and kept: every message stays protected.
        check(R.id.listViewTimelineNew, titles(R.id.listViewTimelineNew).indexOf("すぐ期限切れ"));
        timeline.findViewById(R.id.buttonMessageProtectionFalse).performClick();
        ok(dialog(timeline, DialogType.DIALOG_ID_TIMELINE_MESSAGE_PROTECTION_FALSE));
        // The second alert asks whether to delete the expired message; the negative button keeps
        // it, and keeps its protection too.
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle(200);
        assertEquals("1", stored("すぐ期限切れ").get("isProtection"));
        assertEquals("1", stored("有効").get("isProtection"));

        timeline.findViewById(R.id.buttonAllSelectOn).performClick();
        timeline.findViewById(R.id.buttonMessageProtectionFalse).performClick();
        ok(dialog(timeline, DialogType.DIALOG_ID_TIMELINE_MESSAGE_PROTECTION_FALSE));
        AlertDialog deleteExpired = latestAlert();
        // Confirming the delete alert removes the expired message and unprotects the valid one.
        ok(deleteExpired);
        settle(200);
        assertNull(stored("すぐ期限切れ"));
        assertEquals("0", stored("有効").get("isProtection"));
        assertEquals(List.of("有効"), titles(R.id.listViewTimelineNew));
    }
}
