/*
 * Maps one inventory tool between JSON and Java with Gson, binding each of its 21 String fields to
 * the key in its @SerializedName. Only some fields have accessors. model, department, cost, year,
 * last_service_date, reading and location_name are filled or written only by Gson. status,
 * master_email and location_id can be set but not read here, and image can be read but not set.
 */
package com.sylanex.oxmaint.tools.inventory;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one tool in the inventory (table "HVI_Tools"); every value is kept as the string the JSON carries.
 */
public class HVI_Tools {

    /**
     * JSON key "id" lands in mId, accessed through getmId and setmId.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("master_email")
    private String master_email;

    @SerializedName("serial_number")
    private String serial_number;

    @SerializedName("tool_name")
    private String tool_name;

    /**
     * quantity is text. Arithmetic needs parsing first, which throws NumberFormatException on
     * non-numeric text such as an empty string.
     */
    @SerializedName("quantity")
    private String quantity;

    @SerializedName("description")
    private String description;

    @SerializedName("tool_type")
    private String tool_type;

    /**
     * The key is spelled "manufacture" and must match the JSON exactly, or Gson leaves the field
     * null.
     */
    @SerializedName("manufacture")
    private String manufacture;

    @SerializedName("barcode")
    private String barcode;

    /**
     * Held as raw text with no getter, so only setStatus or Gson writes it.
     */
    @SerializedName("status")
    private String status;

    @SerializedName("model")
    private String model;

    @SerializedName("department")
    private String department;

    /**
     * Read through getImage. Only Gson fills it, since there is no setter.
     */
    @SerializedName("image")
    private String image;

    /**
     * cost, year and reading stay as sent, with no accessor and no numeric check.
     */
    @SerializedName("cost")
    private String cost;

    @SerializedName("year")
    private String year;

    @SerializedName("last_service_date")
    private String last_service_date;

    @SerializedName("reading")
    private String reading;

    @SerializedName("created_date")
    private String created_date;

    /**
     * A single String, so one value holds whatever link or links the JSON carries.
     */
    @SerializedName("linked_vehicle")
    private String linked_vehicle;

    @SerializedName("location_id")
    private String location_id;

    /**
     * Stored beside location_id. Only the id can be set in code.
     */
    @SerializedName("location_name")
    private String location_name;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getSerial_number() {
        return serial_number;
    }

    public void setSerial_number(String serial_number) {
        this.serial_number = serial_number;
    }

    public String getTool_name() {
        return tool_name;
    }

    public void setTool_name(String tool_name) {
        this.tool_name = tool_name;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTool_type() {
        return tool_type;
    }

    public void setTool_type(String tool_type) {
        this.tool_type = tool_type;
    }

    public String getManufacture() {
        return manufacture;
    }

    public void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getLinked_vehicle() {
        return linked_vehicle;
    }

    public void setLinked_vehicle(String linked_vehicle) {
        this.linked_vehicle = linked_vehicle;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMaster_email(String master_email) {
        this.master_email = master_email;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }

    public String getImage() {
        return image;
    }
}
