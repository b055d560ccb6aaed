/*
 * Lists the enabled accounts from the CyderenAuth table, and a tap on one opens the BBS page for
 * that account's identifier through an ACTION_VIEW intent. onCreate loads the records and builds
 * the list. With no records it shows a toast and finishes; with exactly one it taps that row
 * itself and finishes. onResume reapplies theme colours and restarts the activity when the screen
 * theme number has changed since onCreate.
 */
package jp.cyderen.android.activity.bbs;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.cyderen.android.DB.Dao.DaoCyderenAuth;
import jp.cyderen.android.R;
import jp.cyderen.android.activity.BaseActivity;
import jp.cyderen.android.activity.bbs.widgets.BbsDtoInflater;
import jp.cyderen.android.configure.Setting;
import jp.cyderen.android.define.CyderenDBDefine;
import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.log.CyderenLog;
import jp.cyderen.android.util.CyderenUtil;

public class BbsActivity extends BaseActivity {

    private final static String keyOrgName = "org";
    private final static String keyUserName = "name";

    /**
     * Theme number captured in onCreate; onResume compares it with the current setting.
     */
    private int settingScreenNo = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Applying the theme before setContentView makes the layout inflate with it.
        setTheme(CyderenUtil.getCurrentScreenThemeResourceId(CyderenDefine.ResourceType.style));
        settingScreenNo = Setting.getInstance().getScreenThemeNo();
        setContentView(R.layout.bbs);

        ArrayList<BbsDtoInflater> cyderenAuthList = getCyderenAuthList();
        // Runs even when the list is null: no adapter is set then, but the click listener still
        // is.
        showCyderenAuthList(cyderenAuthList);

        // タイムライン表示できるアカウントの存在を確認する
        if (cyderenAuthList == null || cyderenAuthList.size() == 0) {
            Toast toast = Toast.makeText(this, getResources().getString(R.string.TIMELINE_NO_VALID_ACCOUNTS), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            // The return stops onCreate before the size check below, which would otherwise run on
            // a null list.
            finish();
            return;
        }

        // アカウント数が1件の場合には、即座にOcrengerのタイムライン画面を起動する
        if(cyderenAuthList.size() == 1){
            // performItemClick goes through the listener set in showCyderenAuthList. The row view
            // is built only to satisfy the call, with no parent.
            ListView listView = (ListView)findViewById(R.id.listViewBBS);
            listView.performItemClick(
                    listView.getAdapter().getView(0, null, null),
                    0,
                    listView.getAdapter().getItemId(0));

            // With one account the intent has already been started by the simulated click, so the
            // list screen closes without waiting for input.
            finish();
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        CyderenUtil.changeBackgroundColorTextView(this, R.id.textViewBBSTitle);
        CyderenUtil.changeColorSeparateLineListView(this, R.id.listViewBBS);

        if (settingScreenNo != Setting.getInstance().getScreenThemeNo()) {
            CyderenLog.d("settingScreenNo is changed! AccountActivity Regenerate!");

            // Starts a fresh instance of this activity so onCreate applies the new theme, then
            // finishes the current one.
            Intent intent = new Intent(this, this.getClass());
            startActivity(intent);
            finish();
        }
    }

    /**
     * CyderenAuthテーブルから、表示できるアカウント情報を取り出し、BbsDtoInflaterのリストとして返す
     * CyderenAuthテーブル上で、IsEnable カラムがFalseとなっているものは除外する。
     * @return BbsDtoInflater のリスト。ただし対象レコードが存在しない場合は null。
     */
    private ArrayList<BbsDtoInflater> getCyderenAuthList() {
        ArrayList<BbsDtoInflater> listBbsDtoInflater = new ArrayList<BbsDtoInflater>();
        // Each record is a map from column name to value, looked up below by the ColumnCyderenAuth
        // names.
        List<HashMap<String, String>> listCyderenAuth = DaoCyderenAuth.getRecordEnabledAll();
        if (listCyderenAuth.size() == 0) {
            return null;
        }

        for (HashMap<String, String> cyderenAuth : listCyderenAuth) {
            BbsDtoInflater bbsDtoInflater = new BbsDtoInflater();

            bbsDtoInflater.setCyderenID(cyderenAuth.get(CyderenDBDefine.ColumnCyderenAuth.cyderenId.toString()));
            bbsDtoInflater.setUserName(cyderenAuth.get(CyderenDBDefine.ColumnCyderenAuth.userName.toString()));
            bbsDtoInflater.setOrgName(cyderenAuth.get(CyderenDBDefine.ColumnCyderenAuth.orgName.toString()));

            // Records are added in the order the query returns them, and the click handler relies
            // on that order.
            listBbsDtoInflater.add(bbsDtoInflater);
        }

        return listBbsDtoInflater;
    }

    /**
     * CyderenAuthテーブルから、表示できるアカウント情報を取り出して画面にリスト表示する
     * @param listDtoInflater 画面表示用のBbsDtoInflaterのリスト
     */
    private void showCyderenAuthList(final ArrayList<BbsDtoInflater> listDtoInflater) {
        // Stays null when there is no list, so the ListView keeps whatever adapter it had.
        SimpleAdapter simpleAdapter = null;

        if(listDtoInflater != null){
            List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
            for (BbsDtoInflater bbsDtoInflater : listDtoInflater) {
                // SimpleAdapter maps keyOrgName to text1 and keyUserName to text2, so each row
                // shows the organization on the first line and the name on the second.
                Map<String, String> item = new HashMap<String, String>();
                item.put(keyOrgName, bbsDtoInflater.getOrgName());
                item.put(keyUserName, bbsDtoInflater.getUserName());
                listData.add(item);
            }

            simpleAdapter = new SimpleAdapter(
                    this,
                    listData,
                    android.R.layout.simple_list_item_2,
                    new String[]{keyOrgName, keyUserName},
                    new int[]{android.R.id.text1, android.R.id.text2}) {

                // After the base class binds the row, the first line is forced to black.
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);

                    TextView txt = (TextView) view.findViewById(android.R.id.text1);
                    txt.setTextColor(Color.BLACK);
                    return view;
                }
            };
        }

        ListView listView = (ListView)findViewById(R.id.listViewBBS);
        if(simpleAdapter != null){
            listView.setAdapter(simpleAdapter);
        }

        // BBS に遷移する処理を追加する。
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes listDtoInflater, which has the same order as listData, so
                // the tapped row and the account match.
                String cyderenID = listDtoInflater.get(position).getCyderenID();

                // HTTP_URI_BBS_PAGE is used as a format string filled with the identifier; the
                // resulting URI goes to whichever app handles ACTION_VIEW.
                Uri uri = Uri.parse(String.format(CyderenDefine.HTTP_URI_BBS_PAGE, cyderenID));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }
}
