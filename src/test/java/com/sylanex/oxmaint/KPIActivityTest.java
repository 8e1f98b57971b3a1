package com.sylanex.oxmaint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sylanex.oxmaint.database.VehicleDB;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.vehicle.HVI_VehiclesInv;
import com.sylanex.oxmaint.vehicle.VehicleList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class KPIActivityTest {

    @BeforeClass
    public static void up() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void down() {
        StandIn.stop();
    }

    /**
     * Reads a counter as plain text, since the expected values are compared as strings.
     */
    private static String text(KPI_Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void vehicleCountsByStatusCardsGatedAndViewOpensVehicles() {
        Context app = RuntimeEnvironment.getApplication();
        SharedValue shared = new SharedValue(app);
        shared.setValue("userEmail", "max@kpi.example");
        shared.setValue("hvi_account_access", "2");
        VehicleDB db = new VehicleDB(app);
        // Six vehicles for the signed-in user with statuses 1,2,3,4,1,2: the asserts below expect
        // 6 in total and per-status counts of 2, 2, 1 and 1 for codes 1 to 4.
        for (String status : new String[]{"1", "2", "3", "4", "1", "2"}) {
            HVI_VehiclesInv v = new HVI_VehiclesInv();
            v.setUser_email("max@kpi.example");
            v.setStatus(status);
            db.insert(v);
        }

        KPI_Activity kpi = Robolectric.buildActivity(KPI_Activity.class).setup().get();
        assertEquals("6", text(kpi, R.id.tv1));
        assertEquals("2", text(kpi, R.id.tv2));
        assertEquals("2", text(kpi, R.id.tv3));
        assertEquals("1", text(kpi, R.id.tv4));
        assertEquals("1", text(kpi, R.id.tv5));
        // No other data is seeded, so these two counters are expected to stay at 0.
        assertEquals("0", text(kpi, R.id.tv11));
        assertEquals("0", text(kpi, R.id.tv21));
        assertEquals("access 2 only: inspections card hidden", View.GONE, kpi.findViewById(R.id.cardView1).getVisibility());
        assertEquals(View.VISIBLE, kpi.findViewById(R.id.cardView2).getVisibility());

        // getNextStartedActivity returns the intent recorded by this click.
        kpi.findViewById(R.id.btn_view1).performClick();
        assertEquals(VehicleList.class.getName(), shadowOf(kpi).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void employeeAccessAreaOverridesTheAccountAccess() {
        SharedValue shared = new SharedValue(RuntimeEnvironment.getApplication());
        shared.setValue("hvi_account_access", "2");
        shared.setValue("admin", "employee");
        shared.setValue("access_area", "Inspection");
        KPI_Activity kpi = Robolectric.buildActivity(KPI_Activity.class).setup().get();
        assertEquals(View.VISIBLE, kpi.findViewById(R.id.cardView1).getVisibility());
        assertEquals(View.GONE, kpi.findViewById(R.id.cardView2).getVisibility());
    }
}
