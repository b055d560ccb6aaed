/*
 * Runs the lifecycle work shared by the activities that extend it. Each creation sets up remote
 * config. Once the terms of service are agreed, it also initializes the database, settings and
 * definitions, starts BackgroundService once, and records that service's Intent on the application
 * object. Each resume checks on a worker thread whether the service is running and, if so, posts a
 * notification event on the shared event bus.
 */
package jp.cyderen.android.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import jp.cyderen.android.DB.CyderenDatabase;
import jp.cyderen.android.CyderenApplication;
import jp.cyderen.android.background.BackgroundService;
import jp.cyderen.android.configure.Setting;
import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.define.CyderenRemoteConfig;
import jp.cyderen.android.event.BackgroundServiceShowNotificationEvent;
import jp.cyderen.android.log.CyderenLog;
import jp.cyderen.android.util.CyderenEventBus;

/**
 * アクティビティベース画面。<br>
 * ライフサイクルで共通実行したい処理を実装する。
 */
public class BaseActivity extends AppCompatActivity {

    /** EventBus */
    protected CyderenEventBus eventBus = CyderenEventBus.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CyderenLog.d(this.getClass().getSimpleName() + " onCreate");
        // Remote config setup runs before the terms check, so it happens even when the rest of
        // initialization is skipped.
        CyderenRemoteConfig.initialize(this);
        // TOSが未同意の場合はスキップ
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // A missing preference reads as TOS_STATE_DISAGREE, so a launch before agreement returns
        // here without touching the database or starting the service.
        if (sp.getInt(CyderenDefine.PREFERENCES_TOS_STATE_KEY, CyderenDefine.TOS_STATE_DISAGREE) != CyderenDefine.TOS_STATE_AGREE) {
            return;
        }
        // アップロード中でない場合、下記APP初期化処理を実施する
        if (((CyderenApplication) getApplication()).getIntentBackgroundService() == null) {
            // This second guard covers a service already listed as running while the application
            // holds no Intent; in that case nothing is initialized and no Intent is recorded.
            if (!isBackgroundServiceWorking()) {
                CyderenDatabase.initialize(this);
                Setting.createInstance();
                CyderenDefine.createInstance(getResources());

                Intent intentBackgroundService = new Intent(this, BackgroundService.class);
                // From API 26 a service started this way must use startForegroundService, which
                // obliges the service to call startForeground shortly after it starts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intentBackgroundService);
                } else {
                    startService(intentBackgroundService);
                }
                ((CyderenApplication) getApplication()).setIntentBackgroundService(intentBackgroundService);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CyderenLog.d(this.getClass().getSimpleName() + " onResume");
        // バックグラウンドサービスが稼働中の場合は通知表示イベントを送る
        new Thread(() -> {
            // The running-services query and the event post both happen on this new thread rather
            // than the main thread.
            if (isBackgroundServiceWorking()) {
                eventBus.post(new BackgroundServiceShowNotificationEvent());
            }
        }).start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CyderenLog.d(this.getClass().getSimpleName() + " onPause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CyderenLog.d(this.getClass().getSimpleName() + " onDestroy");
    }

    /**
     * バックグラウンドサービスが稼働しているかチェックする。
     * @return 判定結果
     */
    private boolean isBackgroundServiceWorking() {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE removes the count limit, and matching is by fully qualified class
        // name, so any running instance of BackgroundService makes this return true.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BackgroundService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
