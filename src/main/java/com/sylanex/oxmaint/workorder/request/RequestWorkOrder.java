package com.sylanex.oxmaint.workorder.request;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.WorkOrderDB;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.TwoLineRows;
import com.sylanex.oxmaint.workorder.HVI_Workorder;

import java.util.ArrayList;
import java.util.List;

/**
 * Work-order requests: with extra source "request" the open requests
 * (WorkOrderDB.getOpenRequest), with "approval" those waiting for approval (getApprovalWo).
 */
public class RequestWorkOrder extends BaseActivity {

    ListView listView;
    TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_list);

        listView = findViewById(R.id.list);
        empty = findViewById(R.id.empty);
    }

    @Override
    protected void onResume() {
        super.onResume();
        WorkOrderDB db = new WorkOrderDB(this);
        List<HVI_Workorder> list = "approval".equals(getIntent().getStringExtra("source"))
                ? db.getApprovalWo() : db.getOpenRequest();
        List<String[]> rows = new ArrayList<>();
        for (HVI_Workorder wo : list) {
            rows.add(new String[]{TwoLineRows.join(wo.getWo_number(), wo.getWo_title()),
                    TwoLineRows.join(wo.getVehicle_number(), wo.getVehicle_name(), wo.getDue_date())});
        }
        TwoLineRows.show(listView, empty, rows);
    }
}
