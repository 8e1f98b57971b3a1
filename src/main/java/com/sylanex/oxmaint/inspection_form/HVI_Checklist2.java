/*
 * Gson fills each field from the JSON key in its SerializedName; the accessors add no logic. Step2
 * and ChecklistHome read sub_group as the question text.
 */
package com.sylanex.oxmaint.inspection_form;

import com.google.gson.annotations.SerializedName;

/**
 * Row of the HVI_Checklist2 table: one item (sub group) of the checklist template whose id is group_id.
 */
public class HVI_Checklist2 {

    /**
     * Stored by Step2 as the item_id of the answer saved in DraftDB.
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

    @SerializedName("group_id")
    private String group_id;

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    /**
     * Text shown for the item and saved as the answer's item name.
     */
    @SerializedName("sub_group")
    private String sub_group;

    public String getSub_group() {
        return sub_group;
    }

    public void setSub_group(String sub_group) {
        this.sub_group = sub_group;
    }

    @SerializedName("language")
    private String language;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}

