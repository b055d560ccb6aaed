package jp.cyderen.android.activity.setting.widgets;

import jp.cyderen.android.define.CyderenDefine;

/**
 * # è¨­å®šç”»é¢ã®ä¸€è¦§DTO
 */
public class SettingDtoInflater {

    //è¨­å®šé …ç›®
    public CyderenDefine.SettingList settingItem;

    // ã‚¿ã‚¤ãƒˆãƒ«
    private String title = null;

    // è©³ç´°
    private String detail = null;

    // è¡¨ç¤ºã™ã‚‹ã‚¿ã‚¤ãƒ—
    private CyderenDefine.SettingShowType showType = CyderenDefine.SettingShowType.NO_DEFINE;

    // ãƒã‚§ãƒƒã‚¯ãƒœãƒƒã‚¯ã‚¹ã®çŠ¶æ…‹(ON,OFF)
    private boolean isCheckedForChkBox = false;

    // ãƒ†ã‚­ã‚¹ãƒˆãƒ“ãƒ¥ãƒ¼ã®å†…å®¹
    private String textForTextView = null;

    // ç”»é¢ãƒ†ãƒ¼ãƒã®è¨­å®šï¼ˆNoãŒæ ¼ç´ã™ã‚‹ï¼‰
    private int valueForScreenThemeNoSetting = 1;

    // é€šçŸ¥éŸ³Uriã®è¨­å®š
    private String valueForNotificationSoundUriSetting = null;

    /**
     * settingItem has no default. The adapter's checkbox listener switches on it, so it must be
     * set for CHECK_BOX rows; a null value throws NullPointerException when the box changes.
     */
    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * Defaults to NO_DEFINE, which getView treats as abnormal. It only logs and leaves the three
     * right-side views as the recycled row had them.
     */
    public CyderenDefine.SettingShowType getShowType() {
        return showType;
    }

    public boolean getIsCheckedForChkBox() {
        return isCheckedForChkBox;
    }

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
     * The adapter's checkbox listener writes the final checkbox state back here.
     */
    public void setIsCheckedForChkBox(boolean isCheckedForChkBox) {
        this.isCheckedForChkBox = isCheckedForChkBox;
    }

    public void setTextForTextView(String textForTextView) {
        this.textForTextView = textForTextView;
    }

    /**
     * Defaults to 1.
     */
    public void setValueForScreenThemeNoSetting(int valueForScreenThemeNoSetting) {
        this.valueForScreenThemeNoSetting = valueForScreenThemeNoSetting;
    }

    public void setValueForNotificationSoundUriSetting(String valueForNotificationSoundUriSetting) {
        this.valueForNotificationSoundUriSetting = valueForNotificationSoundUriSetting;
    }
}
