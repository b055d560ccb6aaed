/*
 * Handles system broadcasts on a worker thread that goAsync keeps open. After boot or an app
 * update it prepares the database, settings and definitions, refreshes the push token and account
 * names, and may start the background service. On a locale change it only refreshes notification
 * channels. initializeCyderen keeps a fixed order: encryption state first, then connection refresh
 * and database setup, then settings and definitions, then token callbacks and the service start.
 * Two separate Firebase instance-ID requests are made: one stores the token and then runs
 * UpdAccountsAsyncTask, and the other registers the device with the token.
 */
package jp.cyderen.android.background;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.cyderen.android.DB.Dao.DaoCyderenAuth;
import jp.cyderen.android.DB.CyderenDatabase;
import jp.cyderen.android.configure.Setting;
import jp.cyderen.android.define.CyderenDBDefine;
import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.define.CyderenJsonDefine;
import jp.cyderen.android.log.CyderenLog;
import jp.cyderen.android.util.GCMUtil;
import jp.cyderen.android.util.JSONUtil;
import jp.cyderen.android.util.CyderenNotificationChannelManager;
import jp.cyderen.android.util.CyderenUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ブートレシーバー.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        CyderenLog.d("BootReceiver onReceive");

        final String action = intent.getAction();
        // The PendingResult keeps the broadcast alive after onReceive returns, and finish must be
        // called exactly once; the finally block on the worker thread does that.
        final PendingResult pendingResult = goAsync();

        // onReceive runs on the main thread, so the work moves to a new thread; the pending result
        // holds the broadcast open until that thread finishes.
        Thread thread = new Thread(() -> {
            try {
                CyderenLog.d("BootReceiver action=" + action);
                boolean isBootCompleted = Intent.ACTION_BOOT_COMPLETED.equals(action);
                boolean isMyPackageReplaced = Intent.ACTION_MY_PACKAGE_REPLACED.equals(action);

                // Boot and package-replaced share one initialization path, and any other action
                // skips it.
                if (isBootCompleted || isMyPackageReplaced) {
                    initializeCyderen(context, intent);
                }
                // This is checked separately from the branch above, so a locale change refreshes
                // channels without reinitializing.
                if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                    CyderenNotificationChannelManager.updateNotificationChannels(intent);
                }
            } catch (Exception e) {
                // Any exception is logged and swallowed here, so the finally block still releases
                // the pending result.
                CyderenLog.e(e);
            } finally {
                pendingResult.finish();
            }
        });
        thread.start();
    }

    /**
     * OCRエンジャー起動準備.
     */
    private void initializeCyderen(final Context context, final Intent intent) {
        // Android 8.0 以上は通知のチャンネルを作る.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26 on, so this call is skipped on older devices.
            CyderenNotificationChannelManager.createNotificationChannel();
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The default of TOS_STATE_DISAGREE means a missing preference counts as not agreed.
        int tosState = sp.getInt(CyderenDefine.PREFERENCES_TOS_STATE_KEY, CyderenDefine.TOS_STATE_DISAGREE);
        // 利用規約に未同意の場合はデータベースを暗号化済みとして扱う.
        if (tosState != CyderenDefine.TOS_STATE_AGREE) {
            CyderenDatabase.setAlreadyEncryptedDatabase(context);
        }
        //  SQLCipherによる暗号化が無効な場合は、
        //  平文のデータベースを暗号化する.
        int pswStatus = sp.getInt(CyderenDefine.SQLCIPHER_PASS_KEY, CyderenDefine.DB_UNENCRYPT);
        // A missing key defaults to DB_UNENCRYPT, so a device with no stored status goes through
        // encryption.
        if (pswStatus == CyderenDefine.DB_UNENCRYPT) {
            CyderenDatabase.encryptDatabase(context);
        }

        // The connection is refreshed after the encryption steps, so initialize below works on a
        // connection opened after any change to the database file.
        CyderenDatabase.refreshConnection(context);
        // データベースを準備します.
        CyderenDatabase.initialize(context);

        // OCRエンジャーの設定を有効にする.
        Setting.createInstance();

        // OCRエンジャーの定義値を有効にする.
        CyderenDefine.createInstance(context.getResources());

        // This runs after Setting and CyderenDefine instances are created.
        CyderenUtil.setCrashlyticsMetaDatasAsync();

        CyderenLog.d("Setting.getInstance().getIsBootStartup()=" + Setting.getInstance().getIsBootStartup());

        try {
            // The listener fires on success or failure. On failure no token is stored, but the
            // account update still runs. Both listeners may run after initializeCyderen has
            // returned.
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (task.isSuccessful()) {
                    InstanceIdResult result = task.getResult();
                    String newToken = result.getToken();

                    GCMUtil.setRegistrationId(context, newToken);
                }
                // Task listeners added without an executor run on the main thread, which is where
                // this AsyncTask is started.
                new UpdAccountsAsyncTask().execute(context);
                }
            });

            // This second request is independent of the first, and only a successful result leads
            // to device registration. The shown code fixes no order between the two listeners.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    // Get new Instance ID token
                    String token = instanceIdResult.getToken();
                    GCMUtil.registDeviceIfNeeded(context, token);
                }
            });
        } catch (Exception e) {
            // This catches only exceptions thrown while starting the requests, not those raised
            // later inside the callbacks.
            CyderenLog.e(e);
        }

        // 起動時起動が有効かつ利用規約に同意済みの場合にOCRエンジャーバックグラウンドサービスを起動する.
        if (!Setting.getInstance().getIsBootStartup() || tosState != CyderenDefine.TOS_STATE_AGREE) {
            // The service starts only when boot startup is enabled and the terms are agreed;
            // otherwise initialization ends here.
            return;
        }
        Intent serviceIntent = new Intent(context, BackgroundService.class);
        // From API 26 on, startForegroundService is used, and the started service must then call
        // startForeground within the platform's time limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    /**
     * 組織名更新のためのAsyncTask.
     */
    private class UpdAccountsAsyncTask extends AsyncTask<Context, Void, Boolean> {
        /**
         * Collects the non-empty tokens of every auth record other than NG and sends them in one
         * request with "V". For each result whose retStatus is "V", it writes the org name, user
         * name, admin flag, answer-form flag and OK result code onto the record whose token sits
         * at the same index. For example, tokens [a, b, c] with statuses [V, X, V] update a and c.
         * It returns false on any exception, and updates already written stay.
         */
        @Override
        protected Boolean doInBackground(Context... contexts) {
            try {
                List<String> autoTokenList = new ArrayList<>();
                List<HashMap<String, String>> cyderenAuthList = DaoCyderenAuth.getRecordOtherThanNG();
                // With no records, no request is sent and the task returns true.
                if (!cyderenAuthList.isEmpty()) {
                    for (int authlistCnt = 0; authlistCnt < cyderenAuthList.size(); authlistCnt++) {
                        String authToken = cyderenAuthList.get(authlistCnt).get(CyderenDBDefine.ColumnCyderenAuth.authToken.toString());
                        // Empty tokens are skipped, so indexes in autoTokenList need not match
                        // cyderenAuthList.
                        if (!TextUtils.isEmpty(authToken)) {
                            autoTokenList.add(authToken);
                        }
                    }
                    String resultJSON = JSONUtil.httpRequestCyderenUpdAccounts(contexts[0], autoTokenList, "V"); // jsonを受け取る
                    CyderenLog.d("■団体名更新レスポンス■\n" + resultJSON);
                    JSONObject entity = new JSONObject(resultJSON);
                    // A reply without updRetList throws JSONException, which the catch below turns
                    // into false.
                    JSONArray json = entity.getJSONArray("updRetList");
                    CyderenLog.d(json.getJSONObject(0).get(CyderenJsonDefine.ColumnAuthResult.orgName.toString()).toString());
                    for (int loop = 0; loop < json.length(); loop++) {
                        if (json.getJSONObject(loop).get("retStatus").toString().equals("V")) {
                            ContentValues insertValues = new ContentValues();
                            insertValues.put(CyderenDBDefine.ColumnCyderenAuth.orgName.toString(), json.getJSONObject(loop).get(CyderenJsonDefine.ColumnAccountUpdResultItem.orgName.toString()).toString());
                            // A JSON null is stored as an empty string, because toString on
                            // JSONObject.NULL would give the text "null".
                            if (json.getJSONObject(loop).get(CyderenJsonDefine.ColumnAccountUpdResultItem.userName.toString()) == JSONObject.NULL) {
                                insertValues.put(CyderenDBDefine.ColumnCyderenAuth.userName.toString(), "");
                            } else {
                                insertValues.put(CyderenDBDefine.ColumnCyderenAuth.userName.toString(), json.getJSONObject(loop).get(CyderenJsonDefine.ColumnAccountUpdResultItem.userName.toString()).toString());
                            }
                            insertValues.put(CyderenDBDefine.ColumnCyderenAuth.isAdministrator.toString(), json.getJSONObject(loop).get(CyderenJsonDefine.ColumnAccountUpdResultItem.administrator.toString()).toString());
                            insertValues.put(CyderenDBDefine.ColumnCyderenAuth.isEnableAnswerForm.toString(), json.getJSONObject(loop).get(CyderenJsonDefine.ColumnAccountUpdResultItem.isEnableAnswerForm.toString()).toString());
                            insertValues.put(CyderenDBDefine.ColumnCyderenAuth.resultCode.toString(), CyderenDefine.ACCOUNT_RESULT_CODE_OK);
                            // The result at position loop is matched to the token at the same
                            // position, so results must come back in request order.
                            DaoCyderenAuth.updateAuthToken(
                                    autoTokenList.get(loop),
                                    insertValues);
                        }
                    }
                }
                return true;
            } catch (Exception e) {
                CyderenLog.e(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

}
