/*
 * Lists the vehicles from VehicleDB in two-line rows as soon as the screen opens, then lists them
 * again when VehicleDB's sync future ends, so stored data shows before the sync finishes. showList
 * replaces mList and the adapter together, so a tap position indexes the same list the rows were
 * built from. In select mode the tap handler returns the vehicle's id to the caller.
 */
package com.sylanex.oxmaint.vehicle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.VehicleDB;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.TwoLineRows;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the vehicles of VehicleDB, refreshed after its sync. Started with the extra "select" equal
 * to "select", tapping a row returns that vehicle's id with result code 301.
 */
public class VehicleList extends BaseActivity {

    ListView listView;
    TextView empty;
    List<HVI_VehiclesInv> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_list);

        listView = findViewById(R.id.list);
        empty = findViewById(R.id.empty);
        showList();

        // showList is passed as a method reference, so the refresh rereads the database rather
        // than reusing rows from the first pass.
        TwoLineRows.showAfter(new VehicleDB(this).vehicleSync(), this, this::showList);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Without the "select" extra a tap does nothing; 301 is the result code that
                // CreateWorkOrder checks for.
                String select = getIntent().getStringExtra("select");
                if (select != null && select.equals("select")) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("id", mList.get(position).getmId());
                    setResult(301, returnIntent);
                    finish();
                }
            }
        });
    }

    private void showList() {
        // mList is reassigned before the adapter is replaced, keeping row positions in step with
        // the list that onItemClick reads.
        mList = new VehicleDB(this).getVehicleList();
        List<String[]> rows = new ArrayList<>();
        for (HVI_VehiclesInv v : mList) {
            // The first line joins the serial and the name, and the second joins the model, the
            // odometer and its unit. join skips null, blank and "null" parts, so a vehicle with
            // only a name shows just the name.
            rows.add(new String[]{TwoLineRows.join(v.getVehicleSerial(), v.getVehicleName()),
                    TwoLineRows.join(v.getVehicleModal(), v.getOdometer(), v.getOdometer_unit())});
        }
        TwoLineRows.show(listView, empty, rows);
    }
}
