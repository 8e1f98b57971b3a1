/*
 * Exercises DemandEntry, which records parts demands in HVI_PO_Request, on top of the ScreenTest
 * helpers. Before each test the tables are cleared, userID is set and one local part, P-55, is
 * inserted for the picker and the scanner to find. The tests cover four flows: a new demand built
 * from the part picker, the work-order dialog, the vehicle picker and typed fields, then pushed to
 * StandIn; a demand pulled by demandSync and edited from its prefilled form; a local insert whose
 * id StandIn already holds; and part numbers entered through scan.
 */
package com.sylanex.oxmaint.po;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.ScreenWait;
import com.sylanex.oxmaint.database.PartsDB;
import com.sylanex.oxmaint.database.WorkOrderDB;
import com.sylanex.oxmaint.parts.HVI_Parts;
import com.sylanex.oxmaint.parts.PartsList;
import com.sylanex.oxmaint.tools.ScreenTest;
import com.sylanex.oxmaint.util.SharedValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/** Parts demand: DemandEntry with its part, work order and vehicle pickers and the scanner. */
@RunWith(RobolectricTestRunner.class)
public class DemandEntryTest extends ScreenTest {
    /**
     * The server table that seeded demands go into and that StandIn.rows reads back after each
     * push.
     */
    private static final String TABLE = "HVI_PO_Request";

    @Before
    public void seedPart() {
        clear(TABLE, "HVI_Parts", "HVI_VehiclesInv", "HVI_Workorder");
        // This userID comes back as created_by on the pushed demand.
        new SharedValue(context).setValue("userID", "sam@fleet.example");
        HVI_Parts part = new HVI_Parts();
        part.setUser_email(ME);
        part.setPart_number("P-55");
        part.setItem_name("Oil filter");
        part.setUnit("Box");
        part.setCreated_date("01-Dec-2026 09:00 AM");
        new PartsDB(context).insert(part);
    }

    @Test
    public void aNewDemandIsSavedWithItsPartWorkOrderAndVehicle() throws Exception {
        vehicle("TRK-7", "Truck seven", "1200");
        seed("HVI_Workorder", "wo_number", "WO-1001", "wo_title", "Filters", "wo_status", "1", "archive", "0", "approved", "1");
        WorkOrderDB workOrders = new WorkOrderDB(context);
        // The work order exists only on StandIn until this sync pulls it. The wait ensures the
        // work-order dialog has exactly one open row at position 0.
        workOrders.workorderSync();
        ScreenWait.until("the work order", () -> workOrders.getOpenWorkorderList().size() == 1);

        DemandEntry entry = open(R.id.btn_parts_demand, DemandEntry.class);
        entry.findViewById(R.id.save).performClick();
        // Saving an empty form marks til1 "Required" and leaves the screen open.
        assertEquals("Required", error(entry, R.id.til1));

        entry.findViewById(R.id.select).performClick();
        Started<PartsList> parts = started(entry, PartsList.class);
        tapRowWith((ListView) parts.screen.findViewById(R.id.list), "P-55");
        // Hands the picker's result back to the entry, which fills the part number, the name and
        // the unit.
        parts.deliver();
        assertEquals("P-55", text(entry, R.id.et1));
        assertEquals("Oil filter", text(entry, R.id.et2));
        assertEquals("Box", ((Spinner) entry.findViewById(R.id.sp_unit)).getSelectedItem());

        type(entry, R.id.et3, "4");
        ((Spinner) entry.findViewById(R.id.sp_priority)).setSelection(2);
        entry.findViewById(R.id.select1).performClick();
        AlertDialog dialog = latestDialog();
        row(dialog.findViewById(R.id.list), 0).performClick();
        assertEquals("WO-1001", text(entry, R.id.et4));

        pickVehicle(entry, R.id.select2, "TRK-7");
        assertEquals("TRK-7", text(entry, R.id.et5));
        type(entry, R.id.et6, "For the 10k service");

        entry.findViewById(R.id.save).performClick();
        // The screen finishes at once on save while the push goes on afterwards, hence the wait on
        // StandIn.rows.
        assertTrue(entry.isFinishing());
        ScreenWait.until("the pushed demand", () -> StandIn.rows(TABLE).size() == 1);
        JsonObject saved = StandIn.rows(TABLE).get(0);
        // The item number is generated with an "SKU" prefix; new demands go out with status "1".
        assertTrue(saved.get("item_number").getAsString().startsWith("SKU"));
        assertEquals("P-55", saved.get("part_number").getAsString());
        assertEquals("4", saved.get("item_qty").getAsString());
        assertEquals("Box", saved.get("item_unit").getAsString());
        assertEquals("2", saved.get("priority").getAsString());
        assertEquals("WO-1001", saved.get("link_workorder").getAsString());
        assertEquals("TRK-7", saved.get("link_vehicle").getAsString());
        assertEquals("1", saved.get("status").getAsString());
        assertEquals("sam@fleet.example", saved.get("created_by").getAsString());
    }

