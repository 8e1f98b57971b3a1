/*
 * Carries one part record between Gson JSON and the app; every field is a String, and there is no
 * logic beyond plain accessors. PartsList shows part number and name on a row's first line, and
 * quantity, unit, category and manufacturer on its second. It returns the id when used as a
 * picker.
 */
package com.sylanex.oxmaint.parts;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one spare part (offline table "HVI_Parts"). All values are strings.
 */
public class HVI_Parts {

    /**
     * This id is what PartsList hands back to its caller when a part is picked.
     */
    @SerializedName("id")
    private String mId;

    /**
     * This model is keyed on user_email, whereas several other models here use master_email.
     */
    @SerializedName("user_email")
    private String user_email;

    @SerializedName("category")
    private String category;

    @SerializedName("item_number")
    private String item_number;

    @SerializedName("part_number")
    private String part_number;

    @SerializedName("item_name")
    private String item_name;

    /**
     * Quantity and amount are text, so parse them before any arithmetic, and expect null when the
     * JSON omits the key.
     */
    @SerializedName("quantity")
    private String quantity;

    @SerializedName("unit")
    private String unit;

    @SerializedName("amount")
    private String amount;

    @SerializedName("item_desc")
    private String item_desc;

    @SerializedName("created_date")
    private String created_date;

    /**
     * A free-text location is kept alongside location_id. They are separate fields, and nothing
     * here keeps them in step.
     */
    @SerializedName("location")
    private String location;

    @SerializedName("manufacturer")
    private String manufacturer;

    @SerializedName("location_id")
    private String location_id;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getItem_number() {
        return item_number;
    }

    public void setItem_number(String item_number) {
        this.item_number = item_number;
    }

    public String getPart_number() {
        return part_number;
    }

    public void setPart_number(String part_number) {
        this.part_number = part_number;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getItem_desc() {
        return item_desc;
    }

    public void setItem_desc(String item_desc) {
        this.item_desc = item_desc;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }
}
