/*
 * Holds one service request as Gson reads and writes it. Each of the eleven private fields is
 * bound to the JSON key in its @SerializedName and has a getter and setter placed right after it.
 * Every value is a String, including dates, status and numbers, so nothing is parsed or checked
 * here. A key missing from the JSON leaves its field null.
 */
package com.sylanex.oxmaint.service_request;

import com.google.gson.annotations.SerializedName;

public class HVI_ServiceRequest {

    /**
     * JSON key "id" lands in mId, accessed through getmId and setmId.
     */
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

    @SerializedName("request_number")
    private String request_number;

    public String getRequest_number() {
        return request_number;
    }

    public void setRequest_number(String request_number) {
        this.request_number = request_number;
    }

    @SerializedName("description")
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Status is free text to this class. Any comparison has to be done on the string.
     */
    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * so_number is stored apart from request_number. Nothing in this class ties the two together.
     */
    @SerializedName("so_number")
    private String so_number;

    public String getSo_number() {
        return so_number;
    }

    public void setSo_number(String so_number) {
        this.so_number = so_number;
    }

    @SerializedName("created_by")
    private String created_by;

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    @SerializedName("created_date")
    private String created_date;

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    /**
     * archive keeps whatever flag text the JSON sends, unparsed.
     */
    @SerializedName("archive")
    private String archive;

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    @SerializedName("location_id")
    private String location_id;

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    /**
     * completed_date is separate from created_date and stays null until JSON or setCompleted_date
     * supplies it.
     */
    @SerializedName("completed_date")
    private String completed_date;

    public String getCompleted_date() {
        return completed_date;
    }

    public void setCompleted_date(String completed_date) {
        this.completed_date = completed_date;
    }
}
