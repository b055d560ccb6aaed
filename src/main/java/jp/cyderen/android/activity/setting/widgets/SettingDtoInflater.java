/*
 * Describes one row of the settings list: which setting it stands for, its title and detail text,
 * how the right side of the row is shown, and the value for that kind of row.
 * SettingInflaterListAdapter reads showType to choose between an arrow, a check box and a
 * right-hand text, uses settingItem to pick which Setting value a check box writes, and updates
 * the check-box state after each stored change. settingItem is a public field read directly by the
 * adapter, while the other values go through getters and setters.
 */
package jp.cyderen.android.activity.setting.widgets;

import jp.cyderen.android.define.CyderenDefine;

/**
 * # 設定画面の一覧DTO
 */
public class SettingDtoInflater {

    //設定項目
    public CyderenDefine.SettingList settingItem;

    // タイトル
    private String title = null;

    // 詳細
    private String detail = null;

    // 表示するタイプ
    private CyderenDefine.SettingShowType showType = CyderenDefine.SettingShowType.NO_DEFINE;

    // チェックボックスの状態(ON,OFF)
    private boolean isCheckedForChkBox = false;

    // テキストビューの内容
    private String textForTextView = null;

    // 画面テーマの設定（Noが格納する）
    private int valueForScreenThemeNoSetting = 1;

    // 通知音Uriの設定
    private String valueForNotificationSoundUriSetting = null;

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * Defaults to NO_DEFINE; the list adapter lays out only ARROW, CHECK_BOX and TextView rows and
     * logs an error for any other type.
     */
    public CyderenDefine.SettingShowType getShowType() {
        return showType;
    }

    /**
     * Read only for CHECK_BOX rows, to set the box before its listener is attached.
     */
    public boolean getIsCheckedForChkBox() {
        return isCheckedForChkBox;
    }

    /**
     * Shown only for TextView rows, in the right-hand text view.
     */
    public String getTextForTextView() {
        return textForTextView;
    }

    public int getValueForScreenThemeNoSetting() {
        return valueForScreenThemeNoSetting;
    }

    public String getValueForNotificationSoundUriSetting() {
        return valueForNotificationSoundUriSetting;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setShowType(CyderenDefine.SettingShowType showType) {
        this.showType = showType;
    }

    /**
     * The adapter calls this after a check-box change is stored, so a row drawn again later shows
     * the new state.
     */
    public void setIsCheckedForChkBox(boolean isCheckedForChkBox) {
        this.isCheckedForChkBox = isCheckedForChkBox;
    }

    public void setTextForTextView(String textForTextView) {
        this.textForTextView = textForTextView;
    }

    public void setValueForScreenThemeNoSetting(int valueForScreenThemeNoSetting) {
        this.valueForScreenThemeNoSetting = valueForScreenThemeNoSetting;
    }

    public void setValueForNotificationSoundUriSetting(String valueForNotificationSoundUriSetting) {
        this.valueForNotificationSoundUriSetting = valueForNotificationSoundUriSetting;
    }
}
