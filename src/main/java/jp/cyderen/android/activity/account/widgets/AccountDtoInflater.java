/*
 * Holds one account's display data (user and organization names, status, two permission flags, an
 * auth token and an identifier) as a mutable Serializable bean that AccountInflaterListAdapter
 * binds to list rows; status starts as NO_DEFINE and both flags as false until a setter changes
 * them.
 */
package jp.cyderen.android.activity.account.widgets;

import java.io.Serializable;

import jp.cyderen.android.define.CyderenDefine;

public class AccountDtoInflater implements Serializable {
    private String userName = null;
    private String orgName = null;
    /**
     * NO_DEFINE marks an unset status; the adapter logs an error for such a row and gives it no
     * switch listener.
     */
    private CyderenDefine.AccountStatus accountStatus = CyderenDefine.AccountStatus.NO_DEFINE;
    private boolean administrator = false;
    private boolean isEnableAnswerForm = false;
    private String authToken = null;
    /**
     * cyderenID has no accessor and is read directly; DURING_AUTH and AUTH_NG rows show it in the
     * organization text.
     */
    public String cyderenID = null;

    public String getUserName() {
        return userName;
    }

    public String getOrgName() {
        return orgName;
    }

    public CyderenDefine.AccountStatus getAccountStatus() {
        return accountStatus;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setAccountStatus(CyderenDefine.AccountStatus accountStatus) {
        this.accountStatus = accountStatus;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public boolean isAdministrator() {
        return administrator;
    }

    public void setAdministrator(boolean administrator) {
        this.administrator = administrator;
    }

    public boolean isEnableAnswerForm() {
        return isEnableAnswerForm;
    }

    public void setEnableAnswerForm(boolean isEnableAnswerForm) {
        this.isEnableAnswerForm = isEnableAnswerForm;
    }
}
