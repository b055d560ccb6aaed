/*
 * Shows the info-delivery web page and captures account credentials from it. When the page
 * navigates to a URL on the start page's host whose last path segment is "result", the WebView's
 * load is cancelled. The same URL is then fetched in the background with the WebView's cookies,
 * and the ID and auth key are read from its response headers. After the request, the URL is loaded
 * into the WebView. When that page finishes, a successful fetch is returned to the caller as
 * intent extras with RESULT_OK. The fields isResult, cyderenId and cyderenAuthKey carry the values
 * from the background task to onPageFinished.
 */
package jp.cyderen.android.activity.account;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.cyderen.android.R;
import jp.cyderen.android.activity.BaseActivity;
import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.log.CyderenLog;
import jp.cyderen.android.util.CyderenUtil;

/**
 * 情報配信選択画面クラス
 */
public class AccountSelectInfoDeliveryActivity extends BaseActivity implements View.OnClickListener{

    /** Web View */
    private WebView webView;

    /**
     * Set on the background thread after the request answers and read in onPageFinished; while
     * false, finished pages only update the progress bar and back menu.
     */
    private boolean isResult = false;

    /**
     * Overwritten from the response headers; getHeaderField returns null for an absent header, and
     * that null is what goes into the result extras.
     */
    private String cyderenId = "";
    private String cyderenAuthKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setTheme(CyderenUtil.getCurrentScreenThemeResourceId(CyderenDefine.ResourceType.style));
        setContentView(R.layout.account_select_info_delivery);

        LinearLayout menuLeft = findViewById(R.id.menuLeft);
        LinearLayout menuRight = findViewById(R.id.menuRight);
        menuLeft.setOnClickListener(this);
        menuRight.setOnClickListener(this);

        // プログレスバー表示
        final ProgressBar progressBar = findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.VISIBLE);

        // 情報配信ページ URLを開く
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            /**
             * 処理結果画面のHttpヘッダから cyderenID や cyderenAuthKey を取得する。
             */
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Returning true (below) cancels the WebView's own navigation; the page is loaded
                // later by onPostExecute, only after its headers have been read.
                final boolean isOverride = isOverrideUrl(url);
                if (isOverride) {
                    AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
                        /** Url */
                        private String url;

                        /** HttpURLConnection */
                        private HttpURLConnection urlCon = null;

                        /**
                         * 処理結果画面のURL から接続を行う。
                         * WebView で読み込んだCookieとあわせてリクエストを行う。
                         */
                        @Override
                        protected String doInBackground(String... params) {
                            url = params[0];
                            try {
                                // Connection 作成
                                urlCon = (HttpURLConnection) new URL(url).openConnection();
                                // Sends the WebView's cookies for this URL, so the server sees the
                                // same session as the pages shown so far.
                                String cookie = CookieManager.getInstance().getCookie(url);
                                urlCon.addRequestProperty("Cookie", cookie);
                                urlCon.setConnectTimeout(CyderenDefine.HTTP_CONNECTION_TIMEOUT);
                                urlCon.setReadTimeout(CyderenDefine.HTTP_SOCKET_TIMEOUT);

                                // 接続
                                urlCon.setRequestMethod("GET");
                                // With redirects followed, the headers come from the final
                                // response rather than a redirect.
                                urlCon.setInstanceFollowRedirects(true);
                                urlCon.setRequestProperty("Accept-Language", "jp");
                                urlCon.connect();
                                // Reads the answer, so that a failed or timed-out request throws
                                // here (getHeaderField would only return null).
                                urlCon.getResponseCode();

                                // Header からの情報取得
                                cyderenId = urlCon.getHeaderField(CyderenDefine.HEADER_CYDEREN_ID);
                                cyderenAuthKey = urlCon.getHeaderField(CyderenDefine.HEADER_CYDEREN_AUTHKEY);

                            } catch (IOException e) {
                                CyderenLog.e("", e);
                                return null;
                            } finally {
                                // Runs on success and on IOException alike, so the connection is
                                // always released.
                                urlCon.disconnect();
                            }
                            // Set only when the request answered. After a failure the page loads
                            // and the screen stays open.
                            isResult = true;
                            return null;
                        }

                        /**
                         * Web View で処理結果画面をリクエストする。
                         */
                        @Override
                        protected void onPostExecute(String result) {
                            super.onPostExecute(result);
                            // Runs on the main thread after doInBackground, whether or not it
                            // succeeded; this is the load whose onPageFinished checks isResult.
                            view.loadUrl(url);
                        }

                    };
                    task.execute(url);

                } else {
                    // Any other URL keeps the WebView's default handling, so it loads in place.
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }

            /**
             * ページローディングの終了
             * 結果取得済みならインテント経由で呼び出し元に返す。
             */
            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);

                // The left menu acts as a back button, so it is shown only when the WebView has an
                // earlier page.
                LinearLayout menuLeft = findViewById(R.id.menuLeft);
                if (webView.canGoBack()) {
                    menuLeft.setVisibility(LinearLayout.VISIBLE);
                } else {
                    menuLeft.setVisibility(LinearLayout.INVISIBLE);
                }

                // Only a load that follows a successful header fetch ends the screen; ordinary
                // pages leave it open.
                if (isResult) {
                    Intent intent = new Intent();
                    intent.putExtra("cyderenId", cyderenId);
                    intent.putExtra("cyderenAuthKey", cyderenAuthKey);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            private boolean isOverrideUrl(String url) {
                try {
                    URL target = new URL(url);
                    URL base = new URL(CyderenDefine.HTTP_URI_INFO_DELIVERY_PAGE);
                    if (!target.getHost().equalsIgnoreCase(base.getHost())) {
                        return false;
                    }
                    String[] path = target.getPath().split("/");
                    return path.length > 0 && path[path.length - 1].equalsIgnoreCase("result");
                } catch (Exception e) {
                    CyderenLog.e(e);
                }
                return false;
            }
        });

        // After recreation, the saved WebView history is restored instead of reloading the start
        // page.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(CyderenDefine.HTTP_URI_INFO_DELIVERY_PAGE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CyderenUtil.changeBackgroundColorView(this, R.id.accountSelectInfoDeliveryTitle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The right menu closes the screen without credentials.
            case R.id.menuRight:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.menuLeft:
                onWebViewBack();
                break;
        }
    }

    /**
     * Backキーが押された場合の処理
     * 前のページに戻る
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // 戻れるか判定
        if (onWebViewBack()) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true only if it actually navigated back.
     */
    private boolean onWebViewBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
       }
        return false;
    }

    /**
     * インスタンスを保存
     */
    @Override
    protected void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the WebView history into the same bundle that onCreate passes to restoreState.
        webView.saveState(bundle);
    }

    /**
     * インスタンスを復元
     */
    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 画面の方向が変わった時
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
