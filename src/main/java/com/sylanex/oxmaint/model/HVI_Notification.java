package com.sylanex.oxmaint.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one notification recipient (table "HVI_Notification"): an email address or a team
 * member (team_id) to alert for an area such as "fuel", by "email" or by "app" push.
 */
public class HVI_Notification {

    @SerializedName("id")
    private String mId;

    @SerializedName("master_email")
    private String master_email;

    @SerializedName("area")
    private String area;

    @SerializedName("type")
    private String type;

    @SerializedName("notification_email")
    private String notification_email;

    @SerializedName("team_id")
    private String team_id;

    @SerializedName("location_id")
    private String location_id;

    public String getNotification_email() {
        return notification_email;
    }

    public String getTeam_id() {
        return team_id;
    }
}
