/*
 * Drives the pickers that DemandEntry starts: PartsList for the part and VehicleList for the
 * vehicle, each listing rows pulled from StandIn. pick takes the intent the entry started and
 * checks its "select" extra. It then builds the picker from that intent, waits for the expected
 * row count and taps a row. Last, it returns the picker's result code and intent to the entry, as
 * the system would. The test also shows that only the signed-in user's parts are listed, in
 * newest-first order.
 */
package com.sylanex.oxmaint.po;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.ScreenWait;
import com.sylanex.oxmaint.parts.PartsList;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.vehicle.VehicleList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.StandIn;

/** The parts and vehicle pickers as the demand entry uses them (results 302 and 301 with "id"). */
@RunWith(RobolectricTestRunner.class)
public class DemandPickersTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() {
        StandIn.stop();
    }

    /** Runs the picker the entry started, taps the row, and hands its result back to the entry. */
    private static <T extends Activity> void pick(DemandEntry entry, Class<T> picker, int rows, int row) throws Exception {
        // Removes the start request recorded by the last button click; it fails if the entry
        // started a different screen.
        Intent started = shadowOf(entry).getNextStartedActivity();
        assertEquals(picker.getName(), started.getComponent().getClassName());
        assertEquals("select", started.getStringExtra("select"));
        // Building from the entry's own intent gives the picker the "select" extra that puts it in
        // picking mode.
        T activity = Robolectric.buildActivity(picker, started).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // The list fills only after the pull, so the count is awaited rather than read straight
        // after setup.
        ScreenWait.until("the pulled rows", () -> list.getAdapter().getCount() == rows);
        // Clicking a row finishes the picker with its result set, which the next line checks.
        shadowOf(list).performItemClick(row);
        assertTrue(activity.isFinishing());
        // Delivers the result to the entry against the intent it started, so the entry's result
        // handling fills its fields.
        shadowOf(entry).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
    }

    @Test
    public void pickedPartAndVehicleFillTheDemand() throws Exception {
        StandIn.clearTable("HVI_Parts");
        StandIn.clearTable("HVI_VehiclesInv");
        // Rows are pulled for this user, so the P-900 row under another address is left out and
        // PartsList shows 2 rows, not 3.
        new SharedValue(RuntimeEnvironment.getApplication()).setValue("userEmail", "me@fleet.example");
        StandIn.putRow("HVI_Parts", Map.of("user_email", "me@fleet.example", "part_number", "P-100",
                "item_name", "Oil filter", "unit", "Nos", "created_date", "01-Dec-2026 08:00 AM"));
        StandIn.putRow("HVI_Parts", Map.of("user_email", "me@fleet.example", "part_number", "P-200",
                "item_name", "Hydraulic oil", "unit", "Litre", "created_date", "02-Dec-2026 08:00 AM"));
        StandIn.putRow("HVI_Parts", Map.of("user_email", "other@fleet.example", "part_number", "P-900",
                "item_name", "Not mine", "unit", "Nos", "created_date", "03-Dec-2026 08:00 AM"));
        StandIn.putRow("HVI_VehiclesInv", Map.of("user_email", "me@fleet.example", "vehicleSerial", "TRK-1",
                "vehicleName", "Dump truck", "createdDate", "10-Dec-2026 09:00 AM"));
        StandIn.putRow("HVI_VehiclesInv", Map.of("user_email", "me@fleet.example", "vehicleSerial", "LDR-2",
                "vehicleName", "Loader", "createdDate", "12-Dec-2026 09:00 AM"));

        DemandEntry entry = Robolectric.buildActivity(DemandEntry.class).setup().get();
        entry.findViewById(R.id.select).performClick();
        // P-200 has the later created date, so it sits at position 0.
        pick(entry, PartsList.class, 2, 0); // newest first: P-200
        assertEquals("P-200", ((EditText) entry.findViewById(R.id.et1)).getText().toString());
        assertEquals("Hydraulic oil", ((EditText) entry.findViewById(R.id.et2)).getText().toString());
        assertEquals("Litre", ((Spinner) entry.findViewById(R.id.sp_unit)).getSelectedItem());

        entry.findViewById(R.id.select2).performClick();
        // Position 1 is TRK-1, the vehicle created earlier.
        pick(entry, VehicleList.class, 2, 1); // newest first: LDR-2, TRK-1
        assertEquals("TRK-1", ((EditText) entry.findViewById(R.id.et5)).getText().toString());
    }
}
