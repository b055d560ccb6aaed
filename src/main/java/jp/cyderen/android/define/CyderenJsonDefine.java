/*
 * Declares the JSON key names and result codes used to build server API requests and read their
 * responses: device id update, id authentication, account update and message list. Each enum
 * constant is spelled exactly as its JSON key in lower camel case, so renaming a constant changes
 * the key it produces wherever its name is used as that key.
 */
package jp.cyderen.android.define;

/**
 * JSONキー名
 */
public class CyderenJsonDefine {

    /**
     * This is the top-level result code of a message list response, 0 for success and 1 for
     * failure.
     */
    public static final int MESSAGE_CHECK_RESULT_LIST_CODE_OK = 0;

    public static final int MESSAGE_CHECK_RESULT_LIST_CODE_NG = 1;

    /**
     * These are the per-request response codes: 0 means no messages, 1 means messages exist and -1
     * means invalid authentication. The negative value keeps the authentication failure apart from
     * both normal outcomes.
     */
    public static final int MESSAGE_CHECK_RESULT_CODE_MESSAGEE_NOTHING = 0;

    public static final int MESSAGE_CHECK_RESULT_CODE_MESSAGE_EXIST = 1;

    public static final int MESSAGE_CHECK_RESULT_CODE_AUTH_INVALID = -1;

    /**
     * deviceInfo内項目
     */
    public enum ColumnDeviceInfo {

        type,
        id

    }

    /**
     * devices内項目
     */
    public enum ColumnDeviceIdUpdItem {
        authTokens,
        deviceId
    }

    /**
     * /api/UpdDeviceIdレスポンス項目
     */
    public enum ColumnDeviceIdUpdResultItem {
        result
    }

    /**
     * /api/IdAuth項目
     */
    public static enum ColumnAccountIdAuth {
        authId,
        authKey,
        cyderenId,
        device
    }

    /**
     * /api/UpdAccountsレスポンスのresults
     */
    public static enum ColumnAccountUpdResultItem {
        refReqId,
        retStatus,
        userName,
        orgName,
        administrator,
        isEnableAnswerForm
    }

    /**
     * アカウント項目名
     */
    public static enum ColumnAccountUpdItem {
        reqId,
        authToken,
        updStatus
    }

    /**
     * /api/UpdAccountsリクエスト項目
     */
    public static enum ColumnAccountUpdateRequests {
        updList,
        type,
        device
    }

    /**
     * /api/GetMessageListレスポンスのmessages項目
     */
    public static enum ColumnReferenceMessage {
        title,
        accessURL,
        sendTime,
        orgName,
        isReading,
        expirationDate,
        level,
        messageId
    }

    /**
     * /api/GetMessageListレスポンスのresults項目
     */
    public static enum ColumnMessageCheckResult {
        referenceRequestId,
        responseCode,
        messages,
        checkTime
    }

    /**
     * /api/GetMessageListレスポンス項目
     */
    public static enum ColumnMessageCheckResultList {
        resultCode,
        hasNewMessages,
        results
    }

    /**
     * /api/GetMessageListリクエスト項目
     */
    public static enum ColumnMessageCheckRequest {
        requestId,
        authToken,
        /**
         * The trailing comma after the last constant is legal Java and adds no constant; the same
         * holds for ColumnAuthRequest.
         */
        lastCheckTime,
    }

    /**
     * 認証結果項目
     */
    public static enum ColumnAuthResult {
        resultCode,
        authToken,
        orgName,
        unitName

    }

    /**
     * 認証系リクエスト項目
     */
    public static enum ColumnAuthRequest {
        authId,
        cyderenId,
    }

    /**
     * ユーザ情報項目
     */
    public static enum ColumnUserInfo {
        locale,
        osName,
        osModel,
        osVersion,
        appVersion
    }

    /**
     * apiVersion項目
     */
    public static enum ColumnApiVersion {
        ma,
        mi,
        re
    }
}
