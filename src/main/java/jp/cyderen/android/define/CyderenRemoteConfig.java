/*
 * Fetches a list of devices whose database should not be encrypted from Firebase Remote Config and
 * merges it into a shared concurrent set. initialize first checks Google Play services, then sets
 * a minimum fetch interval and starts fetchAndActivate. When the fetch completes,
 * applyFetchSettingValues parses the JSON array stored under a fixed key with
 * DeviceModelInfo.fromJSONArray. Because the fetch is asynchronous, the set can be empty and the
 * loaded flag false for some time after initialize returns.
 */
package jp.cyderen.android.define;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.cyderen.android.log.CyderenLog;
import jp.cyderen.android.model.DeviceModelInfo;

import org.json.JSONArray;

final public class CyderenRemoteConfig {

    /**
     * サーバーから読み込んだ非暗号化DBデフォルトデバイスオブジェクトを対象にしたリスト
     */
    public static final Set<DeviceModelInfo> UNSUPPORTED_ENCRYPT_DB_DEFAULT_DEVICES = Collections.newSetFromMap(new ConcurrentHashMap<DeviceModelInfo, Boolean>());

    /**
     * サーバーから非暗号化DB対象デバイスリスト読み込み済みならtrue
     */
    public static Boolean isLoadedUnsupportedEncryptDbDefaultDevices = false;

    /**
     * 初期化判定フラグ
     */
    private static final AtomicBoolean IS_INITIALIZED = new AtomicBoolean(false);

    /**
     * The constructor is private and the class has only static members, so it cannot be
     * instantiated.
     */
    private CyderenRemoteConfig() {
    }

    /**
     * The method is synchronized, so two concurrent callers cannot both start a fetch.
     * IS_INITIALIZED is set as soon as the fetch is started, not when it finishes, so a failed
     * fetch is not retried in this process. Only an exception thrown here clears the flag, which
     * lets a later call try again.
     */
    synchronized public static void initialize(Context context) {
        try {
            // Returning here leaves IS_INITIALIZED false, so the availability check runs again on
            // each later call.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) !=
                    ConnectionResult.SUCCESS) {
                // google playサービスが利用できなければ初期化しない
                return;
            }
            if (!IS_INITIALIZED.get()) {
                FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                // 最小フェッチ間隔(秒)を設定
                FirebaseRemoteConfigSettings firebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(1800L)
                        .build();
                // 1800 seconds is 30 minutes. Within that span, fetchAndActivate serves cached
                // values instead of contacting the server.
                firebaseRemoteConfig.setConfigSettingsAsync(firebaseRemoteConfigSettings);
                // フェッチ後に値を有効化
                firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(CyderenRemoteConfig::applyFetchSettingValues);
                IS_INITIALIZED.set(true);
            }
        } catch (Exception e) {
            CyderenLog.e(e);
            IS_INITIALIZED.set(false);
        }
    }

    /**
     * フェッチ完了時処理
     * @param task 完了されたタスク
     */
    private static void applyFetchSettingValues(Task<Boolean> task) {
        // The Tasks API runs this listener on the main thread by default. A failed fetch is only
        // logged and leaves the set and the flag unchanged.
        if (task.isSuccessful()) {
            loadUnsupportedEncryptDbDefaultDevices(FirebaseRemoteConfig.getInstance());
        } else {
            if (task.getException() != null) {
                CyderenLog.e(task.getException());
            }
        }
    }

    /**
     * サーバーからDBの暗号化をしないデフォルトデバイス情報をJsonで読み込み静的プロパティのリストに追加。
     * @param firebaseRemoteConfig キーバリューの設定値
     */
    private static void loadUnsupportedEncryptDbDefaultDevices(FirebaseRemoteConfig firebaseRemoteConfig) {
        final String UNSUPPORTED_ENCRYPT_DB_DEFAULT_DEVICES_KEY = "android_unsupported_encrypt_db_device_list";

        String deviceListJson = firebaseRemoteConfig.getString(UNSUPPORTED_ENCRYPT_DB_DEFAULT_DEVICES_KEY);
        // Remote Config returns an empty string for a key that has no value. That case returns
        // here without marking the list as loaded.
        if (deviceListJson == null || deviceListJson.isEmpty()) {
            return;
        }

        try {
            List<DeviceModelInfo> list = DeviceModelInfo.fromJSONArray(new JSONArray(deviceListJson));
            // addAll merges into the set without removing earlier entries, and duplicates collapse
            // through DeviceModelInfo equality. The concurrent backing map lets other threads read
            // the set while entries are being added.
            CyderenRemoteConfig.UNSUPPORTED_ENCRYPT_DB_DEFAULT_DEVICES.addAll(list);
            for (DeviceModelInfo model : list) {
                CyderenLog.d("Unsupported SQLite encryption." + model.toString());
            }
            // The flag is set only after parsing and adding succeed. A JSON error is logged,
            // nothing is added and the flag keeps its previous value.
            CyderenRemoteConfig.isLoadedUnsupportedEncryptDbDefaultDevices = true;
        } catch (Exception e) {
            CyderenLog.e(e);
        }
    }
}
