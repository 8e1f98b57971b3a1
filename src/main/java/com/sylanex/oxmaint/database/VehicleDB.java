package com.sylanex.oxmaint.database;

import android.content.Context;
import android.util.Log;

import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.vehicle.HVI_VehiclesInv;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOperations;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOrder;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncContext;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.SimpleSyncHandler;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Wraps the offline-sync table "HVI_VehiclesInv" (vehicles and assets), like ToolsDB. Changes are
 * written locally, then a background push and pull runs. All reads come from the local store.
 */
public class VehicleDB {

    private MobileServiceClient mClient;
    private Context context;

    private String userEmail;
    private MobileServiceSyncTable<HVI_VehiclesInv> vehicleTable;
    SharedValue shared;
    String[] assign_vehicle;

    public VehicleDB(Context mContext) {

        this.context = mContext;
        shared = new SharedValue(context);

        userEmail = shared.getValue("userEmail", null);
        // "^"-separated vehicle serials of a team member; "1" means all vehicles (as WorkOrderDB).
        assign_vehicle = shared.getValue("assign_vehicle", "1").split("\\^");

        AzureClient azureClient = new AzureClient(context);

        try {

            mClient = azureClient.getAzureClient();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        vehicleTable = mClient.getSyncTable("HVI_VehiclesInv", HVI_VehiclesInv.class);
        initLocalStore();

    }

    private void initLocalStore() {
        try
        {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            for (String column : new String[]{"id", "user_email", "vehicle_categoty", "vehicleName",
                    "vehicleSerial", "odometer", "odometer_unit", "vehicleModal", "vehicle_vin",
                    "vehicleOertaor", "imgurl", "mode", "status", "asset_value", "purchase_date",
                    "warrantyExpDate", "maintenancePriority", "gps_inspection_flag", "createdDate",
                    "modifiedDate", "createdBy", "modifiedBy", "lat_long", "location_id"}) {
                tableDefinition.put(column, ColumnDataType.String);
            }

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            if (syncContext.isInitialized())
                return;

            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "HVI_VehiclesInv", null, 1);
            localStore.defineTable("HVI_VehiclesInv", tableDefinition);
            SimpleSyncHandler handler = new SimpleSyncHandler();
            syncContext.initialize(localStore, handler).get();
        }
        catch (Exception e)
        {
            Log.i("error", e + "");
        }
    }

    /**
     * Runs in the background: push pending local changes, then pull this user's vehicles.
     * The list screen waits on the returned Future to show the pulled rows; other callers fire
     * and forget.
     */
    public Future<?> vehicleSync() {

        return Executors.newSingleThreadExecutor().submit(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Query pullQuery = QueryOperations.field("user_email").eq(userEmail);
                            mClient.getSyncContext().push().get();
                            vehicleTable.pull(pullQuery).get();
                        }
                        catch (Exception exception) {
                            Log.i("errorSync", exception + "");
                        }
                    }
                }
        );
    }

    /**
     * This user's vehicles, newest first; a team member with assigned vehicles sees only those.
     */
    public List<HVI_VehiclesInv> getVehicleList() {

        List<HVI_VehiclesInv> list = new ArrayList<HVI_VehiclesInv>();
        try {
            Query tableQuery = QueryOperations.field("user_email").eq(userEmail).orderBy("createdDate", QueryOrder.Descending);
            List<HVI_VehiclesInv> results = vehicleTable.read(tableQuery).get();
            for (HVI_VehiclesInv v : results) {
                if (assign_vehicle[0].equals("1") || Arrays.asList(assign_vehicle).contains(v.getVehicleSerial()))
                    list.add(v);
            }
        }
        catch (Exception ex)
        {
            Log.i("name3", ex + "");
        }
        return list;
    }

    public int getVehicleCount() {
        return getVehicleList().size();
    }

    /**
     * Filters on id only. Returns zero or one row as a list.
     */
    public List<HVI_VehiclesInv> getVehicle(String id) {

        List<HVI_VehiclesInv> list = new ArrayList<HVI_VehiclesInv>();
        try {
            Query tableQuery = QueryOperations.field("id").eq(id);
            list.addAll(vehicleTable.read(tableQuery).get());
        }
        catch (Exception ex)
        {
            Log.i("name3", ex + "");
        }
        return list;
    }

    /**
     * The row with this id; a blank new item rather than null when there is none (as ToolsDB).
     */
    public HVI_VehiclesInv getVehicleData(String id) {
        List<HVI_VehiclesInv> list = getVehicle(id);
        return list.size() > 0 ? list.get(0) : new HVI_VehiclesInv();
    }

    /**
     * This user's vehicles with this serial (vehicle number).
     */
    public List<HVI_VehiclesInv> getVehicleFromSerial(String serial) {

        List<HVI_VehiclesInv> list = new ArrayList<HVI_VehiclesInv>();
        try {
            Query tableQuery = QueryOperations.field("user_email").eq(userEmail).and().field("vehicleSerial").eq(serial);
            list.addAll(vehicleTable.read(tableQuery).get());
        }
        catch (Exception ex)
        {
            Log.i("name3", ex + "");
        }
        return list;
    }

    /**
     * location_id is taken from the shared value, defaulting to "Default-001" (as ToolsDB).
     */
    public void insert(final HVI_VehiclesInv item) {

        String locId = shared.getValue("location_id", "Default-001");
        if (locId != null)
            item.setLocation_id(locId + "");
        else
            item.setLocation_id("Default-001");

        try {
            vehicleTable.insert(item).get();
            vehicleSync();
        } catch (Exception e) {
            Log.i("inser_error", e + "");
        }
    }

    /**
     * Callers pass the module that changes the vehicle ("3" inspection, "6" fuel) and what changes
     * ("1" meter reading, "2" status); no table in the app records them, so only the row is written.
     */
    public void update(final HVI_VehiclesInv item, String module, String type) {
        try {
            vehicleTable.update(item).get();
            vehicleSync();
        } catch (Exception exception) {
            Log.i("vehicleupdate", exception + "");
        }
    }

    /**
     * As update, but the change waits in the local queue for the next sync.
     */
    public void updateWithoutSync(final HVI_VehiclesInv item, String module, String type) {
        try {
            vehicleTable.update(item).get();
        } catch (Exception exception) {
            Log.i("vehicleupdate", exception + "");
        }
    }
}
