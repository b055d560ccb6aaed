/*
 * Settings screen that shows one row per SettingList value, choosing each row's widget from the
 * item and the current Setting singleton. Checkbox changes are already saved by the adapter; this
 * class reloads the notification manager and, for two items, posts a BackgroundServiceActionEvent
 * on eventBus. Row taps open a sub-screen, the ringtone picker, the theme dialog, system settings,
 * a browser, or the notification reset. Results come back through onActivityResult, keyed by the
 * request codes. The adapter field and the Setting singleton are the shared state that ties these
 * paths together.
 */
package jp.cyderen.android.activity.setting;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import jp.cyderen.android.R;
import jp.cyderen.android.activity.BaseActivity;
import jp.cyderen.android.activity.setting.widgets.ScreenThemeNoDtoInflater;
import jp.cyderen.android.activity.setting.widgets.SettingDtoInflater;
import jp.cyderen.android.activity.setting.widgets.SettingInflaterListAdapter;
import jp.cyderen.android.activity.setting.widgets.SettingScreenThemeNoInflaterListAdapter;
import jp.cyderen.android.configure.Setting;
import jp.cyderen.android.customlistener.CheckBoxInListViewListenerInterface;
import jp.cyderen.android.customlistener.CheckBoxInListViewNotify;
import jp.cyderen.android.define.CyderenDBDefine;
import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.define.CyderenDefine.SettingList;
import jp.cyderen.android.define.CyderenDefine.SettingShowType;
import jp.cyderen.android.event.BackgroundServiceActionEvent;
import jp.cyderen.android.util.CyderenNotificationManager;
import jp.cyderen.android.util.CyderenUtil;
import jp.cyderen.android.util.JSONUtil;

/**
 * 設定画面クラス<br>
 * SettingList の各項目を一覧表示し、変更をバックグラウンドサービスと通知マネージャに伝える。
 */
public class SettingActivity extends BaseActivity implements CheckBoxInListViewListenerInterface, AdapterView.OnItemClickListener {

    /**
     * Request codes tell onActivityResult which screen returned. The two sound codes share one
     * branch there and are then told apart by value.
     */
    private static final int REQUEST_CODE_INTERVAL = 1;
    private static final int REQUEST_CODE_SOUND = 2;
    private static final int REQUEST_CODE_SOUND_EMERGENCY = 3;

    /**
     * Rows are built by createSettingList in SettingList order. getItem(position).settingItem maps
     * a tapped row back to its enum value.
     */
    private SettingInflaterListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The theme must be set before setContentView so that the layout inflates with the current
        // theme; recreate() in the theme dialog depends on this.
        setTheme(CyderenUtil.getCurrentScreenThemeResourceId(CyderenDefine.ResourceType.style));
        setContentView(R.layout.setting);

        adapter = new SettingInflaterListAdapter(this, createSettingList());
        // The wrapper routes checkbox toggles inside list rows back to onClickedCheckBoxInListView
        // on this activity.
        CheckBoxInListViewNotify listener = new CheckBoxInListViewNotify();
        listener.setListener(this);
        adapter.setCheckBoxListener(listener);
        ListView listView = findViewById(R.id.listViewSetting);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // アプリ終了
        findViewById(R.id.buttonAppQuit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands a quit result to the activity that started this screen for a result, then
                // closes this one.
                setResult(CyderenDefine.RESULT_APP_QUIT);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the front, so colours follow the theme as it is now.
        CyderenUtil.changeBackgroundColorTextView(this, R.id.textViewSettingTitle);
        CyderenUtil.changeColorSeparateLineListView(this, R.id.listViewSetting);
    }

    /**
     * 設定項目一覧を作成する
     */
    private ArrayList<SettingDtoInflater> createSettingList() {
        // Titles and details are indexed by enum ordinal. Both arrays need an entry for every
        // SettingList value, in enum order; a shorter array throws ArrayIndexOutOfBoundsException.
        String[] titles = getResources().getStringArray(R.array.setting_titles);
        String[] details = getResources().getStringArray(R.array.setting_details);
        Setting setting = Setting.getInstance();
        ArrayList<SettingDtoInflater> list = new ArrayList<>();
        for (SettingList item : SettingList.values()) {
            SettingDtoInflater dto = new SettingDtoInflater();
            dto.settingItem = item;
            dto.setTitle(titles[item.ordinal()]);
            dto.setDetail(details[item.ordinal()]);
            switch (item) {
                case COMMUNICATION_INTERVAL_SETTING:
                    dto.setShowType(SettingShowType.TextView);
                    dto.setTextForTextView(getIntervalLabel(setting.getCommunicationInterval()));
                    break;
                case SCREEN_THEME_NO_SETTING:
                    dto.setShowType(SettingShowType.TextView);
                    // Theme numbers are stored 1-based and the name list is 0-based. For example,
                    // stored theme 2 reads index 1.
                    dto.setTextForTextView(CyderenDefine.SETTING_SCREEN_THEME_NO_LIST.get(setting.getScreenThemeNo() - 1));
                    break;
                case VERSION_INFO:
                    dto.setShowType(SettingShowType.TextView);
                    dto.setTextForTextView(JSONUtil.getVersionName(this));
                    break;
                case NOTIFY_NEW_MSG_SETTING:
                    setCheckBox(dto, setting.getIsNotifyNewMsg());
                    break;
                case NOTIFICATION_ON_SCREEN:
                    setCheckBox(dto, setting.getIsNotificationOnScreen());
                    break;
                case NOTIFICATION_OFF_SCREEN:
                    setCheckBox(dto, setting.getIsNotificationOffScreen());
                    break;
                case PREFERRED_MANNER_SETTING:
                    setCheckBox(dto, setting.getIsPreferredManor());
                    break;
                case VIBRATE_SETTING:
                    setCheckBox(dto, setting.getIsVibrate());
                    break;
                case SHOW_COMMUNICATION_ICONS_SETTING:
                    setCheckBox(dto, setting.getIsShowCommunicationIcons());
                    break;
                case BOOT_STARTUP_SETTING:
                    setCheckBox(dto, setting.getIsBootStartup());
                    break;
                default:
                    dto.setShowType(SettingShowType.ARROW);
                    break;
            }
            list.add(dto);
        }
        return list;
    }

