/*
 * Checks the screen that lists work-order requests against rows seeded in the StandIn backend
 * table HVI_Workorder. The "source" extra on the launching intent picks the open-request view or
 * the awaiting-approval view. Rows reach the screen only after WorkOrderDB pulls them into the
 * local store, so each test clears the table and sets the user's email before seeding or saving.
 * Assertions compare each list's item titles, sorted, so the adapter's order does not matter.
 */
package com.sylanex.oxmaint.workorder.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.ScreenWait;
import com.sylanex.oxmaint.database.WorkOrderDB;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.workorder.HVI_Workorder;
import com.sylanex.oxmaint.workorder.WorkOrderHome;
import com.sylanex.oxmaint.workorder.WorkOrderTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandIn;

/** Work-order requests: the open ones (source "request") and those awaiting approval ("approval"). */
@RunWith(RobolectricTestRunner.class)
public class RequestWorkOrderTest {
    /**
     * The backend table name, matching the model class HVI_Workorder, which the client maps to a
     * table by its simple name.
     */
    private static final String TABLE = "HVI_Workorder";

    @BeforeClass
    public static void startBackend() throws Exception {
        // The backend must be up before any test syncs or saves rows.
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() {
        StandIn.stop();
    }

    /**
     * Seeds one row owned by the signed-in email with title "Fix <number>"; archive is always "0",
     * so only the three flags vary between rows.
     */
    private static void wo(String number, String request, String approved, String status) {
        StandIn.putRow(TABLE, Map.of("master_email", "me@fleet.example", "wo_number", number, "wo_title", "Fix " + number,
                "approval_request", request, "approved", approved, "wo_status", status, "archive", "0"));
    }

    private static ActivityController<RequestWorkOrder> screen(String source) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestWorkOrder.class).putExtra("source", source);
        // setup() carries the activity through create, start and resume, so its list is already
        // filled when this returns.
        return Robolectric.buildActivity(RequestWorkOrder.class, intent).setup();
    }

    private static String titles(String source) {
        return titles(screen(source).get());
    }

    private static String titles(RequestWorkOrder screen) {
        ListView list = screen.findViewById(R.id.list);
        List<Object> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("title"));
        }
        // A null comparator sorts by natural order; the titles are compared as strings such as
        // "WO-1 · Fix WO-1".
        titles.sort(null);
        return titles.toString();
    }

    @Test
    public void requestListsOpenRequestsAndApprovalThoseNotYetApproved() throws Exception {
        StandIn.clearTable(TABLE);
        new SharedValue(RuntimeEnvironment.getApplication()).setValue("userEmail", "me@fleet.example");
        wo("WO-1", "1", "0", "0");
        wo("WO-2", "1", "1", "8");
        wo("WO-3", "1", "1", "2");
        wo("WO-4", "0", "1", "0");
        WorkOrderDB db = new WorkOrderDB(RuntimeEnvironment.getApplication());
        // The sync runs off the test thread, so the wait polls until WO-4, a row with
        // approval_request "0", has arrived and three request rows are stored.
        db.workorderSync();
        ScreenWait.until("the work orders' pull", () -> db.getWorkorderListByNumber("WO-4").size() == 1
                && db.getRequestWo().size() == 3);

        // WO-3 (status 2) and WO-4 (not a request) are absent; approval also drops WO-2, whose
        // approved flag is already "1".
        assertEquals("[WO-1 · Fix WO-1, WO-2 · Fix WO-2]", titles("request"));
        assertEquals("[WO-1 · Fix WO-1]", titles("approval"));
    }

    @Test
    public void aRequestMadeHereAwaitsApprovalThenOpensAsAWorkOrder() throws Exception {
        StandIn.clearTable(TABLE);
        SharedValue shared = new SharedValue(RuntimeEnvironment.getApplication());
        shared.setValue("userEmail", "me@fleet.example");
        ActivityController<RequestWorkOrder> requests = screen("request");
        Menu menu = new RoboMenu(requests.get());
        requests.get().onCreateOptionsMenu(menu);
        // Item 0 of the options menu starts the request form; saveForm fills and saves that
        // started activity with number REQ-1.
        requests.get().onOptionsItemSelected(menu.getItem(0));
        WorkOrderTest.saveForm(shadowOf(requests.get()).getNextStartedActivity(), "REQ-1");
        // The pause and resume make the screen rebuild its list so the new request shows.
        requests.pause().resume();
        assertEquals("[REQ-1 · Replace hydraulic hose]", titles(requests.get()));

        RequestWorkOrder approval = screen("approval").get();
        assertEquals("[REQ-1 · Replace hydraulic hose]", titles(approval));
        ListView list = approval.findViewById(R.id.list);
        list.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the dialog's positive button posted before the list
        // is read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", titles(approval));

        // After approval the local row records the approver's email and wo_status "1", and it then
        // appears in WorkOrderHome's open list.
        HVI_Workorder approved = new WorkOrderDB(approval).getWorkorderListByNumber("REQ-1").get(0);
        assertEquals("me@fleet.example", approved.getApproved_by());
        assertEquals("1", approved.getWo_status());
        RecyclerView open = Robolectric.buildActivity(WorkOrderHome.class).setup().get().findViewById(R.id.mhistoryView);
        assertEquals(1, open.getAdapter().getItemCount());
    }
}
