/*
 * Tests for the settings screen that click its rows and then check the stored record
 * (`DaoSetting`), the `Setting` singleton, `CyderenNotificationManager` and the service's alarm
 * and icon through the `ServiceTest` helpers. `openSettings` reaches the screen from the timeline
 * menu and stores it in `settings`. `row` and `click` address rows by a `SettingList` entry's
 * ordinal, so they rely on the adapter listing rows in enum order. Toggles are checked against
 * values known from a fresh start: icons off, vibration on, interval 30.
 */
package jp.cyderen.android;

import static jp.cyderen.android.AndroidHost.*;
import static jp.cyderen.android.ServiceTest.alarmMinutes;
import static jp.cyderen.android.ServiceTest.iconNotification;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import jp.cyderen.android.DB.Dao.DaoSetting;
import jp.cyderen.android.activity.setting.SettingActivity;
import jp.cyderen.android.activity.setting.SettingCommunicationIntervalActivity;
import jp.cyderen.android.activity.setting.SettingCopyRightInfoActivity;
import jp.cyderen.android.activity.setting.widgets.SettingDtoInflater;
import jp.cyderen.android.activity.timeline.TimelineActivity;
import jp.cyderen.android.configure.Setting;
import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.define.CyderenDefine.SettingList;

public class SettingTest extends AppTestBase {
    /**
     * Set by `openSettings`; `row` and `click` need it, so each test calls `openSettings` first.
     */
    SettingActivity settings;

    void openSettings() throws Exception {
        startApp();
        // Brings the timeline back to the front so its menu can be clicked after the fetch.
        backTo(timeline);
        waitForFetch();
        timeline.findViewById(R.id.menuSetting).performClick();
        settings = launchNext();
    }

    View row(SettingList item) {
        ListView list = settings.findViewById(R.id.listViewSetting);
        // Builds a fresh view (null convertView) each call, so check boxes and texts reflect the
        // stored values at that moment.
        return list.getAdapter().getView(item.ordinal(), null, list);
    }

    void click(SettingList item) {
        ListView list = settings.findViewById(R.id.listViewSetting);
        // Uses the ordinal as both position and id, matching the enum order of the list.
        list.performItemClick(row(item), item.ordinal(), item.ordinal());
        // Gives the handlers started by the click time to run before asserts.
        settle(100);
    }

    /** Every item is listed; check boxes save and reach the service; the interval row sets the alarm. */
    @Test
    public void checkBoxesAndIntervalReachTheService() throws Exception {
        openSettings();
        // Showing a row stores nothing: the pop-up row keeps its value without the overlay permission.
        row(SettingList.NOTIFICATION_OFF_SCREEN);
        // Still "1" although building the row checked the overlay permission, which is not granted
        // here.
        assertEquals("1", DaoSetting.getRecord().get("isNotificationOffScreen"));
        ListView list = settings.findViewById(R.id.listViewSetting);
        // One row per `SettingList` value.
        assertEquals(SettingList.values().length, list.getAdapter().getCount());
        // The right-hand text shows the stored interval of 30 minutes.
        assertEquals("30分", ((TextView) row(SettingList.COMMUNICATION_INTERVAL_SETTING).findViewById(R.id.idRight)).getText().toString());
        assertEquals("1.0.0", ((TextView) row(SettingList.VERSION_INFO).findViewById(R.id.idRight)).getText().toString());

        ((CheckBox) row(SettingList.SHOW_COMMUNICATION_ICONS_SETTING).findViewById(R.id.idCheckbox)).performClick();
        // The first click turns icons on (from 0), stores "1", and the service shows notification
        // 1000 at once.
        assertEquals("1", DaoSetting.getRecord().get("isShowCommunicationIcons"));
        assertNotNull("the service shows its icon", iconNotification());
        ((CheckBox) row(SettingList.VIBRATE_SETTING).findViewById(R.id.idCheckbox)).performClick();
        // Vibration starts on, so one click stores "0" and also clears the notification manager's
        // flag.
        assertEquals("0", DaoSetting.getRecord().get("isVibrate"));
        assertFalse(jp.cyderen.android.util.CyderenNotificationManager.getInstance().getIsVibrationOn());

        click(SettingList.COMMUNICATION_INTERVAL_SETTING);
        SettingCommunicationIntervalActivity interval = launchNext();
        ((Spinner) interval.findViewById(R.id.editCommunicationInterval)).setSelection(3);
        interval.findViewById(R.id.btnCommunicationIntervalOK).performClick();
        // Delivers the interval screen's result to settings, which updates the row text, the
        // record and the alarm.
        returnResult(settings, interval);
        assertEquals("60", DaoSetting.getRecord().get("communicationInterval"));
        // Adapter item 0 is the interval row, and its text now shows one hour.
        assertEquals("1時間", ((SettingDtoInflater) list.getAdapter().getItem(0)).getTextForTextView());
        assertEquals(60, alarmMinutes());
    }

    /** A stored preset is selected; another value falls in the screen's bands (under 10, 30, 45 minutes, else 1 hour). */
    @Test
    public void intervalScreenPicksTheNearestPreset() throws Exception {
        prefs().edit().putInt("TosState", 1).commit();
        // Pairs of stored minutes and expected spinner position: 120 is a preset (4); 3 is under
        // 10 (0); 20 falls in the 30 band (1); 40 in the 45 band (2); 90 is over 45, so one hour
        // (3).
        int[][] storedAndShown = {{120, 4}, {3, 0}, {20, 1}, {40, 2}, {90, 3}};
        for (int[] pair : storedAndShown) {
            // The database is initialised again on each pass before the interval is stored.
            jp.cyderen.android.DB.CyderenDatabase.initialize(app());
            Setting.getInstance().setCommunicationInterval(pair[0]);
            // A new screen per value, so each selection comes from the value just stored.
            SettingCommunicationIntervalActivity interval = launch(SettingCommunicationIntervalActivity.class);
            assertEquals("stored " + pair[0], pair[1],
                    ((Spinner) interval.findViewById(R.id.editCommunicationInterval)).getSelectedItemPosition());
        }
    }

