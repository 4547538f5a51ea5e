/*
 * Holds five strings that Gson reads from JSON under the keys icon, work_order_label,
 * work_order_name, channel and department, and carries them between Android components as a
 * Parcelable. The parcel constructor reads the strings in the same order writeToParcel writes
 * them: icon, workOrderLabel, workOrderName, channel, department.
 */
package com.allatro.api.v1.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Work order form class
 */
public class WorkOrderForm implements Parcelable {

    @SerializedName("icon")
    private String icon;

    @SerializedName("work_order_label")
    private String workOrderLabel;

    @SerializedName("work_order_name")
    private String workOrderName;

    @SerializedName("channel")
    private String channel;

    @SerializedName("department")
    private String department;

    /**
     * Gson can create instances through this no-arg constructor and then fill the fields from
     * JSON.
     */
    public WorkOrderForm() {
        super();
    }

    /**
     * Parcelable constructor
     */
    WorkOrderForm(Parcel in) {
        // Every field is a String, so a mismatch in order between here and writeToParcel would not
        // fail at runtime but would put values into the wrong fields.
        this.icon = in.readString();
        this.workOrderLabel = in.readString();
        this.workOrderName = in.readString();
        this.channel = in.readString();
        this.department = in.readString();
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getWorkOrderLabel() {
        return workOrderLabel;
    }

    public void setWorkOrderLabel(String workOrderLabel) {
        this.workOrderLabel = workOrderLabel;
    }

    public String getWorkOrderName() {
        return workOrderName;
    }

    public void setWorkOrderName(String workOrderName) {
        this.workOrderName = workOrderName;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    @Override
    public String toString() {
        // Lists all five fields on separate lines with each value in quotes, printing null values
        // as null.
        return "WorkOrderForm: {\n" +
                "  icon=\"" + icon
                               + "\",\n" +
                "  workOrderLabel=\"" + workOrderLabel
                               + "\",\n" +
                "  workOrderName=\"" + workOrderName
                               + "\",\n" +
                "  channel=\"" + channel
                               + "\",\n" +
                "  department=\"" + department
                               + "\"\n}";
    }

    @Override
    public int describeContents() {
        // 0 means no special contents, such as file descriptors, are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each writeString call here pairs with the readString at the same position in the parcel
        // constructor, and null strings round-trip as null.
        dest.writeString(icon);
        dest.writeString(workOrderLabel);
        dest.writeString(workOrderName);
        dest.writeString(channel);
        dest.writeString(department);
    }

    /**
     * Android looks up this public static field by name; createFromParcel delegates to the parcel
     * constructor, and newArray makes typed arrays of the requested size.
     */
    public static final Parcelable.Creator<WorkOrderForm> CREATOR = new Parcelable.Creator<WorkOrderForm>() {
        @Override
        public WorkOrderForm createFromParcel(Parcel in) {
            return new WorkOrderForm(in);
        }

        @Override
        public WorkOrderForm[] newArray(int size) {
            return new WorkOrderForm[size];
        }
    };
}
