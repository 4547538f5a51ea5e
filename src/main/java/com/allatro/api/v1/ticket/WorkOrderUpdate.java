/*
 * Carries a requested change to a work order, an assignee reference and a new status, both for
 * Gson serialization and for Parcelable transfer. writeToParcel writes the assignee first and the
 * status second. The Parcel constructor behind CREATOR reads them in that same order.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WorkOrderUpdate implements Parcelable
{
    @SerializedName("assigned")
    private GemsUserRef assigned;

    @SerializedName("status")
    private WorkOrderStatus status;

    public WorkOrderUpdate() {}

    public GemsUserRef getAssigned() {
        return assigned;
    }

    public void setAssigned(final GemsUserRef assigned) {
        this.assigned = assigned;
    }

    public WorkOrderStatus getStatus() {
        return status;
    }

    public void setStatus(final WorkOrderStatus status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "WorkOrderUpdate: {\n" +
               "  assigned=\"" + ((null != assigned) ? assigned.toString() : "null") + "\",\n" +
               "  status=\"" + status + "\"\n" +
               "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.assigned, flags);
        // Status travels as its ordinal, with -1 standing for null. For example, IN_PROGRESS is
        // written as 3 and restored through values()[3], so reordering the WorkOrderStatus
        // constants changes what already-parceled values mean.
        dest.writeInt(null != status ? status.ordinal() : -1);
    }

    WorkOrderUpdate(Parcel in)
    {
        this.assigned = in.readParcelable(getClass().getClassLoader());

        int tmpStatus = in.readInt();
        // A -1 reads back as null; any other value indexes values(), mirroring the encoding in
        // writeToParcel.
        this.status = (-1 == tmpStatus) ? null : WorkOrderStatus.values()[tmpStatus];
    }

    public static final Creator<WorkOrderUpdate> CREATOR = new Creator<WorkOrderUpdate>()
    {
        public WorkOrderUpdate createFromParcel(Parcel source)
        {
            return new WorkOrderUpdate(source);
        }

        public WorkOrderUpdate[] newArray(int size)
        {
            return new WorkOrderUpdate[size];
        }
    };
}
