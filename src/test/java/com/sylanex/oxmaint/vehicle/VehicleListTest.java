package com.sylanex.oxmaint.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.ScreenWait;
import com.sylanex.oxmaint.database.VehicleDB;
import com.sylanex.oxmaint.util.SharedValue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.StandIn;

/** The vehicle list over rows the web portal put on the backend (its picker: DemandPickersTest). */
@RunWith(RobolectricTestRunner.class)
public class VehicleListTest {
    /**
     * Backend table holding the vehicle rows that the list pulls.
     */
    private static final String TABLE = "HVI_VehiclesInv";

    /**
     * Started once per class, so tests share one server, and each test clears the table itself.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopBackend() {
        StandIn.stop();
    }

    @Before
    public void seed() {
        // Clearing before seeding means the list sees only the three rows below.
        StandIn.clearTable(TABLE);
        Context context = RuntimeEnvironment.getApplication();
        new SharedValue(context).setValue("userEmail", "me@fleet.example");
        StandIn.putRow(TABLE, Map.of("user_email", "me@fleet.example", "vehicleSerial", "TRK-1",
                "vehicleName", "Dump truck", "createdDate", "10-Dec-2026 09:00 AM"));
        StandIn.putRow(TABLE, Map.of("user_email", "me@fleet.example", "vehicleSerial", "LDR-2",
                "vehicleName", "Loader", "createdDate", "12-Dec-2026 09:00 AM"));
        // Belongs to another email, so it must never appear in the list.
        StandIn.putRow(TABLE, Map.of("user_email", "other@fleet.example", "vehicleSerial", "XX-9",
                "vehicleName", "Not mine", "createdDate", "13-Dec-2026 09:00 AM"));
    }

    /**
     * Adapter items are maps, and the text shown for a row sits under the "title" key.
     */
    private static String title(ListView list, int position) {
        return ((Map<?, ?>) list.getAdapter().getItem(position)).get("title").toString();
    }

    @Test
    public void plainListIgnoresTapsAndShowsOnlyAssignedVehiclesToATeamMember() throws Exception {
        // With this value set, only TRK-1 of the user's two vehicles is expected, even though
        // LDR-2 is pulled into the local database too.
        new SharedValue(RuntimeEnvironment.getApplication()).setValue("assign_vehicle", "TRK-1^OTHER");
        VehicleList activity = Robolectric.buildActivity(VehicleList.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // Waiting until LDR-2 is stored locally proves the pull has finished, so a single adapter
        // entry shows filtering rather than an incomplete pull.
        ScreenWait.until("the pull", () -> !StandIn.find(TABLE, "vehicleSerial", "LDR-2").isEmpty()
                && new VehicleDB(activity).getVehicleFromSerial("LDR-2").size() == 1 && list.getAdapter().getCount() == 1);
        // Title joins serial and name with a middle dot.
        assertEquals("TRK-1 · Dump truck", title(list, 0));
        TextView empty = activity.findViewById(R.id.empty);
        assertEquals(android.view.View.GONE, empty.getVisibility());

        // No select extra was passed, so a tap must leave the screen open rather than return a
        // pick.
        shadowOf(list).performItemClick(0);
        assertTrue(!activity.isFinishing());
    }
}
