/*
 * Lets the user pick how often the app communicates from a spinner of fixed intervals. onCreate
 * builds the items, then selects the one matching the stored interval or a preset chosen by range.
 * OK writes the chosen value to the shared Setting, returns its label to the caller in the result
 * intent and closes; Cancel closes without saving. The item list is a static field rebuilt on each
 * onCreate because the labels come from string resources.
 */
package jp.cyderen.android.activity.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import jp.cyderen.android.R;
import jp.cyderen.android.activity.BaseActivity;
import jp.cyderen.android.configure.Setting;
import jp.cyderen.android.log.CyderenLog;
import jp.cyderen.android.util.CyderenUtil;

/**
 * # 通信間隔設定画面
 */
public class SettingCommunicationIntervalActivity extends BaseActivity {

    /**
     * Pairs a stored interval value with its label; toString returns the label because
     * ArrayAdapter shows each item's toString in the spinner.
     */
    private class SpinnerItem {
        private Integer key;
        private String value;

        public SpinnerItem(Integer key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    /**
     * ５分.
     */
    public static final Integer POSITION_5MIN = 0;

    /**
     * １５分.
     */
    public static final Integer POSITION_15MIN = 1;

    /**
     * ３０分.
     */
    public static final Integer POSITION_30MIN = 2;

    /**
     * 1時間.
     */
    public static final Integer POSITION_HOUR = 3;

    /**
     * Static, so shared by all instances; setSpinnerItem replaces it with a new list on each
     * onCreate, and each adapter keeps the list it was built with.
     */
    private static List<SpinnerItem> listSpinnerItem = new ArrayList<SpinnerItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // 画面レイアウトの設定
        setContentView(R.layout.setting_communication_interval);

        // 固定文字列設定
        setStaticResourceStrings();

        // スピナーアイテム設定（リソースの文字列適用）
        setSpinnerItem();

        // 通信間隔を取得
        final ArrayAdapter<SpinnerItem> adapter = new ArrayAdapter<SpinnerItem>(SettingCommunicationIntervalActivity.this, android.R.layout.simple_spinner_item,
                listSpinnerItem);
        // The closed spinner uses the platform item layout while the open list uses the app's own
        // row layout.
        adapter.setDropDownViewResource(R.layout.my_spinner_drop_down_item);
        final Spinner spinnerCommunicationInterval = (Spinner) findViewById(R.id.editCommunicationInterval);
        spinnerCommunicationInterval.setAdapter(adapter);
        // The stored interval, in the same units as the SpinnerItem keys.
        final int target = Setting.getInstance().getCommunicationInterval();

        // Fall back to the nearest preset when the stored interval is not in the list
        int position = -1;
        // Exact match first; item.key is an Integer and target an int, so == unboxes the key and
        // compares values.
        for (int i = 0; i < adapter.getCount(); i++) {
            SpinnerItem item = adapter.getItem(i);
            if (item.key == target) {
                position = i;
                break;
            }
        }
        // Range fallback, e.g. a stored 20 matches no key, is not below 10 but is below 30, so
        // POSITION_15MIN (index 1) is selected; a stored 500 is 45 or more and selects
        // POSITION_HOUR (index 3), never one of the longer presets.
        if (position == -1) {
            if (target < 10) {
                position = POSITION_5MIN;
            } else if (target < 30) {
                position = POSITION_15MIN;
            } else if (target < 45) {
                position = POSITION_30MIN;
            } else {
                position = POSITION_HOUR;
            }
        }
        // The POSITION_ constants are list indexes, valid only while setSpinnerItem adds 5, 15, 30
        // and 60 as its first four items.
        spinnerCommunicationInterval.setSelection(position);

        // OKボタンに設定リスナー
        Button btnOK = (Button) findViewById(R.id.btnCommunicationIntervalOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Only this path saves; the spinner selection itself stores nothing.
                checkTextAndUpDateDB();

            }
        });

