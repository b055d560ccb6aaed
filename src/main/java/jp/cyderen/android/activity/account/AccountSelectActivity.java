/*
 * Lets the user choose how an account is added and reports that choice to the activity that
 * started this screen through its result code. The normal button returns
 * ACTIVITY_RESULT_ACCOUNT_NORMAL at once. The info-delivery button opens
 * AccountSelectInfoDeliveryActivity and then forwards its outcome, and either path finishes this
 * screen.
 */
package jp.cyderen.android.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import jp.cyderen.android.R;
import jp.cyderen.android.activity.BaseActivity;
import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.util.CyderenUtil;

/**
 * 読取選択画面クラス
 */
public class AccountSelectActivity extends BaseActivity implements View.OnClickListener{
    /** Request Code 情報配信 */
    static private final int REQUEST_CODE_ACCOUNT_SELECT_INFO_DELIVERY = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView; calling it after content is set throws
        // AndroidRuntimeException.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setTheme(CyderenUtil.getCurrentScreenThemeResourceId(CyderenDefine.ResourceType.style));
        setContentView(R.layout.account_select);

        //アカウント選択イメージを設定
        LinearLayout layout = findViewById(R.id.accountSelectImage);
        layout.setBackgroundDrawable(getResources().getDrawable(CyderenUtil.getAccountSelectImage()));

        LinearLayout buttonNormal = findViewById(R.id.buttonNormal);
        LinearLayout buttonInfoDelivery = findViewById(R.id.buttonInfoDelivery);

        buttonNormal.setOnClickListener(this);
        buttonInfoDelivery.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume, so the title bar takes the current theme color even if it
        // changed while another screen was in front.
        CyderenUtil.changeBackgroundColorView(this, R.id.accountSelectTitle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 情報配信ボタン
            case R.id.buttonInfoDelivery:
                Intent intent = new Intent(this, AccountSelectInfoDeliveryActivity.class);
                startActivityForResult(intent, REQUEST_CODE_ACCOUNT_SELECT_INFO_DELIVERY);
                break;

            // 通常読取ボタン
            case R.id.buttonNormal:
                // 結果コード 2: 通常読取
                setResult(CyderenDefine.ACTIVITY_RESULT_ACCOUNT_NORMAL);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_ACCOUNT_SELECT_INFO_DELIVERY:
                // On RESULT_OK the child's intent is passed on unchanged, so its cyderenId and
                // cyderenAuthKey extras reach the caller. Any other code, including a back press,
                // becomes RESULT_CANCELED, and this screen closes either way.
                if (resultCode == RESULT_OK ) {
                    // 結果コード 3: 情報配信
                    setResult(CyderenDefine.ACTIVITY_RESULT_ACCOUNT_INFDEL, data);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
                break;
        }
    }
}
