package com.sylanex.oxmaint.database.wo_database;

import android.content.Context;

import com.sylanex.oxmaint.workorder.remark.HVI_WO_Remark;

/** The HVI_WO_Remark rows of the work orders (see WorkOrderChildDB). */
public class RemarkDB extends WorkOrderChildDB<HVI_WO_Remark> {

    public RemarkDB(Context context) {
        super(context, HVI_WO_Remark.class);
    }

    /** Pushes pending changes, then pulls this user's non-archived rows, on a background thread. */
    public void remarkSync() {
        sync();
    }

    /** Pushes pending changes, then pulls the rows of one work order, on a background thread. */
    public void remarkSyncWO(String woId) {
        syncWO(woId);
    }
}
