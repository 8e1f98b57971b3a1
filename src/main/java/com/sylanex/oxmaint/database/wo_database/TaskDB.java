package com.sylanex.oxmaint.database.wo_database;

import android.content.Context;
import android.util.Log;

import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOperations;
import com.sylanex.oxmaint.workorder.task.HVI_WO_Task;

import java.util.ArrayList;
import java.util.List;

/** The HVI_WO_Task rows of the work orders (see WorkOrderChildDB). */
public class TaskDB extends WorkOrderChildDB<HVI_WO_Task> {

    public TaskDB(Context context) {
        super(context, HVI_WO_Task.class, "task_name",
                "task_type",
                "workorder_note",
                "task_status",
                "vehicle_number",
                "vehicle_name",
                "checklist_id",
                "source",
                "assigned_id",
                "assigned_name",
                "added_flag",
                "added_date",
                "added_by",
                "location_id");
    }

    /** Pushes pending changes, then pulls this user's non-archived rows, on a background thread. */
    public void taskSync() {
        sync();
    }

    /** Pushes pending changes, then pulls the rows of one work order, on a background thread. */
    public void taskSyncWO(String woId) {
        syncWO(woId);
    }

    public List<HVI_WO_Task> getTaskWOList(String wo_id) {
        return readWO(wo_id);
    }

    public void insert(final HVI_WO_Task item) {
        String locId = shared.getValue("location_id", "Default-001");
        item.setLocation_id(locId != null ? locId : "Default-001");
        item.setArchive("0");
        try {
            table.insert(item).get();
            taskSync();
        } catch (Exception e) {
            Log.i("HVI_WO_Task", "" + e);
        }
    }

    /**
     * Faults reported today from an inspection (source "1"), read locally.
     */
    public List<HVI_WO_Task> getTodayFaultList() {
        String currentDate = shared.getDate();
        List<HVI_WO_Task> models = new ArrayList<>();
        try {
            Query query = QueryOperations.field("master_email").eq(userEmail).and()
                    .field("source").eq("1").and()
                    .startsWith("added_date", currentDate);
            MobileServiceList<HVI_WO_Task> newList = table.read(query).get();
            models.addAll(newList);
        } catch (Exception e) {
            Log.i("HVI_WO_Task", "" + e);
        }
        return models;
    }
}
