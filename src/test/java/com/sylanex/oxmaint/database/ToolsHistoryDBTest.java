/*
 * Exercises ToolsHistoryDB against the StandIn backend: inserts are pushed, syncs pull only the
 * signed-in user's rows, and local deletes reach the backend. Each test clears the backend table
 * and stores the user email first. Waits poll the backend or the local store, because pushes and
 * pulls finish later than the calls that start them. The last test bypasses ToolsHistoryDB and
 * drives the Azure mobile services sync table directly on its own SQLite store. It checks how eq,
 * ne, and, or, grouping, startsWith, ordering, top and the total count pick rows.
 */
package com.sylanex.oxmaint.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOperations;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOrder;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.SimpleSyncHandler;
import com.sylanex.oxmaint.ScreenWait;
import com.sylanex.oxmaint.tools.HVI_Tools_History;
import com.sylanex.oxmaint.util.SharedValue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandIn;

/** The tool-history table through the offline-sync client and the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class ToolsHistoryDBTest {
    private static final String TABLE = "HVI_Tools_History";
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
        StandIn.clearTable(TABLE);
        context = RuntimeEnvironment.getApplication();
        new SharedValue(context).setValue("userEmail", "me@fleet.example");
    }

    private static HVI_Tools_History history(String email, String tool, String created) {
        HVI_Tools_History h = new HVI_Tools_History();
        h.setMaster_email(email);
        h.setTool_name(tool);
        h.setCreated_date(created);
        h.setStatus("1");
        return h;
    }

    @Test
    public void insertedRowIsPushedAndPulledBackForItsUserOnly() throws Exception {
        ToolsHistoryDB db = new ToolsHistoryDB(context);
        HVI_Tools_History mine = history("me@fleet.example", "Torque wrench", "17-Dec-2026 09:30 AM");
        db.insert(mine);
        // The id is read from the object only after insert and is then used to find the pushed
        // backend row.
        String id = mine.getmId();
        ScreenWait.until("the push", () -> !StandIn.find(TABLE, "id", id).isEmpty());
        // The pushed row carries location_id Default-001 although the test never set one.
        assertEquals("Default-001", StandIn.find(TABLE, "id", id).get(0).get("location_id").getAsString());

        // A row for another user is put straight into the backend table, bypassing the local
        // store.
        JsonObject other = StandIn.putRow(TABLE, history("other@fleet.example", "Drill", "17-Dec-2026 10:00 AM"));
        // Deleting the local database named after the table leaves the next ToolsHistoryDB empty,
        // so the sync below is the only source of its rows.
        context.deleteDatabase(TABLE);
        ToolsHistoryDB fresh = new ToolsHistoryDB(context);
        assertTrue(fresh.getToolsHistoryList().isEmpty());

        fresh.toolsHistorySync();
        ScreenWait.until("the pull", () -> !fresh.getToolsHistoryList().isEmpty());
        List<HVI_Tools_History> list = fresh.getToolsHistoryList();
        // One row is expected, the user's own wrench; the other user's drill stays on the backend.
        assertEquals(1, list.size());
        assertEquals("Torque wrench", list.get(0).getTool_name());
        assertEquals("Torque wrench", fresh.getToolsHistoryByID(id).getTool_name());
        assertEquals(1, fresh.getToolsHistory(id).size());
        // Looking up the other row's id finds nothing locally.
        assertTrue(fresh.getToolsHistory(other.get("id").getAsString()).isEmpty());
    }

    @Test
    public void historyIsFoundByTheToolsSerialNumber() throws Exception {
        HVI_Tools_History h = history("me@fleet.example", "Drill", "17-Dec-2026 11:00 AM");
        h.setSerial_number("SN-7");
        ToolsHistoryDB db = new ToolsHistoryDB(context);
        db.insert(h);
        // Both serial lookups read the local table right after insert, without waiting for the
        // push.
        assertEquals("Drill", db.getToolsHistoryByNumber("SN-7").getTool_name());
        assertEquals(1, db.getToolsHistoryListByNumber("SN-7").size());
        // the insert's push ends here, not in the next test after its table is cleared
        ScreenWait.until("the push", () -> !StandIn.find(TABLE, "serial_number", "SN-7").isEmpty());
    }

    @Test
    public void localDeleteReachesTheBackendOnPush() throws Exception {
        // The row is put only on the backend and then pulled, so the local table holds it before
        // the delete.
        JsonObject row = StandIn.putRow(TABLE, history("me@fleet.example", "Grinder", "16-Dec-2026 08:00 AM"));
        String id = row.get("id").getAsString();
        ToolsHistoryDB db = new ToolsHistoryDB(context);
        db.toolsHistorySync();
        ScreenWait.until("the pull", () -> db.getToolsHistory(id).size() == 1);

        db.delete(id);
        // The delete takes effect locally at once, but the backend loses the row only when the
        // push lands.
        assertTrue(db.getToolsHistory(id).isEmpty());
        ScreenWait.until("the pushed delete", () -> StandIn.find(TABLE, "id", id).isEmpty());
    }

    @Test
    public void queryRulesSelectTheRightRows() throws Exception {
        MobileServiceClient client = new AzureClient(context).getAzureClient();
        Map<String, ColumnDataType> columns = new HashMap<>();
        for (String c : new String[]{"master_email", "tool_name", "status", "created_date"}) {
            columns.put(c, ColumnDataType.String);
        }
        // A separate store named QueryRules, version 1, with four text columns backs the sync
        // table in this test.
        SQLiteLocalStore store = new SQLiteLocalStore(client.getContext(), "QueryRules", null, 1);
        store.defineTable(TABLE, columns);
        // get() waits for the sync context to finish setting up before the table is used.
        client.getSyncContext().initialize(store, new SimpleSyncHandler()).get();
        MobileServiceSyncTable<HVI_Tools_History> table = client.getSyncTable(TABLE, HVI_Tools_History.class);
        // Rows: Saw and Sander for a@x with status 1, Spanner for b@x with status 1, and Hammer
        // for a@x with status 2.
        table.insert(history("a@x", "Saw", "01-Dec-2026")).get();
        table.insert(history("a@x", "Sander", "03-Dec-2026")).get();
        table.insert(history("b@x", "Spanner", "02-Dec-2026")).get();
        HVI_Tools_History returned = history("a@x", "Hammer", "04-Nov-2026");
        returned.setStatus("2");
        table.insert(returned).get();

        // Without orderBy the rows come back in insertion order, as each expected list shows.
        assertEquals("[Saw, Sander, Hammer]", names(table, QueryOperations.field("master_email").eq("a@x")));
        assertEquals("[Spanner]", names(table, QueryOperations.field("master_email").ne("a@x")));
        assertEquals("[Hammer]", names(table, QueryOperations.field("master_email").eq("a@x").and().field("status").eq("2")));
        // The or picks Spanner by its email and Hammer by its status.
        assertEquals("[Spanner, Hammer]", names(table, QueryOperations.field("master_email").eq("b@x").or().field("status").eq("2")));
        // add() groups the or inside the and: the a@x rows named Saw or starting with San give Saw
        // and Sander, which leaves Hammer out.
        assertEquals("[Saw, Sander]", names(table, QueryOperations.field("master_email").eq("a@x").and()
                .add(QueryOperations.field("tool_name").eq("Saw").or().startsWith("tool_name", "San"))));
        // Among the status 1 rows, created_date compares as text, 03 before 02 before 01, so
        // top(2) keeps Sander and Spanner.
        assertEquals("[Sander, Spanner]", names(table, QueryOperations.field("status").eq("1")
                .orderBy("created_date", QueryOrder.Descending).top(2)));
        // top(1) limits the rows returned, yet getTotalCount still reports all three status 1
        // rows.
        assertEquals(3, table.read(QueryOperations.field("status").eq("1").top(1)).get().getTotalCount());
    }

    private static String names(MobileServiceSyncTable<HVI_Tools_History> table, Query query) throws Exception {
        List<String> names = new ArrayList<>();
        for (HVI_Tools_History h : table.read(query).get()) {
            names.add(h.getTool_name());
        }
        return names.toString();
    }
}
