package com.sylanex.oxmaint.workorder.request;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.ScreenWait;
import com.sylanex.oxmaint.database.WorkOrderDB;
import com.sylanex.oxmaint.util.SharedValue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.StandIn;

/** Work-order requests: the open ones (source "request") and those awaiting approval ("approval"). */
@RunWith(RobolectricTestRunner.class)
public class RequestWorkOrderTest {
    private static final String TABLE = "HVI_Workorder";

    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() {
        StandIn.stop();
    }

    private static void wo(String number, String request, String approved, String status) {
        StandIn.putRow(TABLE, Map.of("master_email", "me@fleet.example", "wo_number", number, "wo_title", "Fix " + number,
                "approval_request", request, "approved", approved, "wo_status", status, "archive", "0"));
    }

    private static String titles(String source) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RequestWorkOrder.class).putExtra("source", source);
        ListView list = Robolectric.buildActivity(RequestWorkOrder.class, intent).setup().get().findViewById(R.id.list);
        List<Object> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("title"));
        }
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
        db.workorderSync();
        ScreenWait.until("the work orders' pull", () -> db.getWorkorderListByNumber("WO-4").size() == 1
                && db.getRequestWo().size() == 3);

        assertEquals("[WO-1 · Fix WO-1, WO-2 · Fix WO-2]", titles("request"));
        assertEquals("[WO-1 · Fix WO-1]", titles("approval"));
    }
}
