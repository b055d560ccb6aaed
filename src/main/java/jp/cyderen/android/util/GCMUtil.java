/*
 * Stores the Firebase registration ID in private preferences together with the app version code
 * and an expiry time, reads it back only while both still hold, and pushes a new ID to the server
 * for the stored accounts. registDeviceIfNeeded checks Play services, then on a background thread
 * saves the ID through setRegistrationId and sends the accounts' auth tokens with it;
 * getRegistrationId later returns the saved ID or an empty string.
 */
package jp.cyderen.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.cyderen.android.DB.Dao.DaoCyderenAuth;
import jp.cyderen.android.define.CyderenDBDefine;
import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.define.CyderenJsonDefine;
import jp.cyderen.android.log.CyderenLog;

import org.json.JSONObject;

/**
 * GCM関係
 */
public class GCMUtil {
    /** GCMのレスポンス解析用キー. */
    public static final String EXTRA_MESSAGE = "message";

    /** 端末のデバイス登録ID保存用に使うプロパティ. */
    public static final String PROPERTY_REG_ID = "registration_id";
    /** 端末の登録APPバージョン保存用に使うプロパティ. */
    private static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Sharedに設定するPreference用のキー
     */
    private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME =
        "onServerExpirationTimeMs";

    /**
     * デバイス情報を送る頻度
     * 
     * 7日毎
     */
    public static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7;

    /** Log用 タグ. */
    private static String TAG = GCMUtil.class.getSimpleName();

    /**
     * 渡されたRegIDをAppプレファレンス内に保存し、登録済みの各アカウントのデバイスIDをサーバー上で更新する.
     * 
     * @param context        親のコンテキスト
     * @param registrationId RegistrationId
     */
    public static void registDeviceIfNeeded(final Context context, final String registrationId) {
        // Android端末がPlay Storeと対応端末か確認
        if (GCMUtil.checkPlayServices(context, false)) {
            // 通信はAsyncTaskで行う。
            new AsyncTask<Void, Void, Boolean>() {
                // Runs off the main thread because it writes preferences, reads account records
                // and makes a blocking HTTP call.
                @Override
                protected Boolean doInBackground(Void... params) {
                    // True when the work finished or there were no accounts, false when any step
                    // threw.
                    boolean b = true;
                    try {
                            // プリファレンスにデバイスIDを保存 SharedPreferenceにDeviceIDを保存する
                            GCMUtil.setRegistrationId(context, registrationId);
                            // アカウントにデバイスを登録してデバイスの状態を各アカウントに反映する
                        List<HashMap<String, String>> recordList = DaoCyderenAuth.getRecordOtherThanNG();
                            //登録されているOcrengerIdがなければ何もしない
                            if(recordList.isEmpty()) {
                                // With no account records the ID is already saved, but nothing is
                                // sent.
                                return b;
                            }
                        //id達からいっきにリクエストを投げるので新しい短いリストに入れる
                        List<String> authTokenList = new ArrayList<>();
                        for(HashMap<String, String> record : recordList) {
                            // Records without an auth token are skipped, so authTokenList can be
                            // shorter than recordList or even empty.
                            String authToken = record.get(CyderenDBDefine.ColumnCyderenAuth.authToken.toString() );
                            if(TextUtils.isEmpty(authToken)) {
                                continue;
                            }
                            authTokenList.add(authToken);
                        }
                                // 設定したRegIDに再登録する(結果に処理をいまのところ必要ないのでスルー)
                                String jsonAccountUpdateResult = JSONUtil.httpRequestUpdDeviceId(authTokenList , registrationId);
                                // If every record lacked a token, the update call returns an empty
                                // string without contacting the server, and parsing it below
                                // throws, ending in the catch with false.
                                CyderenLog.d("■デバイスIDレスポンス■\n" + jsonAccountUpdateResult);
                                // 内部エラー発生時は処理中断
                                JSONObject job = new JSONObject(jsonAccountUpdateResult);
                                // A reply without the result key makes get throw JSONException,
                                // which also ends in false; the value itself is only logged.
                                String responseResult = job.get(CyderenJsonDefine.ColumnDeviceIdUpdResultItem.result.toString()).toString();
                                CyderenLog.d(responseResult);

                    }
                    catch (Exception e) {
                        CyderenLog.e(e);
                        b = false;
                    }

                    return b;

                };

            }.execute();

        }

    }

