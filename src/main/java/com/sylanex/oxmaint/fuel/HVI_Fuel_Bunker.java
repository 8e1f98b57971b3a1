/*
 * Holds one fuel storage tank record as plain string fields with getters and setters, and Gson
 * maps each field to the JSON key named in its annotation. toString joins the tank id, fuel level,
 * unit and location into one label.
 */
package com.sylanex.oxmaint.fuel;

import com.google.gson.annotations.SerializedName;

public class HVI_Fuel_Bunker {

    /**
     * The JSON key id maps to mId, which is read and written through getmId and setmId.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("tank_id")
    private String tank_id;

    public String getTank_id() {
        return tank_id;
    }

    public void setTank_id(String tank_id) {
        this.tank_id = tank_id;
    }

    /**
     * Fuel level, unit cost, capacity and filling date are all held as strings and are not parsed
     * in this class.
     */
    @SerializedName("fuel_level")
    private String fuel_level;

    public String getFuel_level() {
        return fuel_level;
    }

    public void setFuel_level(String fuel_level) {
        this.fuel_level = fuel_level;
    }

    @SerializedName("unit_cost")
    private String unit_cost;

    public String getUnit_cost() {
        return unit_cost;
    }

    public void setUnit_cost(String unit_cost) {
        this.unit_cost = unit_cost;
    }

    @SerializedName("unit")
    private String unit;

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getmId() {
        return mId;
    }

    @SerializedName("capacity")
    private String capacity;

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    @SerializedName("location")
    private String location;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @SerializedName("description")
    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @SerializedName("filling_date")
    private String filling_date;

    public String getFilling_date() {
        return filling_date;
    }

    public void setFilling_date(String filling_date) {
        this.filling_date = filling_date;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    @Override
    public String toString() {
        // Builds a label such as T1 - 40 L, Yard; any null field appears as the text null.
        return tank_id + " - " +  fuel_level + " " + unit + ", " + location;
    }
}
