/*
 * Terms-of-service screen that loads the terms page into a WebView and waits for one of two
 * buttons. Agreeing records the agreement in the default SharedPreferences, starts SplashActivity
 * and closes this screen. Disagreeing only closes the screen.
 */
package jp.cyderen.android.activity.tos;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import jp.cyderen.android.R;
import jp.cyderen.android.activity.SplashActivity;
import jp.cyderen.android.define.CyderenDefine;

/**
 * 利用規約画面クラス<br>
 * 同意するとスプラッシュ画面からの起動処理に進み、同意しない場合はアプリを終了する。
 */
public class TosActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tos);

        // 利用規約ページを表示
        WebView webView = findViewById(R.id.webViewTos);
        webView.loadUrl(CyderenDefine.HTTP_URI_TOS_PAGE);

        findViewById(R.id.buttonTosAgree).setOnClickListener(this);
        findViewById(R.id.buttonTosDisagree).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonTosAgree:
                // 同意状態を保存してスプラッシュ画面の起動処理へ
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putInt(CyderenDefine.PREFERENCES_TOS_STATE_KEY, CyderenDefine.TOS_STATE_AGREE).commit();
                startActivity(new Intent(getApplication(), SplashActivity.class));
                // Finishing removes the terms screen, so Back from the splash flow does not return
                // to it.
                finish();
                break;
            case R.id.buttonTosDisagree:
                // 同意しない場合はアプリを終了する
                finish();
                break;
        }
    }
}
