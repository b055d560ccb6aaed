/*
 * Builds the rows of the settings list from SettingDtoInflater items, choosing per row whether the
 * right side shows an arrow, a check box or a text. When a check box changes, its listener writes
 * the matching on/off value to the shared Setting, refuses to turn on screen notifications without
 * overlay permission on releases after Android P, updates the row's item and then tells the
 * listener set through setCheckBoxListener. That listener has to be set before a box is toggled.
 * getItemBySettingItem finds a row by the setting it stands for.
 */
package jp.cyderen.android.activity.setting.widgets;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import jp.cyderen.android.R;
import jp.cyderen.android.configure.Setting;
import jp.cyderen.android.customlistener.CheckBoxInListViewNotify;
import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.log.CyderenLog;

/**
 * # 設定画面専用のexplorerアダプター.
 */
public class SettingInflaterListAdapter extends ArrayAdapter<SettingDtoInflater> {

    private LayoutInflater layoutInflater = null;

    /**
     * One listener serves all rows; it receives the list, the new state and the row position after
     * each stored check-box change.
     */
    private CheckBoxInListViewNotify checkBoxNotify = null;

    public SettingInflaterListAdapter(Context context, ArrayList<SettingDtoInflater> users) {

        super(context, R.layout.setting_inflater, users);
        layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * <h1>設定画面ユーザ設定一覧生成処理</h1>
     * Function View getView(Int32,View,ViewGroup) 通常一覧表示
     */
    @Override
    public View getView(final int pos, View view, final ViewGroup parent) {
        final SettingDtoInflater dtoInflater = getItem(pos);

        // A recycled view may still show an earlier row, so each handled branch below sets the
        // visibility of all three right-side views and their content.
        if (view == null) {
            // Inflated without a parent, so layout parameters on the row layout's root element are
            // not applied.
            view = layoutInflater.inflate(R.layout.setting_inflater, null);
        }

        TextView textViewName = (TextView) view.findViewById(R.id.textViewName);

        TextView textViewOrganization = (TextView) view.findViewById(R.id.textViewOrganization);

        textViewName.setText(dtoInflater.getTitle());

        textViewOrganization.setText(dtoInflater.getDetail());

        final CheckBox inflaterRightChk = (CheckBox) view.findViewById(R.id.idCheckbox);
        final ImageView arrow = (ImageView) view.findViewById(R.id.idImageView);
        final TextView txtRight = (TextView) view.findViewById(R.id.idRight);

        switch (dtoInflater.getShowType()) {

            case ARROW:
                arrow.setVisibility(View.VISIBLE);
                txtRight.setVisibility(View.GONE);
                inflaterRightChk.setVisibility(View.GONE);
                break;

            case CHECK_BOX:
                arrow.setVisibility(View.GONE);
                txtRight.setVisibility(View.GONE);
                inflaterRightChk.setVisibility(View.VISIBLE);

                // The row's value is shown before this row's listener is attached, so showing it
                // (also on a recycled box) stores nothing and notifies no one.
                inflaterRightChk.setOnCheckedChangeListener(null);
                inflaterRightChk.setChecked(dtoInflater.getIsCheckedForChkBox());
                // チェックボックス操作時処理
                inflaterRightChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The box's current state decides the stored value, e.g. checking the
                        // vibrate row stores SETTING_VIBRATE_ON.
                        switch (dtoInflater.settingItem) {
                            case NOTIFY_NEW_MSG_SETTING:
                                Setting.getInstance().setIsNotifyNewMsg(inflaterRightChk.isChecked() ? CyderenDefine.SETTING_NOTIFY_NEW_MSG_ON : CyderenDefine.SETTING_NOTIFY_NEW_MSG_OFF);
                                break;
                            case NOTIFICATION_ON_SCREEN:
                                // Android P越えの場合で、Settingのオンの場合にパーミッションがなければ許可問う
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                    // If the box was just turned on but drawing over other apps is
                                    // not allowed, a toast tells the user and the box is set back
                                    // to off. Calling setChecked from inside this listener does
                                    // not run the listener again, because CompoundButton does not
                                    // broadcast while already broadcasting; isChecked is cleared
                                    // by hand so the row item and the notified listener also get
                                    // false.
                                    if (inflaterRightChk.isChecked() && !Settings.canDrawOverlays(getContext())) {
                                        Toast toast = Toast.makeText(getContext(), getContext().getString(R.string.SETTING_WARNING_NOTIFICATION_SCREEN_MESSAGE),
                                                Toast.LENGTH_LONG);
                                        toast.show();
                                        inflaterRightChk.setChecked(false);
                                        isChecked = false;
                                    }
                                }
                                // Reads the box, so after a refused turn-on this stores OFF.
                                Setting.getInstance().setIsNotificationOnScreen(inflaterRightChk.isChecked() ? CyderenDefine.SETTING_NOTIFICATION_ON : CyderenDefine.SETTING_NOTIFICATION_OFF);
                                break;
                            case NOTIFICATION_OFF_SCREEN:
                                // Android P越えの場合で、Settingのオンの場合にパーミッションがなければ許可問う
                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                                    // Same permission check as the on-screen row, so both screen
                                    // notification rows can be on only while drawing over other
                                    // apps is allowed.
                                    if (inflaterRightChk.isChecked() && !Settings.canDrawOverlays(getContext())) {
                                        Toast toast = Toast.makeText(getContext(), getContext().getString(R.string.SETTING_WARNING_NOTIFICATION_SCREEN_MESSAGE),
                                                Toast.LENGTH_LONG);
                                        toast.show();
                                        inflaterRightChk.setChecked(false);
                                        isChecked = false;
                                    }
                                }
                                Setting.getInstance().setIsNotificationOffScreen(inflaterRightChk.isChecked() ? CyderenDefine.SETTING_NOTIFICATION_ON : CyderenDefine.SETTING_NOTIFICATION_OFF);
                                break;
                            case PREFERRED_MANNER_SETTING:
                                Setting.getInstance().setIsPreferredManor(inflaterRightChk.isChecked() ? CyderenDefine.SETTING_PREFERRED_MANOR_ON : CyderenDefine.SETTING_PREFERRED_MANOR_OFF);
                                break;
                            case VIBRATE_SETTING:
                                Setting.getInstance().setIsVibrate(inflaterRightChk.isChecked() ? CyderenDefine.SETTING_VIBRATE_ON : CyderenDefine.SETTING_VIBRATE_OFF);
                                break;
                            case SHOW_COMMUNICATION_ICONS_SETTING:
                                Setting.getInstance().setIsShowCommunicationIcons(inflaterRightChk.isChecked() ? CyderenDefine.SETTING_SHOW_COMMUNICATION_ICONS_ON : CyderenDefine.SETTING_SHOW_COMMUNICATION_ICONS_OFF);
                                break;
                            case BOOT_STARTUP_SETTING:
                                Setting.getInstance().setIsBootStartup(inflaterRightChk.isChecked() ? CyderenDefine.SETTING_BOOT_STARTUP_ON : CyderenDefine.SETTING_BOOT_STARTUP_OFF);
                                break;
                            default:
                                // ここに来ることは異常
                                CyderenLog.w("Abnormality settingItem was selected.");
                                // An unknown setting returns before the row item is updated or the
                                // listener notified, so the change goes no further than the box.
                                return;
                        }
                        // Keeps the item in step with the box, so this row drawn again on a
                        // recycled view shows the new state.
                        dtoInflater.setIsCheckedForChkBox(isChecked);
                        // E.g. turning off the box in row 2 sends the list, false and 2.
                        checkBoxNotify.notifyActivity(parent, isChecked, pos);
                    }
                });
                break;

            // TextView here is the SettingShowType constant, not the widget class, because case
            // labels in an enum switch name enum constants.
            case TextView:
                arrow.setVisibility(View.GONE);
                txtRight.setVisibility(View.VISIBLE);
                inflaterRightChk.setVisibility(View.GONE);
                txtRight.setText(dtoInflater.getTextForTextView());
                break;

            // Reached for NO_DEFINE and any other type without its own case; only an error is
            // logged.
            default:
                CyderenLog.e("Abnormality ShowType was selected");
                break;
        }

        return view;
    }

    /**
     * 設定画面用にカスタムされたリスナーを追加（チェックボックス実装）
     *
     * @param listener
     *            リスナークラス
     */
    public void setCheckBoxListener(CheckBoxInListViewNotify listener) {

        // Replaces any earlier listener; the check-box callbacks use whichever listener is set
        // when a box changes.
        this.checkBoxNotify = listener;
    }

    /**
     * Returns the item for the given setting, or null if there is none.
     *
     * @param settingItem
     *            setting to look up
     */
    public SettingDtoInflater getItemBySettingItem(CyderenDefine.SettingList settingItem) {

        // Linear search returning the first row whose setting matches. The found flag is needed
        // because, after a loop with no match, settingDtoInflater still holds the last row.
        SettingDtoInflater settingDtoInflater = null;

        // アダプタを探索してキーから設定インフレータを取得
        boolean found = false;
        for (int i = 0; i < this.getCount(); i++) {
            settingDtoInflater = this.getItem(i);
            // Enum constants are single instances, so == compares them correctly.
            if (settingDtoInflater.settingItem == settingItem) {
                found = true;
                break;
            }
        }

        if (!found) {
            CyderenLog.w("Not found SettingDtoInflater. SettingInflaterListAdapter - getItemBySettingItem.");
            return null;
        }

        return settingDtoInflater;
    }

    @Override
    public long getItemId(int position) {

        // The id is the row position, so an id follows the position, not the item, when rows are
        // added or removed.
        return position;
    }
}