    /** The theme row sets one of the six themes and the screens restart in it. */
    @Test
    public void themeRestartsTheScreens() throws Exception {
        openSettings();
        click(SettingList.SCREEN_THEME_NO_SETTING);
        AlertDialog picker = latestAlert();
        // Six entries, one per theme.
        assertEquals(6, picker.getListView().getAdapter().getCount());
        // Picking position 1 stores theme number 2 (the ocean constant), so the positions run one
        // below the numbers.
        picker.getListView().performItemClick(null, 1, 1);
        settle(200);
        assertEquals(CyderenDefine.SETTING_SCREEN_THEME_NO_OCEAN, Setting.getInstance().getScreenThemeNo());
        assertEquals("2", DaoSetting.getRecord().get("screenThemeNo"));

        backTo(timeline);
        // On return, the timeline sees the new theme and finishes; it starts a fresh copy of
        // itself.
        assertTrue(timeline.isFinishing());
        assertEquals(TimelineActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    /** Sound, copyright, help, system-settings and reset rows. */
    @Test
    public void otherRowsOpenTheirScreens() throws Exception {
        openSettings();
        click(SettingList.NOTIFICATION_SOUND_URI_SETTING);
        // The sound row starts the ringtone picker for a result.
        Intent picker = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // A picked URI is stored and pushed into the notification manager.
        shadowOf(settings).receiveResult(picker, android.app.Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse("content://media/internal/audio/media/7")));
        assertEquals("content://media/internal/audio/media/7", DaoSetting.getRecord().get("notificationSoundURI"));
        assertEquals("content://media/internal/audio/media/7", jp.cyderen.android.util.CyderenNotificationManager.getInstance().getUriSoundUri());

        click(SettingList.COPYRIGHT_INFO);
        SettingCopyRightInfoActivity copyright = launchNext();
        assertTrue(((TextView) copyright.findViewById(R.id.textCopyRight)).getText().toString().contains("Apache License"));
        // Returns to the settings screen so its rows can be clicked again.
        backTo(settings);

        click(SettingList.HELP);
        // Help opens its fixed page URL; the two rows below open the system's notification and
        // overlay-permission settings.
        assertEquals(CyderenDefine.HTTP_URI_HELP_PAGE, nextStartedActivity().getDataString());
        click(SettingList.TRANSITION_NOTIFICATION_SETTING);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, nextStartedActivity().getAction());
        click(SettingList.TRANSITION_ALERT_WINDOW_SETTING);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStartedActivity().getAction());

        // Reset puts the notification rows (status bar to vibration) back to their first-install values.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        ((CheckBox) row(SettingList.NOTIFY_NEW_MSG_SETTING).findViewById(R.id.idCheckbox)).performClick();
        ((CheckBox) row(SettingList.VIBRATE_SETTING).findViewById(R.id.idCheckbox)).performClick();
        ((CheckBox) row(SettingList.SHOW_COMMUNICATION_ICONS_SETTING).findViewById(R.id.idCheckbox)).performClick();
        // Run after unchecking new-message notify and vibration and checking the icon row.
        click(SettingList.RESET_NOTIFICATION_SETTING);
        assertEquals("この画面の通知設定を初期状態に戻しました", ShadowToast.getTextOfLatestToast());
        java.util.HashMap<String, String> stored = DaoSetting.getRecord();
        assertEquals("1", stored.get("isNotifyNewMsg"));
        assertEquals("1", stored.get("isVibrate"));
        // "1" here because the overlay permission was granted above.
        assertEquals("1", stored.get("isNotificationOffScreen"));
        assertEquals(jp.cyderen.android.define.CyderenDBDefine.SETTING_DEFULT_VALUE_NOTIFICATION_SOUND_URI, stored.get("notificationSoundURI"));
        // Still "1" from the click above, since the reset leaves this row alone.
        assertEquals("the communication icon row is not a notification setting", "1", stored.get("isShowCommunicationIcons"));
        // Fresh row views show the reset values, and the notification manager holds them too.
        assertTrue(((CheckBox) row(SettingList.NOTIFY_NEW_MSG_SETTING).findViewById(R.id.idCheckbox)).isChecked());
        assertTrue(((CheckBox) row(SettingList.VIBRATE_SETTING).findViewById(R.id.idCheckbox)).isChecked());
        assertTrue(jp.cyderen.android.util.CyderenNotificationManager.getInstance().getIsVibrationOn());
        assertEquals(jp.cyderen.android.define.CyderenDBDefine.SETTING_DEFULT_VALUE_NOTIFICATION_SOUND_URI,
                jp.cyderen.android.util.CyderenNotificationManager.getInstance().getUriSoundUri());
    }

    /** Quitting from the settings ends the timeline and stops the service. */
    @Test
    public void quitEndsTheApp() throws Exception {
        openSettings();
        settings.findViewById(R.id.buttonAppQuit).performClick();
        // The quit button finishes settings; its result, once delivered, also finishes the
        // timeline, and the service stops itself.
        assertTrue(settings.isFinishing());
        returnResult(timeline, settings);
        assertTrue(timeline.isFinishing());
        assertTrue(shadowOf(service()).isStoppedBySelf());
    }
}
