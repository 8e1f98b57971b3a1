package com.sylanex.oxmaint.po;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.sylanex.oxmaint.MainActivity;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.PartsDB;
import com.sylanex.oxmaint.database.VehicleDB;
import com.sylanex.oxmaint.database.WorkOrderDB;
import com.sylanex.oxmaint.parts.HVI_Parts;
import com.sylanex.oxmaint.parts.PartsList;
import com.sylanex.oxmaint.tools.Ui;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.util.barcode.BarcodeCaptureActivity;
import com.sylanex.oxmaint.vehicle.HVI_VehiclesInv;
import com.sylanex.oxmaint.vehicle.VehicleList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** Parts demand: DemandEntry with its part, work order and vehicle pickers and the scanner. */
@RunWith(RobolectricTestRunner.class)
public class DemandEntryTest {
    private static final String ME = "admin@fleet.example";
    private static final String TABLE = "HVI_PO_Request";
    private Context context;

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() {
        StandIn.stop();
    }

    @Before
    public void signIn() {
        for (String t : new String[]{TABLE, "HVI_Parts", "HVI_VehiclesInv", "HVI_Workorder"}) {
            StandIn.clearTable(t);
        }
        context = RuntimeEnvironment.getApplication();
        new SharedValue(context).setValue("userEmail", ME);
        new SharedValue(context).setValue("userID", "sam@fleet.example");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HVI_Parts part = new HVI_Parts();
        part.setUser_email(ME);
        part.setPart_number("P-55");
        part.setItem_name("Oil filter");
        part.setUnit("Box");
        part.setCreated_date("01-Dec-2026 09:00 AM");
        new PartsDB(context).insert(part);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String scan(Activity caller, String code) {
        caller.findViewById(R.id.bar_code).performClick();
        Ui.Started<BarcodeCaptureActivity> scanner = Ui.startedForResult(caller, BarcodeCaptureActivity.class);
        type(scanner.screen, R.id.barcode_value, code);
        scanner.screen.findViewById(R.id.barcode_done).performClick();
        scanner.deliver();
        return code;
    }

    @Test
    public void aNewDemandIsSavedWithItsPartWorkOrderAndVehicle() throws Exception {
        HVI_VehiclesInv v = new HVI_VehiclesInv();
        v.setUser_email(ME);
        v.setVehicleSerial("TRK-7");
        v.setVehicleName("Truck seven");
        v.setCreatedDate("01-Dec-2026");
        new VehicleDB(context).insert(v);
        JsonObject wo = new JsonObject();
        wo.addProperty("master_email", ME);
        wo.addProperty("wo_number", "WO-1001");
        wo.addProperty("wo_title", "Replace filters");
        wo.addProperty("wo_status", "1");
        wo.addProperty("archive", "0");
        wo.addProperty("approved", "1");
        StandIn.putRow("HVI_Workorder", wo);
        WorkOrderDB workOrders = new WorkOrderDB(context);
        workOrders.workorderSync();
        Ui.waitFor("the work order", () -> workOrders.getOpenWorkorderList().size() == 1);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_parts_demand).performClick();
        DemandEntry entry = Ui.started(main, DemandEntry.class);
        entry.findViewById(R.id.save).performClick();
        assertEquals("Required", ((TextInputLayout) entry.findViewById(R.id.til1)).getError().toString());

        entry.findViewById(R.id.select).performClick();
        Ui.Started<PartsList> parts = Ui.startedForResult(entry, PartsList.class);
        Ui.tapRowWith((ListView) parts.screen.findViewById(R.id.list), "P-55");
        parts.deliver();
        assertEquals("P-55", text(entry, R.id.et1));
        assertEquals("Oil filter", text(entry, R.id.et2));
        assertEquals("Box", ((Spinner) entry.findViewById(R.id.sp_unit)).getSelectedItem());

        type(entry, R.id.et3, "4");
        ((Spinner) entry.findViewById(R.id.sp_priority)).setSelection(2);
        entry.findViewById(R.id.select1).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Ui.row(dialog.findViewById(R.id.list), 0).performClick();
        assertEquals("WO-1001", text(entry, R.id.et4));
        assertFalse(dialog.isShowing());

        entry.findViewById(R.id.select2).performClick();
        Ui.Started<VehicleList> vehicles = Ui.startedForResult(entry, VehicleList.class);
        Ui.tapRowWith((ListView) vehicles.screen.findViewById(R.id.list), "TRK-7");
        vehicles.deliver();
        assertEquals("TRK-7", text(entry, R.id.et5));
        type(entry, R.id.et6, "For the 10k service");

        entry.findViewById(R.id.save).performClick();
        assertTrue(entry.isFinishing());
        Ui.waitFor("the pushed demand", () -> StandIn.rows(TABLE).size() == 1);
        JsonObject saved = StandIn.rows(TABLE).get(0);
        assertTrue(saved.get("item_number").getAsString().startsWith("SKU"));
        assertEquals("P-55", saved.get("part_number").getAsString());
        assertEquals("4", saved.get("item_qty").getAsString());
        assertEquals("Box", saved.get("item_unit").getAsString());
        assertEquals("2", saved.get("priority").getAsString());
        assertEquals("WO-1001", saved.get("link_workorder").getAsString());
        assertEquals("TRK-7", saved.get("link_vehicle").getAsString());
        assertEquals("1", saved.get("status").getAsString());
        assertEquals("sam@fleet.example", saved.get("created_by").getAsString());
        assertEquals(ME, saved.get("master_email").getAsString());
    }

