/*
 * Checks the sync screen using rows seeded straight into the StandIn backend for one email, the
 * sync button, the stored update time and the intents its tiles start. Before syncing, the first
 * counter reads 0 and the update label reads NotSynced. After a click and eleven seconds of
 * main-looper time, the label carries the same time that is saved under updateddate. The tile taps
 * then run one after another on the same activity.
 */
package com.sylanex.oxmaint.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.incident_report.AcidentalReport;
import com.sylanex.oxmaint.inspection.Dashboard;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.workorder.WorkOrderHome;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SyncDataTest {

    private static final String EMAIL = "kim@sync.example";

    @BeforeClass
    public static void up() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void down() {
        StandIn.stop();
    }

    /**
     * Every seeded row carries the test email as master_email and uploaded "0"; kv holds
     * alternating column names and values, so an odd count would index past its end.
     */
    private static void seed(String table, String... kv) {
        JsonObject row = new JsonObject();
        row.addProperty("master_email", EMAIL);
        row.addProperty("uploaded", "0");
        for (int i = 0; i < kv.length; i += 2) {
            row.addProperty(kv[i], kv[i + 1]);
        }
        StandIn.putRow(table, row);
    }

    /**
     * Clicks the view with that id and returns the intent it started, or null when it started
     * none.
     */
    private static Intent tile(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void syncRunsAndStampsTheTimeAndTilesOpenSyncMode() throws Exception {
        SharedValue shared = new SharedValue(RuntimeEnvironment.getApplication());
        shared.setValue("userEmail", EMAIL);
        shared.setValue("admin", "admin");
        seed("HVI_Dashboard", "inspection_date", "01-Jan-2026 09:00 AM");
        seed("HVI_Workorder", "wo_number", "WO-1", "archive", "0");
        seed("HVI_Workorder", "wo_number", "WO-2", "archive", "0");
        seed("HVI_AcidentalReport", "created_date", "01-Jan-2026 09:00 AM");

        SyncData sync = Robolectric.buildActivity(SyncData.class).setup().get();
        TextView tv1 = sync.findViewById(R.id.tv1), tv2 = sync.findViewById(R.id.tv2), tv4 = sync.findViewById(R.id.tv4);
        // The seeded rows exist only on the backend until the sync runs, so the first counter
        // reads 0.
        assertEquals("0", tv1.getText().toString());
        assertEquals(sync.getString(R.string.NotSynced), ((TextView) sync.findViewById(R.id.updated)).getText().toString());

        sync.findViewById(R.id.circularButton1).performClick();
        // idleFor moves the paused main looper's clock on 11 seconds so delayed posts from the
        // sync run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        String updated = ((TextView) sync.findViewById(R.id.updated)).getText().toString();
        assertTrue(updated, updated.startsWith(sync.getString(R.string.UpdatedAt)));
        // The label is UpdatedAt followed by exactly the string stored under updateddate.
        assertEquals(updated.substring(sync.getString(R.string.UpdatedAt).length()), shared.getValue("updateddate", null));

        Intent inspections = tile(sync, R.id.btn1);
        assertEquals(Dashboard.class.getName(), inspections.getComponent().getClassName());
        // Inspections and incidents open with sync_data as both key and value; the work order tile
        // is checked only for its target class.
        assertEquals("sync_data", inspections.getStringExtra("sync_data"));
        assertEquals(WorkOrderHome.class.getName(), tile(sync, R.id.btn2).getComponent().getClassName());
        Intent incidents = tile(sync, R.id.btn4);
        assertEquals(AcidentalReport.class.getName(), incidents.getComponent().getClassName());
        assertEquals("sync_data", incidents.getStringExtra("sync_data"));
    }
}
