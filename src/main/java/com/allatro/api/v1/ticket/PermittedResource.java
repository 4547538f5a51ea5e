/*
 * Gson maps resource strings in JSON to these constants, and each annotation holds the exact wire
 * text matched for its constant.
 */
package com.allatro.api.v1.ticket;

import com.google.gson.annotations.SerializedName;

public enum PermittedResource {

    @SerializedName("leaderboard")
    LEADERBOARD,

    /**
     * Names with more than one word use underscores on the wire, so "escalation_rule" reads into
     * ESCALATION_RULE, and changing the annotation changes which JSON text matches.
     */
    @SerializedName("escalation_rule")
    ESCALATION_RULE,

    @SerializedName("invitation")
    INVITATION,

    @SerializedName("device")
    DEVICE,

    @SerializedName("offer")
    OFFER,

    @SerializedName("report")
    REPORT,

    @SerializedName("keychain")
    KEYCHAIN,

    @SerializedName("work_order")
    WORK_ORDER,

    @SerializedName("account")
    ACCOUNT,

    @SerializedName("user")
    USER,

    @SerializedName("room")
    ROOM,

    @SerializedName("service_request")
    SERVICE_REQUEST,

    @SerializedName("widget")
    WIDGET,

    @SerializedName("housekeeping_status")
    HOUSEKEEPING_STATUS,

    @SerializedName("thermostat")
    THERMOSTAT,

    @SerializedName("lock")
    LOCK,

    @SerializedName("password")
    PASSWORD;

}
