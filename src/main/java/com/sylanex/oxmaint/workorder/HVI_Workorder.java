/*
 * Carries one work-order row between WorkOrderDB, Gson and WorkOrderPDF. Every field is a String
 * bound by SerializedName to a key of the same text, except mId, which reads "id". CreateWorkOrder
 * sets the form fields and the bookkeeping fields (approval flags, created or updated stamps,
 * archive, app version, PDF path and upload flag) before WorkOrderDB saves or updates the row. It
 * sets no other field, so on a new order the rest stay null, and on an edit they keep what
 * getWoModelByID loaded. The accessors do no checking, so codes, dates and amounts hold whatever
 * text they are given.
 */
package com.sylanex.oxmaint.workorder;

import com.google.gson.annotations.SerializedName;

/**
 * Each field sits next to its own getter and setter; Gson maps by key, so the order of
 * declarations does not matter.
 */
public class HVI_Workorder {

    /**
     * The row key comes from "id" although the field is mId; the accessors keep that spelling as
     * getmId and setmId.
     */
    @SerializedName("id")
    private String mId;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    /**
     * Set on creation from the stored "userEmail" value and null when none is stored; edits keep
     * the loaded value.
     */
    @SerializedName("master_email")
    private String master_email;

    public String getMaster_email() {
        return master_email;
    }

    public void setMaster_email(String master_email) {
        this.master_email = master_email;
    }

    /**
     * The form requires this field; a new order gets "WO" plus the creation time in seconds unless
     * the user changes it.
     */
    @SerializedName("wo_number")
    private String wo_number;

    public String getWo_number() {
        return wo_number;
    }

    public void setWo_number(String wo_number) {
        this.wo_number = wo_number;
    }

    /**
     * The form requires this field and refuses blank or whitespace-only text before setting it.
     */
    @SerializedName("wo_title")
    private String wo_title;

    public String getWo_title() {
        return wo_title;
    }

    public void setWo_title(String wo_title) {
        this.wo_title = wo_title;
    }

    @SerializedName("link_inspection")
    private String link_inspection;

    public String getLink_inspection() {
        return link_inspection;
    }

    public void setLink_inspection(String link_inspection) {
        this.link_inspection = link_inspection;
    }

    @SerializedName("link_inspection_date")
    private String link_inspection_date;

    public String getLink_inspection_date() {
        return link_inspection_date;
    }

    public void setLink_inspection_date(String link_inspection_date) {
        this.link_inspection_date = link_inspection_date;
    }

    @SerializedName("link_workorder")
    private String link_workorder;

    public String getLink_workorder() {
        return link_workorder;
    }

    public void setLink_workorder(String link_workorder) {
        this.link_workorder = link_workorder;
    }

    @SerializedName("link_schedule")
    private String link_schedule;

    public String getLink_schedule() {
        return link_schedule;
    }

    public void setLink_schedule(String link_schedule) {
        this.link_schedule = link_schedule;
    }

    /**
     * A text code: "1" to "4" from the status spinner, position i giving i + 1, or "0" for a
     * request awaiting approval. The form shows any code outside "1" to "4" as its first entry.
     */
    @SerializedName("wo_status")
    private String wo_status;

    public String getWo_status() {
        return wo_status;
    }

    public void setWo_status(String wo_status) {
        this.wo_status = wo_status;
    }

    /**
     * A text code from "1" to "3" taken from the priority spinner, position i giving i + 1.
     */
    @SerializedName("wo_priority")
    private String wo_priority;

    public String getWo_priority() {
        return wo_priority;
    }

    public void setWo_priority(String wo_priority) {
        this.wo_priority = wo_priority;
    }

    @SerializedName("wo_type")
    private String wo_type;

    public String getWo_type() {
        return wo_type;
    }

    public void setWo_type(String wo_type) {
        this.wo_type = wo_type;
    }

    @SerializedName("wo_memo")
    private String wo_memo;

    public String getWo_memo() {
        return wo_memo;
    }

    public void setWo_memo(String wo_memo) {
        this.wo_memo = wo_memo;
    }

    /**
     * "1" when the order was made as a request and "0" for a direct new order; it is set only on
     * creation.
     */
    @SerializedName("approval_request")
    private String approval_request;