    @Test
    public void aDemandIsUpdatedFromItsPrefilledForm() throws Exception {
        HVI_PO_Request demand = new HVI_PO_Request();
        demand.setMaster_email(ME);
        demand.setPart_number("P-55");
        demand.setItem_name("Oil filter");
        demand.setItem_qty("4");
        demand.setItem_unit("Box");
        demand.setPriority("1");
        demand.setLink_workorder("");
        demand.setLink_vehicle("");
        demand.setDescription("");
        demand.setStatus("1");
        new DemandDB(context).insert(demand);
        Ui.waitFor("the pushed demand", () -> StandIn.rows(TABLE).size() == 1);
        String id = StandIn.rows(TABLE).get(0).get("id").getAsString();

        Intent intent = new Intent(context, DemandEntry.class).putExtra("update", "update").putExtra("id", id);
        DemandEntry entry = Robolectric.buildActivity(DemandEntry.class, intent).setup().get();
        assertFalse(entry.findViewById(R.id.et1).isEnabled());
        assertEquals("4", text(entry, R.id.et3));
        assertEquals(1, ((Spinner) entry.findViewById(R.id.sp_priority)).getSelectedItemPosition());
        assertEquals("Box", ((Spinner) entry.findViewById(R.id.sp_unit)).getSelectedItem());

        type(entry, R.id.et3, "6");
        entry.findViewById(R.id.update).performClick();
        assertTrue(entry.isFinishing());
        assertEquals("6", new DemandDB(context).getDemandModelByID(id).getItem_qty());
        assertEquals("1", new DemandDB(context).getDemandByID(id).get(0).getPriority());
        Ui.waitFor("the pushed update", () -> StandIn.rows(TABLE).size() == 1
                && "6".equals(StandIn.rows(TABLE).get(0).get("item_qty").getAsString()));
    }

    @Test
    public void aScannedPartNumberFillsThePart() throws Exception {
        DemandEntry entry = Robolectric.buildActivity(DemandEntry.class).setup().get();
        scan(entry, "P-55");
        assertEquals("P-55", text(entry, R.id.et1));
        assertEquals("Oil filter", text(entry, R.id.et2));
        assertEquals("Box", ((Spinner) entry.findViewById(R.id.sp_unit)).getSelectedItem());

        scan(entry, "P-99");
        assertEquals(context.getString(R.string.not_found), ShadowToast.getTextOfLatestToast());
        assertEquals("P-55", text(entry, R.id.et1));
    }
}
