/*
 * Gson-mapped record with the same four string fields and keys as HVI_WO_AdditionalCost: id,
 * master_email, wo_id and archive. The setters only assign, with no check or conversion.
 */
package com.sylanex.oxmaint.workorder.attachment;

import com.google.gson.annotations.SerializedName;

public class HVI_WO_Attachment {

    /**
     * Field mId is bound to the JSON key id, not to its own name.
     */
    @SerializedName("id")
    private String mId;

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    @SerializedName("master_email")
    private String master_email;

    public String getMaster_email() {
        return master_email;
    }

    public void setMaster_email(String master_email) {
        this.master_email = master_email;
    }

    @SerializedName("wo_id")
    private String wo_id;

    public String getWo_id() {
        return wo_id;
    }

    public void setWo_id(String wo_id) {
        this.wo_id = wo_id;
    }

    @SerializedName("archive")
    private String archive;

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }
}
