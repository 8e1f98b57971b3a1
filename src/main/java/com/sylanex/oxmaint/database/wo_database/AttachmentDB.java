package com.sylanex.oxmaint.database.wo_database;

import android.content.Context;

import com.sylanex.oxmaint.workorder.attachment.HVI_WO_Attachment;

/** The HVI_WO_Attachment rows of the work orders (see WorkOrderChildDB). */
public class AttachmentDB extends WorkOrderChildDB<HVI_WO_Attachment> {

    public AttachmentDB(Context context) {
        super(context, HVI_WO_Attachment.class);
    }

    /** Pushes pending changes, then pulls this user's non-archived rows, on a background thread. */
    public void attachmentSync() {
        sync();
    }

    /** Pushes pending changes, then pulls the rows of one work order, on a background thread. */
    public void attachmentSyncWO(String woId) {
        syncWO(woId);
    }
}
