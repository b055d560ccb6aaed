/*
 * Stores the application context in a static field when the process starts, then initializes
 * remote configuration. It also holds one background-service Intent that callers may set and read.
 */
package jp.cyderen.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.define.CyderenRemoteConfig;

/**
 * Application（ただし中にFrameworkは無い。APPクラスのみ）
 */
public class CyderenApplication extends Application {
    /**
     * Null until onCreate runs, so getAppContext returns null if it is called earlier.
     */
    private static Context context = null;
    private Intent intentBackgroundService = null;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(CyderenDefine.TAG_LOG, "CyderenApplication onCreate");
        context = this.getApplicationContext();

        // The static context is already set by this point, so getAppContext returns it during and
        // after this call.
        CyderenRemoteConfig.initialize(this);
    }

    public static Context getAppContext() {
        return context;
    }

    public Intent getIntentBackgroundService() {
        return intentBackgroundService;
    }

    public void setIntentBackgroundService(Intent intentBackgroundService) {
        this.intentBackgroundService = intentBackgroundService;
    }
}
