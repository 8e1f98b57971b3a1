/*
 * Gson maps each field to the JSON key in its SerializedName, and the getters and setters only
 * read or write the field. Step2 and ChecklistHome read group_name, description and type to label
 * and build a checklist.
 */
package com.sylanex.oxmaint.inspection_form;

import com.google.gson.annotations.SerializedName;

/**
 * Row of the HVI_Checklist1 table: a checklist template (group); rows of owner "2341990" are the shared defaults per language.
 */
public class HVI_Checklist1 {

    /**
     * Template key; items in HVI_Checklist2 point back to it through group_id, and Step1 stores it
     * as TEMPLATE_ID.
     */
    @SerializedName("id")
    private String mId;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    @SerializedName("user_email")
    private String user_email;

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    @SerializedName("group_name")
    private String group_name;

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    @SerializedName("language")
    private String language;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * For a type "4" template Step2 reads this as the reading range "min-max", such as "10-50".
     */
    @SerializedName("description")
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @SerializedName("active_status")
    private String active_status;

    public String getActive_status() {
        return active_status;
    }

    public void setActive_status(String active_status) {
        this.active_status = active_status;
    }

    /**
     * Step2 answers "1", "2", "5" and "6" with a condition and "4" with a numeric reading; any
     * other value is treated as "1".
     */
    @SerializedName("type")
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

