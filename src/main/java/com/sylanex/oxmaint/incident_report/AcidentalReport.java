/*
 * Shows incident reports as two-line rows, with three joined fields on each line. onCreate first
 * draws what the database already holds. It then hands the sync to TwoLineRows.showAfter, with
 * showList as the step to run afterwards. showList picks the full list or the not-uploaded list
 * from the starting intent.
 */
package com.sylanex.oxmaint.incident_report;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.AcidentalReportDB;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.TwoLineRows;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the incident reports of AcidentalReportDB, refreshed after its sync. Started with the extra
 * "sync_data" equal to "sync_data" (SyncData), it lists only the reports not yet uploaded.
 */
public class AcidentalReport extends BaseActivity {

    ListView listView;
    TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_list);

        listView = findViewById(R.id.list);
        empty = findViewById(R.id.empty);
        showList();

        TwoLineRows.showAfter(new AcidentalReportDB(this).incidentSync(), this, this::showList);
    }

    private void showList() {
        AcidentalReportDB db = new AcidentalReportDB(this);
        // Constant-first equals makes a missing extra count as false, which gives the full list.
        boolean syncData = "sync_data".equals(getIntent().getStringExtra("sync_data"));
        List<HVI_AcidentalReport> list = syncData ? db.getNotUploadedList() : db.getIncidentList();
        List<String[]> rows = new ArrayList<>();
        for (HVI_AcidentalReport d : list) {
            // First line: report number, vehicle number, vehicle name; second: creation date,
            // location, description. incident_date is not shown.
            rows.add(new String[]{TwoLineRows.join(d.getReport_number(), d.getVehicle_number(), d.getVehicle_name()),
                    TwoLineRows.join(d.getCreated_date(), d.getLocation(), d.getDescription())});
        }
        TwoLineRows.show(listView, empty, rows);
    }
}
