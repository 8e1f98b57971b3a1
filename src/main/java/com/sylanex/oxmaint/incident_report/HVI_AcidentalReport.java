/*
 * Plain holder for an incident report that Gson fills field by field through each @SerializedName
 * key, with the id key landing in mId. AcidentalReport reads six of the fields to build its rows:
 * report number, vehicle number and name, created date, location and description.
 */
package com.sylanex.oxmaint.incident_report;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one incident report (offline table "HVI_AcidentalReport"). uploaded is "0" until the
 * report PDF reached the server. All values are strings.
 */
public class HVI_AcidentalReport {

    /**
     * Accessors for this field keep the m prefix: getmId and setmId.
     */
    @SerializedName("id")
    private String mId;

    /**
     * Stored as plain text like every field; no format is checked.
     */
    @SerializedName("master_email")
    private String master_email;

    @SerializedName("report_number")
    private String report_number;

    @SerializedName("vehicle_number")
    private String vehicle_number;

    @SerializedName("vehicle_name")
    private String vehicle_name;

    /**
     * Separate from created_date; the incident list shows created_date, not this one.
     */
    @SerializedName("incident_date")
    private String incident_date;

    /**
     * Free-text place shown in the list, unlike location_id, which the list never reads.
     */
    @SerializedName("location")
    private String location;

    @SerializedName("description")
    private String description;

    @SerializedName("reported_by")
    private String reported_by;

    /**
     * These three PDF fields share their names with HVI_Dashboard's. There, InspectionPDF builds
     * pdf_url as REPORT_URL plus pdf_name plus ".pdf", and android_path holds the device file
     * path.
     */
    @SerializedName("pdf_name")
    private String pdf_name;

    @SerializedName("pdf_url")
    private String pdf_url;

    @SerializedName("android_path")
    private String android_path;

    /**
     * A string flag, so checks compare text such as "0" rather than numbers.
     */
    @SerializedName("uploaded")
    private String uploaded;

    /**
     * Shown at the start of the list's second line.
     */
    @SerializedName("created_date")
    private String created_date;

    @SerializedName("location_id")
    private String location_id;

    /**
     * Getters and setters pass values through unchanged; Gson sets the private fields directly,
     * not through these methods.
     */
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

    public String getIncident_date() {
        return incident_date;
    }

    public void setIncident_date(String incident_date) {
        this.incident_date = incident_date;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReported_by() {
        return reported_by;
    }

    public void setReported_by(String reported_by) {
        this.reported_by = reported_by;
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

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }
}
