/*
 * Lists work-order states; Gson maps each lowercase JSON string to its constant, and
 * WorkOrderUpdate parcels them by ordinal, so order matters.
 */
package com.allatro.api.v1.ticket;

import com.google.gson.annotations.SerializedName;

public enum WorkOrderStatus
{
    @SerializedName("new")
    NEW,
    @SerializedName("acknowledged")
    ACKNOWLEDGED,
    @SerializedName("assigned")
    ASSIGNED,
    @SerializedName("in_progress")
    IN_PROGRESS,
    @SerializedName("closed")
    CLOSED,
    @SerializedName("canceled")
    CANCELED;
}