    @Test
    public void aDemandIsUpdatedFromItsPrefilledForm() throws Exception {
        // seed returns the server id that both the sync wait and the update intent use.
        String id = seed(TABLE, "part_number", "P-55", "item_name", "Oil filter", "item_qty", "4", "item_unit", "Box", "priority", "1");
        DemandDB db = new DemandDB(context);
        db.demandSync();
        ScreenWait.until("the pulled demand", () -> db.getDemandByID(id).size() == 1);

        // The "update" extra plus the id opens the saved demand prefilled, with the part field
        // disabled so the part cannot change.
        Intent intent = new Intent(context, DemandEntry.class).putExtra("update", "update").putExtra("id", id);
        DemandEntry entry = Robolectric.buildActivity(DemandEntry.class, intent).setup().get();
        assertFalse(entry.findViewById(R.id.et1).isEnabled());
        assertEquals("4", text(entry, R.id.et3));
        // Stored priority "1" selects spinner position 1.
        assertEquals(1, ((Spinner) entry.findViewById(R.id.sp_priority)).getSelectedItemPosition());
        assertEquals("Box", ((Spinner) entry.findViewById(R.id.sp_unit)).getSelectedItem());

        type(entry, R.id.et3, "6");
        entry.findViewById(R.id.update).performClick();
        assertTrue(entry.isFinishing());
        // The local row already holds the new quantity when the screen finishes, and priority is
        // left unchanged; the server copy updates later.
        assertEquals("6", new DemandDB(context).getDemandModelByID(id).getItem_qty());
        assertEquals("1", new DemandDB(context).getDemandByID(id).get(0).getPriority());
        ScreenWait.until("the pushed update", () -> StandIn.rows(TABLE).size() == 1
                && "6".equals(StandIn.rows(TABLE).get(0).get("item_qty").getAsString()));
    }

    /** The server already holds the demand the queued insert sends (its first reply was lost): the server's copy wins. */
    @Test
    public void aDemandTheServerAlreadyHoldsIsTakenFromTheServerOnSync() throws Exception {
        // StandIn holds quantity 5 under the id, while the local insert with the same id holds 4.
        // The wait passes only once the local row reads 5.
        String id = seed(TABLE, "part_number", "P-55", "item_qty", "5");
        HVI_PO_Request r = new HVI_PO_Request();
        r.setmId(id);
        r.setMaster_email(ME);
        r.setPart_number("P-55");
        r.setItem_qty("4");
        new DemandDB(context).insert(r);
        ScreenWait.until("the server's copy", () -> "5".equals(new DemandDB(context).getDemandModelByID(id).getItem_qty()));
    }

    @Test
    public void aScannedPartNumberFillsThePart() throws Exception {
        // Built without an intent, so the screen opens as a new demand.
        DemandEntry entry = Robolectric.buildActivity(DemandEntry.class).setup().get();
        scan(entry, "P-55");
        assertEquals("P-55", text(entry, R.id.et1));
        assertEquals("Oil filter", text(entry, R.id.et2));
        assertEquals("Box", ((Spinner) entry.findViewById(R.id.sp_unit)).getSelectedItem());

        // P-99 matches no local part. A not_found toast appears and the fields keep P-55.
        scan(entry, "P-99");
        assertEquals(context.getString(R.string.not_found), ShadowToast.getTextOfLatestToast());
        assertEquals("P-55", text(entry, R.id.et1));
    }
}
