/*
 * Builds the JSON request bodies for account authentication, account updates, message checks and
 * device ID updates, and sends all but the message check body through CyderenHttp's POST helper.
 * Three of the four bodies get two shared blocks appended by addApiVersion and addUserInfo, under
 * "var" and "inf"; the device ID update body does not. Device entries take the registration ID
 * from GCMUtil, and only authentication refuses to send when that ID is empty.
 */
package jp.cyderen.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.sql.Date;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import jp.cyderen.android.define.CyderenDefine;
import jp.cyderen.android.define.CyderenJsonDefine;
import jp.cyderen.android.http.CyderenHttp;
import jp.cyderen.android.log.CyderenLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

    /**
     * Outcome of httpRequestCyderenIdAuth: OK for a non-empty reply, NG for an empty or failed
     * reply, CAN_NOT_GET_DEVICE_ID when no usable registration ID was stored.
     */
    public enum HttpRequestResult {
        OK,
        NG,
        CAN_NOT_GET_DEVICE_ID;
    }

    //アカウント登録リクエスト
    public static AbstractMap.SimpleImmutableEntry<HttpRequestResult, String> httpRequestCyderenIdAuth(Context context,
                                                                               String cyderenId, String authKey) {

        String result = "";
        // Android端末毎のUUIDを新規で作成する。

        SharedPreferences prefs =
            context.getSharedPreferences(CyderenDefine.PREFERENCES_UUID_KEY, Context.MODE_PRIVATE);

        // A per-install UUID kept in its own preferences file; it is created and committed on the
        // first call and reused as authId on every later one, even when that first call sends
        // nothing.
        String uuid = prefs.getString(CyderenDefine.PREFERENCES_UUID_KEY, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(CyderenDefine.PREFERENCES_UUID_KEY, uuid);
            editor.commit();
        }

        try {
            JSONObject mainObj = new JSONObject();
            // Jsonデータを作成
            mainObj.put(
                CyderenJsonDefine.ColumnAccountIdAuth.authId.toString(),
                uuid);
            mainObj.put(
                CyderenJsonDefine.ColumnAccountIdAuth.authKey.toString(),
                authKey);
            mainObj.put(
                CyderenJsonDefine.ColumnAccountIdAuth.cyderenId.toString(),
                cyderenId);

            // Registration ID設定
            String registrationID = GCMUtil.getRegistrationId(context);

            // No request is made without a registration ID, which GCMUtil returns as "" when it is
            // missing, expired or saved under another app version.
            if (registrationID.isEmpty()) {
                // Device IDが無い場合は接続しない。
                return new AbstractMap.SimpleImmutableEntry<>(HttpRequestResult.CAN_NOT_GET_DEVICE_ID, "");
            }
            JSONObject deviceObj = new JSONObject();
            deviceObj.put(
                CyderenJsonDefine.ColumnDeviceInfo.type.toString(),
                CyderenDefine.DEVICE_TYPE);
            deviceObj.put(
                CyderenJsonDefine.ColumnDeviceInfo.id.toString(),
                registrationID);

            mainObj.put(
                CyderenJsonDefine.ColumnAccountUpdateRequests.device.toString(),
                deviceObj);

            // 通信!!!

            // 共通
            mainObj = JSONUtil.addApiVersion(mainObj);
            // addApiVersion and addUserInfo add to the object they receive and return it, so
            // mainObj keeps pointing at one object.
            mainObj = JSONUtil.addUserInfo(context, mainObj);
            String reqData = mainObj.toString();
            CyderenLog.d("        httpRequestCyderenIdAuth : " + reqData);

            result =
                CyderenHttp.httpRequest(
                    CyderenDefine.HTTP_URI_ACCOUNT_ID_AUTH,
                    reqData);
            // CyderenHttp returns null on any I/O failure or error status; mapping it to "" makes
            // the pair NG with an empty body.
            result = result == null ? "" : result;
            //通信結果がnullかemptyのときはNG
            HttpRequestResult opeResult = (result == null || result.isEmpty()) ? HttpRequestResult.NG : HttpRequestResult.OK;
            return new AbstractMap.SimpleImmutableEntry<>(opeResult, result);
        }
        catch (Exception e) {
            // Any JSON or runtime failure returns null instead of a pair, so callers must check
            // for null before reading the key.
            CyderenLog.e("", e);
        }
        return null;
    }

    /**
     * アカウントの更新をサーバーに要求する.
     *
     * @param ctx   アプリケーションコンテキスト
     * @param tokens 更新するトークンのリスト
     * @param updKbn 更新種別
     * @return result
     */
    public static String httpRequestCyderenUpdAccounts(Context ctx,
                                                        List<String> tokens , String updKbn) {
        // 送信するデータがない場合は処理中断
        if (tokens.isEmpty()) {
            // An empty token list sends nothing and returns null, the same value a failed request
            // gives.
            return null;
        }

        String result = null;
        String reqData;
        try {
            JSONObject mainObj = new JSONObject();
            // 送信用JSON作成
            JSONArray requetsArray = new JSONArray();
            for (int i = 0; i < tokens.size(); i++) {
                JSONObject paramObj = new JSONObject();
                // reqId is the token's index, so entries are numbered 0, 1, 2 and so on in token
                // order.
                paramObj.put(CyderenJsonDefine.ColumnAccountUpdItem.reqId.toString(), i);
                paramObj.put(CyderenJsonDefine.ColumnAccountUpdItem.authToken.toString(), tokens.get(i));
                // Every entry carries the same update kind updKbn.
                paramObj.put(CyderenJsonDefine.ColumnAccountUpdItem.updStatus.toString(), updKbn);
                requetsArray.put(paramObj);
            }
            mainObj.put(CyderenJsonDefine.ColumnAccountUpdateRequests.updList.toString(), requetsArray);
            mainObj.put(CyderenJsonDefine.ColumnAccountUpdateRequests.type.toString(), "N");

            // Registration ID設定
            String registrationID =
                GCMUtil.getRegistrationId(ctx);

            JSONObject deviceObj = new JSONObject();
            deviceObj.put(
                CyderenJsonDefine.ColumnDeviceInfo.type.toString(),
                CyderenDefine.DEVICE_TYPE);
            // Unlike the authentication request, an empty registration ID is sent as is here.
            deviceObj.put(CyderenJsonDefine.ColumnDeviceInfo.id.toString(),
                registrationID);

            mainObj.put(CyderenJsonDefine.ColumnAccountUpdateRequests.device.toString(), deviceObj);

            // 通信!
            mainObj = JSONUtil.addApiVersion(mainObj);
            mainObj = JSONUtil.addUserInfo(ctx, mainObj);
            reqData = mainObj.toString();
            CyderenLog.d("        httpRequestCyderenUpdAccounts : " + reqData);
            // Holds the raw server reply, or stays null if the request failed or an exception was
            // caught.
            result = CyderenHttp.httpRequest(CyderenDefine.HTTP_URI_ACCOUND_UPDATE, reqData);

        }
        catch (Exception e) {
            CyderenLog.e(e);
        }
        return result;
    }

    //メッセージ一括取得リクエストのデータを作成する
    public static String httpRequestRequestMessage(Context context, List<HashMap<String, String>> dataList) {
        // Only builds the body and returns it as a string, making no HTTP call; the result is null
        // when the list is empty or a JSONException occurs.
        String reqData = null;

        if(dataList.size() > 0) {
            try {
                JSONObject mainObj = new JSONObject();
                JSONArray requetsArray = new JSONArray();

                for (int i = 0; i < dataList.size(); i++) {
                    HashMap<String, String> paramMap = dataList.get(i);
                    JSONObject paramObj = new JSONObject();
                    // Each map supplies authToken, lastCheckTime and requestId under the same key
                    // names used in the JSON.
                    paramObj.put(CyderenJsonDefine.ColumnMessageCheckRequest.authToken.toString(),
                            paramMap.get(CyderenJsonDefine.ColumnMessageCheckRequest.authToken.toString()));
                    Long lastCheckTime = null;

                    //数値変換に失敗した場合は日付文字列として解析する
                    try {
                        // A numeric string such as "12345" is used as is.
                        lastCheckTime = Long.parseLong(paramMap.get(CyderenJsonDefine.ColumnMessageCheckRequest.lastCheckTime.toString()));
                    }
                    catch (NumberFormatException e) {
                        CyderenLog.e(e);
                        // Otherwise Date.parse reads it as date text and returns milliseconds
                        // since the epoch; text it rejects throws IllegalArgumentException, which
                        // the JSONException catch below does not handle, so it reaches the caller.
                        lastCheckTime = Date.parse(paramMap.get(CyderenJsonDefine.ColumnMessageCheckRequest.lastCheckTime.toString()));
                    }
                    paramObj.put(CyderenJsonDefine.ColumnMessageCheckRequest.lastCheckTime.toString(), lastCheckTime);
                    CyderenLog.d("前回確認時刻（Date stirng）" + paramMap.get(CyderenJsonDefine.ColumnMessageCheckRequest.lastCheckTime.toString()));
                    // requestId must be an int string; a non-numeric value throws
                    // NumberFormatException out of this method.
                    paramObj.put(CyderenJsonDefine.ColumnMessageCheckRequest.requestId.toString(),
                            Integer.parseInt(paramMap.get(CyderenJsonDefine.ColumnMessageCheckRequest.requestId.toString())));
                    requetsArray.put(paramObj);
                }

                mainObj.put("requests", requetsArray);

                mainObj = JSONUtil.addApiVersion(mainObj);
                mainObj = JSONUtil.addUserInfo(context, mainObj);
                reqData = mainObj.toString();
                CyderenLog.d("        makeJsonPostRequestMessage : " + reqData);
            }
            catch (JSONException e) {
                CyderenLog.e("", e);
            }
        }
        return reqData;
    }

    /**
     * APIバージョンデータを追加する.
     *
     * @param mainObj メインオブジェクト
     * @return apiVerを含んだ JSONObject
     * @throws JSONException 例外
     */
    public static JSONObject addApiVersion(JSONObject mainObj)
        throws JSONException {
        // Adds the major, minor and revision API version under "var" and returns the same object
        // it changed.
        JSONObject apiVerObj = new JSONObject();
        apiVerObj.put(CyderenJsonDefine.ColumnApiVersion.ma.toString(), CyderenDefine.API_VERSION_MAJOR);
        apiVerObj.put(CyderenJsonDefine.ColumnApiVersion.mi.toString(), CyderenDefine.API_VERSION_MINOR);
        apiVerObj.put(CyderenJsonDefine.ColumnApiVersion.re.toString(), CyderenDefine.API_VERSION_REVISION);
        mainObj.put("var", apiVerObj);
        return mainObj;
    }

    /**
     * The body holds only the token array and the device ID, without the "var" and "inf" blocks;
     * an empty list returns "" with no request.
     */
    public static String httpRequestUpdDeviceId(List<String> authTokens , String deviceId) {
        String result = "";
        //送信するデータがなければ処理を中断
        if (authTokens.isEmpty()) {
            return result;
        }
        String reqMessage = "";

        try {
        JSONObject wrapObj = new JSONObject();
            // JSONArray(Collection) makes each token string an array element, in list order.
            JSONArray authTokenArray = new JSONArray(authTokens);
                wrapObj.put(CyderenJsonDefine.ColumnDeviceIdUpdItem.authTokens.toString(),
                        authTokenArray);
                wrapObj.put(CyderenJsonDefine.ColumnDeviceIdUpdItem.deviceId.toString(), deviceId);
            reqMessage = wrapObj.toString();
            CyderenLog.d("        httpRequestUpdDeviceId : " + reqMessage);
            // The result is null when CyderenHttp's request fails.
            result = CyderenHttp.httpRequest(CyderenDefine.HTTP_URI_DEVICE_ID_UPDATE , reqMessage);
        }
        catch (Exception e) {
            CyderenLog.e(e);
            result = reqMessage;
        }
        return result;
    }

    public static JSONObject addUserInfo(Context ctx, JSONObject mainObj)
        throws JSONException {
        // Device and app details: the default locale such as en_US, the fixed OS name, the model,
        // the OS release and the app's version name.
        JSONObject infObj = new JSONObject();
        infObj.put(CyderenJsonDefine.ColumnUserInfo.locale.toString(), Locale
            .getDefault().toString());
        infObj.put(CyderenJsonDefine.ColumnUserInfo.osName.toString(),
            "Android");
        infObj.put(CyderenJsonDefine.ColumnUserInfo.osModel.toString(),
            Build.MODEL);
        infObj.put(CyderenJsonDefine.ColumnUserInfo.osVersion.toString(),
            Build.VERSION.RELEASE);
        infObj.put(CyderenJsonDefine.ColumnUserInfo.appVersion.toString(),
            getVersionName(ctx));
        // Stored under "inf", replacing any earlier value of that key.
        mainObj.put("inf", infObj);
        return mainObj;
    }

    /**
     * Apkに記述されたバージョンを取得する。
     *
     * @param ctx コンテキスト
     * @return バージョン
     */
    public static String getVersionName(Context ctx) {
        // Stays "" when the package lookup fails; otherwise it is replaced by the manifest's
        // versionName.
        String version = "";

        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
            version = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
            CyderenLog.e(e);
            e.printStackTrace();
        }
        return version;
    }
}
