/*
 * Plain holder for an inspection report that Gson fills through each @SerializedName key, with the
 * id key landing in mId. InspectionPDF.save sets every field except mId and location_id before
 * inserting it into InspectionDB. Dashboard reads six fields for its rows and, after an upload
 * reply, rewrites pdf_url and uploaded before updating the row.
 */
package com.sylanex.oxmaint.inspection;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one inspection report (offline table "HVI_Dashboard"), as the inspection dashboard and
 * the KPI screen read it. uploaded is "0" until the report PDF reached the server. All values are strings.
 */
public class HVI_Dashboard {

    /**
     * InspectionPDF.save never sets this on a new row.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("master_email")
    private String master_email;

    /**
     * Step1.REPORT_NUMBER as entered; pdf_name is derived from it.
     */
    @SerializedName("report_number")
    private String report_number;

    /**
     * Set from Step1.vehicleId; vehicle_number and vehicle_name hold that vehicle's serial and
     * name from VehicleDB.
     */
    @SerializedName("vehicle_id")
    private String vehicle_id;

    @SerializedName("vehicle_number")
    private String vehicle_number;

    @SerializedName("vehicle_name")
    private String vehicle_name;

    /**
     * The signed-in user: the "inspector" setting for employees, otherwise the UserDB profile's
     * name.
     */
    @SerializedName("inspector_name")
    private String inspector_name;

    /**
     * The SharedValue.getTime() text at save time, not a date type.
     */
    @SerializedName("inspection_date")
    private String inspection_date;

    /**
     * Step1.meter_reading without the odometer unit that the PDF header appends.
     */
    @SerializedName("meter_reading")
    private String meter_reading;

    @SerializedName("overall_condition")
    private String overall_condition;

    @SerializedName("safe_to_use")
    private String safe_to_use;

    @SerializedName("vehicle_status")
    private String vehicle_status;

    @SerializedName("maintenance")
    private String maintenance;

    /**
     * Saved even when maintenance is not the localized "yes", though the PDF prints it only in
     * that case.
     */
    @SerializedName("priority")
    private String priority;

    @SerializedName("note")
    private String note;

    /**
     * The report number with every character but letters, digits, dots and commas removed, plus
     * "_" and epoch seconds: "R-12/A" becomes "R12A_<seconds>". The upload names the file
     * "<pdf_name>.pdf".
     */
    @SerializedName("pdf_name")
    private String pdf_name;

    /**
     * REPORT_URL followed by pdf_name and ".pdf", set both by save and by Dashboard after an
     * upload reply.
     */
    @SerializedName("pdf_url")
    private String pdf_url;

    /**
     * Absolute path of the PDF on the device; upload reads the file from here.
     */
    @SerializedName("android_path")
    private String android_path;

    /**
     * "1" when save runs with flag 2, "0" for any other flag.
     */
    @SerializedName("uploaded")
    private String uploaded;

    /**
     * Not set by InspectionPDF.save.
     */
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

    public String getReport_number() {
        return report_number;
    }

    public void setReport_number(String report_number) {
        this.report_number = report_number;
    }

    public String getVehicle_id() {
        return vehicle_id;
    }

    public void setVehicle_id(String vehicle_id) {
        this.vehicle_id = vehicle_id;
    }

    public String getVehicle_number() {
        return vehicle_number;
    }

    public void setVehicle_number(String vehicle_number) {
        this.vehicle_number = vehicle_number;
    }

    public String getVehicle_name() {
        return vehicle_name;
    }

    public void setVehicle_name(String vehicle_name) {
        this.vehicle_name = vehicle_name;
    }

    public String getInspector_name() {
        return inspector_name;
    }

    public void setInspector_name(String inspector_name) {
        this.inspector_name = inspector_name;
    }

    public String getInspection_date() {
        return inspection_date;
    }

    public void setInspection_date(String inspection_date) {
        this.inspection_date = inspection_date;
    }

    public String getMeter_reading() {
        return meter_reading;
    }

    public void setMeter_reading(String meter_reading) {
        this.meter_reading = meter_reading;
    }

    public String getOverall_condition() {
        return overall_condition;
    }

    public void setOverall_condition(String overall_condition) {
        this.overall_condition = overall_condition;
    }

    public String getSafe_to_use() {
        return safe_to_use;
    }

    public void setSafe_to_use(String safe_to_use) {
        this.safe_to_use = safe_to_use;
    }

    public String getVehicle_status() {
        return vehicle_status;
    }

    public void setVehicle_status(String vehicle_status) {
        this.vehicle_status = vehicle_status;
    }

    public String getMaintenance() {
        return maintenance;
    }

    public void setMaintenance(String maintenance) {
        this.maintenance = maintenance;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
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

    public String getAndroid_path() {
        return android_path;
    }

    public void setAndroid_path(String android_path) {
        this.android_path = android_path;
    }

    public String getUploaded() {
        return uploaded;
    }

    public void setUploaded(String uploaded) {
        this.uploaded = uploaded;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }
}
