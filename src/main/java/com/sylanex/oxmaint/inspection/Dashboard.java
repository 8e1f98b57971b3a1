/*
 * Lists inspection reports in two-line rows and offers a menu action that starts NewInspection.
 * showList rebuilds the rows from InspectionDB on creation, after the sync handed to
 * TwoLineRows.showAfter, on every restart and after each upload reply. In sync_data mode it also
 * sets a tap handler that uploads the tapped report, then stores it as uploaded with its server
 * URL.
 */
package com.sylanex.oxmaint.inspection;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.InspectionDB;
import com.sylanex.oxmaint.inspection.new_inspection.InspectionPDF;
import com.sylanex.oxmaint.inspection.new_inspection.NewInspection;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.TwoLineRows;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the inspection reports of InspectionDB, refreshed after its sync. Started with the extra
 * "sync_data" equal to "sync_data" (SyncData), it lists only the reports not yet uploaded, and a
 * tap uploads one (as Fragment_Open_Wo.uploadReport).
 */
public class Dashboard extends BaseActivity {

    ListView listView;
    TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_list);

        listView = findViewById(R.id.list);
        empty = findViewById(R.id.empty);
        showList();

        TwoLineRows.showAfter(new InspectionDB(this).transactionalSync(), this, this::showList);
    }

    /** A finished new inspection is listed on return. */
    @Override
    protected void onRestart() {
        super.onRestart();
        showList();
    }

    /** The new-inspection start. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This is the only item added, which is why onOptionsItemSelected starts NewInspection for
        // any selection without checking which one.
        menu.add(R.string.new_inspection).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this, NewInspection.class));
        return true;
    }

    private void showList() {
        InspectionDB db = new InspectionDB(this);
        boolean syncData = "sync_data".equals(getIntent().getStringExtra("sync_data"));
        // Constant-first equals treats a missing extra as the full-list mode.
        List<HVI_Dashboard> list = syncData ? db.getNotUploadedList() : db.getInspectionList();
        List<String[]> rows = new ArrayList<>();
        for (HVI_Dashboard d : list) {
            // First line: report number, vehicle number, vehicle name; second: inspection date,
            // vehicle status, inspector name.
            rows.add(new String[]{TwoLineRows.join(d.getReport_number(), d.getVehicle_number(), d.getVehicle_name()),
                    TwoLineRows.join(d.getInspection_date(), d.getVehicle_status(), d.getInspector_name())});
        }
        TwoLineRows.show(listView, empty, rows);
        // The lambda captures this call's list, so each redraw brings a handler whose positions
        // match the rows just shown.
        if (syncData) listView.setOnItemClickListener((parent, view, position, id) -> upload(list.get(position)));
    }

    /** Any server reply marks the report uploaded at its URL; the list is then shown again. */
    private void upload(HVI_Dashboard d) {
        InspectionPDF.upload(d, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Rebuilt the way InspectionPDF.save builds it: pdf_name "INS7_5" gives REPORT_URL
                // followed by "INS7_5.pdf".
                d.setPdf_url(InspectionPDF.REPORT_URL + d.getPdf_name() + ".pdf");
                d.setUploaded("1");
                new InspectionDB(Dashboard.this).update(d);
                // Redrawn from the database so the list reflects the updated row.
                showList();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The row is left untouched, so the report stays listed and can be tapped again.
                Toast.makeText(Dashboard.this, R.string.uploading_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
