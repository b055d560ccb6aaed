/*
 * Holds one selectable account row as three strings. Each field starts as null and is read and
 * written only through its paired getter and setter, with no checks, so callers must handle unset
 * values.
 */
package jp.cyderen.android.activity.bbs.widgets;

/**
 * 掲示板画面で選択するアカウント一件分のデータ
 */
public class BbsDtoInflater {
    private String cyderenID = null;
    private String userName = null;
    private String orgName = null;

    public String getCyderenID() {
        return cyderenID;
    }

    public void setCyderenID(String cyderenID) {
        this.cyderenID = cyderenID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
}
