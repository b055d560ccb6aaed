/*
 * Chooses the first screen from the saved terms-of-service state. Without agreement, it shows the
 * splash layout and later opens TosActivity. With agreement, the first launch in the process shows
 * the splash and, after a delay, calls chkDbEncryption; later launches call it at once.
 * chkDbEncryption either runs DbEncryptionAsyncTask, which shows a progress dialog, waits for the
 * remote config flag and encrypts the database, or goes straight to activityTransition.
 * activityTransition picks the timeline, or the timeline with the account screen on top when no
 * account is authenticated.
 */
package jp.cyderen.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.cyderen.android.DB.Dao.DaoCyderenAuth;
import jp.cyderen.android.DB.CyderenDatabase;
import jp.cyderen.android.R;
import jp.cyderen.android.activity.account.AccountActivity;
import jp.cyderen.android.activity.timeline.TimelineActivity;
import jp.cyderen.android.activity.tos.TosActivity;
import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.define.CyderenRemoteConfig;
import jp.cyderen.android.log.CyderenLog;
import jp.cyderen.android.util.CyderenNotificationChannelManager;

/**
 * スプラッシュ画面クラス
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * アクティビティ起動状態
     */
    public static AtomicBoolean isLaunched = new AtomicBoolean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key reads as TOS_STATE_DISAGREE, so a fresh install takes the terms branch.
        int state = sp.getInt(CyderenDefine.PREFERENCES_TOS_STATE_KEY, CyderenDefine.TOS_STATE_DISAGREE);
        CyderenLog.d("state : " + Integer.toString(state));
        // 利用規約同意済みの場合
        if (state == CyderenDefine.TOS_STATE_AGREE) {
            // 再起動された場合は Splash画面を出さずに直接遷移する
            if (isLaunched.get() == false) {
                // The flag is static, so it lasts as long as the process; setting it before the
                // delayed post makes any later onCreate in the same process skip the splash.
                isLaunched.set(true);
                // スプラッシュ画面の表示
                setContentView(R.layout.splash);
                // 1秒後にメイン画面に遷移する
                Handler handler = new Handler();
                // The Handler is created on the main thread, so SplashHandlerRunnable, and through
                // it chkDbEncryption and AsyncTask.execute, run on the main thread.
                handler.postDelayed(new SplashHandlerRunnable(), CyderenDefine.SPLASH_DELAY_TIME);
            } else {
                // On a repeat launch no layout is set, because the screen transitions or the
                // progress dialog follow directly.
                chkDbEncryption();
            }

        } else {
            //SQLCipher暗号化済みフラグ初期化
            CyderenDatabase.setAlreadyEncryptedDatabase(getApplicationContext(), false);
            // スプラッシュ画面の表示
            setContentView(R.layout.splash);
            // 1秒後に利用規約画面に遷移する
            Handler handler = new Handler();
            // SplashHandlerRunnableTos opens TosActivity after the same delay and finishes this
            // activity.
            handler.postDelayed(new SplashHandlerRunnableTos(), CyderenDefine.SPLASH_DELAY_TIME);
        }

        // API26以上向けチャンネル生成
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channel creation runs on every onCreate in both branches, not only after agreement.
            CyderenNotificationChannelManager.createNotificationChannel();
        }

    }

    /**
     * アクティビティ遷移処理<br>
     * 認証済みアカウントが0件の場合はタイムラインの上にアカウント画面を起動し、それ以外はタイムラインに遷移する<br>
     */
    private void activityTransition() {
        // With zero authenticated accounts, startActivities places the last Intent on top, so
        // pressing back on AccountActivity reveals TimelineActivity beneath it.
        if (DaoCyderenAuth.getRecordAuthenticatedAllCount() == 0) {
            // タイムライン↓ ↑アカウント
            Intent intents[] = new Intent[2];
            intents[0] = new Intent(getApplication(), TimelineActivity.class);
            intents[1] = new Intent(getApplication(), AccountActivity.class);
            startActivities(intents);
        } else {
            // タイムラインに遷移
            Intent intent = new Intent(getApplication(), TimelineActivity.class);
            startActivity(intent);
        }
        // スプラッシュ画面を終了
        finish();
    }

    /**
     * 暗号化 DB 作成・SQL 実行非同期処理.
     */
    private class DbEncryptionAsyncTask extends AsyncTask<Object, Object, Object> {

        /**
         * The dialog stays null until onPreExecute runs, which is why onPostExecute checks for
         * null before dismissing.
         */
        private ProgressDialogFragment pd = null;
        Handler handler;

        @Override
        protected void onPreExecute() {
            // This Handler is created in onPreExecute() on the main thread, so the posted
            // runnable only waits there for the remote config, and doInBackground() encrypts once
            // it is released.
            handler = new Handler();
            // The dialog is shown with an empty tag, so it is tracked only through the pd field.
            pd = ProgressDialogFragment.newInstance(getResources().getString(R.string.DIALOG_START_PROCESS));
            pd.setCancelable(false);
            pd.show(getSupportFragmentManager(), "");
        }

        @Override
        protected Object doInBackground(Object... objects) {
            try {
                // It starts with zero permits, so acquire() blocks until release() runs once the
                // remote config has loaded.
                Semaphore semaphore = new Semaphore(0);

                // Because this runnable runs on the main-thread handler, it polls the loaded flag
                // every REMOTE_CONFIG_DELAY_TIME by re-posting itself until the flag is true, and
                // releases the permit only then.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        //リモートコンフィグ読み込み待ちが必要
                        if (CyderenRemoteConfig.isLoadedUnsupportedEncryptDbDefaultDevices) {
                            semaphore.release();

                        } else {
                            // リモートコンフィグ読み込み待ち
                            handler.postDelayed(this, CyderenDefine.REMOTE_CONFIG_DELAY_TIME);
                        }
                    }
                };
                // The post returns at once; the wait happens on this worker thread, so the main
                // thread stays free to run the polling runnable.
                handler.post(runnable);

                // ↑がやり終わるのを待つ
                semaphore.acquire();
                //DB暗号化
                CyderenDatabase.encryptDatabase(getApplicationContext());

                // The result is ignored by onPostExecute, which acts the same way on success or
                // failure.
                return null;

            } catch (Exception e) {
                // An interrupted wait or a failed encryption lands here, and onPostExecute() still
                // runs, so the screen transition happens anyway.
                CyderenLog.e("", e);
            }
            // This is reached only after an exception.
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // getShowsDialog is checked so that dismiss is called only when the fragment is acting
            // as a dialog.
            if (null != pd && pd.getShowsDialog()) {
                pd.dismiss();
            }
            // 画面遷移
            activityTransition();
        }
    }

    /**
     * スプラッシュ画面遷移
     */
    class SplashHandlerRunnable implements Runnable {
        @Override
        public void run() {
            // This executes on the main thread after SPLASH_DELAY_TIME.
            chkDbEncryption();
        }
    }

    private void chkDbEncryption() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key reads as DB_UNENCRYPT, so encryption runs on the first agreed launch; the
        // terms branch of onCreate also resets the encrypted flag.
        int dbEncryptStateInt = sp.getInt(CyderenDefine.SQLCIPHER_PASS_KEY, CyderenDefine.DB_UNENCRYPT);

        // DB暗号化未実施の場合は暗号化処理を実行する
        if (CyderenDefine.DB_UNENCRYPT == dbEncryptStateInt) {
            // Both callers run on the main thread, which AsyncTask requires for execute and which
            // lets onPreExecute build its Handler there.
            new DbEncryptionAsyncTask().execute();

        } else {
            activityTransition();
        }
    }

    /**
     * キーダウンイベントハンドラ<br>
     * ※スプラッシュ画面では戻るボタン無効化
     * @param event キーイベント
     * @return 実行結果
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the down action of the back key is consumed; every other key and action still goes
        // to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * スプラッシュ画面遷移 Tos 同意されていない場合<br>
     * TosActivityに遷移させる.<br>
     */
    class SplashHandlerRunnableTos implements Runnable {
        @Override
        public void run() {
            // finish follows startActivity, so the splash screen is not left in the back stack
            // under the terms screen.
            Intent intent = new Intent(getApplication(), TosActivity.class);
            startActivity(intent);
            finish();
        }
    }

}
