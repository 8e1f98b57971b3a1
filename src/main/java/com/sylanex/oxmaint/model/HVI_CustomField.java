/*
 * Maps one custom-field row between JSON and Java through Gson, as string fields with plain
 * accessors.
 */
package com.sylanex.oxmaint.model;

import com.google.gson.annotations.SerializedName;

/**
 * Row of the HVI_CustomField table: the account's custom labels; Step3 reads the inspector name and the two extra signature slots (flag "1" = shown and required).
 */
public class HVI_CustomField {

    @SerializedName("id")
    private String mId;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    @SerializedName("master_email")
    private String master_email;

    public String getMaster_email() {
        return master_email;
    }

    public void setMaster_email(String master_email) {
        this.master_email = master_email;
    }

    /**
     * A key absent from the JSON leaves this null, which readers must handle.
     */
    @SerializedName("inspector_name")
    private String inspector_name;

    public String getInspector_name() {
        return inspector_name;
    }

    public void setInspector_name(String inspector_name) {
        this.inspector_name = inspector_name;
    }

    /**
     * Each signature slot has a flag and a label in separate fields, flag1 with sign1 and flag2
     * with sign2. Setting one of a pair leaves the other unchanged.
     */
    @SerializedName("inspection_sign_flag1")
    private String inspection_sign_flag1;

    /**
     * Returns the raw text. A test such as "1".equals(flag) is null-safe, while flag.equals("1")
     * throws when the key was absent.
     */
    public String getInspection_sign_flag1() {
        return inspection_sign_flag1;
    }

    public void setInspection_sign_flag1(String inspection_sign_flag1) {
        this.inspection_sign_flag1 = inspection_sign_flag1;
    }

    @SerializedName("inspection_sign1")
    private String inspection_sign1;

    public String getInspection_sign1() {
        return inspection_sign1;
    }

    public void setInspection_sign1(String inspection_sign1) {
        this.inspection_sign1 = inspection_sign1;
    }

    @SerializedName("inspection_sign_flag2")
    private String inspection_sign_flag2;

    public String getInspection_sign_flag2() {
        return inspection_sign_flag2;
    }

    public void setInspection_sign_flag2(String inspection_sign_flag2) {
        this.inspection_sign_flag2 = inspection_sign_flag2;
    }

    @SerializedName("inspection_sign2")
    private String inspection_sign2;

    public String getInspection_sign2() {
        return inspection_sign2;
    }

    public void setInspection_sign2(String inspection_sign2) {
        this.inspection_sign2 = inspection_sign2;
    }
}

