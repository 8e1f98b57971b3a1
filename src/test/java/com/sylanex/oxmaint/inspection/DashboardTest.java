/*
 * Tests the inspection list in its two modes. Opened plainly, it shows the signed-in user's
 * reports; opened from SyncData with the sync_data extra, it shows only those not uploaded. Two
 * rows belong to the user, one uploaded and one not. One row belongs to another email and must
 * appear in neither list. InspectionDB counts are checked against the same rows.
 */
package com.sylanex.oxmaint.inspection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.ScreenWait;
import com.sylanex.oxmaint.account.SyncData;
import com.sylanex.oxmaint.database.InspectionDB;
import com.sylanex.oxmaint.util.SharedValue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.StandIn;

/** The inspection list, and its sync_data mode (opened by SyncData): the reports not yet uploaded. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private static final String TABLE = "HVI_Dashboard";

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() {
        StandIn.stop();
    }

    /**
     * Opens Dashboard with the given Intent and waits, through ScreenWait, until the list's
     * adapter holds the requested number of rows.
     */
    private static ListView open(Intent intent, int rows) throws InterruptedException {
        Dashboard activity = Robolectric.buildActivity(Dashboard.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list);
        ScreenWait.until(rows + " rows", () -> list.getAdapter().getCount() == rows);
        return list;
    }

    @Test
    public void listsAllReportsAndInSyncDataModeOnlyTheNotUploaded() throws Exception {
        StandIn.clearTable(TABLE);
        SharedValue shared = new SharedValue(RuntimeEnvironment.getApplication());
        shared.setValue("userEmail", "me@fleet.example");
        StandIn.putRow(TABLE, Map.of("master_email", "me@fleet.example", "report_number", "FleetCheck1001",
                "vehicle_number", "TRK-1", "inspection_date", "15-Dec-2026 09:00 AM", "uploaded", "1"));
        // The pending row, dated through shared.getDate() and marked as a breakdown. The counts at
        // the end expect it to be the only row not uploaded and the only one dated today.
        StandIn.putRow(TABLE, Map.of("master_email", "me@fleet.example", "report_number", "FleetCheck1002",
                "vehicle_number", "LDR-2", "inspection_date", shared.getDate() + " 10:00 AM",
                "vehicle_status", "Breakdown", "uploaded", "0"));
        StandIn.putRow(TABLE, Map.of("master_email", "other@fleet.example", "report_number", "X1",
                "inspection_date", "15-Dec-2026 09:00 AM", "uploaded", "0"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Dashboard.class);
        ListView all = open(intent, 2);
        // The row dated today comes first. Each title is the report number and the vehicle number
        // joined by a middle dot.
        assertEquals("FleetCheck1002 · LDR-2", ((Map<?, ?>) all.getAdapter().getItem(0)).get("title"));
        assertEquals("FleetCheck1001 · TRK-1", ((Map<?, ?>) all.getAdapter().getItem(1)).get("title"));

        SyncData syncData = Robolectric.buildActivity(SyncData.class).setup().get();
        // tv1 must show the user's single pending inspection, and btn1 must start an Intent
        // carrying the sync_data extra, which open then uses.
        assertEquals("1", ((TextView) syncData.findViewById(R.id.tv1)).getText().toString());
        syncData.findViewById(R.id.btn1).performClick();
        Intent started = shadowOf(syncData).getNextStartedActivity();
        assertEquals("sync_data", started.getStringExtra("sync_data"));
        // The started Intent is passed to open unchanged, so the filtered list must hold only the
        // pending report.
        ListView pending = open(started, 1);
        assertEquals("FleetCheck1002 · LDR-2", ((Map<?, ?>) pending.getAdapter().getItem(0)).get("title"));
        InspectionDB db = new InspectionDB(RuntimeEnvironment.getApplication());
        assertEquals(1, db.getNotUploaded());
        assertEquals(1, db.getTodayInspectionData().size());
    }
}
