/*
 * Holds one service order record with every value kept as a String. Gson maps the JSON keys named
 * in @SerializedName onto the fields, and the getter and setter pairs expose them unchanged.
 * Fragment_Open_SO reads the id, created date, number, customer name and PDF fields from it, and
 * sets archive when a row is archived.
 */
package com.sylanex.oxmaint.service_order;

import com.google.gson.annotations.SerializedName;

public class HVI_ServiceOrder {

    /**
     * Row id of the order. Fragment_Open_SO sends it to CreateSO as the "so_row_id" extra and
     * passes it to ServiceOrderDB to delete the row or to load it for archiving.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("master_email")
    private String master_email;

    /**
     * Key for the number sort, compared case-insensitively in natural order, so "so2" comes before
     * "SO10". It must be non-null when that sort runs.
     */
    @SerializedName("so_number")
    private String so_number;
    @SerializedName("so_title")
    private String so_title;
    @SerializedName("description")
    private String description;

    @SerializedName("assigned_id")
    private String assigned_id;
    @SerializedName("assigned_name")
    private String assigned_name;

    @SerializedName("due_date")
    private String due_date;
    @SerializedName("start_date")
    private String start_date;
    @SerializedName("so_status")
    private String so_status;
    @SerializedName("so_priority")
    private String so_priority;
    @SerializedName("so_type")
    private String so_type;

    /**
     * This is the key that sortByCustomer orders by, case-insensitively. It must be non-null when
     * that sort runs.
     */
    @SerializedName("customer_name")
    private String customer_name;
    @SerializedName("customer_address")
    private String customer_address;

    @SerializedName("request_id")
    private String request_id;
    @SerializedName("request_number")
    private String request_number;

    @SerializedName("completion_date")
    private String completion_date;

    /**
     * Parsed with the pattern "dd-MMM-yyyy hh:mm a" in the English locale for the date sort.
     * Values that do not match are still sorted, but as plain text in reverse order.
     */
    @SerializedName("created_date")
    private String created_date;
    @SerializedName("created_by")
    private String created_by;
    @SerializedName("updated_date")
    private String updated_date;
    @SerializedName("updated_by")
    private String updated_by;

    /**
     * Local path of the report PDF. It is opened only when pdf_url is not usable and the file
     * still exists on disk.
     */
    @SerializedName("android_path")
    private String android_path;
    @SerializedName("pdf_name")
    private String pdf_name;
    /**
     * Remote report link. The fragment opens it in a Custom Tab when it is non-null and longer
     * than 12 characters, and prefers it over android_path.
     */
    @SerializedName("pdf_url")
    private String pdf_url;

    /**
     * Fragment_Open_SO sets this to "1" and saves the record through ServiceOrderDB.update when
     * the user archives the order.
     */
    @SerializedName("archive")
    private String archive;
    @SerializedName("app_version")
    private String app_version;
    @SerializedName("location_id")
    private String location_id;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getMaster_email() {
        return master_email;
    }

    public void setMaster_email(String master_email) {
        this.master_email = master_email;
    }

    public String getSo_number() {
        return so_number;
    }

    public void setSo_number(String so_number) {
        this.so_number = so_number;
    }

    public String getSo_title() {
        return so_title;
    }

    public void setSo_title(String so_title) {
        this.so_title = so_title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAssigned_id() {
        return assigned_id;
    }

    public void setAssigned_id(String assigned_id) {
        this.assigned_id = assigned_id;
    }

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public String getRequest_number() {
        return request_number;
    }

    public void setRequest_number(String request_number) {
        this.request_number = request_number;
    }

    public String getAssigned_name() {
        return assigned_name;
    }

    public void setAssigned_name(String assigned_name) {
        this.assigned_name = assigned_name;
    }

    public String getDue_date() {
        return due_date;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getSo_status() {
        return so_status;
    }

    public void setSo_status(String so_status) {
        this.so_status = so_status;
    }

    public String getSo_priority() {
        return so_priority;
    }

    public void setSo_priority(String so_priority) {
        this.so_priority = so_priority;
    }

    public String getSo_type() {
        return so_type;
    }

    public void setSo_type(String so_type) {
        this.so_type = so_type;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getCustomer_address() {
        return customer_address;
    }

    public void setCustomer_address(String customer_address) {
        this.customer_address = customer_address;
    }

    public String getCompletion_date() {
        return completion_date;
    }

    public void setCompletion_date(String completion_date) {
        this.completion_date = completion_date;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public String getUpdated_date() {
        return updated_date;
    }

    public void setUpdated_date(String updated_date) {
        this.updated_date = updated_date;
    }

    public String getUpdated_by() {
        return updated_by;
    }

    public void setUpdated_by(String updated_by) {
        this.updated_by = updated_by;
    }

    public String getAndroid_path() {
        return android_path;
    }

    public void setAndroid_path(String android_path) {
        this.android_path = android_path;
    }

    public String getPdf_name() {
        return pdf_name;
    }

    public void setPdf_name(String pdf_name) {
        this.pdf_name = pdf_name;
    }

    public String getPdf_url() {
        return pdf_url;
    }

    public void setPdf_url(String pdf_url) {
        this.pdf_url = pdf_url;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }
}