    /**
     * GCMに対応した端末かどうかを確認するメソッド<br>
     * 対応する端末の場合はtrueを返す<br>
     * 対応しない端末はfalseを返す
     *
     * @param context コンテキスト
     * @param showDialog 未使用
     */
    public static boolean checkPlayServices(Context context,
        boolean showDialog) {

        try {
            // Any status other than SUCCESS gives false whether or not the user could fix it; the
            // recoverable check only decides whether a message is logged, and showDialog is not
            // read.
            int resultCode =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            if (resultCode != ConnectionResult.SUCCESS) {
                if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                    // メッセージを表示(対応していない端末です。)
                    CyderenLog.v("This device is not supported.");
                }
                return false;
            }
            return true;
        }
        catch (Exception e) {
            // An exception from the Play services check counts as unsupported.
            CyderenLog.e(e);
        }
        return false;
    }

    /**
     * プリファレンスのオブジェクトを取得する
     * 
     * @param context コンテキスト
     * @return プリファレンスのオブジェクト
     */
    private static SharedPreferences getGCMPreferences(Context context) {

        // Every read and write of the ID, version and expiry goes through this one private
        // preferences file.
        return context.getSharedPreferences(CyderenDefine.PREFERENCES_GCM_KEY, Context.MODE_PRIVATE);
    }

    /**
     * registration IDとアプリのID保存用に レジストレーション ID とアプリの バージョン コードを保存する。
     * 
     * @param context        コンテキスト
     * @param registrationId Firebase Messagingが返したデバイスID
     */
    public static void setRegistrationId(Context context,
        String registrationId) {

        SharedPreferences prefs = GCMUtil.getGCMPreferences(context);
        // The version code saved here is compared in getRegistrationId, so the ID stops being
        // returned once the app is updated.
        int appVersion = getAppVersion(context);

        CyderenLog.v("Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, registrationId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);

        // Expiry is seven days ahead: 1000 * 3600 * 24 * 7 = 604,800,000 ms, which still fits in
        // int arithmetic.
        long expirationTime =
            System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;

        CyderenLog.v("Setting registration expiry time to "
            + new Timestamp(expirationTime));
        editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
        // commit blocks until the values are written to storage; when called from
        // registDeviceIfNeeded this happens on its background thread.
        editor.commit();
    }

    /**
     * Firebase Messagingのregistration IDをしまっておいたSharePreferenceから取得する.<br>
     * regrist ID保存時と異なるアプリバージョン、ないしすでにregrist IDの有効期限が切れていたり保存していない場合などは空文字を返す.
     * 
     * @param context アプリケーションコンテキスト
     * @return registration ID ないしは空文字
     */
    public static String getRegistrationId(Context context) {
        // Starts empty so the method returns "" when the SDK check fails or an exception is
        // caught.
        String registrationId = "";
        // OSのバージョンがAndroid 2.2 (API level 8)のバージョン以下の場合、 実行しない。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            try {
                SharedPreferences prefs =
                    GCMUtil.getGCMPreferences(context);
                registrationId = prefs.getString(PROPERTY_REG_ID, "");
                if (registrationId.length() == 0) {
                    CyderenLog.v("Registration not found.");
                    return "";
                }
                // Check if app was updated; if so, it must clear the
                // registration ID
                // since the existing regID is not guaranteed to work with the
                // new
                // app version.
                int registeredVersion =
                    prefs.getInt(
                        GCMUtil.PROPERTY_APP_VERSION,
                        Integer.MIN_VALUE);

                // A missing saved version reads as Integer.MIN_VALUE and does not match a normal
                // version code; example: an ID saved under version code 12 is no longer returned
                // once the app runs as 13.
                int currentVersion = getAppVersion(context);
                if (registeredVersion != currentVersion
                    || isRegistrationExpired(context)) {
                    CyderenLog.v("App version changed or registration expired.");
                    return "";
                }
            }
            catch (Exception e) {
                // getAppVersion's RuntimeException and a ClassCastException from a wrongly typed
                // preference both land here and also yield "".
                CyderenLog.e(e);
                registrationId =
                    "";
            }

        }
        return registrationId;
    }

    /**
     * アプリの現在のバージョンコードを取得する。
     * 
     * @param context アプリケーションコンテキスト
     * @return バージョン コード、取得できなかった場合は例外発生
     */
    private static int getAppVersion(Context context) {
        try {
            // A failure to find the app's own package becomes an unchecked RuntimeException, which
            // getRegistrationId and the background task in registDeviceIfNeeded catch as
            // Exception.
            PackageInfo packageInfo =
                context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    0);
            return packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            // アプリケーション本体を参照出来ない場合は発生しない
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Firebase Messagingのregistration IDの有効期限が切れているかを取得するメソッド<br>
     * 有効期限はTimeStampで判定する
     * 
     * @param context コンテキスト
     * @return 有効期限が切れているかのbool値
     */
    private static boolean isRegistrationExpired(Context context) {
        // A missing expiry reads as -1, so any current time is past it and the ID counts as
        // expired.
        final SharedPreferences prefs = getGCMPreferences(context);

        // 有効期限を取得。
        long expirationTime =
            prefs.getLong(
                GCMUtil.PROPERTY_ON_SERVER_EXPIRATION_TIME,
                -1);

        long currentTimeMillis = System.currentTimeMillis();
        // Example: saved at time T, the ID is valid up to T + 604,800,000 ms and expired from the
        // next millisecond on.
        return (currentTimeMillis > expirationTime);
    }
}
