/*
 * Robolectric tests that reach ShowMoreActivity as a user does, by clicking btn_show_more on
 * MainActivity and building the activity from the recorded intent, then check which module tiles
 * are visible and which activity each tile starts. Access is set through SharedValue keys before
 * either screen is built.
 */
package com.sylanex.oxmaint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.sylanex.oxmaint.document.DocumentActivity;
import com.sylanex.oxmaint.incident_report.AcidentalReport;
import com.sylanex.oxmaint.inspection.Dashboard;
import com.sylanex.oxmaint.inspection_form.ChecklistHome;
import com.sylanex.oxmaint.labor_code.LaborCodeActivity;
import com.sylanex.oxmaint.parts.PartsList;
import com.sylanex.oxmaint.scheduler.ScheduleHome;
import com.sylanex.oxmaint.team_managemant.TeamActivity;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.vehicle.VehicleList;
import com.sylanex.oxmaint.workorder.WorkOrderHome;
import com.sylanex.oxmaint.workorder.request.RequestWorkOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The module tiles, opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ShowMoreTest {

    private static ShowMoreActivity openFromHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_show_more).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ShowMoreActivity.class.getName(), next.getComponent().getClassName());
        // The same intent is passed on, so any extras MainActivity put in it reach
        // ShowMoreActivity.
        return Robolectric.buildActivity(ShowMoreActivity.class, next).setup().get();
    }

    @Test
    public void everyTileOpensItsModule() {
        // The admin role is expected to show every tile.
        new SharedValue(RuntimeEnvironment.getApplication()).setValue("admin", "admin");
        ShowMoreActivity screen = openFromHome();
        // Pairs of tile view id and the activity its click must start; layout1 and layout1a both
        // lead to RequestWorkOrder.
        Object[][] tiles = {
                {R.id.layout1, RequestWorkOrder.class}, {R.id.layout1a, RequestWorkOrder.class},
                {R.id.layout2, WorkOrderHome.class}, {R.id.layout3, Dashboard.class}, {R.id.layout4, VehicleList.class},
                {R.id.layout5, PartsList.class}, {R.id.layout6, ScheduleHome.class}, {R.id.layout7, DocumentActivity.class},
                {R.id.layout8, LaborCodeActivity.class}, {R.id.layout9, TeamActivity.class},
                {R.id.layout10, ChecklistHome.class}, {R.id.layout11, AcidentalReport.class}};
        for (Object[] tile : tiles) {
            View view = screen.findViewById((Integer) tile[0]);
            // A tile must be visible as well as start the right activity.
            assertEquals(View.VISIBLE, view.getVisibility());
            view.performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the one
            // its own click started.
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertEquals(((Class<?>) tile[1]).getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void teamMemberSeesOnlyAllowedGatedTiles() {
        SharedValue sv = new SharedValue(RuntimeEnvironment.getApplication());
        // An employee with access area "14,Document,10" and role "4": the first loop lists the
        // tiles expected visible, the second those expected hidden.
        sv.setValue("admin", "employee");
        sv.setValue("access_area", "14,Document,10");
        sv.setValue("role", "4");
        ShowMoreActivity screen = openFromHome();
        for (int id : new int[]{R.id.layout1, R.id.layout1a, R.id.layout7, R.id.layout9,
                R.id.layout2, R.id.layout3, R.id.layout4, R.id.layout6}) {
            assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
        }
        for (int id : new int[]{R.id.layout5, R.id.layout8, R.id.layout10, R.id.layout11}) {
            assertEquals(View.GONE, screen.findViewById(id).getVisibility());
        }
    }
}
