package com.sylanex.oxmaint.database.wo_database;

import android.content.Context;

import com.sylanex.oxmaint.workorder.additional_cost.HVI_WO_AdditionalCost;

/** The HVI_WO_AdditionalCost rows of the work orders (see WorkOrderChildDB). */
public class AdditionalCostDB extends WorkOrderChildDB<HVI_WO_AdditionalCost> {

    public AdditionalCostDB(Context context) {
        super(context, HVI_WO_AdditionalCost.class);
    }

    /** Pushes pending changes, then pulls this user's non-archived rows, on a background thread. */
    public void additionalCostSync() {
        sync();
    }

    /** Pushes pending changes, then pulls the rows of one work order, on a background thread. */
    public void additionalCostSyncWO(String woId) {
        syncWO(woId);
    }
}
