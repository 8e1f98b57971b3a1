/*
 * Carries one service-order task between JSON and Java through Gson. Gson binds each String field
 * to the key in its @SerializedName, so those keys must match the data, whatever the Java names
 * are. Setters let other code build a task by hand.
 */
package com.sylanex.oxmaint.service_order.service_task;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one service-order task (table HVI_SO_Task; columns as SOTaskDB defines them).
 * status: "1" open, "2" in progress, "3" complete. image holds a local file path.
 */
public class HVI_SO_Task {

    /**
     * JSON key "id" lands in mId and is read and written through getmId and setmId.
     */
    @SerializedName("id")
    private String mId;
    /**
     * master_email, so_id, created_by, location_id and archive have setters but no getters in this
     * class.
     */
    @SerializedName("master_email")
    private String master_email;
    @SerializedName("so_id")
    private String so_id;
    @SerializedName("task_name")
    private String task_name;
    @SerializedName("note")
    private String note;
    @SerializedName("image")
    private String image;
    /**
     * Status is kept as text and never parsed here, so checks must compare strings, for example
     * "3".equals(getStatus()), not numbers.
     */
    @SerializedName("status")
    private String status;
    @SerializedName("created_date")
    private String created_date;
    @SerializedName("created_by")
    private String created_by;
    @SerializedName("location_id")
    private String location_id;
    @SerializedName("archive")
    private String archive;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public void setMaster_email(String master_email) {
        this.master_email = master_email;
    }

    public void setSo_id(String so_id) {
        this.so_id = so_id;
    }

    public String getTask_name() {
        return task_name;
    }

    public void setTask_name(String task_name) {
        this.task_name = task_name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }
}
