/*
 * Builds the rows of the screen theme list: each row shows a title, an icon for its theme and a
 * radio button that mirrors the item's checked flag. Selection lives in the items rather than the
 * views: checkChangedRadioButton marks only the item at the given position, and the buttons follow
 * once the rows are drawn again.
 */
package jp.cyderen.android.activity.setting.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import jp.cyderen.android.R;

/**
 * # テーマカラー設定用のinflaterリストアダプタクラス
 */
public class SettingScreenThemeNoInflaterListAdapter extends ArrayAdapter<ScreenThemeNoDtoInflater> {

    private LayoutInflater layoutInflater = null;

    public SettingScreenThemeNoInflaterListAdapter(Context context, ArrayList<ScreenThemeNoDtoInflater> users) {

        super(context, R.layout.setting_inflater, users);
        this.layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Function View getView(Int32,View,ViewGroup)
     */
    @Override
    public View getView(int pos, View view, ViewGroup parent) {

        final ScreenThemeNoDtoInflater dtoInflater = this.getItem(pos);

        // Reuses a recycled row view when given one, so the title, icon and button are all set
        // below for every row.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.setting_screen_theme_no_inflater, null);
        }

        TextView title = (TextView) view.findViewById(R.id.idTitle);
        ImageView themeColor = (ImageView) view.findViewById(R.id.idThemeColor);
        RadioButton rdoBtnScreenThemeTypeBtn = (RadioButton) view.findViewById(R.id.idRadioButton);

        title.setText(dtoInflater.getTitle());

        // Show the icon matching the theme
        switch (dtoInflater.getScreenThemeNo()) {
            case PASSION:
                themeColor.setImageResource(R.drawable.icon_screen_passion);
                break;
            case OCEAN:
                themeColor.setImageResource(R.drawable.icon_screen_ocean);
                break;
            case FOREST:
                themeColor.setImageResource(R.drawable.icon_screen_forest);
                break;
            case SUNRISE:
                themeColor.setImageResource(R.drawable.icon_screen_sunrise);
                break;
            case NOSTALGIA:
                themeColor.setImageResource(R.drawable.icon_screen_nostalgia);
                break;
            case HEALING:
                themeColor.setImageResource(R.drawable.icon_screen_healing);
                break;
        }

        // Both branches set the button, so a recycled view never keeps the checked state of the
        // row it showed before.
        if (dtoInflater.getIsChecked()) {
            rdoBtnScreenThemeTypeBtn.setChecked(true);
        } else {
            rdoBtnScreenThemeTypeBtn.setChecked(false);
        }

        return view;
    }

    // ラジオボタン押下時の処理
    public void checkChangedRadioButton(int pos) {

        // Checks the item at pos and clears every other, e.g. pos 2 in a list of 6 leaves only
        // item 2 checked, and a pos outside 0 to count-1 clears them all. The adapter is not
        // notified here, so the radio buttons change only when the rows are drawn again, for
        // example after notifyDataSetChanged.
        int count = this.getCount();

        for (int i = 0; i < count; i++) {
            if (i == pos) {
                this.getItem(i).setIsChecked(true);
            } else {
                this.getItem(i).setIsChecked(false);
            }
        }
    }
}
