/*
 * Holds one row of the screen theme list: its title, which theme it stands for, and whether it is
 * the selected row. Defaults are an empty title, PASSION and unchecked.
 */
package jp.cyderen.android.activity.setting.widgets;

import jp.cyderen.android.define.CyderenDefine;

public class ScreenThemeNoDtoInflater {

    private String title = "";

    private CyderenDefine.ScreenThemeNo screenTheme = CyderenDefine.ScreenThemeNo.PASSION;

    /**
     * checkChangedRadioButton in the theme list adapter sets this on one row and clears it on the
     * others; getView copies it to the row's radio button.
     */
    private boolean isChecked = false;


    public String getTitle() {
        return title;
    }

    public CyderenDefine.ScreenThemeNo getScreenThemeNo() {
        return screenTheme;
    }

    public boolean getIsChecked() {
        return isChecked;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setScreenThemeNo(CyderenDefine.ScreenThemeNo screenTheme) {
        this.screenTheme = screenTheme;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

}
