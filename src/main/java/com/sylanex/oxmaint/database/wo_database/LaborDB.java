package com.sylanex.oxmaint.database.wo_database;

import android.content.Context;

import com.sylanex.oxmaint.workorder.labor.HVI_WO_Labor;

import java.util.List;

/** The HVI_WO_Labor rows of the work orders (see WorkOrderChildDB). */
public class LaborDB extends WorkOrderChildDB<HVI_WO_Labor> {

    public LaborDB(Context context) {
        super(context, HVI_WO_Labor.class, "user_id");
    }

    /** Pushes pending changes, then pulls this user's non-archived rows, on a background thread. */
    public void laborSync() {
        sync();
    }

    /** Pushes pending changes, then pulls the rows of one work order, on a background thread. */
    public void laborSyncWO(String woId) {
        syncWO(woId);
    }

    public List<HVI_WO_Labor> getLaborWOList(String wo_id) {
        return readWO(wo_id);
    }
}