    public String getApproval_request() {
        return approval_request;
    }

    public void setApproval_request(String approval_request) {
        this.approval_request = approval_request;
    }

    /**
     * The opposite of approval_request at creation: "0" for a request and "1" otherwise.
     */
    @SerializedName("approved")
    private String approved;

    public String getApproved() {
        return approved;
    }

    public void setApproved(String approved) {
        this.approved = approved;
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
     * Holds the vehicle's serial, not its row id: the form copies the picked vehicle's
     * vehicleSerial here, or whatever text the field showed.
     */
    @SerializedName("vehicle_number")
    private String vehicle_number;

    public String getVehicle_number() {
        return vehicle_number;
    }

    public void setVehicle_number(String vehicle_number) {
        this.vehicle_number = vehicle_number;
    }

    /**
     * The picked vehicle's vehicleName; it matches vehicle_number only when the vehicle was chosen
     * through VehicleList.
     */
    @SerializedName("vehicle_name")
    private String vehicle_name;

    public String getVehicle_name() {
        return vehicle_name;
    }

    public void setVehicle_name(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }

    @SerializedName("vehicle_model")
    private String vehicle_model;

    public String getVehicle_model() {
        return vehicle_model;
    }

    public void setVehicle_model(String vehicle_model) {
        this.vehicle_model = vehicle_model;
    }

    /**
     * The form does not set this, so a new order leaves it null.
     */
    @SerializedName("meter_reading")
    private String meter_reading;

    public String getMeter_reading() {
        return meter_reading;
    }

    public void setMeter_reading(String meter_reading) {
        this.meter_reading = meter_reading;
    }

    @SerializedName("completion_date")
    private String completion_date;

    public String getCompletion_date() {
        return completion_date;
    }

    public void setCompletion_date(String completion_date) {
        this.completion_date = completion_date;
    }

    /**
     * Text in the pattern "dd-MMM-yyyy" with English month abbreviations, set from the date
     * picker; it is empty when no date was picked.
     */
    @SerializedName("due_date")
    private String due_date;

    public String getDue_date() {
        return due_date;
    }

    public void setDue_date(String due_date) {
        this.due_date = due_date;
    }

    @SerializedName("start_date")
    private String start_date;

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    /**
     * The cost, time and tax fields are text, so anyone adding them up must parse each value and
     * handle null.
     */
    @SerializedName("estimated_cost")
    private String estimated_cost;

    public String getEstimated_cost() {
        return estimated_cost;
    }

    public void setEstimated_cost(String estimated_cost) {
        this.estimated_cost = estimated_cost;
    }

    @SerializedName("estimated_time")
    private String estimated_time;

    public String getEstimated_time() {
        return estimated_time;
    }

    public void setEstimated_time(String estimated_time) {
        this.estimated_time = estimated_time;
    }

    @SerializedName("total_time")
    private String total_time;

    public String getTotal_time() {
        return total_time;
    }

    public void setTotal_time(String total_time) {
        this.total_time = total_time;
    }

    /**
     * Written once at creation by SharedValue.getTime in the pattern "dd-MMM-yyyy hh:mm a" in
     * English; parse it with that pattern to compare times.
     */
    @SerializedName("created_date")
    private String created_date;

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    /**
     * Comes from SharedValue.getUserID: the stored team member id, else the account email, else
     * empty text.
     */
    @SerializedName("created_by")
    private String created_by;

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    /**
     * Stamped on each edit in the same pattern as created_date; a new order leaves it null.
     */
    @SerializedName("updated_date")
    private String updated_date;

    public String getUpdated_date() {
        return updated_date;
    }

    public void setUpdated_date(String updated_date) {
        this.updated_date = updated_date;
    }

    /**
     * Set from the same source as created_by, but only when an order is edited.
     */
    @SerializedName("updated_by")
    private String updated_by;

    public String getUpdated_by() {
        return updated_by;
    }

    public void setUpdated_by(String updated_by) {
        this.updated_by = updated_by;
    }

    @SerializedName("total_parts_cost")
    private String total_parts_cost;

    public String getTotal_parts_cost() {
        return total_parts_cost;
    }

    public void setTotal_parts_cost(String total_parts_cost) {
        this.total_parts_cost = total_parts_cost;
    }

    @SerializedName("total_labor_cost")
    private String total_labor_cost;

    public String getTotal_labor_cost() {
        return total_labor_cost;
    }

    public void setTotal_labor_cost(String total_labor_cost) {
        this.total_labor_cost = total_labor_cost;
    }

    @SerializedName("additional_cost")
    private String additional_cost;

    public String getAdditional_cost() {
        return additional_cost;
    }

    public void setAdditional_cost(String additional_cost) {
        this.additional_cost = additional_cost;
    }

    @SerializedName("tax")
    private String tax;

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    @SerializedName("tax_value")
    private String tax_value;

    public String getTax_value() {
        return tax_value;
    }

    public void setTax_value(String tax_value) {
        this.tax_value = tax_value;
    }

    @SerializedName("total_wo_cost")
    private String total_wo_cost;

    public String getTotal_wo_cost() {
        return total_wo_cost;
    }

    public void setTotal_wo_cost(String total_wo_cost) {
        this.total_wo_cost = total_wo_cost;
    }

    /**
     * Holds whatever WorkOrderPDF.write returns, set on every save after the background thread
     * writes the PDF.
     */
    @SerializedName("android_path")
    private String android_path;

    public String getAndroid_path() {
        return android_path;
    }

    public void setAndroid_path(String android_path) {
        this.android_path = android_path;
    }

    @SerializedName("pdf_name")
    private String pdf_name;

    public String getPdf_name() {
        return pdf_name;
    }

    public void setPdf_name(String pdf_name) {
        this.pdf_name = pdf_name;
    }

    @SerializedName("pdf_url")
    private String pdf_url;

    public String getPdf_url() {
        return pdf_url;
    }

    public void setPdf_url(String pdf_url) {
        this.pdf_url = pdf_url;
    }

    /**
     * Set to "0" by every save through the form, whether the order is new or edited.
     */
    @SerializedName("uploaded")
    private String uploaded;

    public String getUploaded() {
        return uploaded;
    }

    public void setUploaded(String uploaded) {
        this.uploaded = uploaded;
    }

    /**
     * This field is separate from the form's "source" extra, and the form never sets it.
     */
    @SerializedName("source")
    private String source;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Set to "0" on creation; edits keep the loaded value.
     */
    @SerializedName("archive")
    private String archive;

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    /**
     * Taken from the app_version string resource when the order is created, and not changed by
     * edits.
     */
    @SerializedName("app_version")
    private String app_version;

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    /**
     * custom1 to custom5 are five extra text slots; the form leaves all of them as loaded, or null
     * on a new order.
     */
    @SerializedName("custom1")
    private String custom1;

    public String getCustom1() {
        return custom1;
    }

    public void setCustom1(String custom1) {
        this.custom1 = custom1;
    }

    @SerializedName("custom2")
    private String custom2;

    public String getCustom2() {
        return custom2;
    }

    public void setCustom2(String custom2) {
        this.custom2 = custom2;
    }

    @SerializedName("custom3")
    private String custom3;

    public String getCustom3() {
        return custom3;
    }

    public void setCustom3(String custom3) {
        this.custom3 = custom3;
    }

    @SerializedName("custom4")
    private String custom4;

    public String getCustom4() {
        return custom4;
    }

    public void setCustom4(String custom4) {
        this.custom4 = custom4;
    }

    @SerializedName("custom5")
    private String custom5;

    public String getCustom5() {
        return custom5;
    }

    public void setCustom5(String custom5) {
        this.custom5 = custom5;
    }

    @SerializedName("location_id")
    private String location_id;

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    @SerializedName("approved_by")
    private String approved_by;

    public String getApproved_by() {
        return approved_by;
    }

    public void setApproved_by(String approved_by) {
        this.approved_by = approved_by;
    }

    @SerializedName("approved_date")
    private String approved_date;

    public String getApproved_date() {
        return approved_date;
    }

    public void setApproved_date(String approved_date) {
        this.approved_date = approved_date;
    }

    @SerializedName("approved_remark")
    private String approved_remark;

    public String getApproved_remark() {
        return approved_remark;
    }

    public void setApproved_remark(String approved_remark) {
        this.approved_remark = approved_remark;
    }

    @SerializedName("device_id")
    private String device_id;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
}
