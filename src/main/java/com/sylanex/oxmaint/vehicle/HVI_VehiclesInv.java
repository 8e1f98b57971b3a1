/*
 * Holds one vehicle row as VehicleDB returns it for the vehicle list and the work-order form. Gson
 * fills the private fields by their SerializedName keys, and plain getters and setters expose them
 * with no checking or conversion. Numbers and dates arrive as text, so a caller that needs
 * arithmetic or ordering parses them itself and handles null.
 */
package com.sylanex.oxmaint.vehicle;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one row of the offline table "HVI_VehiclesInv" (a vehicle or asset). All values are strings.
 */
public class HVI_VehiclesInv {

    /**
     * The key is "id" while the field is mId; VehicleList returns this value as the picked
     * vehicle's id, and CreateWorkOrder looks it up again through VehicleDB.getVehicle.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("user_email")
    private String user_email;

    /**
     * The key "vehicle_categoty" must keep this exact spelling, because Gson matches keys by exact
     * text; a changed annotation would leave the field null.
     */
    @SerializedName("vehicle_categoty")
    private String vehicle_categoty;

    /**
     * Copied into a work order's vehicle_name when this vehicle is picked, and shown after the
     * serial on the list's first line.
     */
    @SerializedName("vehicleName")
    private String vehicleName;

    /**
     * Shown first on the list's first line and copied into a work order's vehicle_number, so it is
     * the text users see for the chosen vehicle.
     */
    @SerializedName("vehicleSerial")
    private String vehicleSerial;

    /**
     * Kept as text. The list puts it between the model and the unit, so "Van", "12000" and "km"
     * show as "Van · 12000 · km".
     */
    @SerializedName("odometer")
    private String odometer;

    /**
     * Shown last on the list's second line; join drops it when it is null, blank or the text
     * "null".
     */
    @SerializedName("odometer_unit")
    private String odometer_unit;

    /**
     * The key "vehicleModal" is kept exactly as spelled, and the list's second line starts with
     * this value.
     */
    @SerializedName("vehicleModal")
    private String vehicleModal;

    @SerializedName("vehicle_vin")
    private String vehicle_vin;

    /**
     * The key "vehicleOertaor" is kept exactly as spelled; Gson binds the field only while the
     * text matches.
     */
    @SerializedName("vehicleOertaor")
    private String vehicleOertaor;

    @SerializedName("imgurl")
    private String imgurl;

    @SerializedName("mode")
    private String mode;

    @SerializedName("status")
    private String status;

    @SerializedName("asset_value")
    private String asset_value;

    @SerializedName("purchase_date")
    private String purchase_date;

    @SerializedName("warrantyExpDate")
    private String warrantyExpDate;

    @SerializedName("maintenancePriority")
    private String maintenancePriority;

    @SerializedName("gps_inspection_flag")
    private String gps_inspection_flag;

    @SerializedName("createdDate")
    private String createdDate;

    @SerializedName("modifiedDate")
    private String modifiedDate;

    @SerializedName("createdBy")
    private String createdBy;

    @SerializedName("modifiedBy")
    private String modifiedBy;

    @SerializedName("lat_long")
    private String lat_long;

    @SerializedName("location_id")
    private String location_id;

    /**
     * The accessor names follow the field spellings (getmId, getVehicle_categoty), and callers
     * such as VehicleList use those names, so renaming one means renaming its callers.
     */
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

    public String getVehicle_categoty() {
        return vehicle_categoty;
    }

    public void setVehicle_categoty(String vehicle_categoty) {
        this.vehicle_categoty = vehicle_categoty;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String getVehicleSerial() {
        return vehicleSerial;
    }

    public void setVehicleSerial(String vehicleSerial) {
        this.vehicleSerial = vehicleSerial;
    }

    public String getOdometer() {
        return odometer;
    }

    public void setOdometer(String odometer) {
        this.odometer = odometer;
    }

    public String getOdometer_unit() {
        return odometer_unit;
    }

    public void setOdometer_unit(String odometer_unit) {
        this.odometer_unit = odometer_unit;
    }

    public String getVehicleModal() {
        return vehicleModal;
    }

    public void setVehicleModal(String vehicleModal) {
        this.vehicleModal = vehicleModal;
    }

    public String getVehicle_vin() {
        return vehicle_vin;
    }

    public void setVehicle_vin(String vehicle_vin) {
        this.vehicle_vin = vehicle_vin;
    }

    public String getVehicleOertaor() {
        return vehicleOertaor;
    }

    public void setVehicleOertaor(String vehicleOertaor) {
        this.vehicleOertaor = vehicleOertaor;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAsset_value() {
        return asset_value;
    }

    public void setAsset_value(String asset_value) {
        this.asset_value = asset_value;
    }

    public String getPurchase_date() {
        return purchase_date;
    }

    public void setPurchase_date(String purchase_date) {
        this.purchase_date = purchase_date;
    }

    public String getWarrantyExpDate() {
        return warrantyExpDate;
    }

    public void setWarrantyExpDate(String warrantyExpDate) {
        this.warrantyExpDate = warrantyExpDate;
    }

    public String getMaintenancePriority() {
        return maintenancePriority;
    }

    public void setMaintenancePriority(String maintenancePriority) {
        this.maintenancePriority = maintenancePriority;
    }

    public String getGps_inspection_flag() {
        return gps_inspection_flag;
    }

    public void setGps_inspection_flag(String gps_inspection_flag) {
        this.gps_inspection_flag = gps_inspection_flag;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public String getLat_long() {
        return lat_long;
    }

    public void setLat_long(String lat_long) {
        this.lat_long = lat_long;
    }

    public String getLocation_id() {
        return location_id;
    }

    public void setLocation_id(String location_id) {
        this.location_id = location_id;
    }
}
