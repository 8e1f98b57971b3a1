/*
 * Gson-mapped data holder for one task of a work order: each @SerializedName names the JSON key,
 * and every field is a String with a plain getter and setter that neither checks nor converts, so
 * ids, dates, flags and status codes all stay as raw text.
 */
package com.sylanex.oxmaint.workorder.task;

import com.google.gson.annotations.SerializedName;

public class HVI_WO_Task {

    /**
     * The JSON key is "id"; the field and accessors are spelled mId, getmId and setmId.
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

    @SerializedName("wo_id")
    private String wo_id;

    public String getWo_id() {
        return wo_id;
    }

    public void setWo_id(String wo_id) {
        this.wo_id = wo_id;
    }

    /**
     * WorkOrderView shows this name followed by " - " and the status label; a null name prints as
     * the text "null" through string concatenation.
     */
    @SerializedName("task_name")
    private String task_name;

    public String getTask_name() {
        return task_name;
    }

    public void setTask_name(String task_name) {
        this.task_name = task_name;
    }

    @SerializedName("task_type")
    private String task_type;

    public String getTask_type() {
        return task_type;
    }

    public void setTask_type(String task_type) {
        this.task_type = task_type;
    }

    @SerializedName("workorder_note")
    private String workorder_note;

    public String getWorkorder_note() {
        return workorder_note;
    }

    public void setWorkorder_note(String workorder_note) {
        this.workorder_note = workorder_note;
    }

    /**
     * Kept as a numeric code; WorkOrderView.name maps it through the wo_create_status array, so
     * "2" shows the second entry, while "0", a number past the array's end or any non-number is
     * shown as stored, and null shows as empty.
     */
    @SerializedName("task_status")
    private String task_status;

    public String getTask_status() {
        return task_status;
    }

    public void setTask_status(String task_status) {
        this.task_status = task_status;
    }

    @SerializedName("vehicle_number")
    private String vehicle_number;

    public String getVehicle_number() {
        return vehicle_number;
    }

    public void setVehicle_number(String vehicle_number) {
        this.vehicle_number = vehicle_number;
    }

    @SerializedName("vehicle_name")
    private String vehicle_name;

    public String getVehicle_name() {
        return vehicle_name;
    }

    public void setVehicle_name(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }

    @SerializedName("checklist_id")
    private String checklist_id;

    public String getChecklist_id() {
        return checklist_id;
    }

    public void setChecklist_id(String checklist_id) {
        this.checklist_id = checklist_id;
    }

    /**
     * This is only the task's JSON "source" key; nothing in this class ties it to the "source"
     * intent extra that RequestWorkOrder reads.
     */
    @SerializedName("source")
    private String source;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @SerializedName("assigned_id")
    private String assigned_id;

    public String getAssigned_id() {
        return assigned_id;
    }

    public void setAssigned_id(String assigned_id) {
        this.assigned_id = assigned_id;
    }

    @SerializedName("assigned_name")
    private String assigned_name;

    public String getAssigned_name() {
        return assigned_name;
    }

    public void setAssigned_name(String assigned_name) {
        this.assigned_name = assigned_name;
    }

    /**
     * Flag, date and user fields hold whatever text the JSON carries; no date or number parsing
     * happens in this class.
     */
    @SerializedName("added_flag")
    private String added_flag;

    public String getAdded_flag() {
        return added_flag;
    }

    public void setAdded_flag(String added_flag) {
        this.added_flag = added_flag;
    }

    @SerializedName("added_date")
    private String added_date;

    public String getAdded_date() {
        return added_date;
    }

    public void setAdded_date(String added_date) {
        this.added_date = added_date;
    }

    @SerializedName("added_by")
    private String added_by;

    public String getAdded_by() {
        return added_by;
    }

    public void setAdded_by(String added_by) {
        this.added_by = added_by;
    }

    @SerializedName("location_id")
    private String location_id;

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    @SerializedName("archive")
    private String archive;

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }
}
