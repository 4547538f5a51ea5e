package com.allatro.api.v1;

import com.google.gson.annotations.SerializedName;

/**
 * The declaration order matters because Invitation parcels this enum by its ordinal. Add new
 * values only at the end.
 */
public enum InvitationStatus
{
    /**
     * The invitation has not been sent to the invitation recipient yet.
     */
    @SerializedName("pending")
    PENDING,

    /**
     * The invitation has been sent to the invitation recipient.
     * The invitation has not been accepted yet.
     */
    @SerializedName("sent")
    SENT,

    /**
     * The invitation has been accepted by the invitation recipient.
     */
    @SerializedName("accepted")
    ACCEPTED,

    /**
     * The invitation has been revoked and is no longer valid.
     */
    @SerializedName("revoked")
    REVOKED,

    /**
     * The invitation has expired and is no longer valid.
     */
    @SerializedName("expired")
    EXPIRED
}
