/*
 * Holds one parts request for Gson to turn to and from JSON. Item name, quantity, unit, priority,
 * the two links, description and part number have both getters and setters. The id, owner email,
 * item number, status, creation fields and location have setters only.
 */
package com.sylanex.oxmaint.po;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one parts demand (table "HVI_PO_Request"); every value, priority included, is a string.
 */
public class HVI_PO_Request {

    @SerializedName("id")
    private String mId;

    @SerializedName("master_email")
    private String master_email;

    @SerializedName("item_number")
    private String item_number;

    @SerializedName("item_name")
    private String item_name;

    /**
     * Quantity is text, so a caller must parse it before comparing or summing.
     */
    @SerializedName("item_qty")
    private String item_qty;

    @SerializedName("item_unit")
    private String item_unit;

    /**
     * Priority is a string too, so comparisons are textual: "10" sorts before "9" unless parsed.
     */
    @SerializedName("priority")
    private String priority;

    /**
     * The work order and vehicle links are held as plain strings, and nothing here checks that
     * they refer to existing records.
     */
    @SerializedName("link_workorder")
    private String link_workorder;

    @SerializedName("link_vehicle")
    private String link_vehicle;

    @SerializedName("po_number")
    private String po_number;

    @SerializedName("description")
    private String description;

    @SerializedName("status")
    private String status;

    @SerializedName("created_date")
    private String created_date;

    @SerializedName("created_by")
    private String created_by;

    @SerializedName("location_id")
    private String location_id;

    /**
     * Part number sits beside item_number as a separate key, so setting one does not fill the
     * other.
     */
    @SerializedName("part_number")
    private String part_number;

    public void setmId(String mId) {
        this.mId = mId;
    }

    public void setMaster_email(String master_email) {
        this.master_email = master_email;
    }

    public void setItem_number(String item_number) {
        this.item_number = item_number;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getItem_qty() {
        return item_qty;
    }

    public void setItem_qty(String item_qty) {
        this.item_qty = item_qty;
    }

    public String getItem_unit() {
        return item_unit;
    }

    public void setItem_unit(String item_unit) {
        this.item_unit = item_unit;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getLink_workorder() {
        return link_workorder;
    }

    public void setLink_workorder(String link_workorder) {
        this.link_workorder = link_workorder;
    }

    public String getLink_vehicle() {
        return link_vehicle;
    }

    public void setLink_vehicle(String link_vehicle) {
        this.link_vehicle = link_vehicle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public String getPart_number() {
        return part_number;
    }

    public void setPart_number(String part_number) {
        this.part_number = part_number;
    }
}
