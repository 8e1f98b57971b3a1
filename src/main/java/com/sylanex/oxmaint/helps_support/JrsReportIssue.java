/*
 * Plain data holder for one problem report. Gson maps each field to a JSON key through its
 * SerializedName annotation. ReportProblem fills a new instance through the setters and inserts it
 * as a row through the mobile service table client.
 */
package com.sylanex.oxmaint.helps_support;

public class JrsReportIssue {
    /**
     * No-argument constructor, used to create an empty instance that is then filled through
     * setters.
     */
    public JrsReportIssue() {

    }
    /**
     * Sets every field at once; id goes into mId.
     */
    public JrsReportIssue(String id, String user_email, String issue_type, String other_issue, String note, String app_name) {
        mId = id;
        this.user_email = user_email;
        this.issue_type = issue_type;
        this.other_issue = other_issue;
        this.note = note;
        this.app_name = app_name;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public String getIssue_type() {
        return issue_type;
    }

    public void setIssue_type(String issue_type) {
        this.issue_type = issue_type;
    }

    public String getOther_issue() {
        return other_issue;
    }

    public void setOther_issue(String other_issue) {
        this.other_issue = other_issue;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    /**
     * The Java field mId is written and read under the key "id"; every other field keeps its own
     * name as the key.
     */
    @com.google.gson.annotations.SerializedName("id")
    private String mId;

    @com.google.gson.annotations.SerializedName("user_email")
    private String user_email;

    @com.google.gson.annotations.SerializedName("issue_type")
    private String issue_type;

    @com.google.gson.annotations.SerializedName("other_issue")
    private String other_issue;

    @com.google.gson.annotations.SerializedName("note")
    private String note;

    /**
     * Holds the app name plus version text, set by the sender.
     */
    @com.google.gson.annotations.SerializedName("app_name")
    private String app_name;



}
