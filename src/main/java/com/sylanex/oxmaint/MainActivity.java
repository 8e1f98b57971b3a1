/*
 * Sets each home-screen button to start one screen when tapped. Two helpers do the work: the Class
 * overload wraps the screen in an Intent, and the Intent overload sets the click listener. Both
 * kiosk buttons open the same activity and differ only in the "source" extra.
 */
package com.sylanex.oxmaint;

import android.content.Intent;
import android.os.Bundle;

import com.sylanex.oxmaint.account.Account;
import com.sylanex.oxmaint.account.SyncData;
import com.sylanex.oxmaint.fuel.FuelList;
import com.sylanex.oxmaint.kiosk.KioskRequestActivity;
import com.sylanex.oxmaint.po.DemandEntry;
import com.sylanex.oxmaint.service_order.SOHome;
import com.sylanex.oxmaint.service_request.ServiceRequestActivity;
import com.sylanex.oxmaint.tools.ToolsHistoryList;
import com.sylanex.oxmaint.tools.inventory.ToolsList;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.vehicle.MapsActivity;

/**
 * Home screen after sign-in (reached from Splash, TeamLogin, ContactNumber and PilotActivity):
 * opens the top-level screens that nothing else opens.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the open calls, because they look up each button id in this layout.
        setContentView(R.layout.activity_main);
        open(R.id.btn_account, Account.class);
        open(R.id.btn_show_more, ShowMoreActivity.class);
        open(R.id.btn_map, MapsActivity.class);
        open(R.id.btn_kpi, KPI_Activity.class);
        open(R.id.btn_sync, SyncData.class);
        open(R.id.btn_report, Report_Activity.class);
        open(R.id.btn_service_order, SOHome.class);
        open(R.id.btn_service_request, ServiceRequestActivity.class);
        // The "source" extra ("open" here, "completed" on the next line) is the only thing that
        // tells the two kiosk screens apart.
        open(R.id.btn_kiosk, new Intent(this, KioskRequestActivity.class).putExtra("source", "open"));
        open(R.id.btn_kiosk_completed, new Intent(this, KioskRequestActivity.class).putExtra("source", "completed"));
        open(R.id.btn_tools, ToolsList.class);
        open(R.id.btn_tools_history, ToolsHistoryList.class);
        open(R.id.btn_fuel, FuelList.class);
        open(R.id.btn_parts_demand, DemandEntry.class);
    }

    private void open(int buttonId, Class<?> screen) {
        open(buttonId, new Intent(this, screen));
    }

    /**
     * The Intent is built once in onCreate and reused on every tap. Each tap starts a new activity
     * with the same extras.
     */
    private void open(int buttonId, Intent intent) {
        findViewById(buttonId).setOnClickListener(v -> startActivity(intent));
    }
}
