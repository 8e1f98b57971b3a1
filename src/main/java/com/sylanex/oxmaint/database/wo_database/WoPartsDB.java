package com.sylanex.oxmaint.database.wo_database;

import android.content.Context;

import com.sylanex.oxmaint.workorder.parts.HVI_WO_Parts;

/** The HVI_WO_Parts rows of the work orders (see WorkOrderChildDB). */
public class WoPartsDB extends WorkOrderChildDB<HVI_WO_Parts> {

    public WoPartsDB(Context context) {
        super(context, HVI_WO_Parts.class);
    }

    /** Pushes pending changes, then pulls this user's non-archived rows, on a background thread. */
    public void wo_partsSync() {
        sync();
    }

    /** Pushes pending changes, then pulls the rows of one work order, on a background thread. */
    public void wo_partsSyncWO(String woId) {
        syncWO(woId);
    }
}
