/*
 * Fills the wo_view layout once in onCreate: one work order is loaded by the intent's row id, its
 * fields go into fixed TextViews, and one plain TextView per task from TaskDB is added under
 * task_list. Status and priority codes, and each task's status, are turned into labels by the
 * static name helper. Nothing is written back to the database.
 */
package com.sylanex.oxmaint.workorder.worker_dashboard;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylanex.oxmaint.R;
import com.sylanex.oxmaint.database.WorkOrderDB;
import com.sylanex.oxmaint.database.wo_database.TaskDB;
import com.sylanex.oxmaint.util.BaseActivity;
import com.sylanex.oxmaint.workorder.HVI_Workorder;
import com.sylanex.oxmaint.workorder.task.HVI_WO_Task;

import java.util.List;

/**
 * Read-only view of the work order named by the "wo_row_id" extra and of its tasks.
 */
public class WorkOrderView extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wo_view);
        String id = getIntent().getStringExtra("wo_row_id");

        HVI_Workorder wo = new WorkOrderDB(this).getWoModelByID(id);
        ((TextView) findViewById(R.id.tv_wo_number)).setText(wo.getWo_number());
        ((TextView) findViewById(R.id.tv_title)).setText(wo.getWo_title());
        ((TextView) findViewById(R.id.tv_status)).setText(name(this, R.array.wo_create_status, wo.getWo_status()));
        ((TextView) findViewById(R.id.tv_priority)).setText(name(this, R.array.wo_create_priority, wo.getWo_priority()));
        ((TextView) findViewById(R.id.tv_vehicle)).setText(wo.getVehicle_number());
        ((TextView) findViewById(R.id.tv_due_date)).setText(wo.getDue_date());
        ((TextView) findViewById(R.id.tv_assign)).setText(wo.getAssigned_name());

        LinearLayout task_list = findViewById(R.id.task_list);
        // Tasks are looked up with the same id string that loaded the work order.
        List<HVI_WO_Task> tasks = new TaskDB(this).getTaskWOList(id);
        for (HVI_WO_Task task : tasks) {
            // Rows are only appended, never cleared, which holds because onCreate runs once per
            // activity instance.
            TextView row = new TextView(this);
            row.setText(task.getTask_name() + " - " + name(this, R.array.wo_create_status, task.getTask_status()));
            task_list.addView(row);
        }
        // no_task is visible only when the task list is empty.
        findViewById(R.id.no_task).setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /** Code "1".."n" names entry code-1 of the array; any other code is shown as stored. */
    public static String name(Context context, int array, String code) {
        String[] names = context.getResources().getStringArray(array);
        try {
            // Both failure kinds land in the catch: "abc" or null makes parseInt throw
            // NumberFormatException, and "0" gives index -1, which throws
            // ArrayIndexOutOfBoundsException.
            return names[Integer.parseInt(code) - 1];
        } catch (Exception e) {
            // A null code becomes "" so setText never receives null.
            return code == null ? "" : code;
        }
    }
}
