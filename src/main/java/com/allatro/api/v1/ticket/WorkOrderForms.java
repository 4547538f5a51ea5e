/*
 * Wraps the work_orders JSON array so Gson can fill it and Android can hand it between components
 * as a Parcelable. writeToParcel writes the whole array as one parcelable array. The Parcel
 * constructor, reached through CREATOR, reads that array back and casts each element to
 * WorkOrderForm, so the two methods must stay in step.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class WorkOrderForms implements Parcelable
{
    @SerializedName("work_orders")
    private WorkOrderForm[] workOrders;

    public WorkOrderForms() {}

    public WorkOrderForm[] getWorkOrders()
    {
        return workOrders;
    }

    public void setWorkOrders(final WorkOrderForm[] workOrders)
    {
        this.workOrders = workOrders;
    }

    @Override
    public String toString() {
        return "WorkOrderForms: {\n" +
               "  workOrders=\"" + ((null != workOrders) ? Arrays.deepToString(workOrders) : "null") + "\"\n" +
               "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelableArray(this.workOrders, flags);
    }

    WorkOrderForms(Parcel in)
    {
        // A null array written by writeToParcel comes back as null here, so workOrders stays null
        // rather than becoming an empty array.
        Parcelable[] src = in.readParcelableArray(getClass().getClassLoader());
        if (null != src) {
            workOrders = new WorkOrderForm[src.length];
            for (int i = 0; i < src.length; i++) {
                workOrders[i] = (WorkOrderForm) src[i];
            }
        }
    }

    public static final Creator<WorkOrderForms> CREATOR = new Creator<WorkOrderForms>() {
        public WorkOrderForms createFromParcel(Parcel source)
        {
            return new WorkOrderForms(source);
        }

        public WorkOrderForms[] newArray(int size)
        {
            return new WorkOrderForms[size];
        }
    };
}
