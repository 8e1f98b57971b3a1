/*
 * Gson model where each field is a String bound by @SerializedName to the key that gets
 * serialized, so a Java field can be renamed without changing that key. user_email, meter_unit,
 * fuel_type, old_fuel_qty, ltr_cost, filling_source, receiver_name and receiver_sign have only
 * setters. Those eight can be set before the row is written, but nothing reads them back through
 * this class. The other fields have both a getter and a setter.
 */
package com.sylanex.oxmaint.fuel;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one fuel log entry (table "HVI_Fuel_Log", kept per user_email); every value is a string.
 */
public class HVI_Fuel_Log {

    /**
     * The Java name carries an "m" prefix, but the serialized key is "id", and the accessors keep
     * that prefix as getmId and setmId.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("user_email")
    private String user_email;

    @SerializedName("vehicle_number")
    private String vehicle_number;

    @SerializedName("vehicle_name")
    private String vehicle_name;

    /**
     * Held as text; this class does no number parsing, so any arithmetic on the reading is up to
     * its callers.
     */
    @SerializedName("meter_reading")
    private String meter_reading;

    @SerializedName("meter_unit")
    private String meter_unit;

    @SerializedName("fuel_date")
    private String fuel_date;

    @SerializedName("fuel_type")
    private String fuel_type;

    /**
     * Kept apart from fuel_qty, and both are plain strings that are never compared or computed
     * here.
     */
    @SerializedName("old_fuel_qty")
    private String old_fuel_qty;

    @SerializedName("fuel_qty")
    private String fuel_qty;

    @SerializedName("fuel_unit")
    private String fuel_unit;

    @SerializedName("fuel_cost")
    private String fuel_cost;

    @SerializedName("ltr_cost")
    private String ltr_cost;

    @SerializedName("note")
    private String note;

    @SerializedName("filling_source")
    private String filling_source;

    @SerializedName("receiver_name")
    private String receiver_name;

    @SerializedName("receiver_sign")
    private String receiver_sign;

    /**
     * Serialized under the same name, bunker_id, and readable through getBunker_id.
     */
    @SerializedName("bunker_id")
    private String bunker_id;

    @SerializedName("image")
    private String image;

    /**
     * Returns whatever was set or deserialized, and null until then.
     */
    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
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

    public String getMeter_reading() {
        return meter_reading;
    }

    public void setMeter_reading(String meter_reading) {
        this.meter_reading = meter_reading;
    }

    public void setMeter_unit(String meter_unit) {
        this.meter_unit = meter_unit;
    }

    public String getFuel_date() {
        return fuel_date;
    }

    public void setFuel_date(String fuel_date) {
        this.fuel_date = fuel_date;
    }

    public void setFuel_type(String fuel_type) {
        this.fuel_type = fuel_type;
    }

    public void setOld_fuel_qty(String old_fuel_qty) {
        this.old_fuel_qty = old_fuel_qty;
    }

    public String getFuel_qty() {
        return fuel_qty;
    }

    public void setFuel_qty(String fuel_qty) {
        this.fuel_qty = fuel_qty;
    }

    public String getFuel_unit() {
        return fuel_unit;
    }

    public void setFuel_unit(String fuel_unit) {
        this.fuel_unit = fuel_unit;
    }

    public String getFuel_cost() {
        return fuel_cost;
    }

    public void setFuel_cost(String fuel_cost) {
        this.fuel_cost = fuel_cost;
    }

    public void setLtr_cost(String ltr_cost) {
        this.ltr_cost = ltr_cost;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setFilling_source(String filling_source) {
        this.filling_source = filling_source;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

    public void setReceiver_sign(String receiver_sign) {
        this.receiver_sign = receiver_sign;
    }

    public String getBunker_id() {
        return bunker_id;
    }

    public void setBunker_id(String bunker_id) {
        this.bunker_id = bunker_id;
    }

    /**
     * By Gson's default, a null field such as an image never set is left out when the object is
     * serialized.
     */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
