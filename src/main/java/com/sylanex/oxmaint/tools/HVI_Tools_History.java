/*
 * A Gson-mapped record of one tool check-out and check-in entry, where each JSON key is bound to a
 * String field by @SerializedName and exposed through a plain getter and setter pair.
 * ToolsHistoryAdapter reads these values to build each row and to match search text, and
 * ToolsHistoryList sorts the records by created_date and uses mId to address a record in the local
 * database. The getters and setters hold no logic and no shared state, so any value the source
 * leaves out stays null.
 */
package com.sylanex.oxmaint.tools;

import com.google.gson.annotations.SerializedName;

public class HVI_Tools_History {

    /**
     * The JSON key is "id", but the Java field and its accessors use the name mId, so Gson needs
     * this annotation to fill it.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("master_email")
    private String master_email;

    @SerializedName("serial_number")
    private String serial_number;

    /**
     * Holds the row identifier that ToolsHistoryList passes as "row_id" to Check_in_Check_out and
     * to ToolsHistoryDB.delete.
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

    /**
     * The search filter calls toUpperCase on this value with no null check, as it does for
     * tool_name and check_out_time.
     */
    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_no) {
        this.serial_number = serial_no;
    }

    public String getTool_name() {
        return tool_name;
    }

    public void setTool_name(String t_name) {
        this.tool_name = t_name;
    }

    /**
     * Quantity is kept as text, and the adapter shows it exactly as stored.
     */
    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String avl_quantity) {
        this.quantity = avl_quantity;
    }

    public String getCheck_out_time() {
        return check_out_time;
    }

    public void setCheck_out_time(String check_out_time) {
        this.check_out_time = check_out_time;
    }

    public String getCheck_out_by() {
        return check_out_by;
    }

    public void setCheck_out_by(String check_out_by) {
        this.check_out_by = check_out_by;
    }

    public String getImage_check_in() {
        return image_check_in;
    }

    public void setImage_check_in(String check_in_image) {
        this.image_check_in = check_in_image;
    }

    /**
     * A null check-in time is shown by the adapter as " -" instead of a time.
     */
    public String getCheck_in_time() {
        return check_in_time;
    }

    public void setCheck_in_time(String check_in_time) {
        this.check_in_time = check_in_time;
    }

    public String getActual_check_in() {
        return actual_check_in;
    }

    public void setActual_check_in(String actual_check_in) {
        this.actual_check_in = actual_check_in;
    }

    public String getCheck_in_by() {
        return check_in_by;
    }

    public void setCheck_in_by(String check_in_by) {
        this.check_in_by = check_in_by;
    }

    public String getImage_check_out() {
        return image_check_out;
    }

    public void setImage_check_out(String check_out_image) {
        this.image_check_out = check_out_image;
    }

    /**
     * The adapter shows "1" as Checked-Out and any other value as Checked-In.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Customer is one of the four fields that search matches, and the filter skips it when it is
     * null.
     */
    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    /**
     * sortByDate parses this with the pattern "dd-MMM-yyyy hh:mm a" in English. When either value
     * does not parse, it falls back to comparing the raw strings.
     */
    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getLinked_vehicle() {
        return linked_vehicle;
    }

    public void setLinked_vehicle(String linked_vehicle) {
        this.linked_vehicle = linked_vehicle;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public String getLocation_name() {
        return location_name;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }

    /**
     * Fields declared after the accessors are still bound by Gson through their annotations,
     * because declaration order does not matter.
     */
    @SerializedName("tool_name")
    private String tool_name;

    @SerializedName("quantity")
    private String quantity;

    @SerializedName("check_out_time")
    private String check_out_time;

    @SerializedName("check_out_by")
    private String check_out_by;

    @SerializedName("image_check_in")
    private String image_check_in;

    @SerializedName("check_in_time")
    private String check_in_time;

    @SerializedName("actual_check_in")
    private String actual_check_in;

    @SerializedName("check_in_by")
    private String check_in_by;

    @SerializedName("image_check_out")
    private String image_check_out;

    @SerializedName("status")
    private String status;

    @SerializedName("customer")
    private String customer;

    @SerializedName("site")
    private String site;

    /**
     * Read only for ordering the list, not shown in any row.
     */
    @SerializedName("created_date")
    private String created_date;

    @SerializedName("linked_vehicle")
    private String linked_vehicle;

    /**
     * Location id and name are mapped here but are not read by the adapter or the list screen.
     */
    @SerializedName("location_id")
    private String location_id;

    @SerializedName("location_name")
    private String location_name;




}
