/*
 * Lists work orders from WorkOrderDB in one of two modes chosen by the launching intent's "source"
 * extra, which each method reads again rather than caching. showList rebuilds the list field and
 * the rows on every onResume and after each confirmed approval. The click handler indexes that
 * same field by row position, so rows and list must stay in step. Approval edits the HVI_Workorder
 * in memory and then saves it with one update call.
 */
package com.sylanex.oxmaint.workorder.request;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.WorkOrderDB;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.util.SharedValue;
import com.sylanex.oxmaint.util.TwoLineRows;
import com.sylanex.oxmaint.workorder.CreateWorkOrder;
import com.sylanex.oxmaint.workorder.HVI_Workorder;

import java.util.ArrayList;
import java.util.List;

/**
 * Work-order requests: with extra source "request" the open requests
 * (WorkOrderDB.getOpenRequest), with "approval" those waiting for approval (getApprovalWo).
 * A request is made from the menu (CreateWorkOrder, source "request"); tapping one in the
 * approval list approves it, so it opens as a work order.
 */
public class RequestWorkOrder extends BaseActivity {

    ListView listView;
    TextView empty;
    /**
     * Set only by showList; row i of listView is built from list.get(i).
     */
    List<HVI_Workorder> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_list);

        listView = findViewById(R.id.list);
        empty = findViewById(R.id.empty);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only approval mode reacts to taps; with source "request" or no extra a tap does
                // nothing, and the constant-first equals keeps a missing extra from throwing.
                if ("approval".equals(getIntent().getStringExtra("source"))) {
                    approve(list.get(position));
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The "new" action is added only in request mode; returning true still lets the menu show
        // when it holds no items.
        if ("request".equals(getIntent().getStringExtra("source"))) {
            menu.add(R.string.sr_new).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this, CreateWorkOrder.class).putExtra("source", "request"));
        return true;
    }

    private void approve(final HVI_Workorder wo) {
        new MaterialAlertDialogBuilder(this)
                .setTitle(wo.getWo_number())
                .setMessage(R.string.wo_approve)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SharedValue shared = new SharedValue(RequestWorkOrder.this);
                        // Only the Yes button reaches here: approved and wo_status are both set to
                        // "1", and the approver id and the time come from SharedValue before the
                        // single update.
                        wo.setApproved("1");
                        wo.setWo_status("1");
                        wo.setApproved_by(shared.getUserID());
                        wo.setApproved_date(shared.getTime());
                        new WorkOrderDB(RequestWorkOrder.this).update(wo);
                        showList();
                    }
                })
                .setNegativeButton(getString(R.string.no), null).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate also picks up requests made in CreateWorkOrder
        // when the user comes back to this screen.
        showList();
    }

    private void showList() {
        WorkOrderDB db = new WorkOrderDB(this);
        // Any source other than "approval", including none, lists the open requests.
        list = "approval".equals(getIntent().getStringExtra("source"))
                ? db.getApprovalWo() : db.getOpenRequest();
        List<String[]> rows = new ArrayList<>();
        for (HVI_Workorder wo : list) {
            // The first line joins number and title, the second joins vehicle number, vehicle name
            // and due date.
            rows.add(new String[]{TwoLineRows.join(wo.getWo_number(), wo.getWo_title()),
                    TwoLineRows.join(wo.getVehicle_number(), wo.getVehicle_name(), wo.getDue_date())});
        }
        TwoLineRows.show(listView, empty, rows);
    }
}