        // キャンセルボタンに設定リスナー
        Button btnCancel = (Button) findViewById(R.id.btnCommunicationIntervalCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // 画面を終了させる
                finish();
            }
        });

    }

    @Override
    public void onResume() {
        // Runs on each resume, not only at creation, so the title background and separator colours
        // are applied again whenever the screen returns to the front.
        super.onResume();

        // 背景色変更
        CyderenUtil.changeBackgroundColorTextView(SettingCommunicationIntervalActivity.this, R.id.textViewSettingTitle);

        // 区切り線変更
        CyderenUtil.changeColorSeparateLineListView(SettingCommunicationIntervalActivity.this, R.id.listViewSetting);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CyderenLog.i("AccountActivity - onConfigurationChanged");
    }

    /**
     * <h3>設定データのDB登録処理</h3>
     */
    private void checkTextAndUpDateDB() {

        // The adapter holds only SpinnerItem objects, so the selected item can be cast to that
        // type.
        final Spinner spinnerCommunicationInterval = (Spinner) findViewById(R.id.editCommunicationInterval);
        SpinnerItem item = (SpinnerItem) spinnerCommunicationInterval.getSelectedItem();

        // 設定データに間隔データ設定
        Setting.getInstance().setCommunicationInterval(item.key);

        Intent intent = new Intent();
        // The caller receives the label text, not the numeric interval, under the key WRAPDATA.
        intent.putExtra("WRAPDATA", item.value);

        // 呼び出し元のActivityに、保存完了判断のためOKイベントを送信
        setResult(RESULT_OK, intent);
        // setResult must come before finish for the result to reach the calling activity.
        finish();
    }

    /**
     * <h3>通信間隔スピナー設定処理</h3>
     */
    private void setSpinnerItem() {
        // List order fixes the spinner positions that the POSITION_ constants and the range
        // fallback in onCreate refer to.
        listSpinnerItem = new ArrayList<SpinnerItem>();
        listSpinnerItem.add(new SpinnerItem(5, getString(R.string.SETTING_COMMUNICATION_INTERVAL_5MIN)));
        listSpinnerItem.add(new SpinnerItem(15, getString(R.string.SETTING_COMMUNICATION_INTERVAL_15MIN)));
        listSpinnerItem.add(new SpinnerItem(30, getString(R.string.SETTING_COMMUNICATION_INTERVAL_30MIN)));
        listSpinnerItem.add(new SpinnerItem(60, getString(R.string.SETTING_COMMUNICATION_INTERVAL_1HOUR)));
        listSpinnerItem.add(new SpinnerItem(120, getString(R.string.SETTING_COMMUNICATION_INTERVAL_2HOUR)));
        listSpinnerItem.add(new SpinnerItem(180, getString(R.string.SETTING_COMMUNICATION_INTERVAL_3HOUR)));
        listSpinnerItem.add(new SpinnerItem(240, getString(R.string.SETTING_COMMUNICATION_INTERVAL_4HOUR)));
        listSpinnerItem.add(new SpinnerItem(360, getString(R.string.SETTING_COMMUNICATION_INTERVAL_6HOUR)));
        listSpinnerItem.add(new SpinnerItem(720, getString(R.string.SETTING_COMMUNICATION_INTERVAL_12HOUR)));
        listSpinnerItem.add(new SpinnerItem(1440, getString(R.string.SETTING_COMMUNICATION_INTERVAL_24HOUR)));
        listSpinnerItem.add(new SpinnerItem(2880, getString(R.string.SETTING_COMMUNICATION_INTERVAL_48HOUR)));
        listSpinnerItem.add(new SpinnerItem(4320, getString(R.string.SETTING_COMMUNICATION_INTERVAL_72HOUR)));
    }

    /**
     * <h3>固定文字列設定処理</h3>
     */
    private void setStaticResourceStrings() {

        // (固定文字列データはなし)

    }
}