    private void setCheckBox(SettingDtoInflater dto, boolean isChecked) {
        dto.setShowType(SettingShowType.CHECK_BOX);
        dto.setIsCheckedForChkBox(isChecked);
    }

    /**
     * 通信間隔(分)の表示文字列
     */
    private String getIntervalLabel(int minutes) {
        // Under 60 minutes the label shows minutes; otherwise it shows whole hours by integer
        // division. For example, 30 gives the minutes text with 30, and 90 gives the hours text
        // with 1.
        if (minutes < 60) {
            return getString(R.string.SETTING_INTERVAL_MINUTES, minutes);
        }
        return getString(R.string.SETTING_INTERVAL_HOURS, minutes / 60);
    }

    /**
     * チェックボックスの変更（値は SettingInflaterListAdapter が保存済み）を反映する
     */
    @Override
    public void onClickedCheckBoxInListView(ViewGroup view, boolean isChecked, int position) {
        // The setting has already been saved, so the notification manager re-reads it for any item
        // before the item-specific step.
        CyderenNotificationManager.loadSettings();
        // Only these two items also notify the background service; the other checkboxes end after
        // the reload.
        switch (adapter.getItem(position).settingItem) {
            case NOTIFY_NEW_MSG_SETTING:
                eventBus.post(new BackgroundServiceActionEvent(CyderenDefine.NotifyMethodNames.NOTIFY_NEW_MSG_SETTING, null));
                break;
            case SHOW_COMMUNICATION_ICONS_SETTING:
                eventBus.post(new BackgroundServiceActionEvent(CyderenDefine.NotifyMethodNames.SHOW_COMMUNICATION_ICONS_SETTING, null));
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (adapter.getItem(position).settingItem) {
            case COMMUNICATION_INTERVAL_SETTING:
                // The sub-screen's answer arrives in onActivityResult under REQUEST_CODE_INTERVAL.
                startActivityForResult(new Intent(this, SettingCommunicationIntervalActivity.class), REQUEST_CODE_INTERVAL);
                break;
            case NOTIFICATION_SOUND_URI_SETTING:
                pickRingtone(Setting.getInstance().getNotificationSoundURI(), REQUEST_CODE_SOUND);
                break;
            case NOTIFICATION_SOUND_EMERGENCY_URI_SETTING:
                pickRingtone(Setting.getInstance().getNotificationSoundEmergencyUri(), REQUEST_CODE_SOUND_EMERGENCY);
                break;
            case SCREEN_THEME_NO_SETTING:
                showScreenThemeDialog();
                break;
            case COPYRIGHT_INFO:
                startActivity(new Intent(this, SettingCopyRightInfoActivity.class));
                break;
            case HELP:
                // ACTION_VIEW with an http URI lets any installed browser open the help page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CyderenDefine.HTTP_URI_HELP_PAGE)));
                break;
            case TRANSITION_NOTIFICATION_SETTING:
                // Opens the system notification settings for this app, named by its package.
                startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName()));
                break;
            case TRANSITION_ALERT_WINDOW_SETTING:
                // The "package:" URI points the overlay-permission screen at this app.
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
                break;
            case RESET_NOTIFICATION_SETTING:
                resetNotificationSettings();
                break;
            default:
                break;
        }
    }

    private void pickRingtone(String currentUri, int requestCode) {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        // The silent choice is offered, and the picker can return a null URI for it (handled in
        // onActivityResult).
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
        // A current sound is preselected only when one is stored; null or empty leaves the picker
        // without a selection.
        if (currentUri != null && !currentUri.isEmpty()) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(currentUri));
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * 画面テーマを選択し、選択後はこの画面を新しいテーマで作り直す（他の画面は onResume で作り直す）
     */
    private void showScreenThemeDialog() {
        ArrayList<ScreenThemeNoDtoInflater> themes = new ArrayList<>();
        int current = Setting.getInstance().getScreenThemeNo();
        // Builds one row per ScreenThemeNo. ordinal()+1 matches the 1-based stored number, so
        // exactly the current theme is checked.
        for (CyderenDefine.ScreenThemeNo themeNo : CyderenDefine.ScreenThemeNo.values()) {
            ScreenThemeNoDtoInflater dto = new ScreenThemeNoDtoInflater();
            dto.setTitle(CyderenDefine.SETTING_SCREEN_THEME_NO_LIST.get(themeNo.ordinal()));
            dto.setScreenThemeNo(themeNo);
            dto.setIsChecked(themeNo.ordinal() + 1 == current);
            themes.add(dto);
        }
        final SettingScreenThemeNoInflaterListAdapter themeAdapter = new SettingScreenThemeNoInflaterListAdapter(this, themes);
        new AlertDialog.Builder(this)
                .setTitle(R.string.SETTING_SCREEN_THEME_TITLE)
                .setAdapter(themeAdapter, (dialog, which) -> {
                    themeAdapter.checkChangedRadioButton(which);
                    // Stores the chosen theme as a 1-based number. recreate() then reruns
                    // onCreate, where setTheme applies it.
                    Setting.getInstance().setScreenThemeNo(themeAdapter.getItem(which).getScreenThemeNo().ordinal() + 1);
                    recreate();
                })
                .setNegativeButton(R.string.DIALOG_CANCEL, null)
                .show();
    }

    /**
     * ステータスバー通知からバイブレーションまでの通知設定を新規インストール時の値に戻す
     */
    private void resetNotificationSettings() {
        // Only these seven notification values are reset. Interval, theme, communication icons and
        // boot startup keep their current values.
        Setting setting = Setting.getInstance();
        setting.setIsNotifyNewMsg(CyderenDBDefine.SETTING_DEFULT_VALUE_IS_NOTIFY_NEW_MSG);
        setting.setIsNotificationOnScreen(CyderenDBDefine.SETTING_DEFAULT_VALUE_IS_NOTIFICATION_ON_SCREEN);
        setting.setIsNotificationOffScreen(CyderenDBDefine.SETTING_DEFAULT_VALUE_IS_NOTIFICATION_OFF_SCREEN);
        setting.setIsPreferredManor(CyderenDBDefine.SETTING_DEFULT_VALUE_IS_PREFERRED_MANOR);
        setting.setNotificationSoundURI(CyderenDBDefine.SETTING_DEFULT_VALUE_NOTIFICATION_SOUND_URI);
        setting.setNotificationSoundEmergencyUri(CyderenDBDefine.SETTING_DEFULT_VALUE_NOTIFICATION_SOUND_EMERGENCY_URI);
        setting.setIsVibrate(CyderenDBDefine.SETTING_DEFULT_VALUE_IS_VIBRATE);
        // The rows are rebuilt from Setting so that the checkboxes show the restored defaults.
        adapter.clear();
        adapter.addAll(createSettingList());
        CyderenNotificationManager.loadSettings();
        // The new-message flag may have changed, so the background service is told, as it is when
        // that checkbox is toggled.
        eventBus.post(new BackgroundServiceActionEvent(CyderenDefine.NotifyMethodNames.NOTIFY_NEW_MSG_SETTING, null));
        Toast.makeText(this, R.string.SETTING_RESET_NOTIFICATION_DONE, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or sub-screen, or a missing data Intent, leaves everything as it was.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_INTERVAL:
                // The label is taken as-is from the sub-screen's "WRAPDATA" extra rather than
                // rebuilt by getIntervalLabel. The list is then redrawn and the service is told
                // the interval changed.
                adapter.getItemBySettingItem(SettingList.COMMUNICATION_INTERVAL_SETTING).setTextForTextView(data.getStringExtra("WRAPDATA"));
                adapter.notifyDataSetChanged();
                eventBus.post(new BackgroundServiceActionEvent(CyderenDefine.NotifyMethodNames.COMMUNICATION_INTERVAL_SETTING, null));
                break;
            case REQUEST_CODE_SOUND:
            case REQUEST_CODE_SOUND_EMERGENCY:
                Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                // A null picked URI means the user chose silent. It is stored as the
                // SETTING_NOTIFICATION_SOUND_URI_NONE value rather than as null.
                String value = uri == null ? CyderenDefine.SETTING_NOTIFICATION_SOUND_URI_NONE : uri.toString();
                if (requestCode == REQUEST_CODE_SOUND) {
                    Setting.getInstance().setNotificationSoundURI(value);
                } else {
                    Setting.getInstance().setNotificationSoundEmergencyUri(value);
                }
                // The notification manager reloads so that it uses the newly stored sound.
                CyderenNotificationManager.loadSettings();
                break;
            default:
                break;
        }
    }
}
