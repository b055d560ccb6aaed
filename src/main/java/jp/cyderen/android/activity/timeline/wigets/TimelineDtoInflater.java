/*
 * Holds the data shown in one timeline row, as plain fields with getters and setters and no checks
 * of its own. TimelineInflaterListAdapter reads it to fill a row and writes the check box state
 * back into it.
 */
package jp.cyderen.android.activity.timeline.wigets;

public class TimelineDtoInflater {
    private String title = null;
    /**
     * This is the only public field and has no accessors. The adapter matches rows to a message by
     * comparing it, and it is 0 until assigned.
     */
    public int messageNo; //メッセージ番号
    private String accessURL = null;
    /**
     * Passed through CyderenUtil.convertDateTrimString before it is shown.
     */
    private String sendTime = null;
    private String orgName = null;
    /**
     * Stays null unless set, but the adapter calls isEmpty on it for every normal row. It must
     * therefore be set, possibly to an empty string, before binding.
     */
    private String userName = null;
    private boolean isReading = false;
    private boolean isProtection = false;
    /**
     * Written by the row's check box listener, so a check survives view recycling and redraws.
     */
    private boolean isChecked = false;
    /**
     * When true, the adapter uses only orgName and ignores the other fields.
     */
    private boolean isOnlyShowOrg = false; // 組織名のみを表示する行
    private boolean isOverExpirationDate = false; // 閲覧期限超過

    public TimelineDtoInflater(){}

    /* getter処理 */
    public String getTitle() {
        return title;
    }

    public String getAccessURL() {
        return accessURL;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getUserName() {
        return userName;
    }

    public boolean getIsReading() {
        return isReading;
    }

    public boolean getIsProtection() {
        return isProtection;
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public boolean getIsOnlyShowOrg() {
        return isOnlyShowOrg;
    }

    public boolean getIsOverExpirationDate() {
        return isOverExpirationDate;
    }

    /* setter処理 */
    public void setTitle( String title ) {
        this.title = title;
    }

    public void setAccessURL( String accessURL ) {
        this.accessURL = accessURL;
    }

    public void setSendTime( String sendTime ) {
        this.sendTime = sendTime;
    }

    public void setOrgName( String orgName ) {
        this.orgName = orgName;
    }

    public void setUserName( String userName ) {
        this.userName = userName;
    }

    public void setIsReading( boolean isReading ) {
        this.isReading = isReading;
    }

    public void setIsProtection( boolean isProtection ) {
        this.isProtection = isProtection;
    }

    public void setIsChecked( boolean isChecked ) {
        this.isChecked = isChecked;
    }

    public void setIsOnlyShowOrg( boolean isOnlyShowOrg ) {
        this.isOnlyShowOrg = isOnlyShowOrg;
    }

    public void setIsOverExpirationDate( boolean isOverExpirationDate ) {
        this.isOverExpirationDate = isOverExpirationDate;
    }
}
