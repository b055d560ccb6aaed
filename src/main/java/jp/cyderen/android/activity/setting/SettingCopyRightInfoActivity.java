package jp.cyderen.android.activity.setting;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.cyderen.android.R;
import jp.cyderen.android.activity.BaseActivity;
import jp.cyderen.android.log.CyderenLog;

/**
 * # 著作権情報画面
 */
public class SettingCopyRightInfoActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 画面レイアウトの設定
        setContentView(R.layout.setting_copyright);

        // URLリンクなどのためのアクションを設定
        final TextView textView = (TextView)findViewById(R.id.textCopyRight);
        // Without this, links in the rendered HTML are displayed but do not respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        final Resources res = this.getResources();
        final StringBuilder sb = new StringBuilder();

        final InputStream is = res.openRawResource(R.raw.copyright);
        String str;
        // try-with-resources closes the reader, and with it the raw resource stream, even when
        // reading fails; InputStreamReader without a charset uses the platform default.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
            // Append each line followed by an HTML line break
            while (null != (str = br.readLine())) {
                // HTML treats newlines as spaces, so each line gets a break, e.g. lines "A" and
                // "B" become "A<BR>\nB<BR>\n".
                sb.append(str + "<BR>\n");
            }
        } catch (IOException e) {
            // After a read error the lines already read are still rendered below.
            CyderenLog.e("File I/O Error.");
        }

        // HTMLテキストとして表示
        textView.setText(Html.fromHtml(sb.toString()));
    }
}
