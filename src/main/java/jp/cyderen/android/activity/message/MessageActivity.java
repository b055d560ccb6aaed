/*
 * Shows the page named by the "URL" intent extra in a WebView, styled with the screen theme that
 * is current when the activity is created. A WebViewClient shows the progress bar when a page
 * starts and hides both progress bars when it finishes, while a WebChromeClient feeds the load
 * percentage to that same bar. onCreate records the theme number, and onResume compares it with
 * the current setting. If the theme changed, onResume starts a fresh copy of this activity with
 * the same URL and finishes this one so the new theme applies.
 */
package jp.cyderen.android.activity.message;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import jp.cyderen.android.R;
import jp.cyderen.android.activity.BaseActivity;
import jp.cyderen.android.configure.Setting;
import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.log.CyderenLog;
import jp.cyderen.android.util.CyderenUtil;

public class MessageActivity extends BaseActivity {

    /**
     * Theme number captured in onCreate; onResume compares against it to notice a theme change
     * made elsewhere while this screen was in the background.
     */
    private int settingScreenNo = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, so this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The theme is set before the layout is inflated so the inflated views pick up its styles.
        setTheme(CyderenUtil.getCurrentScreenThemeResourceId(CyderenDefine.ResourceType.style));

        settingScreenNo = Setting.getInstance().getScreenThemeNo();

        setContentView(R.layout.message_detail);

        View btnMessage = findViewById(R.id.btnMessage);
        BackButtonListener backButtonListener = new BackButtonListener();
        btnMessage.setOnClickListener(backButtonListener);

        Intent intent = getIntent();
        String url = intent.getStringExtra("URL");

        final ProgressBar prgMessage = (ProgressBar)findViewById( R.id.prgMessage );
        // A max of 100 matches the 0 to 100 range given to onProgressChanged, so a progress of 40
        // fills 40% of the bar.
        prgMessage.setMax( 100 );
        prgMessage.setProgress( 0 );

        // Nothing here makes prgLoading visible; it is only hidden when a page finishes.
        final ProgressBar prgLoading = (ProgressBar)findViewById(R.id.prgLoading);

        WebView webViewMessage = (WebView) findViewById(R.id.webViewMessage);
        webViewMessage.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                prgMessage.setVisibility( View.VISIBLE );
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                prgMessage.setVisibility( View.GONE );
                prgLoading.setVisibility(View.GONE);
            }
        });

        webViewMessage.setWebChromeClient( new WebChromeClient() {
            @Override
            public void onProgressChanged( WebView view, int newProgress ) {
                super.onProgressChanged( view, newProgress );
                prgMessage.setProgress( newProgress );
            }
        });
        webViewMessage.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();

        CyderenUtil.changeBackgroundColorView(this, R.id.llTitleBar);

        // Example: opened under theme 1, the user switches to theme 2, and on return 1 != 2, so
        // the activity is rebuilt.
        if (settingScreenNo != Setting.getInstance().getScreenThemeNo()) {
            CyderenLog.d("settingScreenNo is changed! AccountActivity Regenerate!");

            Intent intent = new Intent(this, this.getClass());
            // The URL is carried over so the rebuilt activity loads the same page.
            intent.putExtra("URL", getIntent().getStringExtra("URL"));
            startActivity(intent);
            finish();
        }
    }

    private class BackButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }
}
